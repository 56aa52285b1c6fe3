package com.galvolia.common.component.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's SQLite databases, each opened by name in the app's database folder. SQL that the page
 * gives runs as it is; deletes and updates on a table take their values as parameters.
 */
public class SqliteManager {
    private static final SqliteManager INSTANCE = new SqliteManager();
    /** selectType for rows as arrays of values; any other gives rows as objects by column. */
    public static final String SELECT_TYPE_ARRAY = "array";

    /**
     * The map is only read or changed under this object's lock; the statements themselves run
     * outside it.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public interface SqliteCallBack<T> {
        void onSuccess(T data);

        void onFail(String error);
    }

    private SqliteManager() {
    }

    public static SqliteManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty name answers false; a name that is already open keeps its handle and answers true.
     */
    public synchronized boolean openDataBase(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            return false;
        }
        if (!isOpenDataBase(dbName)) {
            // Mode 0 keeps the file private to the app; the file is created when it does not
            // exist.
            databases.put(dbName, Utils.getApp().openOrCreateDatabase(dbName, 0, null));
        }
        return true;
    }

    public synchronized boolean isOpenDataBase(String dbName) {
        SQLiteDatabase db = databases.get(dbName);
        return db != null && db.isOpen();
    }

    public synchronized boolean closeDatabase(String dbName) {
        // Removed before closing, so the name can be opened afresh; a name that was never opened
        // answers false.
        SQLiteDatabase db = databases.remove(dbName);
        if (db == null) {
            return false;
        }
        db.close();
        return true;
    }

    /**
     * Reports the failure itself, so a caller only returns on null.
     */
    private synchronized SQLiteDatabase database(String dbName, SqliteCallBack<String> callBack) {
        SQLiteDatabase db = databases.get(dbName);
        if (db == null || !db.isOpen()) {
            callBack.onFail("数据库未打开：" + dbName);
            return null;
        }
        return db;
    }

    /**
     * Runs each statement in turn, all or none.
     */
    public void executeSql(String dbName, List<String> sqlList, SqliteCallBack<String> callBack) {
        SQLiteDatabase db = database(dbName, callBack);
        if (db == null) {
            return;
        }
        // Inside a transaction opened by transaction("begin"), the statements join it; the
        // caller's own commit or rollback then decides their fate.
        boolean own = !db.inTransaction();
        try {
            if (own) {
                db.beginTransaction();
            }
            for (String sql : sqlList) {
                // The first failing statement stops the rest; the transaction then ends without
                // success, so earlier statements are undone.
                db.execSQL(sql);
            }
            if (own) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            callBack.onFail(e.getMessage());
            return;
        } finally {
            if (own) {
                db.endTransaction();
            }
        }
        // Success answers an empty string.
        callBack.onSuccess("");
    }

    /**
     * The rows of a query as JSON text: objects by column, or arrays of values for "array".
     */
    public void selectSql(String dbName, String sql, String selectType, SqliteCallBack<String> callBack) {
        SQLiteDatabase db = database(dbName, callBack);
        if (db == null) {
            return;
        }
        JSONArray rows = new JSONArray();
        // The SQL runs with no arguments, so any value has to be written into its text.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // JSONObject(true) keeps the columns in query order.
                JSONObject object = new JSONObject(true);
                JSONArray array = new JSONArray();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Integers come as long and reals as double, SQL NULL stays null, and
                    // everything else is read as text.
                    Object value = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i)
                            : cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(i)
                            : cursor.getType(i) == Cursor.FIELD_TYPE_NULL ? null : cursor.getString(i);
                    // When two columns share a name, the object form keeps only the last value;
                    // the array form keeps both.
                    object.put(cursor.getColumnName(i), value);
                    array.add(value);
                }
                // Any selectType but "array", null included, gives objects.
                rows.add(SELECT_TYPE_ARRAY.equals(selectType) ? array : object);
            }
        } catch (Exception e) {
            callBack.onFail(e.getMessage());
            return;
        }
        callBack.onSuccess(rows.toJSONString());
    }

    /**
     * operation: "begin", "commit" (marks the work done and ends it) or "rollback".
     */
    public void transaction(String dbName, String operation, SqliteCallBack<String> callBack) {
        SQLiteDatabase db = database(dbName, callBack);
        if (db == null) {
            return;
        }
        if ("begin".equals(operation)) {
            // A begin inside an open transaction nests; a rollback of the inner one makes the
            // whole outer one roll back when it ends.
            db.beginTransaction();
        } else if (("commit".equals(operation) || "rollback".equals(operation)) && db.inTransaction()) {
            if ("commit".equals(operation)) {
                // Without this mark, endTransaction rolls the work back.
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } else {
            callBack.onFail("无效的事务操作：" + operation);
            return;
        }
        callBack.onSuccess("");
    }

    /**
     * Deletes the rows of table that match whereClause with whereArgs, or runs sql when no table
     * is given; answers the number of rows deleted.
     */
    public void deleteSql(String dbName, String sql, String table, String whereClause, String whereArgs,
                          SqliteCallBack<String> callBack) {
        SQLiteDatabase db = database(dbName, callBack);
        if (db == null) {
            return;
        }
        try {
            // With no table, sql runs as it is and the row count is unknown, so the answer is
            // empty.
            if (TextUtils.isEmpty(table)) {
                db.execSQL(sql);
                callBack.onSuccess("");
            } else {
                // An empty whereClause becomes null, and a null clause deletes every row of the
                // table.
                callBack.onSuccess(String.valueOf(db.delete(table, emptyToNull(whereClause), args(whereArgs))));
            }
        } catch (Exception e) {
            callBack.onFail(e.getMessage());
        }
    }

    public void deleteAllSql(String dbName, String sql, String table, SqliteCallBack<String> callBack) {
        // With no where clause, a table loses every row.
        deleteSql(dbName, sql, table, null, null, callBack);
    }

    /**
     * With a table, each item of sqlList is a JSON object of column values for the rows that match
     * whereClause with whereArgs; without one, each item is a statement to run.
     */
    public void upDateSql(String dbName, List<String> sqlList, String table, String whereClause, String whereArgs,
                          SqliteCallBack<String> callBack) {
        if (TextUtils.isEmpty(table)) {
            // Without a table the items are plain statements, run all or none by executeSql.
            executeSql(dbName, sqlList, callBack);
            return;
        }
        SQLiteDatabase db = database(dbName, callBack);
        if (db == null) {
            return;
        }
        int updated = 0;
        try {
            // No transaction wraps this loop: items before a failing one stay applied. Each item
            // updates the same matching rows, and the counts add up: two items on 3 rows answer 6.
            for (String item : sqlList) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, Object> column : JSONObject.parseObject(item).entrySet()) {
                    // Each value is stored as its text, so 5 becomes "5"; a JSON null stores SQL
                    // NULL.
                    values.put(column.getKey(), column.getValue() == null ? null : String.valueOf(column.getValue()));
                }
                updated += db.update(table, values, emptyToNull(whereClause), args(whereArgs));
            }
        } catch (Exception e) {
            callBack.onFail(e.getMessage());
            return;
        }
        callBack.onSuccess(String.valueOf(updated));
    }

    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Arguments as a JSON array, or separated by commas.
     */
    private static String[] args(String whereArgs) {
        if (TextUtils.isEmpty(whereArgs)) {
            return null;
        }
        if (whereArgs.startsWith("[")) {
            // A JSON array lets a value hold commas: ["a,b","c"] gives two arguments.
            return JSONArray.parseArray(whereArgs, String.class).toArray(new String[0]);
        }
        // Spaces are kept and trailing empty parts dropped: "1, 2" gives "1" and " 2", and "a,,"
        // gives only "a".
        return whereArgs.split(",");
    }
}
