/*
 * Hosts one web-core fragment in a fixed layout, built through a subclass factory on first launch
 * and reused when the fragment manager restores it after recreation. Intent extras become the
 * fragment's arguments only for a newly built fragment. Key presses go to the fragment before
 * default handling. Save and restore carry the web params and option menu params through the
 * Bundle and push them back into the fragment. Crash-report user data records the start time,
 * whether the fragment was reused, and any exception during save or restore.
 */
package com.lb.webcore.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.easy.permissions.EasyPermissionApi;
import com.ef.webcore.R;
import com.lb.webcore.bean.OptionMenuParams;
import com.galvolia.appupgradelib.AppUpdateConfig;
import com.galvolia.appupgradelib.AppUpdateManager;
import com.galvolia.common.component.share.UshareHelperWrapper;
import com.galvolia.common.swipebacklayout.lib.app.SwipeBackActivity;
import com.tencent.bugly.crashreport.CrashReport;

public abstract class WebCoreBaseActivity extends SwipeBackActivity implements IWebCoreUiActivity {
    /**
     * The same tag is used to look up a restored fragment and to add a new one; if the two
     * diverge, recreation would add a second fragment instead of reusing the first.
     */
    private static final String FRAGMENT_TAG = "WebCoreFragment";
    protected static final String LOG_TAG = "WebCoreActivity";
    
    // Bugly 自定义键
    private static final String BUGLY_START_TIME_KEY = "自定义start_time";
    private static final String BUGLY_SAVE_INSTANCE_STATE_KEY = "自定义save_instance_state";
    private static final String BUGLY_ON_RESTORE_INSTANCE_STATE = "onRestoreInstanceState恢复状态时发生异常";
    private static final String BUGLY_FRAGMENT_STATUS_KEY = "自定义fragment_status";
    private static final String BUGLY_FRAGMENT_STATUS_VALUE = "created_new";
    /**
     * Assigned on both branches of onCreate, and returned by getWebCoreFragment for key handling
     * and state save/restore.
     */
    protected WebCoreBaseFragment mWebCoreBaseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);//禁用滑动返回
        setContentView(R.layout.lb_comps_webcore_activity_webview);
        
        // 记录启动时间
        CrashReport.putUserData(this, BUGLY_START_TIME_KEY, 
            String.valueOf(System.currentTimeMillis()));
        
        // 检查是否已经存在 Fragment（系统重建时会恢复）
        Fragment existingFragment = getSupportFragmentManager()
            .findFragmentByTag(FRAGMENT_TAG);
        
        if (existingFragment instanceof WebCoreBaseFragment) {
            // Fragment 已被系统恢复，复用它
            mWebCoreBaseFragment = (WebCoreBaseFragment) existingFragment;
            CrashReport.putUserData(this, BUGLY_FRAGMENT_STATUS_KEY, "reused");
        } else {
            // 不存在时新建
            mWebCoreBaseFragment = createWebCoreFragment();
            CrashReport.putUserData(this, BUGLY_FRAGMENT_STATUS_KEY, BUGLY_FRAGMENT_STATUS_VALUE);
            
            // 传递 Intent Extras
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Only a new fragment receives the extras; a restored fragment keeps the arguments
                // it was saved with.
                mWebCoreBaseFragment.setArguments(getIntent().getExtras());
            }
            
            // 将 Fragment 添加到容器
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_layout, mWebCoreBaseFragment, FRAGMENT_TAG)
                .setReorderingAllowed(true)
                .commit();
        }
    }
    
    // 子类实现此方法，返回自己的 Fragment 实例
    protected abstract WebCoreBaseFragment createWebCoreFragment();
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * app升级检査
     */
    private void initUpdate() {
        AppUpdateManager.getInstance()
                .setUpdateUrl(AppUpdateConfig.AppUpdateUrl)        //检查app更新地址
                .setAppInformationId(AppUpdateConfig.AppId)       //app数据id
                .checkAppVersion(AppUpdateManager.CHECK_TYPE_MANUAL);//手动检查
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UshareHelperWrapper.INSTANCE != null) {
            UshareHelperWrapper.INSTANCE.release(this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UshareHelperWrapper.INSTANCE != null) {
            UshareHelperWrapper.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
        }
        // For request code 201 on Android 8.0 (API 26) or later, the update check runs only if
        // REQUEST_INSTALL_PACKAGES is now granted, otherwise a toast explains the permission is
        // needed; below API 26 this result does nothing.
        if (requestCode == 201) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (EasyPermissionApi.isGrantedPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    initUpdate();
                } else {
                    Toast.makeText(this, "安装app需要您允许安装未知应用权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    @Override
    public WebCoreBaseFragment getWebCoreFragment() {
        return mWebCoreBaseFragment;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 优先交给 Fragment 处理按键
        if (mWebCoreBaseFragment != null && 
            mWebCoreBaseFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before super; a missing key gives null and skips reapplying that value, and any
        // exception, such as a failed cast, is logged and reported instead of crashing, leaving
        // the field unchanged.
        try {
            WebCoreBaseFragment fragment = getWebCoreFragment();
            if (fragment != null) {
                fragment.webViewParamBean = 
                    (WebViewParamBean) savedInstanceState.getSerializable("WebParams");
                if (fragment.webViewParamBean != null) {
                    refreshWebViewParams(fragment.webViewParamBean);
                }
                
                fragment.optionMenuParams = 
                    (OptionMenuParams) savedInstanceState.getSerializable("OptionMenuParams");
                if (fragment.optionMenuParams != null) {
                    setOptionMenu(fragment.optionMenuParams);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "恢复状态时发生异常: " + e.getMessage());
            CrashReport.postCatchedException(e);
            CrashReport.putUserData(this, BUGLY_ON_RESTORE_INSTANCE_STATE, e.getMessage());
        }
        // The superclass restore runs after the fragment fields have been filled in.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The web params are stored even when null; only the option menu params depend on the
            // fragment check below.
            outState.putSerializable("WebParams", getWebViewParams());
            WebCoreBaseFragment fragment = getWebCoreFragment();
            if (fragment != null && fragment.optionMenuParams != null) {
                outState.putSerializable("OptionMenuParams", fragment.optionMenuParams);
            } else {
                CrashReport.putUserData(this, BUGLY_SAVE_INSTANCE_STATE_KEY, 
                    "onSaveInstanceState方法中getWebCoreFragment为空");
                Log.w(LOG_TAG, "optionMenuParams is null, skipping save");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "保存 OptionMenuParams 时发生异常: " + e.getMessage());
            CrashReport.postCatchedException(e);
            CrashReport.putUserData(this, BUGLY_SAVE_INSTANCE_STATE_KEY, e.getMessage());
        }
    }

    @Override
    public Activity getWebCoreActivity() {
        return this;
    }
}
