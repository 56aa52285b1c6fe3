/*
 * Builds HttpURLConnections for form-encoded requests. The caller checks the scheme with isHttps,
 * then opens the connection with initHttps or initHttp. Both go through init, which sets the
 * method, 15-second timeouts, output on, the form Content-Type and any extra headers. The request
 * body is the string that map2Url makes.
 */
package com.pf.devops.common.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Form posts to the devops server over http or https (with the system's trust).
 */
public class HttpsUtils {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so each is 15 s.
     */
    private static final int TIMEOUT = 15000;

    public static boolean isHttps(String url) {
        // The scheme check ignores case, and a null url gives false instead of throwing.
        return url != null && url.toLowerCase().startsWith("https://");
    }

    public static HttpURLConnection initHttps(String url, String method, Map<String, String> headers) throws IOException {
        // The cast throws ClassCastException for a plain http url, so call this only after isHttps
        // has returned true.
        return init((HttpsURLConnection) new URL(url).openConnection(), method, headers);
    }

    public static HttpURLConnection initHttp(String url, String method, Map<String, String> headers) throws IOException {
        return init((HttpURLConnection) new URL(url).openConnection(), method, headers);
    }

    private static HttpURLConnection init(HttpURLConnection connection, String method, Map<String, String> headers) throws IOException {
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        // This is set before the custom headers, so a Content-Type entry in headers replaces it.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // A null header value is sent as an empty string.
                connection.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
        }
        return connection;
    }

    /**
     * The map as k=v&k=v, each part URL-encoded in UTF-8.
     */
    public static String map2Url(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes before every pair except the first, and an empty map gives an
            // empty string.
            if (url.length() > 0) {
                url.append('&');
            }
            // For example, {a: "x y", b: null} gives a=x+y&b=; the pairs follow the map's
            // iteration order.
            url.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return url.toString();
    }
}
