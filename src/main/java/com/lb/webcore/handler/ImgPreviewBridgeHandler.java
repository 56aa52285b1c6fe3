/*
 * Opens PreViewUrlActivity on a fixed list of image URLs when the page calls the preview action.
 * The request data is not read, so the same seven URLs are shown on every call.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.photos.ui.PreViewUrlActivity;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class ImgPreviewBridgeHandler extends BridgeHandler {

    /**
     * Single shared instance, registered with Bridge.
     */
    public static final ImgPreviewBridgeHandler INSTANCE = new ImgPreviewBridgeHandler();

    private ImgPreviewBridgeHandler() {
    }

    /**
     * Overwritten on each call with the latest callback.
     */
    private CallBackFunction mFunction;

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        mFunction = function;

        // Built fresh on each call and handed to the Intent as a serializable ArrayList under the
        // key "previewList".
        ArrayList<String> picUrlList = new ArrayList<>();

        picUrlList.add("https://image.example/group1/M00/00/86/CklwNmO1M4mAVl6qAAF3ILgp50A885.jpg");
        picUrlList.add("https://image.example/group1/M00/01/08/CklwNmRmKe-ADvgxAAPzcTY5bOg973.jpg");

        picUrlList.add("https://image.example/group1/M00/00/86/CklwNmO1M5eAIMGmAAG1fXvJtAg615.jpg");
        picUrlList.add("https://image.example/group1/M00/00/67/CklwNmNCjXGAMMO7AAJhh3lC_nI573.jpg");
        picUrlList.add("https://image.example/group1/M00/00/7C/CklwNmOlICSAXizEAAT23mq1VCE183.jpg");
        picUrlList.add("https://image.example/group1/M00/00/1B/CklwNmMJ1rqAI4L8AAivDguE5G0353.jpg");
        picUrlList.add("https://image.example/group1/M00/00/50/CklwNmMtKxGAETpQAAHKX98WfAE000.jpg");

        // The cast needs context to be an Activity; any other Context throws ClassCastException
        // before the activity starts.
        Intent intent = new Intent((Activity) context, PreViewUrlActivity.class);
        intent.putExtra("previewList", picUrlList);
        context.startActivity(intent);
        // Returns true right after startActivity; nothing is sent back through function.
        return true;
    }

}
