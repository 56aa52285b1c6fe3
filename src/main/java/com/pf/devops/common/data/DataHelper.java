package com.pf.devops.common.data;

import com.pf.devops.common.exception.InvalidDataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Checks of event names and property values before an event is queued.
 */
public class DataHelper {
    /**
     * Optional leading $, then a letter or underscore, then up to 99 more; "$page_view" passes,
     * "1st" and a 101-character name fail.
     */
    private static final Pattern KEY = Pattern.compile("^\\$?[a-zA-Z_][a-zA-Z0-9_]{0,99}$");

    public static void assertKey(String key) throws InvalidDataException {
        if (key == null || !KEY.matcher(key).matches()) {
            throw new InvalidDataException("The key '" + key + "' is invalid.");
        }
    }

    /**
     * Each property name must be a valid key and each value a string, number, boolean, date or
     * array; null properties pass.
     */
    public static void assertPropertyTypes(JSONObject properties) throws InvalidDataException {
        if (properties == null) {
            return;
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertKey(key);
            Object value = properties.opt(key);
            // JSONObject.NULL values pass; nested objects fail, e.g. {"a":{}}.
            if (value != JSONObject.NULL && !(value instanceof String || value instanceof Number
                    || value instanceof Boolean || value instanceof Date || value instanceof JSONArray)) {
                throw new InvalidDataException("The property value of '" + key + "' is invalid.");
            }
        }
    }
}
