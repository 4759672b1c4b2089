/*
 * Lists a provider's template products with name, minimum order and an editable quantity. The
 * keyboard's done action stores the typed quantity in the product. It then counts products with a
 * quantity above zero in the static ItemFragment.productos, updates tvCant and calls ordenarLista,
 * both static members of ItemFragment.
 */
package com.example.glopstock.ui;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.R;
import com.example.glopstock.models.Producto;
import com.example.glopstock.ui.MyItemRecyclerViewAdapter.ViewHolder;

import java.util.ArrayList;

import static com.example.glopstock.ui.listas.ItemFragment.*;

public class MyProductRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

    private ArrayList<Producto> lista;

    public MyProductRecyclerViewAdapter(ArrayList<Producto> lista) {
        this.lista = lista;
    }

    public void setDataProduct(ArrayList<Producto> lista) {
        this.lista = lista;
        notifyDataSetChanged();
    }

    public void setData() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.crear(parent, R.layout.item_producto);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        Producto p = lista.get(position);
        h.tvTexto.setText(p.getNombre());
        // getParametros must not be null; HomeFragment gives each product it builds a Parametros.
        h.tvNumero.setText("Min: " + MyItemRecyclerViewAdapter.num(p.getParametros().getPedidoMinimo()));
        // Zero shows as an empty field, matching the parse below, which turns empty text into 0.
        h.etCantidad.setText(p.getCantidadPedida() == 0 ? "" : MyItemRecyclerViewAdapter.num(p.getCantidadPedida()));
        h.etCantidad.setOnEditorActionListener((t, id, ev) -> {
            // Other actions return false so their default handling runs.
            if (id != EditorInfo.IME_ACTION_DONE) return false;
            try {
                // Text that is not a number, such as empty text or a lone dot, throws and counts
                // as 0.
                p.setCantidadPedida(Double.parseDouble(t.getText().toString()));
            } catch (NumberFormatException e) {
                p.setCantidadPedida(0);//Vacio
            }
            contAnadidos = 0;
            // The count covers the whole static productos list, not this adapter's list; e.g.
            // quantities 2, 0 and 1.5 give 2 added.
            for (Producto q : productos) if (q.getCantidadPedida() > 0) contAnadidos++;
            tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento " + contAnadidos);
            ordenarLista();
            return false;//Se cierra el teclado
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
