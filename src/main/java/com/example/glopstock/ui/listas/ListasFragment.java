/*
 * Lists screen with two modes, chosen by the stored connection type. In local mode it reads
 * listas.xml, shows the list names, lets the user add a named list, and opens a list's articles in
 * ItemFragment. In API mode it hides the new-list controls and downloads purchase documents,
 * showing each as "Pedido" plus its number. Picking one caches it as pedido.json, reads its lines
 * back and opens ItemFragment with pedidoConNumero true. Whether pedidos is null decides which
 * path a click takes.
 */
package com.example.glopstock.ui.listas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONPedidos;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Lista;
import com.glop.androidconnector.ConexionAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class ListasFragment extends Fragment {

    /**
     * Static and shared with other screens; refilled from the file each time local mode builds
     * this view.
     */
    public static ArrayList<Lista> nombre_listas;//Listas guardadas (modo local)
    /**
     * Taken from the chosen document's numero; 0 if that key is missing.
     */
    public static int numPed;//Numero del pedido seleccionado (modo API)
    private JSONArray pedidos;//Pedidos pendientes (null en modo local)
    private ListView lvListas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listas, container, false);
        lvListas = v.findViewById(R.id.lvListas);
        EditText etNombreLista = v.findViewById(R.id.etNombreLista);
        Button btNuevaLista = v.findViewById(R.id.btNuevaLista);

        if (getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getString("tipo_conexion", "local").equals("API")) {
            etNombreLista.setVisibility(View.GONE);
            btNuevaLista.setVisibility(View.GONE);
            new CargaPedidos().execute();
        } else {
            // A missing or unreadable file gives no lists.
            nombre_listas = JSONListas.readListasXML();
            ArrayList<String> nombres = new ArrayList<>();
            for (Lista l : nombre_listas) nombres.add(l.getNombre());
            mostrar(nombres);
            btNuevaLista.setOnClickListener(b -> {
                String nombre = etNombreLista.getText().toString().trim();
                if (nombre.isEmpty()) {
                    Toast.makeText(getContext(), "Introduzca un nombre para la lista", Toast.LENGTH_LONG).show();
                } else {
                    // The new list is added in memory only, nothing writes listas.xml here, and it
                    // opens at its index, size minus one.
                    nombre_listas.add(new Lista(nombre));
                    abrir(new ItemFragment(nombre_listas.size() - 1));
                }
            });
        }

        lvListas.setOnItemClickListener((a, vista, p, id) -> {
            // In local mode pedidos is never set, so clicks open a saved list; in API mode the
            // list has no entries until the download sets pedidos together with the names.
            if (pedidos == null) {
                // Passes the list's own articulos, so edits land in nombre_listas, together with
                // its index p.
                abrir(new ItemFragment(nombre_listas.get(p).getArticulos(), p));
            } else {
                //Guardamos el pedido elegido y abrimos su revision
                JSONObject pedido = pedidos.optJSONObject(p);
                // Saving and reading back turns the lineas array into Lineas_Pedidos objects
                // through parsePedido.
                JSONPedidos.writePedido(pedido.toString());
                numPed = pedido.optInt("numero");
                // Only the lines are handed over, through a static field of ItemFragment.
                ItemFragment.lineas_pedidos = JSONPedidos.readPedido().get(0).getLin_ped();
                // true marks an order taken from the API, the opposite of the template path in
                // HomeFragment.
                ItemFragment.pedidoConNumero = true;
                abrir(new ItemFragment());
            }
        });
        return v;
    }

    private void mostrar(ArrayList<String> nombres) {
        lvListas.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, nombres));
    }

    private void abrir(Fragment f) {
        // add stacks the new screen over this one in the shared container; no back stack entry is
        // recorded.
        Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, f).commit();
    }

    //Descarga los pedidos pendientes
    private class CargaPedidos extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Null on IOException makes onPostExecute fail and show the error message.
                return new ConexionAPI().get(JSONToken.readAccessTocken(), "cloud/documents/purchase");
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                JSONArray lista = new JSONArray(res);
                ArrayList<String> nombres = new ArrayList<>();
                // Each entry reads "Pedido " plus the number, e.g. "Pedido 42"; an entry without
                // numero aborts the whole list.
                for (int i = 0; i < lista.length(); i++) nombres.add("Pedido " + lista.getJSONObject(i).getInt("numero"));
                // pedidos is set only after every name was built, so a click never indexes past
                // the shown entries.
                pedidos = lista;
                mostrar(nombres);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        }
    }
}
