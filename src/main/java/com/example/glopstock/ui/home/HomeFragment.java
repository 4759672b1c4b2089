/*
 * Home screen that downloads the provider list in a background task and shows the names, only in
 * API mode. Picking a provider turns its productos array into Producto objects. It puts them, with
 * the provider's name and id, into ItemFragment's static fields, and adds a new ItemFragment over
 * this one in the shared container. In local mode the list stays empty and no click listener is
 * set.
 */
package com.example.glopstock.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Parametros;
import com.example.glopstock.models.Producto;
import com.example.glopstock.ui.listas.ItemFragment;
import com.glop.androidconnector.ConexionAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Set only after a successful download and indexed by list position, since the adapter shows
     * the names in the same order.
     */
    private JSONArray proveedores;//Proveedores de la API
    private ListView lvProveedores;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        lvProveedores = v.findViewById(R.id.lvProveedores);
        if (getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getString("tipo_conexion", "local").equals("API")) {
            new CargaProveedores().execute();
            // Until the download finishes the list has no adapter, so no item can be clicked while
            // proveedores is still null.
            lvProveedores.setOnItemClickListener((a, vista, p, id) -> abrirPlantilla(proveedores.optJSONObject(p)));
        }
        return v;
    }

    //Carga la plantilla de productos del proveedor y la abre
    private void abrirPlantilla(JSONObject proveedor) {
        ArrayList<Producto> productos = new ArrayList<>();
        // Each product gets id, nombre and pedido_minimo; opt getters give 0, an empty string and
        // NaN when a key is missing.
        JSONArray lista = proveedor.optJSONArray("productos");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.optJSONObject(i);
            Producto pr = new Producto();
            pr.setId(o.optInt("id"));
            pr.setNombre(o.optString("nombre"));
            Parametros pa = new Parametros();
            pa.setPedidoMinimo(o.optDouble("pedido_minimo"));
            pr.setParametros(pa);
            productos.add(pr);
        }
        // The template is handed over through ItemFragment's static fields, not arguments;
        // pedidoConNumero false marks a provider template, whereas ListasFragment sets true for a
        // fetched order.
        ItemFragment.productos = productos;
        ItemFragment.distribuidor = proveedor.optString("nombre");
        ItemFragment.idProveedor = proveedor.optInt("id");
        ItemFragment.pedidoConNumero = false;
        // add keeps HomeFragment beneath the new screen instead of replacing it.
        Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, new ItemFragment()).commit();
    }

    //Descarga los proveedores
    private class CargaProveedores extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // A null result fails when parsed in onPostExecute and shows the error message.
                return new ConexionAPI().get(JSONToken.readAccessTocken(), "cloud/providers");
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                JSONArray lista = new JSONArray(res);
                ArrayList<String> nombres = new ArrayList<>();
                // A provider without a string nombre throws, so no names are shown and proveedores
                // keeps its earlier value.
                for (int i = 0; i < lista.length(); i++) nombres.add(lista.getJSONObject(i).getString("nombre"));
                proveedores = lista;
                lvProveedores.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, nombres));
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        }
    }
}
