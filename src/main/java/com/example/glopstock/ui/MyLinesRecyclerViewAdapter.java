/*
 * Shows the lines of an order fetched from the API in item_articulo rows, with description,
 * quantity and a checkbox tied to each line's selection flag. setDataProduct swaps in another
 * list, while setData only redraws after the current list changed in place.
 */
package com.example.glopstock.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.R;
import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.ui.MyItemRecyclerViewAdapter.ViewHolder;

import java.util.ArrayList;

public class MyLinesRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

    private ArrayList<Lineas_Pedidos> lista;

    public MyLinesRecyclerViewAdapter(ArrayList<Lineas_Pedidos> lista) {
        this.lista = lista;
    }

    public void setDataProduct(ArrayList<Lineas_Pedidos> lista) {
        this.lista = lista;
        notifyDataSetChanged();
    }

    public void setData() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.crear(parent, R.layout.item_articulo);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        Lineas_Pedidos l = lista.get(position);
        // A line whose JSON lacked cantidad holds NaN, which num prints as "NaN"; the checkbox
        // writes into this line's own flag.
        h.mostrar(l.getDescripcion_articulo(), l.getCantidad(), l.isSeleccionado(), (b, c) -> l.setSeleccionado(c));
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
