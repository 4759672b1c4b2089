/*
 * One entry of a local list: an article code, a quantity that may be fractional, and the row's
 * checkbox state, which writeListasXML does not save.
 */
package com.example.glopstock.models;

public class Articulo {
    private String cod;
    private double cant;
    private boolean seleccionado;

    public String getCod() { return cod; }
    public void setCod(String cod) { this.cod = cod; }
    public double getCant() { return cant; }
    public void setCant(double cant) { this.cant = cant; }
    public boolean isSeleccionado() { return seleccionado; }
    public void setSeleccionado(boolean seleccionado) { this.seleccionado = seleccionado; }
}
