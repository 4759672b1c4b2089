/*
 * One line of an order fetched from the API: article id, description and quantity, as filled by
 * JSONPedidos.parsePedido. It also holds a checkbox flag set from its list row. The flag lives
 * only in memory; createPedidoAlbaran sends id and quantity alone.
 */
package com.example.glopstock.models;

public class Lineas_Pedidos {
    private int id_articulo;
    private String descripcion_articulo;
    private double cantidad;
    private boolean seleccionado;

    public int getId_articulo() { return id_articulo; }
    public void setId_articulo(int id_articulo) { this.id_articulo = id_articulo; }
    public String getDescripcion_articulo() { return descripcion_articulo; }
    public void setDescripcion_articulo(String descripcion_articulo) { this.descripcion_articulo = descripcion_articulo; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public boolean isSeleccionado() { return seleccionado; }
    public void setSeleccionado(boolean seleccionado) { this.seleccionado = seleccionado; }
}
