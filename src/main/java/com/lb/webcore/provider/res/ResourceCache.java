/*
 * Static, process-wide map from resource URL to WebResource. Registering the same URL again
 * replaces the earlier entry. Every getResource call opens a new stream through loadResource, and
 * the caller owns that stream and must close it.
 */
package com.lb.webcore.provider.res;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceCache {
    private static final HashMap<String, WebResource> RESOURCE_HASH_MAP = new HashMap<>();

    public static void registerResource(String resUrl, WebResource webResource) {
        RESOURCE_HASH_MAP.put(resUrl, webResource);
    }

    /**
     * 注册WebView的资源
     */
    public static void registerResource(String resUrl, int resType, String resPath) {
        WebResource webResource = new WebResource(resUrl, resType, resPath);
        RESOURCE_HASH_MAP.put(resUrl, webResource);
    }

    /**
     * Returns null for an unregistered URL, and also when loading throws; in that case the stack
     * trace is printed.
     */
    public static InputStream getResource(String resUrl) {
        if (!containResource(resUrl)) {
            return null;
        }
        try {
            WebResource webResource = RESOURCE_HASH_MAP.get(resUrl);
            return webResource.loadResource();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean containResource(String resUrl) {
        return RESOURCE_HASH_MAP.containsKey(resUrl);
    }
}
