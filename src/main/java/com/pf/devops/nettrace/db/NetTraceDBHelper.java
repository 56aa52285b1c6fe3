/*
 * Defines the SQLite file that stores captured network request traces: one NetTrace table, created
 * on first open, with a row per request holding its URL parts, status, sizes, network details and
 * phase timings. The schema version is 1 and the upgrade hook does nothing, so a changed schema
 * only takes effect on a fresh install.
 */
package com.pf.devops.nettrace.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetTraceDBHelper extends SQLiteOpenHelper {

    private static final String TAG="NetTraceDBHelper";
    private static final String DATABASE_NAME = "DevopsNetTrace.db";

    private static final int DATABASE_VERSION = 1;

    //  网络数据
    public NetTraceDBHelper(Context context) {
        // A null cursor factory means the default cursor is used, and the file is only created on
        // the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    //使用AUTOINCREMENT 的 id 字段，id值会一直递增 ，不会重置；
    private static final String SQL_CREATE_CRASH_RECORD_TABLE = "CREATE TABLE NetTrace(" +
            "id INTEGER primary key AUTOINCREMENT, " +
            "time INTEGER, "+
            "uploaded INTEGER,"+
            "url TEXT, " +
            "scheme TEXT," +
            "host TEXT, " +
            "port text," +
            "path TEXT," +
            "method TEXT," +
            "contentType TEXT, "+
            "statusCode INTEGER," +
            "errorMsg TEXT," +
            "requestBodySize INTEGER," +
            "responseBodySize INTEGER," +
            "networkType TEXT," +
            "operator TEXT," +
            "totalTime INTEGER," +
            "dns INTEGER, " +
            "secureConnect INTEGER," +
            "connect INTEGER," +
            "requestHeaders INTEGER," +
            "responseHeaders INTEGER," +
            "responseBody INTEGER," +
            "appVersion text, " +
            "deviceId text "+
            ");";


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failure here is only printed, so the database opens without the table and later
            // statements on NetTrace fail.
            db.execSQL(SQL_CREATE_CRASH_RECORD_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
