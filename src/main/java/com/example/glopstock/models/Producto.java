/*
 * A product from a provider's template: id and name from the API, the quantity the user typed, a
 * checkbox flag and its Parametros. cantidadPedida stays 0 until entered, and 0 shows as an empty
 * field in the product row.
 */
package com.example.glopstock.models;

public class Producto {
    private int id;
    private String nombre;
    private double cantidadPedida;
    private boolean seleccionado;
    private Parametros parametros;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public double getCantidadPedida() { return cantidadPedida; }
    public void setCantidadPedida(double cantidadPedida) { this.cantidadPedida = cantidadPedida; }
    public boolean isSeleccionado() { return seleccionado; }
    public void setSeleccionado(boolean seleccionado) { this.seleccionado = seleccionado; }
    public Parametros getParametros() { return parametros; }
    public void setParametros(Parametros parametros) { this.parametros = parametros; }
}
