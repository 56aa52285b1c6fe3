/*
 * Reports whether the device runs Android Q or later, and whether the app's targetSdkVersion is Q
 * or later as well.
 */
package com.galvolia.common.utils;

import android.os.Build;

import com.blankj.utilcode.util.Utils;

public class AndroidSdkVersionUtil {
    //是否是高于等于安卓Q
    public static final boolean egtAndroidQ() {
        return Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q;
    }

    public static final boolean egtAndroidQWithTargetVersion(){
        // True only when both the device API level and the app's target SDK are at least Q.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q
                && Utils.getApp().getApplicationInfo().targetSdkVersion
                    >=Build.VERSION_CODES.Q){
            return true;
        }else {
            return false;
        }
    }
}
