/*
 * Checks the rules the app's screens enforce and their error paths. Each test drives Main2Activity
 * through the Base helpers against the local server, then asserts on rows, dialogs, toasts, stored
 * data or what the server received. plantilla logs in with a chosen terminal and opens the first
 * supplier's order template, which most tests start from.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.ui.listas.ItemFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

//Las reglas en que se apoyan los trabajos y sus caminos de error
public class ReglasTest extends Base {

    //Plantilla de Frutas Paco: Manzana (mín. 5), Plátano (2), Naranja (10)
    private void plantilla(String terminal) throws Exception {
        // An empty terminal string stores no usable terminal, which lets a test check the fallback
        // to terminal 1.
        api(terminal);
        arrancar();
        elegir(R.id.lvProveedores, 0);
    }

    private static String cadena(int idString) {
        return RuntimeEnvironment.getApplication().getString(idString);
    }

    @Test
    public void ordenarPonePrimeroLoPedidoDeMayorAMenorYLosEmpatesEnSuOrden() throws Exception {
        plantilla("1 Caja 1");
        // Trace: Plátano gets 3 and moves to the top. Row 2 is then Naranja, which also gets 3 and
        // stays below Plátano because ties keep their order. Row 2 is now Manzana, and its 5 puts
        // it first.
        cantidad(1, "3");
        cantidad(2, "3");
        cantidad(2, "5");
        assertEquals("Manzana Min: 5 5|Plátano Min: 2 3|Naranja Min: 10 3", filas());
    }

    @Test
    public void pedidoMinimo() throws Exception {
        plantilla("1 Caja 1");
        // With no quantities entered, saving is refused as well.
        clic(R.id.fabGuardar);
        assertTrue(mensaje().startsWith("Revise que la cantidad"));
        // 9 is below Naranja's minimum of 10. It also moves Naranja to row 0, which is why the
        // next step edits row 0 to reach 10.
        cantidad(2, "9");
        clic(R.id.fabGuardar);
        assertTrue(mensaje().startsWith("Revise que la cantidad"));
        cantidad(0, "10");
        clic(R.id.fabGuardar);
        assertEquals("¿Desea enviar el documento?", mensaje());
    }

    @Test
    public void sinTerminalElPedidoYElAlbaranVanAlTerminal1() throws Exception {
        plantilla("");
        cantidad(1, "2");
        clic(R.id.fabGuardar);
        aceptar();
        // Index 2 is the order just posted, after the two the server started with.
        assertEquals(1, servidor.pendientes.getJSONObject(2).getInt("id_terminal"));
        menu(R.id.nav_listas);
        // Row 1 is a pending server order. Selecting all its lines and saving converts it, and the
        // delivery note must also carry terminal 1.
        elegir(R.id.lvListas, 1);
        clic(R.id.cbSeleccionar);
        clic(R.id.fabGuardar);
        aceptar();
        assertEquals(1, servidor.albaranes.getJSONObject(0).getInt("id_terminal"));
    }

    @Test
    public void filtrarSinDistinguirMayusculasYVacioMuestraTodo() throws Exception {
        plantilla("1 Caja 1");
        // Upper-case "NARAN" and "CAFÉ" must match mixed-case names, including an accented letter.
        // An empty filter restores all rows in their original order.
        escribir(R.id.etFiltro, "NARAN");
        assertEquals("Naranja Min: 10", filas());
        escribir(R.id.etFiltro, "");
        assertEquals("Manzana Min: 5|Plátano Min: 2|Naranja Min: 10", filas());
        menu(R.id.nav_listas);
        elegir(R.id.lvListas, 1);
        escribir(R.id.etFiltro, "CAFÉ");
        assertEquals("Café molido 4", filas());
        escribir(R.id.etFiltro, "");
        assertEquals("Agua 1,5 L 20|Zumo de piña 5|Café molido 4", filas());
    }

    @Test
    public void botonesMasYMenos() {
        lista("Cantidades");
        clic(R.id.fabArticulo);
        EditText c = campo(R.id.etCanti);
        // Each case is start text, button and expected text. Empty counts as 0, so + gives 1.0.
        // Minus never goes below 1.0, so both 1.0 and 0 end at 1.0.
        String[][] casos = {{"", "+", "1.0"}, {"2.5", "+", "3.5"}, {"3.0", "-", "2.0"}, {"1.0", "-", "1.0"}, {"0", "-", "1.0"}};
        for (String[] k : casos) {
            c.setText(k[0]);
            clic(campo(k[1].equals("+") ? R.id.btMas : R.id.btMenos));
            assertEquals(k[2], c.getText().toString());
        }
    }

    @Test
    public void erroresDeLaListaLocal() {
        lista("Errores");
        // An empty list cannot be saved, and delete and edit need a selection. Each error is a
        // dialog message taken from the app's string resources.
        clic(R.id.fabGuardar);
        assertEquals(cadena(R.string.lista_vacia), mensaje());
        clic(R.id.fabEliminar);
        assertEquals(cadena(R.string.item_selc), mensaje());
        clic(R.id.fbModificar);
        assertEquals(cadena(R.string.item_selc_edit), mensaje());
        clic(R.id.fabArticulo);
        AlertDialog anadir = dialogo();
        // Adding with an empty code is refused.
        clic(anadir.findViewById(R.id.btAnyadir));
        assertEquals(cadena(R.string.revisar_campos2), mensaje());
        for (String c : new String[]{"1", "2"}) {
            ((EditText) anadir.findViewById(R.id.etCodebar)).setText(c);
            clic(anadir.findViewById(R.id.btAnyadir));
        }
        // Selecting all of the two added items leaves more than one selected, which edit refuses.
        clic(R.id.cbSeleccionar);
        clic(R.id.fbModificar);
        assertEquals(cadena(R.string.mas_de_un_item), mensaje());
    }

    @Test
    public void conversionSinSeleccionYSinRed() throws Exception {
        api("3 Almacén");
        arrancar();
        menu(R.id.nav_listas);
        elegir(R.id.lvListas, 0);
        // With nothing marked, the confirmation still appears, and the error comes as a toast
        // after accepting.
        clic(R.id.fabGuardar);
        aceptar();
        assertEquals("ERROR. No hay ningun producto seleccionado.", ShadowToast.getTextOfLatestToast());
        marcar(1);
        // With no network the conversion goes into the local database instead of being sent.
        // Column 2 holds the call, columns 3 and 4 the order number and terminal, and column 1 the
        // body. The server still has both orders.
        NetworkInfo wifi = red(null);
        clic(R.id.fabGuardar);
        aceptar();
        Cursor c = new DataBaseHelper(ItemFragment.ctx).getRegisters();
        c.moveToFirst();
        assertEquals("put_conversion 1 3 {\"lineas\":[{\"id_articulo\":12,\"cantidad\":10}]}",
                c.getString(2) + " " + c.getString(3) + " " + c.getString(4) + " " + c.getString(1));
        assertEquals(2, servidor.pendientes.length());
        red(wifi);
        // Restarting with the network back sends the queued conversion, so order 1 becomes the
        // first delivery note, with terminal 3.
        arrancar();
        assertEquals(1, servidor.albaranes.getJSONObject(0).getInt("numero"));
        assertEquals(3, servidor.albaranes.getJSONObject(0).getInt("id_terminal"));
    }

    @Test
    public void inicioDeSesionRechazado() {
        arrancar();
        menu(R.id.nav_configuracion);
        escribir(R.id.etUsuario, "admin");
        escribir(R.id.etPassword, "mal");
        clic(R.id.btIniciarSesion);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A rejected login must leave no token stored.
        assertNull(JSONToken.readAccessTocken());
    }
}
