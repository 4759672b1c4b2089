/*
 * Settings screen that saves choices in the shared_prefs preferences: the connection type (API or
 * local), whether orders request an email, and the chosen terminal. Logging in runs IniciaSesion
 * in the background; it stores the token response, then the terminal list, and refreshes the
 * spinner on success. Two static tasks can be started from other screens: EnviaPedido posts one
 * purchase document. EnviaCola replays the requests queued in the cola table, deleting each row
 * once its call returns without IOException.
 */
package com.example.glopstock.ui.configuracion;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.glopstock.R;
import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Terminal;
import com.glop.androidconnector.ConexionAPI;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class ConfiguracionFragment extends Fragment {

    private SharedPreferences preferences;
    private Spinner spTerminal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configuracion, container, false);
        preferences = getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        Switch swApi = v.findViewById(R.id.swApi);
        Switch swCorreo = v.findViewById(R.id.swCorreo);
        EditText etUsuario = v.findViewById(R.id.etUsuario);
        EditText etPassword = v.findViewById(R.id.etPassword);
        spTerminal = v.findViewById(R.id.spTerminal);

        // Any value other than "API", including the default "local", shows the switch off.
        swApi.setChecked(preferences.getString("tipo_conexion", "local").equals("API"));
        swCorreo.setChecked(preferences.getBoolean("envio_correo", false));
        // Each toggle is saved at once with apply; other screens read tipo_conexion when they are
        // created, so a change shows on their next creation.
        swApi.setOnCheckedChangeListener((b, c) -> preferences.edit().putString("tipo_conexion", c ? "API" : "local").apply());
        swCorreo.setOnCheckedChangeListener((b, c) -> preferences.edit().putBoolean("envio_correo", c).apply());
        // Username and password reach the task in that order, as datos[0] and datos[1].
        v.findViewById(R.id.btIniciarSesion).setOnClickListener(b ->
                new IniciaSesion().execute(etUsuario.getText().toString(), etPassword.getText().toString()));

        cargaTerminales();
        spTerminal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                // Stores the terminal's toString text (id and name), not just the id;
                // cargaTerminales matches on that same text.
                preferences.edit().putString("terminal", parent.getItemAtPosition(p).toString()).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return v;
    }

    //Rellena el spinner con los terminales guardados y marca el elegido
    private void cargaTerminales() {
        ArrayList<String> terminales = new ArrayList<>();
        // Reads terminales.json on each call; with no file the spinner is empty.
        for (Terminal t : JSONTerminales.readTerminales()) terminales.add(t.toString());
        spTerminal.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, terminales));
        // indexOf compares the saved text with each "id nombre" entry; -1, for no saved terminal
        // or one no longer listed, leaves the spinner on its default entry.
        int i = terminales.indexOf(preferences.getString("terminal", ""));
        if (i >= 0) spTerminal.setSelection(i);
    }

    //Pide el token y descarga los terminales
    private class IniciaSesion extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... datos) {
            try {
                ConexionAPI conn = new ConexionAPI();
                // The login call passes null as the token; the whole response is saved, and the
                // next line reads its access_token back from the file.
                JSONToken.writeToken(conn.post(null, "cloud/token", new JSONObject().put("usuario", datos[0]).put("password", datos[1]).toString()));
                // If the first call throws, no terminals are requested; any exception ends the
                // task with false.
                JSONTerminales.writeTerminales(conn.get(JSONToken.readAccessTocken(), "cloud/terminals"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Runs on the main thread, so the spinner can be refilled here; a false result shows
            // the same message for every failure, network errors included.
            if (ok) cargaTerminales();
            else Toast.makeText(getContext(), "Usuario o contraseña incorrectos", Toast.LENGTH_LONG).show();
        }
    }

    public static class EnviaPedido extends AsyncTask<Void, Void, String> {
        private String json;

        public EnviaPedido(String json) {
            this.json = json;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Returns the response text, or null when the call throws IOException.
                return new ConexionAPI().post(JSONToken.readAccessTocken(), "cloud/documents/purchase", json);
            } catch (IOException e) {
                return null;
            }
        }
    }

    //Envia la cola de peticiones guardadas sin conexion
    public static class EnviaCola extends AsyncTask<Void, Void, Void> {
        private Context ctx;

        public EnviaCola(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The database needs a context; Main2Activity passes the activity.
            DataBaseHelper db = new DataBaseHelper(ctx);
            ConexionAPI conn = new ConexionAPI();
            String token = JSONToken.readAccessTocken();
            // Rows arrive in id order, so older requests are sent first.
            Cursor c = db.getRegisters();
            //Columnas: id, json, tipo, num_pedido, id_terminal
            while (c.moveToNext()) {
                try {
                    // Type post_documento is sent as a POST to the purchase endpoint; any other
                    // type is a PUT to the document numbered num_pedido, with id_terminal as the
                    // terminal parameter.
                    if (c.getString(2).equals("post_documento"))
                        conn.post(token, "cloud/documents/purchase", c.getString(1));
                    else
                        conn.put(token, "cloud/documents/purchase/" + c.getString(3) + "?terminal=" + c.getString(4), c.getString(1));
                    // A row is deleted only after its call returns; on IOException it stays for
                    // the next run and the loop moves on to later rows.
                    db.deleteRegister(c.getInt(0));
                } catch (IOException e) {
                    //Se queda en la cola
                }
            }
            c.close();
            db.close();
            return null;
        }
    }
}
