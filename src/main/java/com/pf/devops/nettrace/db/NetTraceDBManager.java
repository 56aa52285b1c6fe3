/*
 * Wraps one writable trace database, turning trace beans into NetTrace rows and rows back into
 * upload DTOs. New rows are written with uploaded set to 0. A caller reads up to 50 rows by
 * uploaded state, oldest first, marks rows with updateState, and removes them by id, up to an id,
 * or all at once. Every method goes through the one connection opened in the constructor, so all
 * users of the holder instance share it.
 */
package com.pf.devops.nettrace.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.bean.NetworkTraceDTO;

import java.util.ArrayList;
import java.util.List;

public class NetTraceDBManager {
	private static final String TAG= "NetTraceDBManager";
	private static NetTraceDBManager netTraceDBManager;



	private SQLiteDatabase sqLiteDatabase;
	private static class Holder{
		/**
		 * The nested holder is initialised on the first getInstance call, so construction runs
		 * once even when first calls come from several threads.
		 */
		public static NetTraceDBManager netTraceDBManager=new NetTraceDBManager();
	}
	public static NetTraceDBManager getInstance() {
		return Holder.netTraceDBManager;
	}
	public NetTraceDBManager(){
		// The helper is not kept, but the connection it opens is, and that connection stays open
		// for the life of this object.
		NetTraceDBHelper netTraceDBHelper=new NetTraceDBHelper(AppUtils.getApp());
		sqLiteDatabase = netTraceDBHelper.getWritableDatabase();
		try {
			// Write-ahead logging lets reads proceed during a write. If enabling it throws, the
			// error is printed and the connection keeps its default journal mode.
			sqLiteDatabase.enableWriteAheadLogging();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public SQLiteDatabase getDatabase() {
		return sqLiteDatabase;
	}
	public long insert(NetworkTraceBean error) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
		long rowId = getDatabase().insert("NetTrace", null, getContentValues(error));
		return rowId;
	}
	/**
	 * All deletes run in one transaction with one compiled statement; an empty list commits
	 * nothing. If a delete throws, the transaction is still ended (rolled back) and the statement
	 * closed.
	 */
	public void deleteBatch(List<Long> ids) {
		try {
			// Compiled once and rebound for each id. An id that matches no row deletes nothing and
			// is not an error.
			SQLiteStatement statement = getDatabase().compileStatement("delete from NetTrace where id =?");
			getDatabase().beginTransaction();
			try {
				for (long id : ids) {
					statement.bindLong(1, id);
					statement.executeUpdateDelete();
				}
				getDatabase().setTransactionSuccessful();
			} finally {
				getDatabase().endTransaction();
				statement.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void deleteBeforeLastRecordId(Long lastRecordId) {
		try {
			// Deletes each row with an id up to and including the given one: lastRecordId 50
			// removes ids 1 to 50 and keeps 51. A null argument becomes the SQL literal null,
			// which matches no row.
			String sql = "delete from NetTrace where id <= " + lastRecordId;
			getDatabase().execSQL(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void deleteAll() {
		try {
			String sql = "delete from NetTrace";
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new DTO per row. If a read fails mid-loop, the error is printed and the rows
	 * already added are still returned.
	 */
	public List<NetworkTraceDTO> queryNetworkTraceList(int uploaded) {
		List<NetworkTraceDTO> data = new ArrayList<>();
		Cursor cursor = getDatabase().query("NetTrace", null, "uploaded=?", new String[]{"" + uploaded}, null, null,
				"time asc"," 0,50");
		try {
			while (cursor.moveToNext()) {
				NetworkTraceDTO errorData = new NetworkTraceDTO();
				errorData.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
				errorData.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				errorData.setScheme(cursor.getString(cursor.getColumnIndex("scheme")));
				errorData.setHost(cursor.getString(cursor.getColumnIndex("host")));
				errorData.setPort(cursor.getString(cursor.getColumnIndex("port")));
				errorData.setPath(cursor.getString(cursor.getColumnIndex("path")));
				errorData.setMethod(cursor.getString(cursor.getColumnIndex("method")));
				errorData.setRequestContentType(cursor.getString(cursor.getColumnIndex("contentType")));
				errorData.setErrorMsg(cursor.getString(cursor.getColumnIndex("errorMsg")));
				errorData.setStatusCode(cursor.getInt(cursor.getColumnIndex("statusCode")));
				errorData.setResponseBodySize(cursor.getInt(cursor.getColumnIndex("responseBodySize")));
				errorData.setRequestBodySize(cursor.getInt(cursor.getColumnIndex("requestBodySize")));
				errorData.setNetworkType(cursor.getString(cursor.getColumnIndex("networkType")));
				errorData.setOperator(cursor.getString(cursor.getColumnIndex("operator")));
				errorData.setRequestTime(cursor.getLong(cursor.getColumnIndex("time")));
				errorData.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
				errorData.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
				errorData.setTotalTime(cursor.getLong(cursor.getColumnIndex("totalTime")));
				errorData.setDns(cursor.getLong(cursor.getColumnIndex("dns")));
				errorData.setSecureConnect(cursor.getLong(cursor.getColumnIndex("secureConnect")));
				errorData.setConnect(cursor.getLong(cursor.getColumnIndex("connect")));
				errorData.setRequestHeaders(cursor.getLong(cursor.getColumnIndex("requestHeaders")));
				errorData.setResponseHeaders(cursor.getLong(cursor.getColumnIndex("responseHeaders")));
				errorData.setResponseBody(cursor.getLong(cursor.getColumnIndex("responseBody")));
				data.add(errorData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when a column read throws.
			cursor.close();
		}
		return data;
	}
	
	
   /**
    * Unlike the delete methods, this does not catch errors, so they reach the caller. An unknown
    * id updates nothing.
    */
   public void updateState(int id, int uploaded) {
	    String sql = "update NetTrace set uploaded = ? where id = ?";
	    getDatabase().execSQL(sql, new Object[] {uploaded, id});
	  }
	private ContentValues getContentValues(NetworkTraceBean error) {
		ContentValues cv = new ContentValues();
		cv.put("time", error.getTime());
		// Each new row starts as not uploaded, whatever the bean holds.
		cv.put("uploaded", 0);
		cv.put("url", error.getUrl());
		cv.put("scheme", error.getScheme());
		cv.put("host", error.getHost());
		cv.put("port", error.getPort());
		cv.put("path", error.getPath());
		cv.put("method", error.getMethod());
		cv.put("contentType", error.getContentType());
		cv.put("statusCode", error.getStatusCode());
		cv.put("errorMsg", error.getErrorMsg());
		cv.put("requestBodySize", error.getRequestBodySize());
		cv.put("responseBodySize", error.getResponseBodySize());
		cv.put("networkType", error.getNetworkType());
		cv.put("operator", error.getOperator());
		cv.put("appVersion", error.getAppVersion());
		cv.put("deviceId", error.getDeviceId());
		// Each phase timing is looked up in the bean's trace item map under its column name, so
		// the names written into that map must match these columns.
		cv.put("totalTime", error.getTraceItemList().get("totalTime"));
		cv.put("dns", error.getTraceItemList().get("dns"));
		cv.put("secureConnect", error.getTraceItemList().get("secureConnect"));
		cv.put("connect", error.getTraceItemList().get("connect"));
		cv.put("requestHeaders", error.getTraceItemList().get("requestHeaders"));
		cv.put("responseHeaders", error.getTraceItemList().get("responseHeaders"));
		cv.put("responseBody", error.getTraceItemList().get("responseBody"));
		
		return cv;
	}
}
