/*
 * Starts a scan as soon as this screen is created, with a fixed look and the album, light and zoom
 * buttons hidden. It then turns the scan's outcome into a call on the ScanHelper singleton and
 * closes. ScanHelper holds the caller's callback, so the outcome reaches whoever last called
 * ScanHelper.scan, and this screen only relays it.
 */
package com.telrenor.scanlib;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telrenor.scanlib.model.MNScanConfig;
import com.telrenor.scanlib.other.MNScanCallback;

public class CustomConfigActivity extends AppCompatActivity {

    private String colorText = "#22CE6B";
    private String colorLine = "#22CE6B";
    private String colorBackground = "#22FF0000";
    private String colorStatusBar = "#00000000";
    private String colorResultPoint = "#CC22CE6B";
    private String colorResultPointStroke = "#FFFFFFFF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // The scan is launched from onCreate, so a new scan starts each time this activity is
        // created. Zooming stays enabled while its controller button is hidden.
        MNScanConfig config = new MNScanConfig.Builder()
                .isShowPhotoAlbum(false)                                                    //是否显示相册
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
        MNScanManager.startScan(this, config, new MNScanCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                handlerResult(requestCode, data);

            }
        });
    }

    /**
     * Request code 0 reads the result string from the INTENT_KEY_RESULT_SUCCESS extra and forwards
     * it, while codes 1 and 2 both report a cancel. Each handled code finishes this activity after
     * notifying. A null Intent, or any other code, returns without notifying or finishing.
     */
    private void handlerResult(int requestCode, Intent data) {
        if (data == null){
            return;
        }
        switch (requestCode) {
            case 0://识别成功
                String resultString = data.getStringExtra("INTENT_KEY_RESULT_SUCCESS");
                ScanHelper.getInstance().notifyScanResult(resultString);
                finish();
                break;
            case 1:
                ScanHelper.getInstance().notifyScanCancel();
                finish();
                break;
            case 2:
                ScanHelper.getInstance().notifyScanCancel();
                finish();
                break;
        }
    }

}
