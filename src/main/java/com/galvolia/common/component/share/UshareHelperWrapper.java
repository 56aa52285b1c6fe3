/*
 * Singleton that loads a share implementation by class name when it is constructed and forwards
 * share, activity-result and release calls to it. When loading fails, those calls do nothing. It
 * also keeps a registry of menu entries keyed by menu id. The copy-link and system-share entries
 * are added only when the implementation loads. It also holds an app icon resource id that callers
 * can read or replace.
 */
package com.galvolia.common.component.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvolia.common.R;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: Ushare实例化对象反射方式代理
 */

public class UshareHelperWrapper implements UshareHelper {

    private static final String TAG = "UshareNewHelperWrapper";

    /**
     * 构造单例对象
     */
    public static final UshareHelperWrapper INSTANCE = new UshareHelperWrapper();

    /**
     * Stays null when the reflective load fails; every forwarding method checks it before use.
     */
    private UshareHelper ushareHelper;
    private Map<String, IShareActionMenu> actionMenuMap = new HashMap<>();


    /**
     * AppIcon用来标识应用图标
     */
    private int appIcon = R.drawable.ic_launcher;

    private UshareHelperWrapper() {
        // Runs once because INSTANCE is the only instance, created when the class initialises.
        initReflectHelper();
    }

    private void initReflectHelper() {
        try {
            // Creates the implementation through its no-argument constructor. A missing class
            // raises ReflectException, caught below.
            Object obj = ReflectUtils.reflect("com.galvolia.sharelib.CommonUShareImpl")
                    .newInstance()
                    .get();
            ushareHelper = (UshareHelper) obj;
            // These registrations follow the load, so after a failed load the map has only what
            // callers register themselves.
            registerShareMenu(ShareActionMenuInfo.COPY_URL_ID, new CopyUrlActionMenu());
            registerShareMenu(ShareActionMenuInfo.SYSTEM_SHARE_ID, new SystemShareActionMenu());
        } catch (ReflectUtils.ReflectException e) {
            LogUtils.e("未添加分享库依赖");
        }
    }

    /**
     * 注册分享菜单
     */
    public void registerShareMenu(String menuId, IShareActionMenu iShareActionMenu) {
        // An existing entry with the same id is replaced.
        actionMenuMap.put(menuId, iShareActionMenu);
    }

    public IShareActionMenu getActionMenu(String menuId) {
        return actionMenuMap.get(menuId);
    }

    public Map<String, IShareActionMenu> getActionMenuMap() {
        // Returns the live map, so changes made through it affect getActionMenu lookups.
        return actionMenuMap;
    }

    @Override
    public void share(Context context, UshareContentModel model, ShareListener shareListener) {
        if (ushareHelper != null) {
            ushareHelper.share(context, model, shareListener);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (ushareHelper != null) {
            ushareHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    @Override
    public void release(Context context) {
        if (ushareHelper != null) {
            ushareHelper.release(context);
        }
    }

    public int getAppIcon() {
        return appIcon;
    }

    /**
     * Replaces the default R.drawable.ic_launcher for later getAppIcon calls.
     */
    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }
}
