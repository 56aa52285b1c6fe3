/*
 * Runs a two-way JSON message bridge between native code and the page loaded in a WebView.
 * Outgoing calls from callHandler are wrapped as JSON, optionally registered under a generated
 * callback id, and injected as a quoted string into ospjsBridge._handleMessageFromObjC on the main
 * thread. fetchAndMessageFromJs pulls the page's queued messages. A message with a responseId
 * completes a pending native callback. Any other message goes to a registered handler after an
 * origin permission check. Handler replies flow back through CallBack and sendResponse, and escape
 * and unescape convert between raw JSON text and JavaScript string literals.
 */
package com.lb.webcore.custom;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.lb.webcore.handler.ApiSecurityBridgeHandler;
import com.lb.webcore.jsbridge.core.Bridge;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.jsbridge.core.OnBridgeCallback;
import com.lb.webcore.ui.WebConstant;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridgeHandler {
    private static final String TAG = "WebViewBridgeHandler";
    /**
     * Placeholder that is replaced by the escaped, quoted message JSON when the injected script is
     * built.
     */
    private static final String MESSAGE_PARAM_HOLDER = "$data$";
    // 取出网页消息队列的脚本
    private static final String MESSAGE_JS_FETCH_SCRIPT = "ospjsBridge._fetchQueue()";
    private static final String MESSAGE_JS_RESPONSE_SCRIPT = "ospjsBridge._handleMessageFromObjC(" + MESSAGE_PARAM_HOLDER + ")";
    private static final String MESSAGE_DATA = "data";
    private static final String MESSAGE_CALLBACK_ID = "callbackId";
    private static final String MESSAGE_HANDLER_NAME = "handlerName";
    private  static final String MESSAGE_RESPONSE_ID = "responseId";
    private  static final String MESSAGE_RESPONSE_DATA = "responseData";

    /**
     * Outgoing callback ids look like cb_3_120, where 3 is the counter and 120 is the calling
     * thread's CPU time in milliseconds.
     */
    public static final String CALLBACK_ID_FORMAT = "cb_%s";
    private WebView mWebView;
    /**
     * Counter that is bumped once for each callHandler call that passes a callback, so ids from
     * this instance differ in their first part.
     */
    private long mUniqueId = 0;
    private Handler mMainHandler;
    /**
     * Pending native callbacks, keyed by callback id; an entry stays until a page message with the
     * matching responseId arrives.
     */
    private Map<String, OnBridgeCallback> bridgeCallbackMap;
    private onBridgeLoadedListener onBridgeLoadedListener;

    /**
     * Origins, in scheme//host form, whose pages may call any registered handler; this class only
     * reads the list and hands it to ApiSecurityBridgeHandler.
     */
    private final List<String> apiSecurityList = new ArrayList<>();
    /**
     * Handlers that skip the origin check, so a page can reach them even when its origin is not in
     * apiSecurityList.
     */
    private final List<String> apiSecurityWhiteList = Arrays.asList(WebConstant.HANDLER_API_SECURITY, WebConstant.HANDLER_PERFORMANCE_TIMING_LOG
                    , WebConstant.HANDLER_WEB_HTTP_LOG);

    public interface onBridgeLoadedListener {
        void onBridgeLoaded(WebView webView);
    }

    public void setOnBridgeLoadedListener(onBridgeLoadedListener onBridgeLoadedListener) {
        this.onBridgeLoadedListener = onBridgeLoadedListener;
    }

    /**
     * Package-private hook that passes the bridged WebView to the listener, if one is set.
     */
    void onBridgeLoaded() {
        if (onBridgeLoadedListener != null) {
            onBridgeLoadedListener.onBridgeLoaded(mWebView);
        }
    }

    public WebViewBridgeHandler(WebView webView) {
        // Every script injection is posted to this handler because a WebView must be used from the
        // main thread.
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.bridgeCallbackMap = new HashMap<>();
        this.mWebView = webView;
    }

    /**
     * @param handlerName 调用的方法名
     * @param data        调用方法的参数
     * @param callBack    异步返回回调
     */
    public void callHandler(String handlerName, String data, OnBridgeCallback callBack) {
        JSONObject messObj = null;
        try {
            messObj = new JSONObject();
            if (data != null) {
                messObj.put(MESSAGE_DATA, data);
            }
            if (callBack != null) {
                // A callback id is made and stored only when a reply is wanted; otherwise the
                // message carries no callbackId.
                mUniqueId++;
                String callbackId = String.format(CALLBACK_ID_FORMAT, mUniqueId + "_" + SystemClock.currentThreadTimeMillis());
                messObj.put(MESSAGE_CALLBACK_ID, callbackId);
                bridgeCallbackMap.put(callbackId, callBack);
            }
            if (!TextUtils.isEmpty(handlerName)) {
                messObj.put(MESSAGE_HANDLER_NAME, handlerName);
            }
        } catch (Exception e) {
            // On failure, the partly filled message is still sent.
            e.printStackTrace();
        }
        dispatchMessage(messObj);// 发消息给网页
    }

    /**
     * 调用在js注册的方法
     *
     * @param message
     */
    public void dispatchMessage(JSONObject message) {
        // The JSON is escaped into a string literal, so the message {"data":"x"} yields
        // ospjsBridge._handleMessageFromObjC("{\"data\":\"x\"}").
        String javascriptCommand = MESSAGE_JS_RESPONSE_SCRIPT.replace(MESSAGE_PARAM_HOLDER, escape(message.toString()));
        LogUtils.i("原生调用js脚本为:->" + javascriptCommand);
        // The command is built on the caller's thread but run on the main thread; below API 19 it
        // goes through loadUrl instead.
        mMainHandler.post(() -> {
            // API 19支持该方法 如果要支持以前版本请使用：loadUrl
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(javascriptCommand, null);
            } else {
                mWebView.loadUrl(javascriptCommand);
            }
        });
    }

    /**
     * 处理网页发来的消息
     */
    void fetchAndMessageFromJs() {
        //取出网页给发来的消息
        mWebView.evaluateJavascript(MESSAGE_JS_FETCH_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The result arrives as a JSON-encoded string literal; unescape strips its quotes,
                // and an empty result or a JS null gives null, which skips all processing.
                String jsonstr = unescape(value);
                if (null != jsonstr) {
                    try {
                        JSONArray jsonArr = new JSONArray(jsonstr);
                        // Each queued message is either a reply to an earlier callHandler or a
                        // request for a native handler.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject messObj = jsonArr.getJSONObject(i);
                            LogUtils.i("收到网页发来的消息:" + messObj.toString());
                            String responseId = messObj.optString(MESSAGE_RESPONSE_ID);
                            String responseData = messObj.optString(MESSAGE_RESPONSE_DATA);

                            if (!TextUtils.isEmpty(responseId)) {
                                // 消息类型：调用网页的回调结果
                                Log.i(TAG, "消息类型：调用网页的回调结果");
                                // The callback runs once and is then removed; an unknown or
                                // already used responseId is ignored.
                                if (bridgeCallbackMap.containsKey(responseId)) {
                                    bridgeCallbackMap.get(responseId).onCallBack(responseData);
                                    bridgeCallbackMap.remove(responseId);
                                }
                                continue;
                            } else {
                                // optString gives an empty callbackId when the key is absent, and
                                // a missing handlerName falls back to send.
                                String callbackId = messObj.optString(MESSAGE_CALLBACK_ID);
                                String handlerName = messObj.optString(MESSAGE_HANDLER_NAME, "send");
                                if (Bridge.INSTANCE.getMessageHandlers().containsKey(handlerName)) {
                                    BridgeHandler handler = Bridge.INSTANCE.getMessageHandlers().get(handlerName);
                                    // The security handler is handed the same list object that the
                                    // origin check below reads.
                                    if (handler instanceof ApiSecurityBridgeHandler) {
                                        ((ApiSecurityBridgeHandler) handler).setApiSecurityList(apiSecurityList);
                                    }
                                    String[] parts = mWebView.getUrl().split("/");
                                    // The call is allowed when the apiSecurityDisable preference
                                    // is true (also its default when unset), when the handler is
                                    // whitelisted, or when the page origin is listed.
                                    boolean apiSecurityDisable = SPUtils.getInstance().getBoolean("apiSecurityDisable", true);
                                    if (apiSecurityDisable || apiSecurityWhiteList.contains(handlerName) || (parts.length > 2
                                            && apiSecurityList.contains(parts[0] + "//" + parts[2]))) {
                                        // The reply is routed back under the request's callbackId
                                        // through CallBack.
                                        handler.handler(mWebView.getContext(), mWebView, handlerName, messObj.optString(MESSAGE_DATA), new CallBack(callbackId));
                                    } else {
                                        // Rejected and unregistered calls send no reply to the
                                        // page, only a log entry and a toast.
                                        LogUtils.e("权限验证失败：" + handlerName);
                                        Toast.makeText(mWebView.getContext().getApplicationContext(), "权限验证失败：" + handlerName, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    LogUtils.e("未注册handlerName：" + handlerName);
                                    Toast.makeText(mWebView.getContext().getApplicationContext(), "未注册handlerName：" + handlerName, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry stops processing of the rest of the array; messages
                        // before it have already been handled.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds a page request's callbackId, so a handler's reply reaches sendResponse as its
     * responseId.
     */
    public class CallBack implements CallBackFunction {
        private String callbackId;

        public CallBack(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onCallBack(String data) {
            sendResponse(data, callbackId);
        }
    }


    /**
     * 回调给js
     *
     * @param responseData 给网页返回的数据
     * @param responseId   给网页返回的唯一标识id
     */
    public void sendResponse(String responseData, String responseId) {
        // A null responseData returns here. An empty responseId means the request carried no
        // callbackId, so nothing is sent.
        if (!(responseData instanceof String))
            return;
        if (TextUtils.isEmpty(responseId))
            return;
        if (responseData == null) {
            Log.e(TAG, "responseData不能为空！！！！！！");
        }
        JSONObject messObj = new JSONObject();
        try {
            if (responseId != null) {
                messObj.put(MESSAGE_RESPONSE_ID, responseId);
                messObj.put(MESSAGE_RESPONSE_DATA, responseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String responseJson = messObj.toString();
        // Replies over 5000 characters log only their id instead of the full JSON.
        if (responseJson.length() > 5000) {
            LogUtils.i("数据回调到网页callbackId=" + responseId);
        } else {
            LogUtils.i("通知网页回调结果:" + responseJson);
        }
        // The reply is injected through the same escaped page entry point as dispatchMessage and
        // runs on the main thread.
        String javascriptCommand = MESSAGE_JS_RESPONSE_SCRIPT.replace(MESSAGE_PARAM_HOLDER, escape(messObj.toString()));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(javascriptCommand, null);
            }
        });
    }


    /**
     * Reverses escape for a quoted literal: it drops the first and last characters, then restores
     * backslashes and quotes, so the literal "x\"y" gives x"y. The text null becomes Java null.
     */
    public static String unescape(String str) {
        if (null == str || str.isEmpty())
            return null;
        str = str.substring(1, str.length() - 1);
        str = str.replace("\\\\", "\\");
        str = str.replace("\\\"", "\"");
        return "null".equals(str) ? null : str;
    }

    /**
     * Wraps text in double quotes after escaping backslashes first and quotes second; the reverse
     * order would double the backslashes just added before quotes. The input a"b gives "a\"b", and
     * null or empty input gives the literal "null".
     */
    public static String escape(String str) {
        if (null == str || str.isEmpty())
            return "\"" + "null" + "\"";
        str = str.replace("\\", "\\\\");
        str = str.replace("\"", "\\\"");
        return "\"" + str + "\"";
    }
}
