package com.galvolia.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson conversions between objects and JSON text.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String gsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * A JSON object as a map; null for empty text.
     */
    public static <T> Map<String, T> gsonToMaps(String json) {
        // T is erased at run time, so values come back as Gson's defaults: numbers as Double, JSON
        // objects as maps.
        return GSON.fromJson(json, new TypeToken<Map<String, T>>() {
        }.getType());
    }
}
