package com.galvolia.http;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds HTTP basic authentication with the given user and password to each request.
 */
public class BasicAuthInterceptor implements Interceptor {
    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // Encoded once into the "Basic ..." header value, not per request.
        credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization header the request already carries.
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
