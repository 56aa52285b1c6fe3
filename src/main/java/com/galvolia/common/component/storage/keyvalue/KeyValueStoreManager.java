/*
 * Backs a page's key-value storage with one table in a private SQLite database, reached through
 * one shared instance. setItem, getItem and removeItem each answer once, synchronously, through
 * the listener, with a map built by answer. The table is created when the database is first
 * opened, and getInstance opens the database again if it has been closed.
 */
package com.galvolia.common.component.storage.keyvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's key-value store, kept in an SQLite table; the store's version is the database's.
 * Each answer is a map with "result" ("success" or "fail") and "data" or "msg".
 */
public class KeyValueStoreManager {
    private static final String DB_NAME = "key_value_store.db";
    private static final String TABLE = "key_value";
    private static KeyValueStoreManager instance;
    private final SQLiteDatabase db;

    public interface OnResultReceivedListener {
        void onReceived(Map<String, Object> map);
    }

    private KeyValueStoreManager() {
        db = Utils.getApp().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // item_key is the primary key, so a key holds one value, and setItem on an existing key
        // replaces its row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (item_key TEXT PRIMARY KEY, item_value TEXT)");
    }

    public static synchronized KeyValueStoreManager getInstance() {
        // A closed database makes the next call build a new instance that opens the database
        // again.
        if (instance == null || !instance.db.isOpen()) {
            instance = new KeyValueStoreManager();
        }
        return instance;
    }

    public void setItem(String key, String value, OnResultReceivedListener listener) {
        ContentValues values = new ContentValues();
        values.put("item_key", key);
        values.put("item_value", value);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        listener.onReceived(answer(true, "data", value));
    }

    public void getItem(String key, OnResultReceivedListener listener) {
        try (Cursor cursor = db.query(TABLE, new String[]{"item_value"}, "item_key = ?", new String[]{key},
                null, null, null)) {
            // A key that was never set, or has been removed, gives a fail answer with msg in place
            // of data.
            if (cursor.moveToFirst()) {
                listener.onReceived(answer(true, "data", cursor.getString(0)));
            } else {
                listener.onReceived(answer(false, "msg", "没有找到 " + key));
            }
        }
    }

    public void removeItem(String key, OnResultReceivedListener listener) {
        int removed = db.delete(TABLE, "item_key = ?", new String[]{key});
        // delete returns the number of rows removed, and 0 means the key was absent. Example:
        // removing "a" twice answers success with data "a", then fail.
        listener.onReceived(removed > 0 ? answer(true, "data", key) : answer(false, "msg", "没有找到 " + key));
    }

    public void setSqliteVersion(int version) {
        db.setVersion(version);
    }

    public int getSqliteVersion() {
        return db.getVersion();
    }

    private static Map<String, Object> answer(boolean success, String name, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", success ? "success" : "fail");
        map.put(name, value);
        return map;
    }
}
