/*
 * Stops the recording held by OneSentenceHandler's shared INSTANCE, ignores the request data, and
 * always answers with a success whose payload is {"status":0}.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * @describe: Stops the recording started by OneSentenceHandler
 */
public class StopRecordingHandler extends BridgeHandler {
    private StopRecordingHandler() {
    }

    public static final StopRecordingHandler INSTANCE = new StopRecordingHandler();

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        OneSentenceHandler.INSTANCE.stopRecording();
        // The reply follows stopRecording directly; no check is made here on whether a recording
        // was running.
        function.onCallBack(successResponse("{\"status\":0}"));
        return true;
    }
}
