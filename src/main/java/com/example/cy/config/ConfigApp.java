package com.example.cy.config;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.galvolia.common.component.oaid.OAIDUtil;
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
