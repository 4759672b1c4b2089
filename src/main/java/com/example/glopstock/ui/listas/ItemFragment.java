/*
 * Shows one list screen and edits it in one of two modes, chosen by the "tipo_conexion" shared
 * preference. In local mode it edits the articles of the list at position posi in
 * ListasFragment.nombre_listas and saves every list through JSONListas. In API mode it shows one
 * of two things: a product template (productos), where the user types quantities to build a
 * purchase order, or the lines of a numbered order (lineas_pedidos), which the user ticks to
 * convert into a delivery note. Most state sits in static fields shared with the static methods
 * filtrar and ordenarLista, so posi, distribuidor, pedidoConNumero, productos or lineas_pedidos
 * must be set before onCreateView runs. Barcode scanning replaces the activity's content with a
 * scanner view and returns through handleResult to the open dialog. Sending checks connectivity
 * first: when online the request runs in an AsyncTask, and when offline the JSON is queued through
 * DataBaseHelper.
 */
package com.example.glopstock.ui.listas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONPedidos;
import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Articulo;
import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.models.Lista;
import com.example.glopstock.models.Pedido;
import com.example.glopstock.models.Producto;
import com.example.glopstock.models.Terminal;
import com.example.glopstock.ui.MyItemRecyclerViewAdapter;
import com.example.glopstock.ui.MyLinesRecyclerViewAdapter;
import com.example.glopstock.ui.MyProductRecyclerViewAdapter;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.example.glopstock.ui.home.HomeFragment;
import com.glop.androidconnector.ConexionAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment representing a list of Items.
 */
public class ItemFragment extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Index into ListasFragment.nombre_listas of the list being edited in local mode; set by the
     * constructors that take a position and read when titling, saving and deleting.
     */
    public static int posi;//Posicion de la tabla donde estamos situados
    /**
     * Supplier id copied into the Pedido built by enviarPedido; nothing in this class assigns it.
     */
    public static int idProveedor;//Id del proveedor al que se envia el pedido
    /**
     * Adapter over lineas_pedidos, created by setUI only in API mode when pedidoConNumero is true;
     * being static, it keeps whatever value was last assigned when another mode is shown.
     */
    public static MyLinesRecyclerViewAdapter adapterLn;//Adaptador
    /**
     * Adapter over productos, created by setUI only in API mode for the product template; filtrar
     * and the delete and reset buttons push new lists into it.
     */
    public static MyProductRecyclerViewAdapter adapterPr;//Adaptador
    /**
     * Each constructor replaces this shared list, so the last constructed fragment decides which
     * articles every instance sees; in local mode it is the list edited here and written back into
     * nombre_listas on save.
     */
    public static ArrayList<Articulo>articulos;//Articulos de la lista
    /**
     * Lines of the numbered order under review; only the entries marked seleccionado are sent in
     * the conversion, both online in ConvertirAlbaran and offline in the queued record.
     */
    public static ArrayList<Lineas_Pedidos> lineas_pedidos;//Array de lineas de pedido PARA CONVERTIR A ALBARÁN
    /**
     * Products of the template; a product with cantidadPedida above 0 counts as part of the order.
     * setUI zeroes every quantity, deletion swaps in a new list, and a finished send clears it.
     */
    public static ArrayList<Producto> productos = new ArrayList<>();//Articulos sacados del JSON productos
    /**
     * True while the scanner has replaced the activity's content view; closing a dialog in that
     * state finishes the activity and starts Main2Activity again, since the normal layout is gone.
     */
    public static boolean camaraActiva = false;//Si la camara esta abierta o no EVITA BUGS
    /**
     * Context kept from onCreate so the AsyncTask callbacks and the static ConvertirAlbaran task
     * can show toasts and dialogs.
     */
    public static Context ctx;//Context de la aplicación
    private static RecyclerView recyclerView;//RecyclerView
    private RecyclerView.LayoutManager layoutManager;//Layout del recycler
    /**
     * The "shared_prefs" file; the keys read here are tipo_conexion, terminal and envio_correo.
     */
    private static SharedPreferences preferences;//Coger las preferencias de configuracion
    /**
     * Clear-filter button; filtrar shows it only while the filter text is non-empty.
     */
    private static ImageView btReset;//Boton para borrar el contenido del filter
    public static EditText etFiltro;//Etiqueta que contiene el filtro
    /**
     * Supplier name shown in the header in API mode; not assigned in this class.
     */
    public static String distribuidor;//Distribuidor que viene del CONFIG
    /**
     * Counter line of the form "Total artículos en plantilla N / añadidos al documento M"; N is
     * always the size of the whole template, even while a filter hides rows.
     */
    public static TextView tvCant;//Etiqueta para poner la cantidad de productos que hay en la plantilla
    /**
     * In API mode, true shows the numbered order lines for conversion and false shows the product
     * template; reset to false after each send or conversion.
     */
    public static boolean pedidoConNumero;//Si es un pedido con numero o no (bandera de control)
    /**
     * Set to false after a local save and to true after a conversion, just before another fragment
     * is added.
     */
    public static boolean vieneDePedido;//Si venimos de un envio de pedido
    /**
     * Root view from the latest onCreateView; the static filtrar looks up imageView3 through it,
     * so filtering before any view exists throws and is caught there.
     */
    private static View v;//Vista del fragment
    /**
     * Number shown after "añadidos al documento" in tvCant; setUI resets it to 0 on every new
     * view.
     */
    public static int contAnadidos = 0;//Sirve para controlar el numero de articulos añadidos que hay para poder mostrarlo en tvCant

    private ImageView btInfo;//Boton con informacion
    //Atributos de la clase
    private int mColumnCount = 1;
    /**
     * Index in articulos of the article chosen for editing; the edit button sets it and the edit
     * dialog's save writes into that slot.
     */
    private int posicion = 0;//Posicion del articulo seleccionado para editar
    private MyItemRecyclerViewAdapter adapter;
    //Parámetros de los campos de texto
    private EditText etCodebar, etCant;
    //Parámetros de alert Dialog
    private AlertDialog alertDialog;
    //Atributos de la clase asociados a UI
    private FloatingActionButton fb, fbGuardar, fabEliminar, fabEditar;
    /**
     * Select-all switch; its click marks or unmarks every row of whichever list the current mode
     * shows.
     */
    public static Switch cbSeleccionar;
    private ImageButton btCodebar, btmas, btMenos;
    private LinearLayout btFinalizar;
    private LinearLayout btAnyadir;
    private TextView tvDocumento, tvDistribuidor;
    private TextView textView, textView2;
    private TextView tvCabecera1, tvCabecera2;
    //Atributo de la clase asociado a la funcionalidad del esccaner
    private ZXingScannerView escaner;

    /**
     * Starts with an empty article list and leaves posi unchanged, so the list index from an
     * earlier construction is still used.
     */
    public ItemFragment() {
        this.articulos = new ArrayList<Articulo>();
    }

    /**
     * Opens list number posicion with an empty article list; semaforo stays false, so saving
     * refuses an empty list.
     */
    public ItemFragment(int posicion) {
        this.articulos = new ArrayList<Articulo>();
        this.posi = posicion;
        this.semaforo = false;
    }

    /**
     * Opens list number posicion with an existing article list; semaforo true lets save go ahead
     * even when the list is now empty.
     */
    public ItemFragment(ArrayList _articulos, int posicion) {
        this.articulos = _articulos;
        this.posi = posicion;
        this.semaforo = true;
    }


    /**
     * Stores the column count in the arguments bundle, from which onCreate reads it back into
     * mColumnCount.
     */
    public static ItemFragment newInstance(int columnCount) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);

        return fragment;
    }

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * True only when built with an existing article list; lets the local save accept an empty
     * list.
     */
    boolean semaforo = false;

    /**
     * Moves products with a quantity to the front and sorts them by quantity, largest first. Step
     * one splits the list into ordered and unordered products, each in its original order; step
     * two is a bubble sort that swaps only on strictly smaller, so ties keep their order. Example:
     * quantities [0, 3, 0, 5] become [3, 5, 0, 0] and then [5, 3, 0, 0]. The current filter is
     * applied again at the end so the adapter shows the new order; etFiltro must already exist.
     */
    public static void ordenarLista() {

        ArrayList<Producto> productosAux = new ArrayList<>();
        ArrayList<Producto> productosCopia = new ArrayList<>();

        // Works on a copy so that removing ordered products does not shift the indices of the loop
        // running over productos.
        productosCopia.addAll(productos);

        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).getCantidadPedida() > 0) {
                productosAux.add(productos.get(i));
                productosCopia.remove(productos.get(i));
            }
        }

        // Unordered products go after the ordered ones, so the bubble sort below only has to
        // reorder the front part.
        productosAux.addAll(productosCopia);
        productos.clear();
        productos.addAll(productosAux);

        //ordenamos productos por numero de unidades pedidas
        for (int i = 0; i < productos.size(); i++) {
            // Each pass carries the smallest remaining quantity towards the end, so the last i
            // places are already settled and are skipped.
            for (int j = 0; j < productos.size() - i - 1; j++) {
                if (productos.get(j).getCantidadPedida() < productos.get(j + 1).getCantidadPedida()) {
                    Producto temp = productos.get(j + 1);
                    productos.set(j + 1, productos.get(j));
                    productos.set(j, temp);
                }
            }
        }
        // Refills the adapter through the filter, so a filtered view stays filtered after sorting.
        filtrar(etFiltro.getText().toString());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Asks for the camera permission up front, with request code 2, because the scan buttons
        // start the camera straight away; when the system says a rationale should be shown, no
        // request is made here.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }
        }

        // ctx and preferences are static and are set again on each onCreate, so the latest
        // fragment's context is the one used.
        ctx = getContext();
        preferences = getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_item_list, container, false);

        //para cerrar el navigationDrawer
        Main2Activity.navigationView.getMenu().close();


        // setUI must run before listeners, because listeners attach to the views and adapters that
        // setUI assigns.
        setUI();

        //LISTENERS
        listeners();

        return v;
    }

    /**
     * Finds the views, restyles the header for the connection mode, and picks one of three
     * adapters: articulos in local mode, lineas_pedidos for a numbered order, or productos for the
     * template.
     */
    private void setUI() {
        //INICIAMOS LOS COMPONENTES DE LA UI----------------------------------------------
        //creamos el boton de añadir articulo manualmente
        contAnadidos = 0;
        fb = v.findViewById(R.id.fabArticulo);
        //creamos el boton para guardar articulo
        fbGuardar = v.findViewById(R.id.fabGuardar);
        //creamos el boton para eliminar un articulo existente
        fabEliminar = v.findViewById(R.id.fabEliminar);
        //creamos el boton para editar un articulo existente
        fabEditar = v.findViewById(R.id.fbModificar);
        //creamos el switch para seleccionar todos los articulos
        cbSeleccionar = v.findViewById(R.id.cbSeleccionar);
        tvDocumento = v.findViewById(R.id.tvDocumento);
        tvDistribuidor = v.findViewById(R.id.tvDistribuidor);
        textView = v.findViewById(R.id.textView13);
        tvCabecera1 = v.findViewById(R.id.textView11);
        tvCabecera2 = v.findViewById(R.id.textView12);
        //Instanciamos el zxing
        escaner = new ZXingScannerView(getContext());

        //Filtro
        etFiltro = v.findViewById(R.id.etFiltro);
        btReset = v.findViewById(R.id.btReset);
        btInfo = v.findViewById(R.id.imageView6);
        tvCant = v.findViewById(R.id.tvCantidad);

        //ACTIVIDAD DE LA CONFIGURACION API O LOCAL
        if (!preferences.getString("tipo_conexion", "local").equals("API")) {
            // Local mode titles the screen with the name of list posi and hides the filter,
            // counter and info button, which only serve the API template.
            tvDocumento.setText(ListasFragment.nombre_listas.get(posi).getNombre());
            tvDistribuidor.setVisibility(View.GONE);
            etFiltro.setVisibility(View.GONE);
            btReset.setVisibility(View.GONE);
            tvCant.setVisibility(View.GONE);
            btInfo.setVisibility(View.GONE);
            v.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            tvDocumento.setText("Plantilla de pedido");
            tvDistribuidor.setText(distribuidor);
            tvDocumento.setBackgroundColor(getResources().getColor(R.color.purple_200));
            tvDistribuidor.setBackgroundColor(getResources().getColor(R.color.purple_200));
            tvDocumento.setTextColor(getResources().getColor(R.color.white));
            tvDistribuidor.setTextColor(getResources().getColor(R.color.white));
            etFiltro.setTextColor(getResources().getColor(R.color.white));
            etFiltro.setLinkTextColor(getResources().getColor(R.color.white));
            //Si entra lo ponemos invisible
            fabEditar.setVisibility(View.GONE);
            fabEliminar.setVisibility(View.GONE);
            cbSeleccionar.setVisibility(View.GONE);
            v.findViewById(R.id.textView14).setVisibility(View.GONE);
            fb.setVisibility(View.GONE);
            tvCabecera1.setText("Cantidad");
            tvCabecera2.setText("Descripción artículo");
            v.findViewById(R.id.lnFiltro).setBackgroundColor(getResources().getColor(R.color.purple_200));
            LinearLayout lnTvs = v.findViewById(R.id.linearLayout4);
            lnTvs.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Set the adapter
        recyclerView = v.findViewById(R.id.list);
        // Creamos un RecyclerView que tenga la información que necesita el adaptador
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The mode is read again here to choose the adapter; the numbered-order case turns the
        // select-all switch back on after it was hidden above.
        if (preferences.getString("tipo_conexion", "local").equals("API")) {
            if (pedidoConNumero) {
                v.findViewById(R.id.textView14).setVisibility(View.VISIBLE);
                adapterLn = new MyLinesRecyclerViewAdapter(lineas_pedidos);
                recyclerView.setAdapter(adapterLn);
                tvCant.setVisibility(View.GONE);
                // The title becomes the order-review heading, and the switch is used to tick which
                // lines go into the delivery note.
                tvDocumento.setText("REVISIÓN DE PEDIDO");
                cbSeleccionar.setVisibility(View.VISIBLE);
            } else {
                // Zeroes every quantity so the template always opens as an empty order, even if
                // productos still holds quantities from an earlier visit. Example: 12 products
                // give "Total artículos en plantilla 12 / añadidos al documento 0".
                if (productos == null) productos = new ArrayList<>();
                for (int i = 0; i < productos.size(); i++) {
                    productos.get(i).setCantidadPedida(0);
                }
                adapterPr = new MyProductRecyclerViewAdapter(productos);
                recyclerView.setAdapter(adapterPr);
                adapterPr.notifyDataSetChanged();
                tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento 0");
                tvCant.setVisibility(View.VISIBLE);
            }
        } else {
            // Local mode keeps its adapter in an instance field; the save, delete and edit
            // handlers refresh it through setData.
            this.adapter = new MyItemRecyclerViewAdapter(articulos);
            recyclerView.setAdapter(adapter);
            tvCant.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every button, the switch and the filter. Inside the anonymous listeners, v is the
     * clicked view and hides the static root view field.
     */
    private void listeners() {

        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("INFORMACIÓN");
                // The hint depends on the mode: unticked lines are not sent in a conversion, and a
                // blank quantity leaves a product out of the order.
                String message = pedidoConNumero ? "- Recuerde seleccionar los productos que desea puntear del pedido, sino no seran enviados." : "- Deje la cantidad de la línea del artículo vacía si NO quiere añadirla al documento.";
                builder.setMessage(message).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });


        //listener para el switch
        cbSeleccionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the switch state to the list the current mode shows, then asks that
                // adapter to refresh.
                if (preferences.getString("tipo_conexion", "local").equals("API")) {
                    if (pedidoConNumero) {
                        if (cbSeleccionar.isChecked()) {
                            for (int i = 0; i < lineas_pedidos.size(); i++)
                                lineas_pedidos.get(i).setSeleccionado(true);
                        } else {
                            for (int i = 0; i < lineas_pedidos.size(); i++)
                                lineas_pedidos.get(i).setSeleccionado(false);
                        }
                        adapterLn.setData();
                    } else {
                        if (cbSeleccionar.isChecked()) {
                            for (int i = 0; i < productos.size(); i++)
                                productos.get(i).setSeleccionado(true);
                        } else {
                            for (int i = 0; i < productos.size(); i++)
                                productos.get(i).setSeleccionado(false);
                        }
                        adapterPr.setData();
                    }
                } else {
                    if (cbSeleccionar.isChecked()) {
                        for (int i = 0; i < articulos.size(); i++)
                            articulos.get(i).setSeleccionado(true);
                    } else {
                        for (int i = 0; i < articulos.size(); i++)
                            articulos.get(i).setSeleccionado(false);
                    }
                    adapter.setData();
                }
            }
        });


        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already triggers the TextWatcher and filtrar(""); the calls
                // below then set the full lists again. Each try block discards any exception, so
                // the adapter of the mode not in use does not stop the other call.
                etFiltro.setText("");
                try {
                    adapterPr.setDataProduct(productos);
                    tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento " + contAnadidos);
                } catch (Exception e) {
                }
                try {
                    adapterLn.setDataProduct(lineas_pedidos);
                } catch (Exception ee) {
                }
            }
        });

        etFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each keystroke.
                filtrar(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Opens the dialog for adding articles by hand or by scan; the button is hidden in API
        // mode, so this only runs in local mode.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored lists before the dialog is built; the returned value is not
                // kept here.
                JSONListas.readListasXML();

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.add_articulo_view, v.findViewById(R.id.addView));

                //AlertDialog---------------------------------------
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(view);
                alertDialog = builder.create();
                // Back and outside touches cannot close the dialog, so it ends through
                // btFinalizar, which also stops the camera and brings back the normal layout.
                alertDialog.setCancelable(false);

                //Stablecemos la UI del AlertDialog-----------------------------------------------
                btCodebar = view.findViewById(R.id.ibCodebar);
                btmas = view.findViewById(R.id.btMas);
                btMenos = view.findViewById(R.id.btMenos);
                btFinalizar = view.findViewById(R.id.btFinalizar);
                btAnyadir = view.findViewById(R.id.btAnyadir);

                etCodebar = view.findViewById(R.id.etCodebar);
                etCant = view.findViewById(R.id.etCanti);
                // Selecting all on focus lets typing replace the default quantity instead of
                // adding to it.
                etCant.setSelectAllOnFocus(true);

                etCodebar.setHint(getResources().getString(R.string.codigo_barras));

                etCant.setText("1.0");


                btAnyadir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Articulo a = new Articulo();
                        // Both the code and the quantity must be non-blank; otherwise an error
                        // dialog opens over the still-open add dialog.
                        if (etCodebar.getText().toString().trim().length() > 0 && etCant.getText().toString().trim().length() > 0) {

                            a.setCod(etCodebar.getText().toString().trim());
                            a.setCant(Double.parseDouble(etCant.getText().toString()));

                            // Hands the new article to the item adapter; the fields are then reset
                            // so another article can be entered without closing the dialog.
                            adapter.getData(a);

                            etCodebar.setText("");
                            etCant.setText("1.0");


                        } else {

                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle("Error");
                            builder.setMessage(getResources().getString(R.string.revisar_campos2))
                                    .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id2) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );

                            builder.show();


                        }
                    }
                });

                btFinalizar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog and stops the camera. If the scanner had replaced the
                        // activity's content, the activity is finished and Main2Activity is
                        // started again with the extra "Item" = 1.
                        alertDialog.cancel();
                        alertDialog.dismiss();
                        escaner.stopCamera();

                        if (camaraActiva) {
                            getActivity().finish();
                            camaraActiva = false;
                            Intent volverHome = new Intent(getContext(), Main2Activity.class);
                            volverHome.putExtra("Item", 1);
                            startActivity(volverHome);
                        }
                    }
                });

                //Listener de UI del botón + ------------------------------------------
                btmas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double cantidad;
                        // A blank, "0" or "0.0" quantity becomes "1.0"; any other value goes up by
                        // one, so "2.5" becomes "3.5".
                        if (etCant.getText().toString().trim().length() == 0 || etCant.getText().toString().equals("0") || etCant.getText().toString().equals("0.0")){
                            etCant.setText("1.0");
                        }else{
                            cantidad = Double.parseDouble(etCant.getText().toString());
                            cantidad+=1;
                            etCant.setText(cantidad+"");
                        }

                    }
                });
                //Listener de UI del botón - ------------------------------------------
                btMenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double cantidad;
                        // Goes down by one, but a result of exactly 0 is raised back to 1: "3.0"
                        // becomes "2.0", and "1.0" stays "1.0". Blank, "0" or "0.0" become "1.0".
                        if (etCant.getText().toString().trim().length() == 0 || etCant.getText().toString().equals("0") || etCant.getText().toString().equals("0.0")){
                            etCant.setText("1.0");
                        }else{
                            cantidad = Double.parseDouble(etCant.getText().toString());
                            cantidad-=1;
                            if (cantidad==0){
                                cantidad=1;
                            }
                            etCant.setText(cantidad+"");
                        }
                    }
                });

                //Listener del boton lector de barras
                btCodebar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the dialog and shows the scanner full screen, with this fragment
                        // as its result handler; handleResult later writes the code into etCodebar
                        // and shows the dialog again.
                        alertDialog.dismiss();
                        if (escaner.isActivated()) {

                        } else {
                            getActivity().setContentView(escaner);
                            escaner.setResultHandler(ItemFragment.this); // Register ourselves as a handler for scan results.
                            escaner.startCamera();
                            camaraActiva = true;
                        }

                    }
                });

                alertDialog.show();
            }
        });

        // Saves or sends depending on the mode. In API mode a numbered order goes to conversion,
        // and a template is sent only if compruebaPedMin passes. In local mode the articles are
        // written into the list at posi and every list is stored.
        fbGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Sí estamos en la api
                if (preferences.getString("tipo_conexion", "local").equals("API")) {
                    if (pedidoConNumero) {
                        convertir_A_Albaran();
                    } else {
                        if (compruebaPedMin()) dialogEnviar();
                        else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getActivity());

                            builder.setMessage("Revise que la cantidad introducida supere el pedido minimo (Min:) del proveedor")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );

                            builder.show();
                        }
                    }
                } else {

                    // listaAux is the same list object as ListasFragment.nombre_listas, so setting
                    // the articles changes that list in place.
                    ArrayList<Lista> listaAux = ListasFragment.nombre_listas;

                    for (int i = 0; i < listaAux.size(); i++) {
                        if (i == posi) listaAux.get(i).setArticulos(articulos);
                    }
                    // An empty list is refused unless the fragment was opened with an existing
                    // list (semaforo).
                    if (articulos.isEmpty() && !semaforo) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle("Error");
                        builder.setMessage(getResources().getString(R.string.lista_vacia))
                                .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }
                                );

                        builder.show();
                    } else {

                        // writeListasXML reports success. On success a new ListasFragment is added
                        // on top of this one in nav_host_fragment; add, not replace, keeps this
                        // fragment in the container.
                        if (JSONListas.writeListasXML(listaAux)) {
                            Toast.makeText(getContext(),
                                    "Guardado correctamente",
                                    Toast.LENGTH_LONG).show();
                            Fragment lista = new ListasFragment();
                            vieneDePedido = false;

                            Main2Activity.manager.beginTransaction()
                                    .add(R.id.nav_host_fragment, lista)
                                    .commit();
                        } else {
                            Toast.makeText(getContext(),
                                    "Error en el guardado",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        fabEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Sí estamos en la api
                if (preferences.getString("tipo_conexion", "local").equals("API")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Borrado");
                    builder.setMessage("¿Esta seguro de borrar los productos seleccionados de la plantilla?");
                    builder.setPositiveButton(getResources().getString(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Keeps only the unselected products in a new list, which then
                                    // becomes productos and the adapter's data. Example: with 10
                                    // products and 3 selected, the counter then shows 7.
                                    ArrayList<Producto> aux = new ArrayList<>();
                                    for (int i = 0; i < productos.size(); i++) {
                                        if (!productos.get(i).isSeleccionado()) {
                                            aux.add(productos.get(i));
                                        }
                                    }
                                    productos = aux;
                                    adapterPr.setDataProduct(aux);

                                    tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento " + contAnadidos);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    //Articulos que se conservan tras el borrado
                    final ArrayList<Articulo> aux = new ArrayList<Articulo>();

                    ArrayList<Articulo> auxBorrar = new ArrayList<Articulo>();
                    AlertDialog.Builder builder;

                    // Splits the articles into kept and deleted; the deleted list only decides
                    // whether anything was selected.
                    for (int i = 0; i < articulos.size(); i++) {
                        if (!articulos.get(i).isSeleccionado()) aux.add(articulos.get(i));
                        else auxBorrar.add(articulos.get(i));
                    }


                    if (!auxBorrar.isEmpty()) {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Borrado");
                        builder.setMessage(getResources().getString(R.string.borrar_item))
                                .setPositiveButton(getResources().getString(R.string.aceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Deletion changes nombre_listas and articulos in
                                                // memory only; the lists reach storage when the save
                                                // button runs writeListasXML.
                                                ArrayList<Lista> listaAux = ListasFragment.nombre_listas;
                                                listaAux.get(posi).setArticulos(aux);
                                                articulos = aux;

                                                adapter.setData();
                                                recyclerView.getAdapter().notifyDataSetChanged();


                                            }
                                        }
                                )
                                .setNegativeButton(getResources().getString(R.string.cancelar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }
                                );

                        builder.show();
                    } else {
                        builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle("Error");
                        builder.setMessage(getResources().getString(R.string.item_selc))
                                .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id2) {
                                                dialog.dismiss();
                                            }
                                        }
                                );

                        builder.show();
                    }

                }
            }
        });


        // Edits one selected article in a dialog. More than one, or none, selected gives an error;
        // otherwise the code and quantity are filled in and the save button writes them back at
        // posicion.
        fabEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<Articulo> art = new ArrayList<Articulo>();

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.mod_articulo_view, v.findViewById(R.id.addView));

                //Alert dialog

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(view);
                alertDialog = builder.create();

                //Stablecemos la UI del AlertDialog
                btCodebar = view.findViewById(R.id.ibCodebar);
                btmas = view.findViewById(R.id.btMas);
                btMenos = view.findViewById(R.id.btMenos);
                btFinalizar = view.findViewById(R.id.btFinalizar);
                // The edit dialog reuses the add dialog's button fields and relabels two of its
                // texts; textView now points at the dialog's view, not the fragment's.
                btFinalizar.setBackgroundColor(Color.parseColor("#2bba68"));
                btAnyadir = view.findViewById(R.id.btAnyadir);
                textView = view.findViewById(R.id.textView13);
                textView2 = view.findViewById(R.id.textView14);
                textView2.setTextColor(Color.parseColor("#FFFFFFFF"));
                textView2.setText("GUARDAR");
                textView.setText("CANCELAR");

                etCodebar = view.findViewById(R.id.etCodebar);
                etCant = view.findViewById(R.id.etCanti);

                etCant.setSelectAllOnFocus(true);

                //Setear el contenido de los campos del layout

                for (int i = 0; i < articulos.size(); i++) {
                    if (articulos.get(i).isSeleccionado()) {

                        art.add(articulos.get(i));
                        posicion = i;
                    }
                }
                if (art.size() > 1) {
                    AlertDialog.Builder builder2;

                    builder2 = new AlertDialog.Builder(getActivity());

                    builder2.setTitle("Error");
                    builder2.setMessage(getResources().getString(R.string.mas_de_un_item))
                            .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id2) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                    builder2.show();

                } else if (art.size() == 0) {
                    AlertDialog.Builder builder2;

                    builder2 = new AlertDialog.Builder(getActivity());

                    builder2.setTitle("Error");
                    builder2.setMessage(getResources().getString(R.string.item_selc_edit))
                            .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id2) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                    builder2.show();

                } else {


                    etCodebar.setText(art.get(0).getCod());
                    // A quantity of 2 is shown as "2.0", since getCant() is concatenated into a
                    // string.
                    etCant.setText(art.get(0).getCant() + "");

                    btAnyadir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A blank quantity is not saved: the dialog stays open and shows the
                            // same error as the add dialog.
                            if (etCant.getText().toString().trim().length() == 0) {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                builder2.setTitle("Error");
                                builder2.setMessage(getResources().getString(R.string.revisar_campos2))
                                        .setPositiveButton(getResources().getString(R.string.aceptar), null);
                                builder2.show();
                                return;
                            }

                            // The quantity is parsed from the field and the code is stored as
                            // typed; the article is unselected so it is not caught by the next
                            // edit or delete.
                            articulos.get(posicion).setCant(Double.parseDouble(etCant.getText() + ""));
                            articulos.get(posicion).setCod(etCodebar.getText() + "");
                            articulos.get(posicion).setSeleccionado(false);

                            adapter.setData();

                            //Cerrar codebar y alert dialog
                            alertDialog.dismiss();
                            alertDialog.cancel();
                            escaner.stopCamera();

                            if (camaraActiva) {
                                getActivity().finish();
                                camaraActiva = false;
                                Intent volverHome = new Intent(getContext(), Main2Activity.class);
                                volverHome.putExtra("Item", 1);
                                startActivity(volverHome);
                            }
                        }
                    });

                    btFinalizar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            alertDialog.dismiss();
                            escaner.stopCamera();

                            if (camaraActiva) {
                                getActivity().finish();
                                camaraActiva = false;
                                Intent volverHome = new Intent(getContext(), Main2Activity.class);
                                volverHome.putExtra("Item", 1);
                                startActivity(volverHome);
                            }
                        }
                    });

                    //Listener de UI del botón + ------------------------------------------
                    btmas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            double cantidad;
                            if (etCant.getText().toString().trim().length() == 0 || etCant.getText().toString().equals("0") || etCant.getText().toString().equals("0.0")){
                                etCant.setText("1.0");
                            }else{
                                cantidad = Double.parseDouble(etCant.getText().toString());
                                cantidad+=1;
                                etCant.setText(cantidad+"");
                            }

                        }
                    });
                    //Listener de UI del botón - ------------------------------------------
                    btMenos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            double cantidad;
                            if (etCant.getText().toString().trim().length() == 0 || etCant.getText().toString().equals("0") || etCant.getText().toString().equals("0.0")){
                                etCant.setText("1.0");
                            }else{
                                cantidad = Double.parseDouble(etCant.getText().toString());
                                cantidad-=1;
                                if (cantidad==0){
                                    cantidad=1;
                                }
                                etCant.setText(cantidad+"");
                            }
                        }
                    });

                    //Listener del boton lector de barras
                    btCodebar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            if (escaner.isActivated()) {

                            } else {
                                getActivity().setContentView(escaner);
                                escaner.setResultHandler(ItemFragment.this); // Register ourselves as a handler for scan results.
                                escaner.startCamera();
                                camaraActiva = true;
                            }

                        }
                    });


                    alertDialog.show();
                }
            }
        });


    }

    /**
     * Filters the template products by name and the order lines by description, as a
     * case-insensitive substring of etFiltro's current text; texto only decides whether any filter
     * applies. Example: "tor" keeps "Tornillo". An empty text shows the full lists and hides the
     * reset button.
     */
    public static void filtrar(String texto) {

        //FILTRADO DE PRODUCTOS
        try {
            ArrayList<Producto> aux = new ArrayList<>();
            //si la letra que se recibe es diferente a cadena vacia
            if (!texto.isEmpty()) {
                btReset.setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageView3).setVisibility(View.GONE);
                for (int i = 0; i < productos.size(); i++) {
                    if (productos.get(i).getNombre().toLowerCase().contains(etFiltro.getText().toString().toLowerCase())) {
                        aux.add(productos.get(i));
                    }
                }
                adapterPr.setDataProduct(aux);
                // The counter shows the size of the whole template, not the number of filtered
                // rows.
                tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento " + contAnadidos);
            } else {
                btReset.setVisibility(View.GONE);
                v.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
                adapterPr.setDataProduct(productos);
                tvCant.setText("Total artículos en plantilla " + productos.size() + " / añadidos al documento " + contAnadidos);
            }
        } catch (Exception e) {
        }

        //FILTRADO DE LINEAS DE PEDIDOS
        try {
            ArrayList<Lineas_Pedidos> aux = new ArrayList<>();
            //si la letra que se recibe es diferente a cadena vacia
            if (!texto.isEmpty()) {
                btReset.setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageView3).setVisibility(View.GONE);
                for (int i = 0; i < lineas_pedidos.size(); i++) {
                    if (lineas_pedidos.get(i).getDescripcion_articulo().toLowerCase().contains(etFiltro.getText().toString().toLowerCase())) {
                        aux.add(lineas_pedidos.get(i));
                    }
                }
                adapterLn.setDataProduct(aux);
            } else {
                btReset.setVisibility(View.GONE);
                v.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
                adapterLn.setDataProduct(lineas_pedidos);
            }
        } catch (Exception ee) {

        }

    }


    /**
     * First confirmation before sending a template order; accepting goes on to dialogCorreo.
     */
    private void dialogEnviar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("¿Desea enviar el documento?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialogCorreo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    private void dialogCorreo() {
        // The mail question is only asked when the envio_correo preference is on; either answer
        // goes on to enviarPedido, and with the preference off it is called directly.
        if (preferences.getBoolean("envio_correo", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("¿Desea enviar el documento por correo electronico al proveedor?")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            enviarPedido();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            enviarPedido();
                            dialog.dismiss();

                        }
                    });
            builder.show();
        } else enviarPedido();


    }

    /**
     * Returns true only when at least one product has a quantity above 0 and every such product
     * reaches its supplier minimum. Example: quantities 5 and 2 with minimum 3 each give false; an
     * order with no quantities also gives false.
     */
    private boolean compruebaPedMin() {
        ArrayList<Producto> productosEnviar = new ArrayList<>();
        boolean pedOK = true;
        //esta relleno o no el pedido
        boolean ok = false;

        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).getCantidadPedida() > 0) productosEnviar.add(productos.get(i));
        }

        for (int x = 0; x < productosEnviar.size(); x++) {
            if (productosEnviar.get(x).getCantidadPedida() < productosEnviar.get(x).getParametros().getPedidoMinimo())
                pedOK = false;
        }

        if (productosEnviar.size() > 0) ok = pedOK;
        return ok;
    }

    //Enviar pedido
    private void enviarPedido() {

        // Builds the order from idProveedor, the terminal id and the products with a quantity
        // above 0, then sends it or queues it depending on connectivity.
        Pedido pedidoEnviar = new Pedido();
        ArrayList<Producto> producList = new ArrayList<>();

        pedidoEnviar.setIdProveedor(idProveedor);
        // The terminal id is the first space-separated token of the "terminal" preference, so "3
        // Caja" gives 3. A blank or non-numeric token makes Integer.valueOf throw, and the id
        // falls back to 1.
        String[] terminales = preferences.getString("terminal", "").split(" ");

        try {
            pedidoEnviar.setIdTerminal(Integer.valueOf(terminales[0]));
        } catch (Exception e) {
            e.printStackTrace();
            pedidoEnviar.setIdTerminal(1);
        }

        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).getCantidadPedida() > 0) producList.add(productos.get(i));
        }

        pedidoEnviar.setProductosPedidos(producList);

        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            // The order is posted in the background and the answer is handled in onPostExecute,
            // so the UI thread does not wait for the server.
            new ConfiguracionFragment.EnviaPedido(JSONPedidos.createJson(pedidoEnviar, preferences.getBoolean("envio_correo", false))) {
                @Override
                protected void onPostExecute(String resEnvio) {
                    // A response is treated as sent when it contains "tipo". A failed request
                    // gives null.
                    if (resEnvio != null && resEnvio.contains("tipo")) {
                        // On success the flag and the products are cleared and a HomeFragment is
                        // added to nav_host_fragment through the activity's manager.
                        Toast.makeText(ctx, "Pedido enviado con éxito.", Toast.LENGTH_LONG).show();

                        HomeFragment fragment = new HomeFragment();
                        pedidoConNumero = false;
                        productos.clear();
                        Main2Activity.manager.beginTransaction()
                                .add(R.id.nav_host_fragment, fragment);
                        Main2Activity.manager.beginTransaction()
                                .add(R.id.nav_host_fragment, fragment).commit();
                    } else {

                        Toast.makeText(ctx, "Error enviando el pedido.", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }else {
            // Offline, the order JSON is stored as a "post_documento" record with two empty extra
            // fields; the user sees the error toast, and the screen still goes home with the
            // products cleared.
            DataBaseHelper databaseHelper = new DataBaseHelper(ctx);
            databaseHelper.addRegister(JSONPedidos.createJson(pedidoEnviar, preferences.getBoolean("envio_correo", false)),"post_documento",  "",  "");
            Toast.makeText(ctx, "Error enviando el pedido.", Toast.LENGTH_LONG).show();

            HomeFragment fragment = new HomeFragment();
            pedidoConNumero = false;
            productos.clear();
            Main2Activity.manager.beginTransaction()
                    .add(R.id.nav_host_fragment, fragment);
            Main2Activity.manager.beginTransaction()
                    .add(R.id.nav_host_fragment, fragment).commit();
        }
    }

    /**
     * Asks for confirmation, requires at least one ticked line, then converts the numbered order
     * to a delivery note. When online this runs through ConvertirAlbaran; when offline it is
     * queued as a "put_conversion" record holding the order number and terminal id.
     */
    private void convertir_A_Albaran() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("¿Desea enviar el documento?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        boolean hayAlgunoSeleccionado = false;
                        for (int i = 0; i < lineas_pedidos.size(); i++) {
                            if (lineas_pedidos.get(i).isSeleccionado()) hayAlgunoSeleccionado = true;
                        }

                        if (hayAlgunoSeleccionado) {
                            dialog.dismiss();
                            //Comprobamos si hay conexión
                            ConnectivityManager cm =
                                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnected();
                            //Si hay conexion enviamos el pedido y si no lo guardamos en la base de datos
                            if (isConnected) {
                                // The conversion runs in the background and its answer is
                                // handled in onPostExecute, so the UI thread does not wait for
                                // the server and the progress dialog shows meanwhile.
                                new ConvertirAlbaran() {
                                    @Override
                                    protected void onPostExecute(String resEnvio) {
                                        super.onPostExecute(resEnvio);
                                        // Success means exactly "[]", the text of an empty JSON
                                        // array returned by doInBackground; an empty string from a
                                        // failed or non-array response counts as an error.
                                        if (resEnvio != null && resEnvio.equals("[]")) {
                                            Toast.makeText(ctx, "Pedido convertido a albarán con éxito", Toast.LENGTH_LONG).show();

                                            ListasFragment fragment = new ListasFragment();
                                            vieneDePedido = true;
                                            pedidoConNumero = false;
                                            productos.clear();
                                            Main2Activity.manager.beginTransaction()
                                                    .add(R.id.nav_host_fragment, fragment);
                                            Main2Activity.manager.beginTransaction()
                                                    .add(R.id.nav_host_fragment, fragment).commit();
                                        } else {

                                            Toast.makeText(ctx, "Error convirtiendo a albarán.", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }.execute();
                            } else {
                                //Añadimos el json a la cola de la base de datos
                                DataBaseHelper databaseHelper = new DataBaseHelper(ctx);
                                // The stored order's first entry is sent with its lines replaced
                                // by the ticked ones, as in ConvertirAlbaran.
                                Pedido pedidoEnviar = JSONPedidos.readPedido().get(0);
                                ArrayList<Lineas_Pedidos> lineas_pedidosEnvioAlbaran = new ArrayList<>();

                                for (int i = 0; i < lineas_pedidos.size(); i++) {
                                    if (lineas_pedidos.get(i).isSeleccionado())
                                        lineas_pedidosEnvioAlbaran.add(lineas_pedidos.get(i));
                                }

                                pedidoEnviar.setLin_ped(lineas_pedidosEnvioAlbaran);
                                ArrayList<Terminal> terminales = JSONTerminales.readTerminales();

                                String terminalSelected = preferences.getString("terminal", "");

                                // Terminal id defaults to 1 and is taken from the last terminal
                                // whose toString() equals the "terminal" preference.
                                int idTerminal = 1;
                                for (int i = 0; i < terminales.size(); i++) {
                                    if (terminales.get(i).toString().equals(terminalSelected))
                                        idTerminal = terminales.get(i).getId();
                                }

                                databaseHelper.addRegister(JSONPedidos.createPedidoAlbaran(pedidoEnviar), "put_conversion", ""+ListasFragment.numPed, ""+idTerminal);

                                Toast.makeText(ctx, "Error convirtiendo a albarán.", Toast.LENGTH_LONG).show();
                                HomeFragment fragment = new HomeFragment();
                                vieneDePedido = true;
                                pedidoConNumero = false;
                                productos.clear();
                                Main2Activity.manager.beginTransaction()
                                        .add(R.id.nav_host_fragment, fragment);
                                Main2Activity.manager.beginTransaction()
                                        .add(R.id.nav_host_fragment, fragment).commit();
                            }
                        } else {
                            Toast.makeText(ctx, "ERROR. No hay ningun producto seleccionado.", Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    /**
     * Sends the conversion as a PUT while a progress dialog shows. It reads the static
     * lineas_pedidos, preferences and ctx, so the fragment must have set them, and it returns the
     * response as JSON array text or "".
     */
    public static class ConvertirAlbaran extends AsyncTask<Void, Void, String> {
        ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built on the static ctx, because this nested class holds no
            // fragment reference.
            progressBar = new ProgressDialog(ctx);
            progressBar.setMessage("Enviando...");
            progressBar.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the progress dialog; the subclass in convertir_A_Albaran calls this first
            // and then handles the result.
            progressBar.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... voids) {
            ConexionAPI conn = new ConexionAPI();
            String responseJson = null;
            // Token, terminals and stored order are read on the background thread, just before the
            // request.
            String token = JSONToken.readAccessTocken();
            ArrayList<Terminal> terminales = JSONTerminales.readTerminales();
            //Enviamos los pedido con numero convertidos a albaran -----------------------------------------------
            String terminalSelected = preferences.getString("terminal", "");

            int idTerminal = 1;
            for (int i = 0; i < terminales.size(); i++) {
                if (terminales.get(i).toString().equals(terminalSelected))
                    idTerminal = terminales.get(i).getId();
            }

            //Conversion del objeto pedido a lista para el JSON
            Pedido pedidoAEnviar = JSONPedidos.readPedido().get(0);
            ArrayList<Lineas_Pedidos> lineas_pedidosEnvio = new ArrayList<>();

            for (int i = 0 ; i < lineas_pedidos.size(); i++){
                if (lineas_pedidos.get(i).isSeleccionado()) lineas_pedidosEnvio.add(lineas_pedidos.get(i));
            }

            pedidoAEnviar.setLin_ped(lineas_pedidosEnvio);

            try {
                // Path built from ListasFragment.numPed and the terminal id. An IOException is
                // printed and leaves responseJson null.
                responseJson = conn.put(token, "cloud/documents/purchase/"+ListasFragment.numPed+"?terminal="+idTerminal, JSONPedidos.createPedidoAlbaran(pedidoAEnviar));
            } catch (IOException e) {
                e.printStackTrace();
            }


            JSONArray answer = null;
            try {
                // A null or non-array response fails here and leaves answer null;
                // answer.toString() then throws, the catch below discards it, and "" is returned.
                answer = new JSONArray(responseJson);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String resAnswer = "";
            try {
                resAnswer = answer.toString();
            } catch (Exception e) {
            }

            return resAnswer;
        }
    }

    // Releases the camera when the screen goes while scanning is on, e.g. after the dialog was
    // closed with back.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // escaner is created in setUI, so it exists whenever a view was created.
        escaner.stopCamera();
    }

    @Override
    public void handleResult(com.google.zxing.Result result) {
        // Resumes the preview so the scanner keeps delivering results. The decoded text goes into
        // etCodebar of the dialog built last, add or edit, and that dialog is shown again over the
        // scanner, which stays as the content view until the dialog is closed.
        escaner.resumeCameraPreview(this);
        etCodebar.setText(result.getText());
        // Show dialog with result

        alertDialog.show();
    }


}
