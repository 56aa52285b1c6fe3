/*
 * Captures either the visible screen or the whole web page as a bitmap, saves it as a PNG and
 * returns its path and base64 text to the page. handler picks screenShot for type 1 and
 * getLongImage for any other type. saveBitmap then stores the image under
 * SelectFileProcessor.DIR_SELECT_IMAGE and answers with a one-element array of PickedFileBean. A
 * failed save answers with an error.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.galvolia.common.utils.SelectFileProcessor;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class ScreenshotBridgeHandler extends BridgeHandler {

    private ScreenshotBridgeHandler() {
    }

    public static final ScreenshotBridgeHandler INSTANCE = new ScreenshotBridgeHandler();

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameter, CallBackFunction callBack) {
        JSONObject object = JSONObject.parseObject(parameter);
        // getIntValue yields 0 for a missing type, so a missing type takes the long-image path.
        int type = object.getIntValue("type");
        Bitmap bitmapData;
        if (type == 1) {
            bitmapData = screenShot(context);
        } else {
            bitmapData = getLongImage(webView);
        }
        // getLongImage returns null for a page with zero width or height, and that null is passed
        // to saveBitmap as is.
        saveBitmap(bitmapData,callBack);
        return true;
    }

    private void saveBitmap(Bitmap bitmapData,CallBackFunction callBack) {
        try {
            String dirPath = SelectFileProcessor.DIR_SELECT_IMAGE;
            // The current millisecond count names the file; a value of 123 gives 123.png.
            String fileName = System.currentTimeMillis() + ".png";
            String pathUrl = SelectFileProcessor.saveBitmap(bitmapData,dirPath,fileName);
            JSONArray selectFiles = new JSONArray();
            // An empty path from saveBitmap counts as failure; on success, base64 can still be
            // null if the read in fileToBase64 failed, and it is sent that way.
            if (!TextUtils.isEmpty(pathUrl)) {
                String base64 = fileToBase64(pathUrl);
                PickedFileBean bean = new PickedFileBean();
                bean.base64 = base64;
                bean.path = pathUrl;
                selectFiles.add(bean);
                callBack.onCallBack(successResponse(selectFiles));
            } else {
                callBack.onCallBack(errorResponse("操作失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCallBack(errorResponse("操作失败"));
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Holds one result entry; its public fields carry the saved path and the file's base64 text.
     */
    class PickedFileBean {
        public String path;
        public String base64;
    }

    /**
     * 长截图
     */
    private Bitmap getLongImage(WebView webView) {
        // capturePicture records the full page content, not just the visible part, so the bitmap
        // can be far taller than the screen; at 4 bytes a pixel, 1080 x 10000 needs about 43 MB.
        Picture picture = webView.capturePicture();
        Bitmap bitmap = null;
        if (null != picture) {
            if (picture.getHeight() > 0 && picture.getWidth() > 0) {
                // 创建位图
                bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                picture.draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * 将指定路径文件转为byte[]，并编码为base64字符串
     */
    private String fileToBase64(String filePath) {
        String base64 = null;
        try {
            byte[] bytes = FileIOUtils.readFile2BytesByStream(new File(filePath));
            base64 = EncodeUtils.base64Encode2String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }


    /**
     * 截屏
     */
    private Bitmap screenShot(Context context) {
        // The cast needs an Activity context; otherwise a ClassCastException leaves handler, which
        // has no catch.
        Activity activity = (Activity) context;
        // The drawing cache stays enabled on the decor view after this call, since nothing here
        // turns it off.
        View view = activity.getWindow().getDecorView();
        // 设置是否可以进行绘图缓存
        view.setDrawingCacheEnabled(true);
        // 强制构建绘图缓存
        view.buildDrawingCache();

        // 返回这个缓存视图
        return Bitmap.createBitmap(view.getDrawingCache());
    }
}
