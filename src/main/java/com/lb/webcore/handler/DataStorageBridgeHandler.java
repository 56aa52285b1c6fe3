/*
 * Gives JavaScript a key-value store: the "type" field of the JSON message picks set, get or
 * remove of one item, or reading or writing the store's version number. Item operations reply with
 * the store's result map serialized by fastjson, sent from the store's listener rather than right
 * away. Version operations reply at once through successResponse. Unlike most handlers here it has
 * no shared INSTANCE, so each caller creates its own.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.component.storage.keyvalue.KeyValueStoreManager;
import com.blankj.utilcode.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js存储调用本地键值存储
 */

public class DataStorageBridgeHandler extends BridgeHandler {

    private final String DB_NAME = "dbName";
    private final String SUCCESS = "success";
    private final String ERROR = "fail";


    private final String SET_DATA = "setData";
    private final String GET_DATA = "getData";
    private final String REMOVE_DATA = "removeData";
    private final String SET_DATA_STORAGE_VERSION = "setDataStorageVersion";
    private final String GET_DATA_STORAGE_VERSION = "getDataStorageVersion";

    private final String KEY = "key";
    private final String VALUE = "value";

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Data that is not JSON, a missing "type", or a missing or non-integer "version"
            // throws JSONException, which is only printed, so JavaScript gets no reply. An
            // unrecognised type also falls through with no reply, yet true is returned in every
            // case.
            String type = jsonObject.getString("type");
            if (type.equals(SET_DATA)) {
                setData(jsonObject, function);
            } else if (type.equals(GET_DATA)) {
                getData(jsonObject, function);
            } else if (type.equals(REMOVE_DATA)) {
                removeData(jsonObject, function);
            } else if (type.equals(SET_DATA_STORAGE_VERSION)) {
                int version = jsonObject.getInt("version");
                setVersion(version, function);
            } else if (type.equals(GET_DATA_STORAGE_VERSION)) {
                getVersion(function);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like getData and setData, a missing or empty key is rejected before the store is touched,
     * with the error naming the "key" field.
     */
    private void removeData(JSONObject jsonObject, final CallBackFunction function) {
        String key = jsonObject.optString(KEY);
        if (StringUtils.isEmpty(key)) {
            function.onCallBack(errorResponse(KEY + "值不能为空"));
            return;
        }
        KeyValueStoreManager.getInstance().removeItem(key, new KeyValueStoreManager.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> map) {
                // The listener's map is passed through unchanged as JSON, so its shape is whatever
                // the store reports.
                function.onCallBack(com.alibaba.fastjson.JSONObject.toJSONString(map));
            }
        });
    }

    /**
     * Public, unlike the item methods, and replies with the word "success" as data right after the
     * version is stored.
     */
    public void setVersion(int version, final CallBackFunction function) {
        KeyValueStoreManager.getInstance().setSqliteVersion(version);
        function.onCallBack(successResponse(SUCCESS));
    }

    public void getVersion(final CallBackFunction function) {
        int version = KeyValueStoreManager.getInstance().getSqliteVersion();
        function.onCallBack(successResponse(version));
    }

    private void getData(JSONObject jsonObject, final CallBackFunction function) {
        String key = jsonObject.optString(KEY);
        if (StringUtils.isEmpty(key)) {
            function.onCallBack(errorResponse(KEY + "值不能为空"));
            return;
        }
        KeyValueStoreManager.getInstance().getItem(key, new KeyValueStoreManager.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> map) {
                function.onCallBack(com.alibaba.fastjson.JSONObject.toJSONString(map));
            }
        });
    }

    private void setData(JSONObject jsonObject, final CallBackFunction function) {
        String key = jsonObject.optString(KEY);
        if (StringUtils.isEmpty(key)) {
            function.onCallBack(errorResponse(KEY + "值不能为空"));
            return;
        }

        // A missing value is stored as the empty string, since optString returns "" for an absent
        // key.
        String value = jsonObject.optString(VALUE);
        KeyValueStoreManager.getInstance().setItem(key, value, new KeyValueStoreManager.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> map) {
                function.onCallBack(com.alibaba.fastjson.JSONObject.toJSONString(map));
            }
        });

    }
}
