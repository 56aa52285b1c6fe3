/*
 * Links a web resource URL to a local asset path or file path, and opens a new InputStream for it
 * each time loadResource is called.
 */
package com.lb.webcore.provider.res;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebResource {

    /**
     * resType selects the source. Any value other than these two makes loadResource return null.
     */
    public static final int TYPE_ASSET = 0;
    public static final int TYPE_FILE = 1;

    public int resType;
    public String resUrl;
    public String resPath;

    public WebResource(String resUrl, int resType, String resPath) {
        this.resUrl = resUrl;
        this.resType = resType;
        this.resPath = resPath;
    }

    /**
     * 加载资源  --- web要加载的资源通过此处获取
     */
    public InputStream loadResource() {
        try {
            if (resType == TYPE_ASSET) {
                // resPath is relative to the assets root of the application returned by
                // Utils.getApp().
                return Utils.getApp().getAssets().open(resPath);
            } else if (resType == TYPE_FILE) {
                return new FileInputStream(new File(resPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
