/*
 * Wraps a SQLite database with one table, cola, a queue of pending requests each holding a JSON
 * body, a type, an order number and a terminal id. addRegister appends rows, getRegisters reads
 * them in id order, and deleteRegister removes one row once it has been sent.
 */
package com.example.glopstock.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) {
        // Version 1; onUpgrade does nothing, so raising the version would keep the existing table
        // unchanged.
        super(context, "glopstock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cola (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, tipo TEXT, num_pedido TEXT, id_terminal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRegister(String json, String tipo, String numPedido, String idTerminal) {
        ContentValues v = new ContentValues();
        v.put("json", json);
        v.put("tipo", tipo);
        v.put("num_pedido", numPedido);
        v.put("id_terminal", idTerminal);
        getWritableDatabase().insert("cola", null, v);
    }

    public Cursor getRegisters() {
        // Ordered by the autoincrement id, so rows come back in insertion order; the caller must
        // close the cursor.
        return getReadableDatabase().query("cola", null, null, null, null, null, "id");
    }

    public void deleteRegister(int id) {
        // The id goes in as a bound argument; an id with no row deletes nothing.
        getWritableDatabase().delete("cola", "id=?", new String[]{String.valueOf(id)});
    }
}
