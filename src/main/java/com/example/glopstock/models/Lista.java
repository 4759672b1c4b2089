/*
 * A named local list of Articulo entries; it starts empty, and getArticulos returns the held list,
 * so callers add to it in place.
 */
package com.example.glopstock.models;

import java.util.ArrayList;

public class Lista {
    private String nombre;
    private ArrayList<Articulo> articulos = new ArrayList<>();

    public Lista(String nombre) { this.nombre = nombre; }

    public String getNombre() { return nombre; }
    public ArrayList<Articulo> getArticulos() { return articulos; }
    public void setArticulos(ArrayList<Articulo> articulos) { this.articulos = articulos; }
}
