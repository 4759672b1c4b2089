/*
 * Saves the terminal list received from the API as terminales.json and parses it into Terminal
 * objects holding id and nombre.
 */
package com.example.glopstock.json;

import com.example.glopstock.models.Terminal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class JSONTerminales {

    public static void writeTerminales(String respuesta) {
        // The response is saved unchanged; it is parsed only when read.
        JSONToken.escribir("terminales.json", respuesta);
    }

    public static ArrayList<Terminal> readTerminales() {
        ArrayList<Terminal> terminales = new ArrayList<>();
        // Any error stops parsing and returns the terminals read so far, which is none for a
        // missing file.
        try {
            JSONArray a = new JSONArray(JSONToken.leer("terminales.json"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Terminal t = new Terminal();
                t.setId(o.getInt("id"));
                t.setNombre(o.getString("nombre"));
                terminales.add(t);
            }
        } catch (Exception e) {
            //sin terminales guardados
        }
        return terminales;
    }
}
