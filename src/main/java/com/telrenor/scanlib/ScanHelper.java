/*
 * Runs a scan with a fixed style and hands the outcome to one stored ScanCallback. scan() stores
 * the callback and launches the scanner. The outcome comes back through handlerResult, or through
 * CustomConfigActivity calling the package-level notify methods. Either notify method fires the
 * callback at most once and then clears it.
 */
package com.telrenor.scanlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telrenor.scanlib.model.MNScanConfig;
import com.telrenor.scanlib.other.MNScanCallback;

public class ScanHelper {
    /**
     * The nested holder is initialized on first access, and class initialization runs once, so
     * every call returns the same instance.
     */
    public static ScanHelper getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static ScanHelper instance = new ScanHelper();
    }

    private String colorText = "#22CE6B";
    private String colorLine = "#22CE6B";
    private String colorBackground = "#22FF0000";
    private String colorResultPoint = "#CC22CE6B";
    private String colorResultPointStroke = "#FFFFFFFF";

    /**
     * The callback is stored before the scanner starts, so handlerResult has a target. Calling
     * scan again before an outcome arrives replaces the waiting callback, and the earlier one is
     * never called. The cast requires context to be an Activity.
     */
    public void scan(Context context, boolean isSupportAlbum, ScanCallback scanCallback) {
        if (context == null) return;
        this.scanCallback = scanCallback;
        MNScanConfig config = new MNScanConfig.Builder()
                .isShowPhotoAlbum(false)           //是否显示相册
                .isShowLightController(false)                                               //是否显示灯光控制按钮
                .setScanHintTextColor(colorText)                                            //扫描提示文字颜色
                .setScanColor(colorLine)                                                    //扫描框颜色
                .setSupportZoom(true)                                                       //是否支持缩放
                .isShowZoomController(false)                                                //是否显示缩放按钮
                .setLaserStyle(MNScanConfig.LaserStyle.Line)                                //扫描器样式
                .setBgColor(colorBackground)                                               //背景颜色
                .setFullScreenScan(false)                                                    //全屏识别
                .setResultPointConfigs(36, 12, 3, colorResultPointStroke, colorResultPoint)   //定位点 配置参数
                .setSupportMultiQRCode(true)                                        //多码识别
                .builder();
        MNScanManager.startScan((Activity) context, config, new MNScanCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                handlerResult(requestCode, data);
            }
        });
    }


    /**
     * Code 0 forwards the INTENT_KEY_RESULT_SUCCESS extra and skips it when data is null. Codes 1
     * and 2 both report a cancel whether or not data is present, and other codes are ignored.
     */
    private void handlerResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 0://识别成功
                if (data == null) return;
                String resultString = data.getStringExtra("INTENT_KEY_RESULT_SUCCESS");
                getInstance().notifyScanResult(resultString);
                break;
            case 1:
                getInstance().notifyScanCancel();
                break;
            case 2:
                getInstance().notifyScanCancel();
                break;
        }
    }

    /**
     * Clearing the field after the call turns a second notify for the same scan into a no-op, for
     * example when both this class and CustomConfigActivity report it.
     */
    void notifyScanResult(String result) {
        if (scanCallback != null) {
            scanCallback.onScanResult(result);
            scanCallback = null;
        }
    }

    void notifyScanCancel() {
        if (scanCallback != null) {
            scanCallback.onScanCancel();
            scanCallback = null;
        }
    }

    /**
     * Holds at most one pending callback, set by scan and cleared by the first notify.
     */
    private ScanCallback scanCallback;

    public interface ScanCallback {

        void onScanResult(String result);

        void onScanCancel();
    }

}
