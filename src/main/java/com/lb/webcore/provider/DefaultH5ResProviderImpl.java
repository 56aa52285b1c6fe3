/*
 * Serves page resources from the static ResourceCache registry. contains reports whether a URL is
 * registered, and getResource returns its stream or null.
 */
package com.lb.webcore.provider;

import com.lb.webcore.provider.res.ResourceCache;

import java.io.InputStream;

public class DefaultH5ResProviderImpl implements H5ResProvider {

    @Override
    public boolean contains(String resUrl) {
        if (ResourceCache.containResource(resUrl)){
            return true;
        }
        return false;
    }

    @Override
    public InputStream getResource(String resUrl) {
        // A registered URL can still give null when loading the file or asset fails.
        if (ResourceCache.containResource(resUrl)){
            return ResourceCache.getResource(resUrl);
        }
        return null;
    }
}
