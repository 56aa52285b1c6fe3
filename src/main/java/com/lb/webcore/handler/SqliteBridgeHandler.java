/*
 * Routes SQLite requests from the web page to SqliteManager, choosing the operation from the
 * "type" field of the JSON message. handler parses the message and hands it to one private method
 * per type. Each method reads dbName and its own fields. Open, isOpen and close are synchronous
 * calls that return a boolean. The other operations are asynchronous SqliteManager calls, whose
 * SqliteCallBack turns onSuccess into successResponse and onFail into errorResponse. Every reply
 * goes back through the CallBackFunction passed in, and the handler keeps no state between calls
 * apart from its constant keys.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.component.storage.sqlite.SqliteManager;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: SQLite database operation handler
 */
public class SqliteBridgeHandler extends BridgeHandler {

    /**
     * Key under which each request names its database. It is read with optString, so a missing key
     * yields an empty string, which is passed to SqliteManager unchanged.
     */
    private final String DB_NAME = "dbName";
    private final String SUCCESS = "success";
    private final String ERROR = "fail";

    //open database
    private final String OPEN_DATA_BASE = "openDatabase";
    //is database open
    private final String IS_OPEN_DATA_BASE = "isOpen";
    //close database
    private final String CLOSE_DATA_BASE = "closeDatabase";
    //execute sql statements
    private final String EXECUTE_SQL = "executeSql";
    //delete sql
    private final String DELETE_SQL = "deleteSql";
    //delete all sql
    private final String DELETE_ALL_SQL = "deleteAllSql";
    //update sql
    private final String UPDATE_SQL = "updateSql";
    //transaction
    private final String TRANSACTION = "transaction";
    //query
    private final String SELECT_SQL = "selectSql";


    /**
     * Matches "type" exactly and case-sensitively with equals. A type not in this list gets no
     * reply. A message that is not valid JSON, or lacks "type", also gets no reply, because its
     * JSONException is only printed. The method returns true in every case.
     */
    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when "type" is absent, so control jumps straight to
            // the catch below.
            String type = jsonObject.getString("type");

            if (type.equals(OPEN_DATA_BASE)) {
                openDatabase(jsonObject, function);
            } else if (type.equals(IS_OPEN_DATA_BASE)) {
                isOpenDataBase(jsonObject, function);
            } else if (type.equals(CLOSE_DATA_BASE)) {
                closeDatabase(jsonObject, function);
            } else if (type.equals(EXECUTE_SQL)) {
                executeSql(jsonObject, function);
            } else if (type.equals(DELETE_SQL)) {
                deleteSql(jsonObject, function);
            } else if (type.equals(DELETE_ALL_SQL)) {
                deleteAllSql(jsonObject, function);
            } else if (type.equals(UPDATE_SQL)) {
                upDateSql(jsonObject, function);
            } else if (type.equals(TRANSACTION)) {
                transaction(jsonObject, function);
            } else if (type.equals(SELECT_SQL)) {
                selectSql(jsonObject, function);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs a query; selectType tells how the result is wrapped into JSON
     */
    private void selectSql(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        String sql = jsonObject.optString("sql");
        // selectType is forwarded as is; this handler does not interpret it, so the accepted
        // values are whatever SqliteManager.selectSql takes.
        String selectType = jsonObject.optString("selectType");
        // An empty or missing sql is rejected here with a fixed error message before SqliteManager
        // is touched. The same check guards the execute, delete, delete-all and update paths.
        if (StringUtils.isEmpty(sql)) {
            function.onCallBack(errorResponse("sql\u8bed\u53e5\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        // The result arrives asynchronously, and the manager's data string becomes the success
        // payload unchanged.
        SqliteManager.getInstance().selectSql(dbName, sql, selectType, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Runs a transaction
     */
    private void transaction(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        // Unlike the other SQL paths, transaction does not check for an empty value; "operation",
        // empty if missing, goes straight to SqliteManager.transaction.
        String operation = jsonObject.optString("operation");
        SqliteManager.getInstance().transaction(dbName, operation, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Executes sql statements
     */
    private void executeSql(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        List<String> sqlList = new ArrayList<>();
        String sql = jsonObject.optString("sql");
        if (StringUtils.isEmpty(sql)) {
            function.onCallBack(errorResponse("sql\u8bed\u53e5\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        //sql may be a json array -> ["sql1","sql2","sql3"...]
        if (sql.startsWith("[")) {
            JSONArray jsonArray = jsonObject.optJSONArray("sql");
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString(i) turns each element into text, so numbers or other non-string
                // elements are sent as their string form.
                sqlList.add(jsonArray.optString(i));
            }
        } else {
            sqlList.add(sql);
        }
        executeSqlList(function, dbName, sqlList);

    }

    /**
     * Deletes by the given sql
     */
    private void deleteSql(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        String sql = jsonObject.optString("sql");
        // table, whereClause and whereArgs are all read as plain strings and may be empty.
        // whereArgs is forwarded as one string and is not split here.
        String table = jsonObject.optString("table");
        String whereClause = jsonObject.optString("whereClause");
        String whereArgs = jsonObject.optString("whereArgs");
        if (StringUtils.isEmpty(sql)) {
            function.onCallBack(errorResponse("sql\u8bed\u53e5\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        // The raw sql and the table and where fields are handed over together; which of them takes
        // effect is decided inside SqliteManager.
        SqliteManager.getInstance().deleteSql(dbName, sql, table, whereClause, whereArgs, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Deletes everything in a table
     */
    private void deleteAllSql(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        String sql = jsonObject.optString("sql");
        String table = jsonObject.optString("table");
        if (StringUtils.isEmpty(sql)) {
            function.onCallBack(errorResponse("sql\u8bed\u53e5\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        SqliteManager.getInstance().deleteAllSql(dbName, sql, table, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Updates by sql
     */
    private void upDateSql(JSONObject jsonObject, CallBackFunction function) {

        String dbName = jsonObject.optString(DB_NAME);
        List<String> sqlList = new ArrayList<>();
        String table = jsonObject.optString("table");
        String whereClause = jsonObject.optString("whereClause");
        String whereArgs = jsonObject.optString("whereArgs");
        String sql = jsonObject.optString("sql");
        if (StringUtils.isEmpty(sql)) {
            function.onCallBack(errorResponse("sql\u8bed\u53e5\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        //sql is a json array -> ["sql1","sql2","sql3"...], or a single one
        JSONArray jsonArray = sql.startsWith("[") ? jsonObject.optJSONArray("sql") : new JSONArray().put(sql);
        for (int i = 0; i < jsonArray.length(); i++) {
            sqlList.add(jsonArray.optString(i));
        }

        // The whole list goes over in one call, so the page receives a single reply for all
        // statements.
        SqliteManager.getInstance().upDateSql(dbName, sqlList, table, whereClause, whereArgs, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Executes sql
     */
    private void executeSqlList(CallBackFunction function, String dbName, List<String> sqlList) {
        // Sends every statement of the list in one SqliteManager call and answers the page once,
        // with success or error, when the manager reports back.
        SqliteManager.getInstance().executeSql(dbName, sqlList, new SqliteManager.SqliteCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                function.onCallBack(successResponse(data));
            }

            @Override
            public void onFail(String error) {
                function.onCallBack(errorResponse(error));
            }
        });
    }

    /**
     * Closes the database
     */
    private void closeDatabase(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        // closeDatabase returns synchronously, so the reply is sent before this method returns.
        // Both outcomes carry an empty payload and differ only in being a success or an error
        // response.
        boolean isClose = SqliteManager.getInstance().closeDatabase(dbName);
        if (isClose) {
            function.onCallBack(successResponse(""));
        } else {
            function.onCallBack(errorResponse(""));
        }
    }

    /**
     * Whether the database is open
     */
    private void isOpenDataBase(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        // A database that is not open is reported as an error response rather than a success
        // carrying false, so the page must read the status, not the data.
        boolean isOpen = SqliteManager.getInstance().isOpenDataBase(dbName);
        if (isOpen) {
            function.onCallBack(successResponse(""));
        } else {
            function.onCallBack(errorResponse(""));
        }
    }

    /**
     * Opens the database
     */
    private void openDatabase(JSONObject jsonObject, CallBackFunction function) {
        String dbName = jsonObject.optString(DB_NAME);
        // Same pattern as isOpen: a failed open gives an error response with an empty payload.
        boolean isOpen = SqliteManager.getInstance().openDataBase(dbName);
        if (isOpen) {
            function.onCallBack(successResponse(""));
        } else {
            function.onCallBack(errorResponse(""));
        }
    }
}
