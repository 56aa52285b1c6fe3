/*
 * Resolves drawables and colors from resource ids and builds tinted drawables. It uses the given
 * Context, or for the overloads without one, the top Activity with the application as fallback.
 * Each tint method wraps and mutates the drawable before setting the tint color.
 */
package com.galvolia.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

public class JfResourceUtil {

    /**
     * 根据资源ID，获取Drawable
     */
    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    /**
     * 根据资源id和Context，获取颜色值
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * 根据资源id，获取颜色值
     */
    public static int getColor(int id) {
        return getColor(getContext(), id);
    }

    /**
     * 根据Drawable资源id和颜色资源id，获取着色Drawable
     */
    public static Drawable getTintDrawable(Context context, int id, int tintColorId) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // Loads the drawable, then hands it to the overload below, which resolves tintColorId to a
        // color and applies it.
        return getTintDrawable(context, drawable, tintColorId);
    }

    /**
     * 根据颜色资源id和Context，获取着色Drawable
     */
    public static Drawable getTintDrawable(Context context, Drawable drawable, int tintColorId) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable tintDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(tintDrawable, ContextCompat.getColor(context, tintColorId));
        return tintDrawable;
    }

    /**
     * 根据颜色值，获取着色Drawable
     */
    public static Drawable getTintDrawableByColorInt(Context context,  Drawable drawable, int color) {
        Drawable tintDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * 获取Context上下文,优先使用栈顶Activity
     */
    private static Context getContext() {
        // An activity context is used when one is on top. Otherwise the application context is
        // used, so the context-free overloads still work when no activity exists.
        if (ActivityUtils.getTopActivity() != null) {
            return ActivityUtils.getTopActivity();
        } else {
            return Utils.getApp();
        }
    }
}
