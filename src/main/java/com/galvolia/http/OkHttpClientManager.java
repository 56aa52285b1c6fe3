/*
 * Holds one eagerly built OkHttpClient with 30 s connect and 50 s read and write timeouts, a
 * network event listener factory, and a cookie jar backed by an in-memory map from host name to
 * cookie list. Responses feed the map through saveCookies and requests read it back by exact host,
 * so cookies stored under one host are not sent to another, not even a subdomain. The map lives
 * only as long as this instance.
 */
package com.galvolia.http;

import com.pf.devops.nettrace.DevopsNetEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, with its timeouts and a cookie jar kept per host.
 */
public class OkHttpClientManager {
    private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
    /**
     * Keyed by url.host(); written by saveCookies, read by loadForRequest, and handed out as the
     * same object by getCookieStore.
     */
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private final OkHttpClient okHttpClient;

    private OkHttpClientManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(50L, TimeUnit.SECONDS)
                .writeTimeout(50L, TimeUnit.SECONDS)
                .eventListenerFactory(DevopsNetEventListener.FACTORY)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        saveCookies(cookieStore, url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // Returns the stored list itself when present; a host with no entry gets a
                        // fresh empty list.
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                })
                .build();
    }

    /**
     * Stores a response's cookies per host: new cookies replace those of the same name, domain and
     * path; the rest stay.
     */
    public static void saveCookies(Map<String, List<Cookie>> cookieStore, HttpUrl url, List<Cookie> cookies) {
        // Works on a copy and puts the new list back, so a list already handed to a request is not
        // changed in place. Example: stored [sid=1 on /, lang=en] plus a new sid=2 with the same
        // domain and path gives [lang=en, sid=2].
        List<Cookie> stored = new ArrayList<>(cookieStore.getOrDefault(url.host(), new ArrayList<>()));
        for (Cookie cookie : cookies) {
            stored.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path()));
            stored.add(cookie);
        }
        cookieStore.put(url.host(), stored);
    }

    public static OkHttpClientManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public HashMap<String, List<Cookie>> getCookieStore() {
        return cookieStore;
    }
}
