/*
 * Runs the app once against a local ServidorAPI and records its first screen. It builds the
 * activity, drains the main looper, prints every visible non-empty text, and draws the decor view
 * into a bitmap saved as target/screen.png. It asserts nothing, so it passes whenever no step
 * throws.
 */
package com.example.glopstock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.glop.androidconnector.ConexionAPI;
import com.glop.androidconnector.ServidorAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//Arranque de ejemplo, no es una prueba: mvn test -Dtest=Inicio (ver README)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void arrancar() throws Exception {
        ServidorAPI servidor = ServidorAPI.start(0);
        ConexionAPI.url = "http://127.0.0.1:" + servidor.port() + "/";
        View pantalla = Robolectric.buildActivity(Main2Activity.class).setup().get().getWindow().getDecorView();
        // Runs everything already due on the main looper without advancing the clock, unlike
        // Base.idle.
        shadowOf(Looper.getMainLooper()).idle();
        imprimir(pantalla);
        // Native graphics mode, set on the class, is what lets draw produce real pixels here.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        try (FileOutputStream f = new FileOutputStream("target/screen.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        servidor.stop();
    }

    private static void imprimir(View v) {
        // Only shown TextViews count, so texts in hidden views are left out of the output.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
    }
}
