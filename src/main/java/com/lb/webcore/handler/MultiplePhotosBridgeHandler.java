/*
 * Opens the native camera through CameraHelper with the page's camera direction and photo limit,
 * then returns the photos as a JSON array of base64 strings. The camera result arrives in
 * TakeCallBack.takeResult, which reads each file from disk, encodes it and sends one success
 * response. The private compress method runs Luban compression behind a loading dialog and builds
 * the same array shape from the compressed files. fileToBase64 serves both paths.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.lb.cameralib.CameraHelper;
import com.lb.cameralib.bean.CameraResultBean;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UriUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.common.utils.luban.Luban;
import com.galvolia.common.utils.luban.OnCompressListener;
import com.galvolia.common.view.loading.GlobalLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  js桥接中的   //native多张图像选择
 */
public class MultiplePhotosBridgeHandler extends BridgeHandler {

    public static final MultiplePhotosBridgeHandler INSTANCE = new MultiplePhotosBridgeHandler();

    private MultiplePhotosBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {

        // Requires JSON data; a missing cameraDirection or cameraMaxNumber reads as 0.
        JSONObject object = JSONObject.parseObject(data);

        //1是前置，0是后置
        int direction = object.getIntValue("cameraDirection");

        //0 拍摄照片 ；1 录制视频；2 全部
        int type = 0;

        //默认三张
        int maxSize = object.getIntValue("cameraMaxNumber") == 0 ? 3 : object.getIntValue("cameraMaxNumber");

        // The cast needs an Activity context. For example,
        // {"cameraDirection":1,"cameraMaxNumber":0} starts the front camera in photo mode with a
        // limit of 3, while a cameraMaxNumber of 5 allows 5.
        CameraHelper.INSTANCE
                .maxSize(maxSize)
                .mode(type)
                .cameraDirection(direction)
                .start((Activity) context, new CameraHelper.TakeCallBack() {
                    @Override
                    public void takeResult(ArrayList<CameraResultBean> resultBeans) {

                        List<Uri> uris = new ArrayList<>();

                        for (CameraResultBean resultBean : resultBeans) {
                            Uri uri = UriUtils.file2Uri(new File(resultBean.getFilePath()));
                            uris.add(uri);
                        }

                        JSONArray array = new JSONArray();

                        // Walks the results in order and skips any file that fails to read or
                        // encodes to an empty string. The array can therefore hold fewer entries
                        // than photos taken, or none at all.
                        for (CameraResultBean resultBean : resultBeans) {
                            String base64 = fileToBase64(resultBean.getFilePath());
                            if (TextUtils.isEmpty(base64)) {
                                continue;
                            }
                            MultiplePhotosBean photosBean = new MultiplePhotosBean();
                            photosBean.base64 = base64;
                            array.add(photosBean);
                        }

                        // Sent once after the loop, even when the array is empty.
                        function.onCallBack(successResponse(array));

                    }

                    @Override
                    public void close() {
                        // Closing the camera only logs; no response goes to the page.
                        LogUtils.e("close-->");
                    }
                });
        // Returns before the user finishes; the reply comes later from takeResult.
        return true;
    }

    private void compress(List<Uri> uris, final CallBackFunction function, Context context) {

        // A one-element array lets the listener callbacks change the count. It holds the number of
        // outputs still expected.
        final int[] fileCount = {uris.size()};
        final List<File> fileList = new ArrayList<>();

        try {

            GlobalLoadingDialog.show(ResStringUtil.getString(R.string.common_text_please_wait));

            Luban.with(context)
                    .load(uris)
                    .ignoreBy(300)
                    .filter(path -> !TextUtils.isEmpty(path) && !(path.toLowerCase().endsWith(".gif")))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            fileList.add(file);

                            // The reply fires when the number of collected files equals the
                            // expected count. For example, with 3 uris and one error first, the
                            // count drops to 2 and the second success triggers the reply.
                            if (fileList.size() == fileCount[0]) {
                                if (fileList != null && fileList.size() > 0) {

                                    JSONArray array = new JSONArray();

                                    for (File compressed : fileList) {
                                        String base64 = fileToBase64(compressed.getAbsolutePath());
                                        if (TextUtils.isEmpty(base64)) {
                                            continue;
                                        }
                                        MultiplePhotosBean photosBean = new MultiplePhotosBean();
                                        photosBean.base64 = base64;
                                        array.add(photosBean);
                                    }

                                    function.onCallBack(successResponse(array));

                                } else {
                                    function.onCallBack(errorResponse("压缩图片出现问题"));
                                }
                                // The dialog closes only after the reply for the last expected
                                // file.
                                GlobalLoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Each failure lowers the expected count. The error reply goes out
                            // only when the count reaches 0, which takes one failure per input.
                            fileCount[0]--;

                            if (fileCount[0] == 0) {
                                GlobalLoadingDialog.dismiss();
                                function.onCallBack(errorResponse("压缩图片出现问题"));
                            }
                        }
                    }).launch();

        } catch (Exception e) {
            // Anything thrown while setting up or launching closes the dialog and replies with the
            // exception message.
            e.printStackTrace();
            GlobalLoadingDialog.dismiss();
            function.onCallBack(errorResponse(e.getMessage()));
        }

    }

    /**
     * Reads the whole file into memory and returns its base64 text. It returns null on any
     * exception, such as a missing file.
     */
    private String fileToBase64(String filePath) {
        try {
            //读取文件
            byte[] bytes = FileIOUtils.readFile2BytesByStream(new File(filePath));
            //转为字符串
            return EncodeUtils.base64Encode2String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * fastjson serializes this as each array element, so every entry carries its string under
     * base64.
     */
    class MultiplePhotosBean {

        public String base64;

        @Override
        public String toString() {
            // Prints the full base64 string, which can be very long.
            return "MultiplePhotosBean{" +
                    "base64='" + base64 + '\'' +
                    '}';
        }
    }

}
