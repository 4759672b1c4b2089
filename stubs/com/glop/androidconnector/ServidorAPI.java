// Sustituto del servidor de la API en la nube para ejecuciones y pruebas
package com.glop.androidconnector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorAPI {
    public JSONArray pendientes, albaranes = new JSONArray();
    private JSONObject datos;
    private final HashSet<String> tokens = new HashSet<>();
    private HttpServer server;
    private int ultimo;

    public static ServidorAPI start(int port) {
        try {
            ServidorAPI s = new ServidorAPI();
            s.datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api.json")), StandardCharsets.UTF_8));
            s.pendientes = s.datos.getJSONArray("pendientes");
            for (int i = 0; i < s.pendientes.length(); i++)
                s.ultimo = Math.max(s.ultimo, s.pendientes.getJSONObject(i).getInt("numero"));
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.server.createContext("/cloud/", s::atender);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String res = "";
        try {
            String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (p.equals("/cloud/token") && m.equals("POST")) {
                JSONObject b = new JSONObject(cuerpo), u = datos.getJSONObject("usuario");
                if (u.getString("usuario").equals(b.optString("usuario")) && u.getString("password").equals(b.optString("password"))) {
                    String t = UUID.randomUUID().toString();
                    tokens.add("Bearer " + t);
                    res = new JSONObject().put("access_token", t).toString();
                } else codigo = 401;
            } else if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) codigo = 401;
            else if (m.equals("GET") && p.equals("/cloud/terminals")) res = datos.getJSONArray("terminales").toString();
            else if (m.equals("GET") && p.equals("/cloud/providers")) res = datos.getJSONArray("proveedores").toString();
            else if (m.equals("GET") && p.equals("/cloud/documents/purchase")) res = pendientes.toString();
            else if (m.equals("POST") && p.equals("/cloud/documents/purchase")) {
                JSONObject o = new JSONObject(cuerpo);
                o.put("numero", ++ultimo).put("tipo", "pedido");
                pendientes.put(o);
                res = o.toString();
            } else if (m.equals("PUT") && p.startsWith("/cloud/documents/purchase/")) {
                int num = Integer.parseInt(p.substring(26));
                String q = ex.getRequestURI().getQuery();
                int term = Integer.parseInt(q.substring(q.indexOf("terminal=") + 9));
                codigo = 404;
                for (int i = 0; i < pendientes.length(); i++) {
                    JSONObject o = pendientes.getJSONObject(i);
                    if (o.getInt("numero") != num) continue;
                    // ids de artículo que tiene el pedido
                    HashSet<Integer> ids = new HashSet<>();
                    JSONArray lin = o.getJSONArray("lineas"), si = new JSONArray(), no = new JSONArray();
                    for (int j = 0; j < lin.length(); j++) ids.add(lin.getJSONObject(j).getInt("id_articulo"));
                    lin = new JSONObject(cuerpo).getJSONArray("lineas");
                    for (int j = 0; j < lin.length(); j++)
                        (ids.contains(lin.getJSONObject(j).getInt("id_articulo")) ? si : no).put(lin.getJSONObject(j));
                    pendientes.remove(i);
                    albaranes.put(o.put("tipo", "albaran").put("id_terminal", term).put("lineas", si));
                    codigo = 200;
                    res = no.toString();
                    break;
                }
            } else codigo = 404;
        } catch (Exception e) {
            codigo = 400;
        }
        byte[] b = res.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
