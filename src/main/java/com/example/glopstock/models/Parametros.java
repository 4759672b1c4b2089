/*
 * Carries a product's minimum order amount, shown in the product row after "Min:".
 */
package com.example.glopstock.models;

public class Parametros {
    private double pedidoMinimo;

    public double getPedidoMinimo() { return pedidoMinimo; }
    public void setPedidoMinimo(double pedidoMinimo) { this.pedidoMinimo = pedidoMinimo; }
}
