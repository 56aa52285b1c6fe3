/*
 * Runs native face video capture for the page, either registering a face under a name or
 * identifying one, and returns the outcome as a JSON object. handler picks the mode from the
 * request. openVideo asks for camera, audio and storage permissions and starts CameraVideoHelper
 * with a JSON config only when all of them are granted. Its callback turns the register or
 * identify result into the reply.
 */
package com.lb.webcore.handler;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.easy.permissions.EasyPermissionInterceptor;
import com.easy.permissions.EasyPermissions;
import com.google.gson.Gson;
import com.lb.cameralib.CameraVideoHelper;
import com.lb.cameralib.bean.LbFaceVideoRegisterResult;
import com.lb.cameralib.bean.LbFaceVideoResult;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

public class NativeVideoBridgeHandler extends BridgeHandler {

    /**
     * Shared instance, registered with Bridge.
     */
    public static NativeVideoBridgeHandler INSTANCE = new NativeVideoBridgeHandler();

    private NativeVideoBridgeHandler() {
    }

    /**
     * Overwritten on each call; replies go through the function parameter passed down to
     * openVideo.
     */
    private CallBackFunction mFunction;

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {

        mFunction = function;

        // data must be a JSON object; null input or a non-object fails here, before any permission
        // prompt.
        JSONObject nativeVideoObject = JSONObject.parseObject(data);
        String type = nativeVideoObject.getString("faceType");
        String lbName = nativeVideoObject.getString("lbname");

        // Only the exact string "register" selects registration. A missing, empty or different
        // faceType, such as "Register", falls through to identification and drops lbname.
        if (!TextUtils.isEmpty(type) && type.equals("register")) {
            openVideo(context, "register", lbName, function);
        } else {
            openVideo(context, "identify", null, function);
        }

        return true;
    }

    private void openVideo(Context context, String videoType, String lbName, CallBackFunction function) {
        // This config is passed to the camera as text, e.g.
        // {"faceVideoType":"register","lbname":"x"}. lbname is left out when it is empty.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("faceVideoType", videoType);
        if (!TextUtils.isEmpty(lbName)) {
            jsonObject.put("lbname", lbName);
        }

        EasyPermissions.with(context)
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .interceptor(new EasyPermissionInterceptor())
                .request((grantedList, allGranted) -> {
                    // If any permission is refused, nothing starts and no reply is sent.
                    if (allGranted) {
                        CameraVideoHelper.getInstance().openVideo(context, jsonObject.toString(), new CameraVideoHelper.CameraVideoOpenCallBack() {
                            @Override
                            public void onVideoResult(Object videoResult) {
                                if (videoType.equals("register")) {
                                    // In register mode the result must be an
                                    // LbFaceVideoRegisterResult; any other type throws
                                    // ClassCastException.
                                    LbFaceVideoRegisterResult result = (LbFaceVideoRegisterResult) videoResult;
                                    JSONObject object = new JSONObject();
                                    object.put("success", result.isSuccess());
                                    object.put("message", result.getMessage());
                                    function.onCallBack(successResponse(object));
                                } else {
                                    // In identify mode the result arrives as a JSON string, which
                                    // is parsed with Gson.
                                    String faceJson = (String) videoResult;
                                    LbFaceVideoResult result = new Gson().fromJson(faceJson, LbFaceVideoResult.class);
                                    JSONObject object = new JSONObject();
                                    object.put("success", result.isSuccess());
                                    object.put("message", result.getMessage());
                                    // identity and confidence are added only on success; a failed
                                    // match carries just success and message.
                                    if (result.isSuccess()) {
                                        // Shows the fraction as a percent with two decimals, so
                                        // 0.8734 becomes "87.34%". The default locale decides the
                                        // decimal mark.
                                        String confidenceStr = String.format("%.2f%%", result.getConfidence() * 100);
                                        object.put("identity", result.getIdentity());
                                        object.put("confidence", confidenceStr);
                                    }

                                    function.onCallBack(successResponse(object));
                                }
                            }

                            @Override
                            public void onVideoCancel(String message) {
                                JSONObject object = new JSONObject();
                                object.put("success", false);
                                object.put("message", message);
                                // A cancel still goes out as a success response, so the page must
                                // check the inner success flag, which is false here.
                                function.onCallBack(successResponse(object));
                            }
                        });
                    }
                });
    }
}
