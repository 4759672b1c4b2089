/*
 * Runs each user task of the app end to end, from Main2Activity through ListasFragment and
 * ItemFragment. Local-list tests build lists with lista, or write them with JSONListas before
 * starting. API tests log in with api and then check what the local server recorded in pendientes
 * and albaranes. Each test also covers the resulting screen state: rows, check marks, toasts and
 * the fragment left on top.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Articulo;
import com.example.glopstock.models.Lista;
import com.example.glopstock.ui.home.HomeFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.example.glopstock.ui.listas.ListasFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

//Una prueba por trabajo de la app, de Main2Activity a ItemFragment
public class TrabajosTest extends Base {

    @Test
    public void listasGuardadasSeAbrenConSusArticulos() {
        Articulo a = new Articulo();
        a.setCod("84");
        a.setCant(2);
        ArrayList<Lista> listas = new ArrayList<>();
        listas.add(new Lista("Frutas"));
        listas.add(new Lista("Bebidas"));
        listas.get(1).getArticulos().add(a);
        // Lists written before arrancar are what the lists screen shows. The second list's article
        // 84 with quantity 2 appears as the row "84 2".
        JSONListas.writeListasXML(listas);
        arrancar();
        menu(R.id.nav_listas);
        assertEquals(2, ((ListView) vista(R.id.lvListas)).getCount());
        elegir(R.id.lvListas, 1);
        assertEquals("Bebidas", texto(R.id.tvDocumento));
        assertEquals("84 2", filas());
    }

    @Test
    public void anadirArticulos() {
        lista("Bebidas", "111", "222");
        assertEquals("Bebidas", texto(R.id.tvDocumento));
        assertEquals("111 1|222 1", filas());
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void escanearVuelveALaListaConElCodigo() {
        lista("Caja", "111");
        clic(R.id.fabArticulo);
        ItemFragment f = (ItemFragment) arriba();
        clic(campo(R.id.ibCodebar));
        // handleResult is called directly with a result, as a scanner would do, and the code must
        // land in the dialog's code field.
        f.handleResult(new Result("8412345", null, null, BarcodeFormat.EAN_13));
        assertEquals("8412345", ((EditText) campo(R.id.etCodebar)).getText().toString());
        clic(campo(R.id.btAnyadir));
        clic(campo(R.id.btFinalizar));
        // Finishing starts a new activity whose Intent carries 1 under "Item". Building
        // Main2Activity from that Intent reopens the list with both codes.
        Intent i = shadowOf(actividad).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("Item", 0));
        actividad = Robolectric.buildActivity(Main2Activity.class, i).setup().get();
        idle();
        assertEquals("111 1|8412345 1", filas());
    }

    @Test
    public void seleccionarTodosYNinguno() {
        lista("Todo", "1", "2");
        // The header checkbox toggles every row on, then every row off.
        clic(R.id.cbSeleccionar);
        assertEquals("11", marcas());
        clic(R.id.cbSeleccionar);
        assertEquals("00", marcas());
    }

    @Test
    public void borrarLosSeleccionados() {
        lista("Borrar", "1", "2", "3");
        marcar(0);
        marcar(2);
        // Rows 0 and 2 go after confirmation, leaving code 2. The list at ItemFragment.posi in
        // ListasFragment.nombre_listas shrinks too, so the model matches the screen.
        clic(R.id.fabEliminar);
        aceptar();
        assertEquals("2 1", filas());
        assertEquals(1, ListasFragment.nombre_listas.get(ItemFragment.posi).getArticulos().size());
    }

    @Test
    public void editarElSeleccionado() {
        lista("Editar", "1", "2");
        marcar(1);
        clic(R.id.fbModificar);
        AlertDialog edicion = dialogo();
        ((EditText) campo(R.id.etCanti)).setText("");
        // An empty quantity is refused and the rows stay unchanged. The same dialog then writes
        // code 22 with quantity 5 over row 1, and the selection is cleared afterwards.
        clic(campo(R.id.btAnyadir));
        assertTrue(mensaje().startsWith("Revise los campos"));
        assertEquals("1 1|2 1", filas());
        ((EditText) edicion.findViewById(R.id.etCodebar)).setText("22");
        ((EditText) edicion.findViewById(R.id.etCanti)).setText("5");
        clic(edicion.findViewById(R.id.btAnyadir));
        assertEquals("1 1|22 5", filas());
        assertEquals("00", marcas());
    }

    @Test
    public void guardarYVolverAAbrir() {
        lista("Guardada", "7", "8");
        // Saving stores the list, so a fresh activity shows it first, with its codes and
        // quantities.
        clic(R.id.fabGuardar);
        assertEquals("Guardado correctamente", ShadowToast.getTextOfLatestToast());
        arrancar();
        menu(R.id.nav_listas);
        elegir(R.id.lvListas, 0);
        assertEquals("Guardada", texto(R.id.tvDocumento));
        assertEquals("7 1|8 1", filas());
    }

    @Test
    public void configurarLaApiYElTerminal() {
        arrancar();
        menu(R.id.nav_configuracion);
        clic(R.id.swApi);
        clic(R.id.swCorreo);
        escribir(R.id.etUsuario, "admin");
        escribir(R.id.etPassword, "1234");
        clic(R.id.btIniciarSesion);
        Spinner s = vista(R.id.spTerminal);
        // After login, the spinner offers the three terminals from the server. Picking index 2
        // stores its label, while the switches store API mode and e-mail sending.
        assertEquals(3, s.getCount());
        s.setSelection(2);
        idle();
        assertEquals("API", prefs().getString("tipo_conexion", ""));
        assertTrue(prefs().getBoolean("envio_correo", false));
        assertEquals("3 Almacén", prefs().getString("terminal", ""));
        assertNotNull(JSONToken.readAccessTocken());
    }

    @Test
    public void plantillaDePedido() throws Exception {
        api("1 Caja 1");
        arrancar();
        elegir(R.id.lvProveedores, 0);
        assertEquals("Frutas Paco", texto(R.id.tvDistribuidor));
        assertEquals("Manzana Min: 5|Plátano Min: 2|Naranja Min: 10", filas());
        // Naranja with 12 moves to the top, and row 2 is then Plátano. That leaves 3 templates
        // with 2 quantities entered, as tvCantidad reports.
        cantidad(2, "12");
        cantidad(2, "3");
        assertEquals("Naranja Min: 10 12|Plátano Min: 2 3|Manzana Min: 5", filas());
        assertEquals("Total artículos en plantilla 3 / añadidos al documento 2", texto(R.id.tvCantidad));
        escribir(R.id.etFiltro, "man");
        assertEquals("Manzana Min: 5", filas());
        // After btReset all three rows are shown again, despite the "man" filter.
        clic(R.id.btReset);
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) vista(R.id.list)).getChildCount());
        clic(R.id.imageView6);
        assertTrue(mensaje().startsWith("- Deje la cantidad"));
    }

    @Test
    public void enviarPedidoConCorreo() throws Exception {
        api("2 Caja 2");
        prefs().edit().putBoolean("envio_correo", true).commit();
        arrancar();
        elegir(R.id.lvProveedores, 0);
        cantidad(0, "6");
        cantidad(1, "2");
        clic(R.id.fabGuardar);
        aceptar();
        // A second dialog about e-mail follows. Its OK goes through sinEsperar, so the test also
        // proves the click does not block on the send.
        assertTrue(mensaje().contains("correo"));
        assertTrue(sinEsperar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE)));
        assertEquals("Pedido enviado con éxito.", ShadowToast.getTextOfLatestToast());
        assertTrue(arriba() instanceof HomeFragment);
        JSONObject o = servidor.pendientes.getJSONObject(2);
        // numero 3 is one above the highest order the server loaded. Only the rows with
        // quantities, Manzana 6 and Plátano 2, become lines.
        assertEquals(3, o.getInt("numero"));
        assertEquals(2, o.getInt("id_terminal"));
        assertTrue(o.getBoolean("envio_correo"));
        assertEquals("[{\"id_articulo\":10,\"descripcion_articulo\":\"Manzana\",\"cantidad\":6},"
                + "{\"id_articulo\":11,\"descripcion_articulo\":\"Plátano\",\"cantidad\":2}]", o.getJSONArray("lineas").toString());
    }

    @Test
    public void convertirPedidoEnAlbaran() throws Exception {
        api("3 Almacén");
        arrancar();
        menu(R.id.nav_listas);
        elegir(R.id.lvListas, 1);
        assertEquals("Agua 1,5 L 20|Zumo de piña 5|Café molido 4", filas());
        marcar(0);
        marcar(2);
        clic(R.id.fabGuardar);
        // Converting the marked rows 0 and 2 of order 2 leaves one pending order. It also records
        // a delivery note with terminal 3 and only the lines for articles 20 and 22.
        assertTrue(sinEsperar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE)));
        assertEquals("Pedido convertido a albarán con éxito", ShadowToast.getTextOfLatestToast());
        assertTrue(arriba() instanceof ListasFragment);
        assertEquals(1, servidor.pendientes.length());
        JSONObject a = servidor.albaranes.getJSONObject(0);
        assertEquals(2, a.getInt("numero"));
        assertEquals(3, a.getInt("id_terminal"));
        assertEquals("[{\"id_articulo\":20,\"cantidad\":20},{\"id_articulo\":22,\"cantidad\":4}]", a.getJSONArray("lineas").toString());
    }

    @Test
    public void colaSinRedSeEnviaAlArrancar() throws Exception {
        api("1 Caja 1");
        arrancar();
        // Opens the second supplier's template. With no network, the send fails with a toast and
        // is queued as post_documento.
        elegir(R.id.lvProveedores, 1);
        cantidad(0, "10");
        cantidad(1, "5");
        NetworkInfo wifi = red(null);
        clic(R.id.fabGuardar);
        aceptar();
        assertEquals("Error enviando el pedido.", ShadowToast.getTextOfLatestToast());
        Cursor c = new DataBaseHelper(ItemFragment.ctx).getRegisters();
        assertTrue(c.moveToFirst());
        assertEquals("post_documento", c.getString(2));
        red(wifi);
        // A restart with the network back sends the queue, so the server holds 3 orders and the
        // local queue is empty.
        arrancar();
        assertEquals(3, servidor.pendientes.length());
        assertEquals(0, new DataBaseHelper(ItemFragment.ctx).getRegisters().getCount());
    }
}
