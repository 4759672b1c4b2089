/*
 * Hosts the navigation drawer and the fragment container nav_host_fragment. onCreate puts the
 * application context and the fragment manager into static fields. JSONToken and the other
 * fragments read those fields, so onCreate must run before them. Drawer items swap the container's
 * fragment. At start the activity adds either the item screen or the home screen, depending on an
 * intent extra. When the stored connection type is "API" and a network is connected, it starts
 * EnviaCola to send requests queued while offline.
 */
package com.example.glopstock;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.example.glopstock.ui.home.HomeFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.example.glopstock.ui.listas.ListasFragment;
import com.google.android.material.navigation.NavigationView;

public class Main2Activity extends AppCompatActivity {

    public static NavigationView navigationView;//Menu lateral
    /**
     * Static so that HomeFragment and ListasFragment can add screens to the same container; it is
     * reassigned on each onCreate, so it refers to the latest activity.
     */
    public static FragmentManager manager;//Gestor de los fragments de nav_host_fragment
    private ActionBarDrawerToggle toggle;//Boton del menu lateral en la barra

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        //Context de la aplicación para los ficheros de datos
        ItemFragment.ctx = getApplicationContext();
        manager = getSupportFragmentManager();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The two strings are the toggle's descriptions for the open and close actions.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.abrir, R.string.cerrar);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState makes the bar icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Any menu id other than the two tested falls back to HomeFragment; replace, unlike the
        // add used at start, removes whatever fragments sit in the container.
        navigationView.setNavigationItemSelectedListener(item -> {
            Fragment fragment;
            if (item.getItemId() == R.id.nav_listas) fragment = new ListasFragment();
            else if (item.getItemId() == R.id.nav_configuracion) fragment = new ConfiguracionFragment();
            else fragment = new HomeFragment();
            manager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
            drawer.closeDrawers();
            return true;
        });

        //Al volver del escaner ("Item" = 1) se muestra otra vez la lista actual
        Fragment inicio = getIntent().getIntExtra("Item", 0) == 1
                ? new ItemFragment(ItemFragment.articulos, ItemFragment.posi) : new HomeFragment();
        // ItemFragment.articulos and posi are static values left by the earlier screen; a missing
        // extra, or any value other than 1, gives HomeFragment.
        manager.beginTransaction().add(R.id.nav_host_fragment, inicio).commit();

        //Con la API y conexión se envía lo que quedó en la cola
        SharedPreferences preferences = getSharedPreferences("shared_prefs", MODE_PRIVATE);
        NetworkInfo red = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that is checked before
        // isConnected; with the default "local" the queue is left untouched.
        if (preferences.getString("tipo_conexion", "local").equals("API") && red != null && red.isConnected())
            new ConfiguracionFragment.EnviaCola(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button tap to open or close the drawer; other items go
        // to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
