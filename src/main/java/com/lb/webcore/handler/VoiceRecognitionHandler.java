/*
 * Opens a speech input dialog and sends the page either the recognized text and audio file path,
 * or a cancel notice. The dialog is shown on the hosting activity's support fragment manager. Its
 * submit and cancel callbacks each build a fastjson object with "result" set to "success" or
 * "cancel" and send its text. handler returns before the user acts, so the reply comes later.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.iflylib.SpeechVoiceDialog;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * @filename: VoiceRecognitionHandler
 * @describe: Shows the voice recognition dialog and returns its result
 */
public class VoiceRecognitionHandler extends BridgeHandler {
    public static final VoiceRecognitionHandler INSTANCE = new VoiceRecognitionHandler();

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data,
                           CallBackFunction function) {

        try {
            new SpeechVoiceDialog(new SpeechVoiceDialog.OnClickListener() {
                public void submit(SpeechVoiceDialog dialog, String msg, String path) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // fastjson serializes the public fields text and audioPath as the "data"
                        // object, giving a shape like
                        // {"result":"success","data":{"text":"hi","audioPath":"/a.wav"}}.
                        VoiceRecognitionData voiceRecognitionData = new VoiceRecognitionData();
                        voiceRecognitionData.text = msg;
                        voiceRecognitionData.audioPath = path;
                        jsonObject.put("result", "success");
                        jsonObject.put("data", voiceRecognitionData);
                        // These replies are built here directly instead of through
                        // successResponse, so their shape differs from other handlers' responses.
                        function.onCallBack(jsonObject.toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                public void cancel(SpeechVoiceDialog dialog) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", "cancel");
                        function.onCallBack(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null).show(((AppCompatActivity) context).getSupportFragmentManager(), "voiceFragment");

        } catch (Throwable e) {
            e.printStackTrace();
            function.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
        }

        return true;
    }

    /**
     * Holds the reply payload; it has only public fields, which is what fastjson reads when
     * serializing it.
     */
    class VoiceRecognitionData {
        public String text;
        public String audioPath;
    }
}
