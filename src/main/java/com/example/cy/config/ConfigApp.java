package com.example.cy.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.example.cy.debug.FloatMenu;
import com.galvolia.common.component.oaid.OAIDUtil;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.WebViewParamBean;
import com.lb.webcore.window.WebWindowManager;
import com.pf.devops.Analysis;
import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.nettrace.NetTrace;

/**
 * The app: it sets up what the screens need before the first one, and opens the main web page.
 */
public class ConfigApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        WebWindowManager.config().setWebDialog(new WebLoadingDialog()).build();
        OAIDUtil.initDeviceOAID();
        LBMobileSdk.INSTANCE.preInitWithMetaData(this);
        LBMobileSdk.INSTANCE.init();
        Analysis.INSTANCE.init();
        NetTrace.INSTANCE.init();
        // A debuggable app shows the floating button that opens the debug screen on each web page,
        // once the page's own views are in place.
        ActivityUtils.addActivityLifecycleCallbacks(new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity) {
                if (activity instanceof CommonWebCoreActivity && AppUtils.isAppDebug()) {
                    activity.getWindow().getDecorView().post(() -> new FloatMenu(activity).show());
                }
            }
        });
    }

    /**
     * Opens the web shell on url, from an activity or any other context.
     */
    public static void startMain(Context context, String url) {
        WebViewParamBean param = new WebViewParamBean();
        param.setUrl(url);
        WebWindowManager.getInstance().pushWindow(context, param);
    }
}
