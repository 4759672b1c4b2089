/*
 * A terminal id and name; toString joins them with a space, and the settings spinner shows and
 * stores that text.
 */
package com.example.glopstock.models;

public class Terminal {
    private int id;
    private String nombre;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    @Override
    public String toString() { return id + " " + nombre; }
}
