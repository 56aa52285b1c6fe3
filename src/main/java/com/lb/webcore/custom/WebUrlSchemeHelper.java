/*
 * Identifies the custom URL scheme that page JavaScript uses to signal bridge messages.
 */
package com.lb.webcore.custom;

/**
 * 封装相关的scheme API
 */
public class WebUrlSchemeHelper {

    public static final String MESSAGE_SCHEME = "lbjbscheme";

    /**
     * The comparison ignores case, and a null scheme returns false.
     */
    public static boolean isMessageScheme(String scheme) {
        return MESSAGE_SCHEME.equalsIgnoreCase(scheme);
    }
}
