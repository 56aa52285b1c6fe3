/*
 * Records a video for the web page after asking for camera, microphone and storage permissions,
 * and returns the camera helper's result inside a SentenceBean. handler stores the callback in
 * mFunction, and openVideo then requests the permissions. Only when all of them are granted does
 * CameraVideoHelper open the recorder, given the request data and the upload address from
 * getUploadUrl. The shared instance holds one mFunction, so a reply always goes to the callback of
 * the most recent call.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.easy.permissions.EasyPermissionInterceptor;
import com.easy.permissions.EasyPermissions;
import com.lb.cameralib.CameraVideoHelper;
import com.lb.webcore.bean.SentenceBean;
import com.blankj.utilcode.util.SPUtils;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * @filename: TranscribeVideoBridgeHandler
 * @describe: Records a video and returns the upload result to H5
 */
public class TranscribeVideoBridgeHandler extends BridgeHandler {

    public static TranscribeVideoBridgeHandler transcribeVideoBridgeHandler = new TranscribeVideoBridgeHandler();

    private TranscribeVideoBridgeHandler() {


    }

    /**
     * Overwritten on each call. The recorder callbacks read it when they fire, not when they are
     * created, so a second request made before the first finishes sends the first result to the
     * second callback.
     */
    private CallBackFunction mFunction;

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        mFunction = function;
        openVideo(context, data, function);
        return true;
    }

    private void openVideo(Context context, String data, CallBackFunction function) {
        EasyPermissions.with(context)
                .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .interceptor(new EasyPermissionInterceptor())
                .request((grantedList, isAllGranted) -> {
                    // If any permission is refused, nothing further happens and the page gets no
                    // reply.
                    if (isAllGranted) {
                        CameraVideoHelper.getInstance().openTranscribeVideo(context,data, getUploadUrl(), new CameraVideoHelper.CameraVideoOpenCallBack() {
                            @Override
                            public void onVideoResult(Object videoOutPath) {
                                                                SentenceBean sentenceBean = new SentenceBean();
                                // The helper passes an Object, which is cast to String here, so
                                // any other type would throw ClassCastException inside this
                                // callback.
                                sentenceBean.networkRequestResult = (String) videoOutPath;
                                mFunction.onCallBack(successResponse(sentenceBean));
                            }

                            /**
                             * Called when the user leaves without a recording result
                             */
                            @Override
                            public void onVideoCancel(String networkRequestResult) {
                                // A cancel is also answered as a success, carrying whatever text
                                // the helper gives. The page can tell the two cases apart only by
                                // that field.
                                SentenceBean sentenceBean = new SentenceBean();
                                sentenceBean.networkRequestResult = networkRequestResult;
                                mFunction.onCallBack(successResponse(sentenceBean));
                            }
                        });
                    }
                });
    }

    /**
     * The upload server is the setting "uploadHost" (scheme and host) when set.
     */
    private String getUploadUrl() {
        // A built-in default host is used when "uploadHost" is unset. The path is appended as is,
        // so a stored host ending in "/" produces a double slash.
        return SPUtils.getInstance().getString("uploadHost", "https://upload.example") + "/app-api/BasicAttach/UploadFile";
    }
}
