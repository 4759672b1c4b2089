/*
 * Stores the local lists as listas.xml in the app's files directory, through JSONToken.
 * readListasXML streams the file and rebuilds Lista objects, attaching each articulo element to
 * the last lista element before it. writeListasXML writes the same shape back: a listas root,
 * lista elements with nombre, and articulo elements with cod and cant. Element and attribute names
 * must match in both methods.
 */
package com.example.glopstock.json;

import android.util.Xml;

import com.example.glopstock.models.Articulo;
import com.example.glopstock.models.Lista;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

public class JSONListas {

    public static ArrayList<Lista> readListasXML() {
        ArrayList<Lista> listas = new ArrayList<>();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(JSONToken.leer("listas.xml")));
            // Only start tags matter; text, end tags and other events are skipped.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (p.getName().equals("lista")) {
                    listas.add(new Lista(p.getAttributeValue(null, "nombre")));
                } else if (p.getName().equals("articulo")) {
                    Articulo a = new Articulo();
                    a.setCod(p.getAttributeValue(null, "cod"));
                    // cant was written with String.valueOf(double), e.g. "3.0", which parseDouble
                    // reads back as 3.0.
                    a.setCant(Double.parseDouble(p.getAttributeValue(null, "cant")));
                    // An articulo joins the last list read so far, relying on document order.
                    listas.get(listas.size() - 1).getArticulos().add(a);
                }
            }
        } catch (Exception e) {
            // Any failure, even partway through, discards everything read so far.
            return new ArrayList<>();//sin fichero o ilegible
        }
        return listas;
    }

    public static boolean writeListasXML(ArrayList<Lista> listas) {
        try {
            StringWriter texto = new StringWriter();
            XmlSerializer s = Xml.newSerializer();
            s.setOutput(texto);
            // The true argument marks the document standalone in the XML declaration.
            s.startDocument("UTF-8", true);
            s.startTag(null, "listas");
            for (Lista l : listas) {
                s.startTag(null, "lista").attribute(null, "nombre", l.getNombre());
                for (Articulo a : l.getArticulos()) {
                    s.startTag(null, "articulo").attribute(null, "cod", a.getCod())
                            .attribute(null, "cant", String.valueOf(a.getCant())).endTag(null, "articulo");
                }
                s.endTag(null, "lista");
            }
            s.endTag(null, "listas");
            s.endDocument();
            // The whole document is built in memory and written in one call, replacing the
            // previous file; false means the write failed.
            return JSONToken.escribir("listas.xml", texto.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
