/*
 * Keeps a record of open web windows so pages can open new ones and jump back by count or by URL.
 * Lifecycle callbacks push every activity implementing IWebCoreUiActivity onto a newest-first
 * stack. They also record its load URL on first resume and drop it again on destroy. pushWindow
 * starts CommonWebCoreActivity with page parameters. popTo parses a bridge request and dispatches
 * to popToByIndex or popToByUrl. Both of these finish windows from the top and hand extra data to
 * the page that ends up on top. Errors go back through the stored bridge callback. The singleton
 * is made lazily with a default Config or replaced through Config.build.
 */
package com.lb.webcore.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.custom.IWebDialog;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.CommonWebCoreFragment;
import com.lb.webcore.ui.IWebCoreUiActivity;
import com.lb.webcore.ui.WebViewParamBean;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * web资源窗口管理器
 */
public class WebWindowManager {
    /**
     * 单例
     */
    private static WebWindowManager INSTANCE;
    /**
     * 窗口管理器队列
     */
    private Deque<Activity> windowStack = new ArrayDeque<>();
    /**
     * 已打开窗口的url
     */
    private List<String> urls = new ArrayList<>();
    /**
     * 窗口与url的映射
     */
    private Map<Activity, String> activityUrlMap = new HashMap<>();
    /**
     * 弹窗管理
     */
    private IWebDialog iWebDialogImpl;
    /**
     * 页面返回操作的回调
     */
    private CallBackFunction function;

    /**
     * 私有构造方法
     */
    private WebWindowManager(Config config) {
        // Field initializers run before the constructor body, so lifecycleCallbacks is already set
        // here; activities created before registration are never tracked.
        ActivityUtils.addActivityLifecycleCallbacks(lifecycleCallbacks);
        this.iWebDialogImpl =config.iWebDialogImpl;
    }

    /**
     * 封装ActivityLifecycle事件
     */
    private Utils.ActivityLifecycleCallbacks lifecycleCallbacks = new Utils.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity) {
            super.onActivityCreated(activity);
            if (activity instanceof IWebCoreUiActivity) {
                // addFirst keeps the newest window at the head, so remove(), peek() and the
                // iterator all start from the top window.
                windowStack.addFirst(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (activity instanceof IWebCoreUiActivity) {
                // The map ensures each activity's URL is recorded only at its first resume; the
                // list can still hold the same URL twice for two windows.
                if (!activityUrlMap.containsKey(activity)) {
                    String loadUrl = ((IWebCoreUiActivity) activity).getWebCoreFragment().getLoadUrl();
                    activityUrlMap.put(activity, loadUrl);
                    urls.add(loadUrl);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (activity instanceof IWebCoreUiActivity) {
                String loadUrl = ((IWebCoreUiActivity) activity).getWebCoreFragment().getLoadUrl();
                activityUrlMap.remove(activity);
                // List.remove(Object) drops a single matching entry, so a URL open in two windows
                // stays listed until both close.
                urls.remove(loadUrl);
                windowStack.remove(activity);
            }
        }
    };

    /**
     * 获取单例
     *
     * @return WebWindowManager
     */
    public static WebWindowManager getInstance() {
        // A lazily built instance uses an empty Config, so getWebDialog returns null unless build
        // was called instead.
        if (INSTANCE == null) {
            synchronized (WebWindowManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebWindowManager(new WebWindowManager.Config());
                }
            }
        }
        return INSTANCE;
    }

    public static Config config() {
        return new Config();
    }

    public static final class Config {

        private IWebDialog iWebDialogImpl;

        public WebWindowManager.Config setWebDialog(IWebDialog iWebDialog) {
            this.iWebDialogImpl = iWebDialog;
            return this;
        }

        public WebWindowManager build() {
            synchronized (WebWindowManager.class) {
                // build replaces any existing instance with a new one carrying this Config.
                INSTANCE = new WebWindowManager(this);
                return INSTANCE;
            }
        }
    }


    public IWebDialog getWebDialog() {
        return iWebDialogImpl;
    }

    /**
     * 跳转新窗口
     *
     * @param context
     * @param param
     */
    public void pushWindow(Context context, WebViewParamBean param) {
        Intent intent = new Intent(context, CommonWebCoreActivity.class);
        intent.putExtra(CommonWebCoreFragment.PARAM_DATA, param);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转新窗口
     *
     * @param context
     * @param url
     */
    public void pushWindow(Context context, String url) {
        WebViewParamBean param = new WebViewParamBean();
        // The URL overload always shows the title bar.
        param.setShowTitleBar(true);
        param.setUrl(url);
        pushWindow(context, param);
    }

    /**
     * 按下标或url返回到指定页面
     *
     * @param data
     * @param function
     */
    public void popTo(String data, CallBackFunction function) {
        // Kept in a field for the error paths of both pop methods, and it stays set for later
        // direct calls.
        this.function = function;
        JSONObject object = JSONObject.parseObject(data);
        String extraData = object.getString("data");
        Integer index = object.getInteger("index");
        String url = object.getString("url");
        // index wins over url; if neither is given, nothing happens and the callback is never
        // called.
        if (index != null) {
            //下标索引
            popToByIndex(index, extraData);
        } else if (!StringUtils.isEmpty(url)) {
            //url地址
            popToByUrl(url, extraData);
        }
    }

    /**
     * 根据传递下标跳转页面(下标为负数,表示返回的页面数)
     *
     * @param index     下标
     * @param extraData 额外参数
     */
    public void popToByIndex(int index, String extraData) {
        int size = windowStack.size();
        // Only negative indexes are accepted: -n means go back n windows.
        if (index > -1) {
            if (function != null) {
                function.onCallBack(BridgeHandler.errorResponse("无效的下标索引"));
            }
            return;
        }
        if (Math.abs(index) > size) {
            if (function != null) {
                function.onCallBack(BridgeHandler.errorResponse("无效的下标索引"));
            }
            return;
        }
        // With stack [A newest, B, C] and index -2, A is finished first. Then B is removed, C is
        // peeked and given extraData, and B is finished. With index -3, the stack is empty at the
        // last step, so no data is passed.
        for (int i = Math.abs(index); i > 0; i--) {
            Activity activity = windowStack.remove();
            if (!StringUtils.isEmpty(extraData) && i == 1 && !windowStack.isEmpty()) {
                ((IWebCoreUiActivity) windowStack.peek()).setResultData(extraData);
            }
            activity.finish();
        }
    }

    /**
     * 根据传递的url跳转页面
     *
     * @param url       url
     * @param extraData 额外参数
     */
    public void popToByUrl(String url, String extraData) {
        // With no windows the request ends without calling the callback.
        if (windowStack.isEmpty()) {
            return;
        }
        //当urls中没在url则取消本次操作
        if (!urls.contains(url)) {
            if (function != null) {
                function.onCallBack(BridgeHandler.errorResponse("未找到匹配的url"));
            }
            return;
        }
        // Walks from the newest window, finishing each one until the first whose URL matches. That
        // window stays open and gets extraData even when it is empty. If the newest window already
        // matches, nothing is closed.
        Iterator<Activity> iterator = windowStack.iterator();
        while (iterator.hasNext()) {
            IWebCoreUiActivity iWebCoreUiActivity = (IWebCoreUiActivity) iterator.next();
            if (iWebCoreUiActivity.getWebCoreFragment().getLoadUrl().equals(url)) {
                iWebCoreUiActivity.setResultData(extraData);
                return;
            } else {
                Activity activity = (Activity) iWebCoreUiActivity;
                activity.finish();
                iterator.remove();
            }
        }
    }

}
