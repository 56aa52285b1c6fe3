/*
 * Retrofit asks this factory for a converter per declared type; it supplies converters only when
 * the type is exactly String, reading the whole body with ResponseBody.string() and sending
 * request strings as UTF-8 plain text.
 */
package com.galvolia.http.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as String and sends a String as a plain-text body.
 */
public class StringConverterFactory extends Converter.Factory {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    public static Converter.Factory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so the next
        // registered factory is tried.
        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Every String request body is sent with the text/plain UTF-8 type set above.
        return type == String.class ? (Converter<String, RequestBody>) value -> RequestBody.create(TEXT, value) : null;
    }
}
