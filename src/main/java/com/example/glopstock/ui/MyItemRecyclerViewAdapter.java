/*
 * Shows the Articulo entries of a local list, one row each with the code, the quantity and a
 * checkbox bound to the entry's selection flag. Its nested ViewHolder and num helper are shared
 * with the other two adapters, which inflate their own layouts. getData appends a new entry.
 * setData switches to the current static ItemFragment.articulos list.
 */
package com.example.glopstock.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.R;
import com.example.glopstock.models.Articulo;
import com.example.glopstock.ui.listas.ItemFragment;

import java.util.ArrayList;

public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, so the add in getData also changes the caller's list.
     */
    private ArrayList<Articulo> lista;

    public MyItemRecyclerViewAdapter(ArrayList<Articulo> lista) {
        this.lista = lista;
    }

    //Numero sin ".0" cuando es entero
    static String num(double d) {
        // A double equal to its long cast prints without decimals: 3.0 gives "3", while 2.5 stays
        // "2.5"; NaN is not equal to its cast and prints "NaN".
        return d == (long) d ? String.valueOf((long) d) : String.valueOf(d);
    }

    public void getData(Articulo a) {
        // notifyDataSetChanged redraws every row, not just the new one.
        lista.add(a);
        notifyDataSetChanged();
    }

    public void setData() {
        lista = ItemFragment.articulos;//Tras borrar es una lista nueva
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.crear(parent, R.layout.item_articulo);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        Articulo a = lista.get(position);
        // The listener writes straight into the Articulo at this position, so checking a row
        // updates the model.
        h.mostrar(a.getCod(), a.getCant(), a.isSeleccionado(), (b, c) -> a.setSeleccionado(c));
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    //Fila de los tres adaptadores (las vistas que falten quedan a null)
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Callers touch only the fields their layout provides; mostrar needs the text, number and
         * checkbox views.
         */
        TextView tvTexto, tvNumero;
        CheckBox cbFila;
        EditText etCantidad;

        ViewHolder(View v) {
            super(v);
            tvTexto = v.findViewById(R.id.tvTexto);
            tvNumero = v.findViewById(R.id.tvNumero);
            cbFila = v.findViewById(R.id.cbFila);
            etCantidad = v.findViewById(R.id.etCantidad);
        }

        static ViewHolder crear(ViewGroup parent, int layout) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        //Las filas se reciclan: quitar el listener antes de marcar
        void mostrar(String texto, double n, boolean sel, CompoundButton.OnCheckedChangeListener l) {
            tvTexto.setText(texto);
            tvNumero.setText(num(n));
            // Clearing first keeps setChecked from firing the listener left by the row this view
            // showed before, which would overwrite that other item's flag.
            cbFila.setOnCheckedChangeListener(null);
            cbFila.setChecked(sel);
            cbFila.setOnCheckedChangeListener(l);
        }
    }
}
