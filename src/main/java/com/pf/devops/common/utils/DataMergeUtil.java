/*
 * Copies every key of source into dest, overwriting existing keys. Date values, except under
 * "$time", become formatted strings. Keys starting with "$latest" or "_latest" are stored as
 * strings. The first exception stops the loop and is logged, leaving dest partly merged.
 */
package com.pf.devops.common.utils;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class DataMergeUtil {
    public static void mergeJSONObject(final JSONObject source, JSONObject dest) {
        try {
            Iterator<String> superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = superPropertiesIterator.next();
                Object value = source.get(key);
                if (value instanceof Date && !"$time".equals(key)) {
                    dest.put(key, TimeUtils.formatDate((Date) value, Locale.CHINA));
                } else if (key.startsWith("$latest")||key.startsWith("_latest")) {
                    // getString stores the value in text form, so a number under such a key
                    // arrives as a string.
                    dest.put(key, source.getString(key));
                } else {
                    dest.put(key, value);
                }
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }
}
