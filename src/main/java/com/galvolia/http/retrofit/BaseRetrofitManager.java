/*
 * Builds one Retrofit instance per subclass in the constructor, using the subclass's base URL and,
 * when supplied, its own HTTP client and converter factory, otherwise defaults. The default client
 * keeps cookies in an in-memory map keyed by host, which callers can read, replace or clear.
 */
package com.galvolia.http.retrofit;

import com.galvolia.http.OkHttpClientManager;
import com.pf.devops.nettrace.DevopsNetEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络数据 RetrofitManager
 */
public abstract class BaseRetrofitManager {
    private Retrofit retrofit;
    protected HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * The abstract getters run from this constructor, before any subclass field initializers, so
     * their implementations must not depend on subclass fields. Returning null from
     * getOkHttpClient or getConverterFactory selects the default.
     */
    public BaseRetrofitManager() {
        OkHttpClient client = getOkHttpClient();
        Converter.Factory converterFactory = getConverterFactory();
        if (client == null) {
            client = this.getDefaultOkhttpClient();
        }

        if (converterFactory == null) {
            converterFactory = this.getDefaultConverterFactory();
        }

        // Retrofit consults converter factories in the order added, so the string and scalar
        // converters get the first chance and the catch-all Gson-style factory must stay last.
        this.retrofit = (new Retrofit.Builder())
                .baseUrl(this.getBaseUrl())
                .client(client)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory((Converter.Factory) converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }
    public Retrofit getRetrofit() {
        return this.retrofit;
    }

    protected OkHttpClient getDefaultOkhttpClient() {
        return (new OkHttpClient.Builder()).
                connectTimeout(30L, TimeUnit.SECONDS).
                readTimeout(50L, TimeUnit.SECONDS).
                writeTimeout(50L, TimeUnit.SECONDS).
                eventListenerFactory(DevopsNetEventListener.FACTORY).
                cookieJar(new CookieJar() {

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Storing goes through OkHttpClientManager.saveCookies; the jar reads the
                        // cookieStore field on each call, so a map set later through
                        // setCookieStore is used by this client.
                        OkHttpClientManager.saveCookies(cookieStore, url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // A host with no stored cookies gets an empty list rather than null.
                        return cookies != null ? cookies : new ArrayList();
                    }
                }).build();
    }

    public Converter.Factory getDefaultConverterFactory() {
        return GsonConverterFactory.create();
    }

    public abstract String getBaseUrl();

    public abstract OkHttpClient getOkHttpClient();

    public abstract Converter.Factory getConverterFactory();

    public void clearCookieStore() {
        this.cookieStore.clear();
    }

    public HashMap<String, List<Cookie>> getCookieStore() {
        return this.cookieStore;
    }

    public void setCookieStore(HashMap<String, List<Cookie>> cookieStore) {
        this.cookieStore = cookieStore;
    }

}
