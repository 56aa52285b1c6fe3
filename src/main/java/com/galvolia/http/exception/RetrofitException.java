/*
 * Classifies request failures into a single exception type carrying a numeric category, a
 * user-facing message and, for some categories, a title. Callers pass any Throwable to
 * retrofitException, which tests it against HTTP, server, parse, network and SSL types in that
 * order and falls back to an unknown category. The private HTTP status constants serve only as
 * case labels, while the codes in ERROR are what callers switch on.
 */
package com.galvolia.http.exception;

import android.net.ParseException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonParseException;
import com.galvolia.common.R;
import com.blankj.utilcode.util.LogUtils;
import com.galvolia.common.utils.ResStringUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * 网络请求到达的异常
 */

public class RetrofitException {
    /*401*/
    private static final int UNAUTHORIZED = 401;
    /*403*/
    private static final int FORBIDDEN = 403;
    /*404*/
    private static final int NOT_FOUND = 404;
    /*请求超时*/
    private static final int REQUEST_TIMEOUT = 408;
    /*内部服务器错误*/
    private static final int INTERNAL_SERVER_ERROR = 500;
    /*网关出错*/
    private static final int BAD_GATEWAY = 502;
    /*服务不可用*/
    private static final int SERVICE_UNAVAILABLE = 503;
    /*网关超时*/
    private static final int GATEWAY_TIMEOUT = 504;


    /**
     * Category codes stored in ResponeThrowable.code; they are compile-time constants, so callers
     * can use them as switch case labels.
     */
    public class ERROR {
        //未知错误
        public static final int UNKNOWN = 1000;
        //解析错误
        public static final int PARSE_ERROR = 1001;
        //网络错误
        public static final int NETWORK_ERROR = 1002;
        //协议错误
        public static final int HTTP_ERROR = 1003;
        //证书出错
        public static final int SSL_ERROR = 1005;
        //服务器接口异常
        public static final int SERVER_ERROR = 1006;
    }

    /**
     * 自定义异常
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;
        /**
         * Set only for HTTP, parse and network failures; server, SSL and unknown failures leave it
         * null.
         */
        public String title;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }

    public static ResponeThrowable retrofitException(Throwable e) {
        // An already classified exception is returned unchanged, so mapping the same failure twice
        // keeps its code and message.
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }

        if (e instanceof HttpException) {     //HTTP错误
            HttpException httpException = (HttpException) e;
            ResponeThrowable ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            String msg = ResStringUtil.getString(R.string.common_text_http_server_failed);

            // Every status, listed or not, reaches the same branch, so the status code never
            // changes the result; only the error body does.
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    try {
                        ResponseBody responseBody = httpException.response().errorBody();
                        if (responseBody != null) {
                            // Reading the body with string() consumes it, so it cannot be read
                            // again later. A JSON object with a message key replaces the default
                            // text; a JSON array fails the cast and lands in the generic catch,
                            // keeping the default.
                            JSONObject data = (JSONObject) JSON.parse(responseBody.string());
                            if (data != null && data.containsKey("message")) {
                                msg = data.getString("message");
                            }
                        }
                    } catch (JSONException e1) {
                        LogUtils.e("数据格式不是json");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
            ex.title = ResStringUtil.getString(R.string.common_text_data_load_failed);
            ex.message = msg;
            return ex;
        } else if (e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            ResponeThrowable ex = new ResponeThrowable(resultException, ERROR.SERVER_ERROR);
            // Uses the server exception's own message as is, with no title.
            ex.message = resultException.getMessage();
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof org.json.JSONException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ResponeThrowable ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            String errMsg = ResStringUtil.getString(R.string.common_text_data_parse_error);
            // Appends the cause's message in braces, e.g. a cause message "bad token" gives the
            // parse-error text followed by {bad token}.
            String msg = new StringBuffer(errMsg).append("{").append(e.getMessage()).append("}").toString();
            ex.title = ResStringUtil.getString(R.string.common_text_data_load_failed);
            ex.message = msg;
            return ex;
        } else if (e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof SocketException
                || e instanceof UnknownHostException) {
            ResponeThrowable ex = new ResponeThrowable(e, ERROR.NETWORK_ERROR);
            ex.title = ResStringUtil.getString(R.string.common_text_data_load_failed);
            // Network failures ignore the cause's own message and always show the fixed
            // network-error text.
            ex.message = ResStringUtil.getString(R.string.common_text_network_error);
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ResponeThrowable ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = e.getMessage();
            return ex;
        } else {
            ResponeThrowable ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            // A null cause message is appended as the text null, giving 未知错误{null}.
            ex.message = new StringBuffer("未知错误").append("{").append(e.getMessage()).append("}").toString();
            return ex;
        }
    }
}
