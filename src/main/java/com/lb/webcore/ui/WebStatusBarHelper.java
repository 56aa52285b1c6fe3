/*
 * Turns a color string from web parameters into an Android color int, returning 0 when the string
 * is empty, unrecognized or malformed.
 */
package com.lb.webcore.ui;

import android.graphics.Color;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

/**
 * 状态栏处理类
 */
public class WebStatusBarHelper {
    /**
     * "#" strings go to Color.parseColor; comma strings use their first three parts as r, g and b,
     * e.g. "255,0,0" gives red; fewer parts or bad numbers are logged and give 0.
     */
    public static int parseStringColor(String strColor) {
        int color = 0;
        try {
            if(!TextUtils.isEmpty(strColor)) {
                if (strColor.startsWith("#")) {
                    color = Color.parseColor(strColor);
                } else if (strColor.contains(",")) {
                    String[] s = strColor.split(",");
                    int r = Integer.valueOf(s[0]);
                    int g = Integer.valueOf(s[1]);
                    int b = Integer.valueOf(s[2]);
                    color = Color.rgb(r, g, b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("颜色转换错误：" + strColor);
        }
        return color;
    }
}
