/*
 * An order in two shapes. productosPedidos holds products chosen from a provider's template and
 * feeds createJson. lin_ped holds the lines of an order read from the API and feeds
 * createPedidoAlbaran. Neither list is created here, so each stays null until set.
 */
package com.example.glopstock.models;

import java.util.ArrayList;

public class Pedido {
    private int idProveedor;
    private int idTerminal;
    private ArrayList<Producto> productosPedidos;
    private ArrayList<Lineas_Pedidos> lin_ped;

    public int getIdProveedor() { return idProveedor; }
    public void setIdProveedor(int idProveedor) { this.idProveedor = idProveedor; }
    public int getIdTerminal() { return idTerminal; }
    public void setIdTerminal(int idTerminal) { this.idTerminal = idTerminal; }
    public ArrayList<Producto> getProductosPedidos() { return productosPedidos; }
    public void setProductosPedidos(ArrayList<Producto> productosPedidos) { this.productosPedidos = productosPedidos; }
    public ArrayList<Lineas_Pedidos> getLin_ped() { return lin_ped; }
    public void setLin_ped(ArrayList<Lineas_Pedidos> lin_ped) { this.lin_ped = lin_ped; }
}
