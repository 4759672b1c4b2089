/*
 * Shared setup and user-style helpers for the app's Robolectric tests. Each test gets a fresh
 * ServidorAPI on a free local port, with ConexionAPI.url pointed at it, and AsyncTasks run inline
 * so a click's background work is done before the next assertion. The helpers menu, clic, escribir
 * and elegir act on the topmost fragment of Main2Activity.manager and then advance the main
 * looper, so subclasses can chain them and read results back with filas, marcas, texto or mensaje.
 * They reach the screen through the app's static fields (navigationView, manager,
 * ItemFragment.ctx), so arrancar must run before any view helper. Tests that need a session call
 * api first, so the activity starts with the stored token and terminal.
 */
package com.example.glopstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.ui.listas.ItemFragment;
import com.glop.androidconnector.ConexionAPI;
import com.glop.androidconnector.ServidorAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//Lo común a las pruebas: el servidor sustituto, el arranque y el manejo de la pantalla como un usuario
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public abstract class Base {
    /**
     * Replaced in every test by iniciar and stopped by parar. Subclasses read its pendientes and
     * albaranes to see what the app sent.
     */
    protected ServidorAPI servidor;
    /**
     * Holds only the activity built last. The view helpers go through Main2Activity's static
     * fields, not this one.
     */
    protected Main2Activity actividad;

    @Before
    public void iniciar() {
        // Port 0 lets the system pick a free port, and the port actually bound is read back on the
        // next line to build the URL.
        servidor = ServidorAPI.start(0);
        ConexionAPI.url = "http://127.0.0.1:" + servidor.port() + "/";
        // sinEsperar swaps this executor for a threaded one and then restores this same inline
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);//Las tareas terminan antes de seguir
        // Set before any activity exists so that red, and tests that open DataBaseHelper directly,
        // have a context even before arrancar.
        ItemFragment.ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void parar() {
        // Releases the socket and server thread so the next test's start(0) begins with a clean
        // server.
        servidor.stop();
    }

    protected static SharedPreferences prefs() {
        // The tests assume the app reads and writes preferences under this same file name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    //Modo API con la sesión iniciada y el terminal elegido
    protected static void api(String terminal) throws Exception {
        // commit is synchronous, so both values are stored before the activity that reads them is
        // built.
        prefs().edit().putString("tipo_conexion", "API").putString("terminal", terminal).commit();
        ConexionAPI c = new ConexionAPI();
        // Logs in with no token, because cloud/token is the only request the server accepts
        // without one. The token it saves then authorises the terminals request.
        JSONToken.writeToken(c.post(null, "cloud/token", "{\"usuario\":\"admin\",\"password\":\"1234\"}"));
        JSONTerminales.writeTerminales(c.get(JSONToken.readAccessTocken(), "cloud/terminals"));
    }

    protected void arrancar() {
        // setup runs create, start and resume. A second call builds a new activity, which tests
        // use as a restart that reloads saved lists or sends queued requests.
        actividad = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
    }

    //Pone la red activa (null: sin red) y devuelve la que había
    protected static NetworkInfo red(NetworkInfo n) {
        ConnectivityManager cm = (ConnectivityManager) ItemFragment.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo antes = cm.getActiveNetworkInfo();
        // Only changes what getActiveNetworkInfo reports. Callers keep the returned value to
        // restore it later, as in red(wifi).
        shadowOf(cm).setActiveNetworkInfo(n);
        return antes;
    }

    protected static void idle() {
        // Advances the paused main looper by 50 ms of fake time, running posted work that falls
        // due within it. Anything scheduled later stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void menu(int id) {
        // Acts as if the drawer item were tapped, using the drawer of the Main2Activity created
        // last.
        Main2Activity.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static Fragment arriba() {
        List<Fragment> f = Main2Activity.manager.getFragments();
        // Takes the last fragment in the manager's list as the one on screen. On an empty list
        // f.get(-1) throws.
        return f.get(f.size() - 1);
    }

    protected static <T extends View> T vista(int id) {
        // Looks only inside the top fragment's view. Fields of dialogs are found with campo
        // instead.
        return arriba().getView().findViewById(id);
    }

    protected static void clic(int id) {
        clic(vista(id));
    }

    protected static void clic(View v) {
        v.performClick();
        idle();
    }

    protected static void escribir(int id, String texto) {
        ((EditText) vista(id)).setText(texto);
        idle();
    }

    //Pulsa la fila p de un ListView de la pantalla
    protected static void elegir(int id, int p) {
        ListView l = vista(id);
        // The row view is passed as null and the position is also used as the row id.
        l.performItemClick(null, p, p);
        idle();
    }

    protected static AlertDialog dialogo() {
        // Returns the most recent dialog even after it is dismissed, which lets tests check
        // isShowing afterwards.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String mensaje() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    protected static void aceptar() {
        clic(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    //Pulsa el botón con sus tareas retenidas hasta 5 s en otro hilo; false si el clic se quedó esperándolas
    protected static boolean sinEsperar(View boton) throws InterruptedException {
        // Each AsyncTask started during the click gets its own thread, which waits on this latch.
        // The latch is released only after clic returns. If the click waited on a task's result,
        // the task could not run until the 5 s timeout, and libre would be set to false.
        CountDownLatch suelta = new CountDownLatch(1);
        // An array so the lambdas can write to it. It stays true unless some task had to time out.
        boolean[] libre = {true};
        List<Thread> hilos = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(() -> {
                try {
                    // await returns false on timeout. The task still runs afterwards, so the click
                    // can finish and the test fails on the return value instead of hanging.
                    if (!suelta.await(5, TimeUnit.SECONDS)) libre[0] = false;
                } catch (InterruptedException e) {
                }
                r.run();
            });
            hilos.add(t);
            t.start();
        });
        clic(boton);
        suelta.countDown();
        // Brings back the inline executor so that steps after this helper are not threaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Joining ensures every task body has run before idle processes what those tasks posted to
        // the main looper.
        for (Thread t : hilos) t.join();
        idle();
        return libre[0];
    }

    //Textos de las filas de la lista de ItemFragment: "a b|c d"
    protected static String filas() {
        RecyclerView l = vista(R.id.list);
        StringBuilder s = new StringBuilder();
        // Only rows laid out as children are read, so the tall h900dp screen keeps more rows in
        // view. Example: rows with texts Manzana, "Min: 5" and Plátano, "Min: 2" give "Manzana
        // Min: 5|Plátano Min: 2".
        for (int i = 0; i < l.getChildCount(); i++) s.append(i > 0 ? "|" : "").append(textos(l.getChildAt(i)).trim());
        return s.toString();
    }

    private static String textos(View v) {
        // Every TextView adds a leading space. Texts " Manzana", " Min: 5" and an empty field " "
        // join to " Manzana Min: 5 ", which filas trims to "Manzana Min: 5". An empty TextView in
        // the middle would leave a double space.
        if (v instanceof TextView) return " " + ((TextView) v).getText();
        String s = "";
        // Buttons, CheckBoxes and EditTexts are TextViews too, so their text counts. Leaf views of
        // other kinds add nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += textos(((ViewGroup) v).getChildAt(i));
        return s;
    }

    //Fila i de la lista de ItemFragment
    protected static View fila(int i) {
        // i indexes laid-out children, which matches the adapter position only while the list is
        // not scrolled.
        return ((RecyclerView) vista(R.id.list)).getChildAt(i);
    }

    protected static void marcar(int i) {
        clic(fila(i).findViewById(R.id.cbFila));
    }

    //Casillas de las filas: "10" = la primera marcada
    protected static String marcas() {
        String s = "";
        for (int i = 0; i < ((RecyclerView) vista(R.id.list)).getChildCount(); i++)
            s += ((CheckBox) fila(i).findViewById(R.id.cbFila)).isChecked() ? "1" : "0";
        return s;
    }

    //Cantidad tecleada en la fila i de la plantilla, terminada con "Hecho"
    protected static void cantidad(int i, String c) {
        EditText e = fila(i).findViewById(R.id.etCantidad);
        e.setText(c);
        // Sends the Done action as the keyboard would. The tests treat that as the moment the
        // quantity is applied and the rows are reordered.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    protected static String texto(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    protected static <T extends View> T campo(int id) {
        // Searches the latest dialog, not the fragment, so it finds the fields of the add and edit
        // dialogs.
        return dialogo().findViewById(id);
    }

    //Lista nueva abierta desde la pantalla de listas, con artículos añadidos de uno en uno
    protected void lista(String nombre, String... codigos) {
        // Builds a fresh activity, so a test that called arrancar earlier starts over here.
        arrancar();
        menu(R.id.nav_listas);
        escribir(R.id.etNombreLista, nombre);
        // The name is typed before btNuevaLista is clicked, so the new list gets it.
        clic(R.id.btNuevaLista);
        // The add dialog stays open across btAnyadir clicks. Each code is added with the default
        // quantity, giving rows such as "111 1".
        clic(R.id.fabArticulo);
        for (String c : codigos) {
            ((EditText) campo(R.id.etCodebar)).setText(c);
            clic(dialogo().findViewById(R.id.btAnyadir));
        }
        // With no codes this leaves an empty list open, which erroresDeLaListaLocal relies on.
        clic(dialogo().findViewById(R.id.btFinalizar));
    }
}
