package com.example.cy.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.example.cy.debug.FloatMenu;
import com.galvolia.common.component.oaid.OAIDUtil;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.WebViewParamBean;
import com.lb.webcore.window.WebWindowManager;
import com.pf.devops.Analysis;
import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.nettrace.NetTrace;
import com.tencent.smtt.sdk.QbSdk;

/**
 * The app: it sets up what the screens need before the first one, and opens the main web page.
 */
public class ConfigApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils.init comes first, since SPUtils in the TBS callback and ActivityUtils below use
        // the application it holds.
        Utils.init(this);
        // Every web window shows WebLoadingDialog while its page loads.
        WebWindowManager.config().setWebDialog(new WebLoadingDialog()).build();
        OAIDUtil.initDeviceOAID();
        // The SDK is pre-initialised from the manifest's meta-data before init, and both run
        // before Analysis and NetTrace start.
        LBMobileSdk.INSTANCE.preInitWithMetaData(this);
        LBMobileSdk.INSTANCE.init();
        Analysis.INSTANCE.init();
        NetTrace.INSTANCE.init();
        // Documents open in TBS's reader when its X5 core loads; DocsPreviewUtils.supportTbs()
        // reads the result, and sends PDFs to the app's own PDF screen when it didn't. The SDK's
        // pre-init loads the core that the device has and downloads none: initX5Environment would
        // first check for a core download, and it calls back only once that check reaches the
        // TBS server.
        QbSdk.preInit(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // Kept as the text "true" or "false"; until this callback runs, the key is not set
                // at all.
                SPUtils.getInstance().put("tbsLoadResult", String.valueOf(isX5Core));
            }
        });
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
