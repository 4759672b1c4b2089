/*
 * Holds the file helpers shared by the json classes. leer and escribir read and write whole UTF-8
 * text files in the app's files directory. They find that directory through the static
 * ItemFragment.ctx, which must be set before any call. On top of them, the token response is saved
 * to token.json and its access_token field is read back.
 */
package com.example.glopstock.json;

import com.example.glopstock.ui.listas.ItemFragment;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JSONToken {

    public static void writeToken(String respuesta) {
        escribir("token.json", respuesta);
    }

    public static String readAccessTocken() {
        try {
            // Returns null when the file is missing, is not JSON, or lacks access_token.
            return new JSONObject(leer("token.json")).getString("access_token");
        } catch (Exception e) {
            return null;
        }
    }

    //Texto de un fichero de la app (null si no existe)
    static String leer(String nombre) {
        File f = new File(ItemFragment.ctx.getFilesDir(), nombre);
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            // The buffer is sized from the file length, and readFully either fills it exactly or
            // throws.
            byte[] b = new byte[(int) f.length()];
            in.readFully(b);
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    static boolean escribir(String nombre, String texto) {
        try (FileOutputStream out = new FileOutputStream(new File(ItemFragment.ctx.getFilesDir(), nombre))) {
            // Replaces the file's contents rather than appending.
            out.write(texto.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
