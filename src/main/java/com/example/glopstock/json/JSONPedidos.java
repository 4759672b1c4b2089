/*
 * Converts orders between the JSON text exchanged with the API and the Pedido model. One fetched
 * order is cached as pedido.json, and readPedido reads it back through parsePedido, which fills
 * only the order lines. createJson builds a body with provider, terminal, email flag and one line
 * per chosen product. createPedidoAlbaran builds a body holding only the order's lines.
 */
package com.example.glopstock.json;

import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.models.Pedido;
import com.example.glopstock.models.Producto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JSONPedidos {

    public static void writePedido(String pedido) {
        // Overwrites any previously saved order; the text is stored as given.
        JSONToken.escribir("pedido.json", pedido);
    }

    public static ArrayList<Pedido> readPedido() {
        ArrayList<Pedido> pedidos = new ArrayList<>();
        try {
            // At most one order is read, so the list holds zero or one element; a missing file or
            // bad JSON leaves it empty.
            pedidos.add(parsePedido(new JSONObject(JSONToken.leer("pedido.json"))));
        } catch (Exception e) {
            //sin pedido guardado
        }
        return pedidos;
    }

    public static Pedido parsePedido(JSONObject o) {
        Pedido p = new Pedido();
        ArrayList<Lineas_Pedidos> lineas = new ArrayList<>();
        JSONArray a = o.optJSONArray("lineas");
        for (int i = 0; i < a.length(); i++) {
            JSONObject l = a.optJSONObject(i);
            Lineas_Pedidos ln = new Lineas_Pedidos();
            // opt getters fall back for missing keys: 0 for id_articulo, an empty string for
            // descripcion_articulo, and NaN for cantidad.
            ln.setId_articulo(l.optInt("id_articulo"));
            ln.setDescripcion_articulo(l.optString("descripcion_articulo"));
            ln.setCantidad(l.optDouble("cantidad"));
            lineas.add(ln);
        }
        // Only lin_ped is set; provider, terminal and products stay at their defaults.
        p.setLin_ped(lineas);
        return p;
    }

    public static String createJson(Pedido pedido, boolean correo) {
        try {
            JSONArray lineas = new JSONArray();
            for (Producto p : pedido.getProductosPedidos()) {
                // One line per product in getProductosPedidos, whatever its quantity.
                lineas.put(new JSONObject().put("id_articulo", p.getId())
                        .put("descripcion_articulo", p.getNombre())
                        .put("cantidad", p.getCantidadPedida()));
            }
            // correo goes out as envio_correo; put throws for a NaN or infinite quantity, and that
            // JSONException makes the method return null.
            return new JSONObject().put("id_proveedor", pedido.getIdProveedor())
                    .put("id_terminal", pedido.getIdTerminal())
                    .put("envio_correo", correo)
                    .put("lineas", lineas).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static String createPedidoAlbaran(Pedido pedido) {
        try {
            JSONArray lineas = new JSONArray();
            for (Lineas_Pedidos l : pedido.getLin_ped()) {
                // Only id and quantity are sent; the description is left out.
                lineas.put(new JSONObject().put("id_articulo", l.getId_articulo())
                        .put("cantidad", l.getCantidad()));
            }
            return new JSONObject().put("lineas", lineas).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
