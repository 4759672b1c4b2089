// Pequeño sustituto del conector de la API del fabricante (no es la librería real)
package com.glop.androidconnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ConexionAPI {
    public static String url = "http://127.0.0.1:8080/";

    public String get(String token, String path) throws IOException {
        return llamar("GET", token, path, null);
    }

    public String post(String token, String path, String json) throws IOException {
        return llamar("POST", token, path, json);
    }

    public String put(String token, String path, String json) throws IOException {
        return llamar("PUT", token, path, json);
    }

    private String llamar(String metodo, String token, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            c.setRequestMethod(metodo);
            c.setConnectTimeout(5000);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int codigo = c.getResponseCode();
            if (codigo >= 400) throw new IOException("HTTP " + codigo);
            // se lee el cuerpo de la respuesta
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream is = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) b.write(buf, 0, n);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
