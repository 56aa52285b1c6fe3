/*
 * Shows an image file in a zoomable view, sends it to a Bluetooth printer chosen earlier, and
 * reports the outcome to a pending web bridge callback. On creation it reads the file path from
 * the launching intent and the chosen device from shared preferences. It then decodes the whole
 * file into a bitmap, and closes the screen if the file is missing or cannot be decoded. Tapping
 * print checks Bluetooth, asks the system to turn it on when it is off, and only then sends the
 * bitmap through the print SDK. Each SDK result becomes a toast plus a JSON status object that is
 * handed, on the UI thread, to the callback held by PrintCallBackManager.
 */
package com.lb.webcore.ui.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ef.webcore.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.StatusBarUtil;
import com.galvolia.photos.utils.bitmap.BitmapUtils;
import com.zalvobex.printsdk.JolimarkPrint;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示待打印的文档
 */
public class ShowPrintDocumentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImageBack;
    private TextView mPrintReplace;
    private Button mBtnPrint;
    private TextView mGetPrintId;
    private PhotoView mShowImage;
    /**
     * Decoded copy of the file and the only data print() sends; it is recycled in onDestroy.
     */
    private Bitmap mImageBitmap;
    /**
     * Device restored from the JSON saved under the key printItem; it stays null when nothing was
     * saved or the JSON fails to parse, and print() then refuses to run.
     */
    private DeviceInfo mPrintItem;
    /**
     * Taken from the FILE_PATH extra and passed on unchanged when the user picks another device.
     */
    private String filePath;
    private PrintCallback printCallback;
    /**
     * Label saved alongside the device; it is used only in the selected-device text.
     */
    private String printItemPosition;
    /**
     * Shown while a job is sent, and dismissed by the result callback, by a send failure or in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Views are looked up before initData because it writes to mGetPrintId and mShowImage. When
     * initData calls finish(), the rest of this method still runs, because finish() only schedules
     * the close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_print_document);
        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.common_blue_color));
        mImageBack = findViewById(R.id.image_back);
        mGetPrintId = findViewById(R.id.get_printId);
        mShowImage = findViewById(R.id.show_img_item_view);
        mPrintReplace = findViewById(R.id.printReplace);
        mBtnPrint = findViewById(R.id.bt_print);
        initData();
        mShowImage.setEnabled(true);
        mImageBack.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mPrintReplace.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
    }

    private void initData() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("FILE_PATH");
        // An absent key yields an empty string, so the else branch below runs when no device was
        // ever saved.
        printItemPosition = SPUtils.getInstance().getString("printItemPosition");
        String printItem = SPUtils.getInstance().getString("printItem");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(printItem)) {
            mGetPrintId.setText("已选择设备:" + printItemPosition);
            try {
                // A malformed string leaves mPrintItem null, so print() later asks the user to go
                // back and pick a device.
                mPrintItem = gson.fromJson(printItem, DeviceInfo.class);
            } catch (JsonSyntaxException e) {
            }
        } else {
            mGetPrintId.setText("您还未选择设备，请返回上一层选择一个设备");
        }
        // A null path and a path to a missing file both end in the same toast and finish().
        if (filePath != null && new File(filePath).exists()) {
            Bitmap bitmap = BitmapUtils.decodeFullBitmapFromFile(filePath);
            if (bitmap != null) {
                //图片占用超过最大内存的30%时提示
                long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
                // Integer division truncates both values to whole megabytes, so a bitmap under 1
                // MB counts as 0. For example, 48,000,000 bytes gives 45, which triggers the
                // warning only when the heap limit is under 150 MB; with a 256 MB limit the
                // threshold is 76.8.
                long bitmapMemory = bitmap.getByteCount() / 1024 / 1024;
                if (bitmapMemory > maxMemory * 0.3) {
                    ToastUtils.showShort("图片过大可能导致性能问题，建议缩小尺寸");
                }
                Log.d("BitmapInfo", "尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight() +
                        " 内存占用: " + (bitmap.getByteCount() / 1024) + "KB");
            }
            if (bitmap != null) {
                mImageBitmap = bitmap;
                mShowImage.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
                // Decoding failure closes the screen, so mImageBitmap is set only when a bitmap
                // was actually produced.
                finish();
            }
        } else {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            // stopSearch is called with true here and with false in onDestroy.
            JolimarkPrint.stopSearch(true);
            finish();
        } else if (view.getId() == R.id.bt_print) {
            try {
                printImage();
            } catch (JSONException e) {
            }
        } else if (view.getId() == R.id.printReplace) {
            //重新选择设备进行打印。
            Intent intent = new Intent(this, PrintDocumentActivity.class);
            // The device picker receives the same file, and this screen finishes so the user does
            // not come back to it from there.
            intent.putExtra("FILE_PATH", filePath);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the Bluetooth enable request in printImage. A refusal, or any
        // other request code, only shows the manual-enable toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                print();
            } catch (JSONException e) {
            }
        } else {
            ToastUtils.showShort("请手动开启蓝牙");
        }
    }

    /**
     * Turns on SDK debug output on every tap. With Bluetooth off, printing resumes in
     * onActivityResult once the user accepts.
     */
    private void printImage() throws JSONException {
        JolimarkPrint.setDebug(true);

        if (JolimarkPrint.isBluetoothOpen(this)) {
            print();
        } else {
            //没开启蓝牙就开启蓝牙
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        }
    }

    /**
     * Returns true after the missing-bitmap toast or once a job is sent, and false when no device
     * is set. The job's outcome arrives later through printResult.
     */
    private boolean print() throws JSONException {

        if (mImageBitmap == null) {
            ToastUtils.showShort("打印数据源存在问题");
            return true;
        }
        if (mPrintItem != null) {
            try {
                final PrintParameters printParameters = PrintParameters.createBitmapPrint(mImageBitmap,
                        PrintParameters.PT_THERMAL);
                // The job is built with PT_THERMAL, and its printType is then replaced by
                // PT_DOT24, with a fixed printer model string.
                printParameters.printType = PrintParameters.PT_DOT24;
                printParameters.printModel = "CFP-535";
                // The dialog appears before sendToData so that it covers the whole send.
                progressDialog.show();
                progressDialog.setMessage("打印中...");
                JolimarkPrint.sendToData(this, mPrintItem, printParameters, new PrintCallback() {

                    @Override
                    public void printResult(int code, String codeStr, String message) {
                        // The dialog is dismissed first so it closes whatever the code is; the
                        // isShowing check makes repeat calls harmless.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Code 0 reports a printed job, 1 and 2 report connection errors, and
                            // 100 reports success without a toast. Any other code shows the SDK's
                            // message while the bridge gets a generic failure.
                            if (code == 0)
                            {
                                sendSuccessToWebView("打印成功");
                                ToastUtils.showShort("打印成功");
                            }
                            else if(code == 0){
                                ToastUtils.showShort("连接成功");
                                sendSuccessToWebView("连接成功");
                            }else if(code == 1){
                                ToastUtils.showShort("未连接");
                                sendErrorToWebView("未连接");
                            }else if(code == 2){
                                ToastUtils.showShort("连接断开");
                                sendErrorToWebView("连接断开");
                            }else if(code == 100){
                                sendSuccessToWebView("连接成功");
                            }
                            else
                            {
                                ToastUtils.showShort(message);
                                sendErrorToWebView("打印失败");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onReceiveData(int type, byte[] status) {
                    }
                });
            } catch (Exception e) {
                // A failure while building or sending the job closes the dialog and reports
                // failure to the bridge at once, without waiting for printResult.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                sendErrorToWebView("打印失败");
                e.printStackTrace();
            }

        } else {
            // No saved device, or an unparseable one, ends here without contacting the SDK.
            ToastUtils.showShort("请返回选择一个设备后进行打印");
            return false;
        }
        return true;
    }

    /**
     * 发送打印成功响应
     */
    private void sendSuccessToWebView(String message) throws JSONException {
        // The bridge receives a string such as {"status":"success","message":"打印成功"}.
        JSONObject result = new JSONObject();
        result.put("status", "success");
        result.put("message", message);
        sendResponse(true, result);
    }

    /**
     * 发送打印失败响应
     */
    private void sendErrorToWebView(String message) throws JSONException {
        // Same shape as the success object, with status set to error.
        JSONObject result = new JSONObject();
        result.put("status", "error");
        result.put("message", message);
        sendResponse(false, result);
    }

    /**
     * 通用响应处理
     */
    private void sendResponse(boolean isSuccess, JSONObject result) {
        PrintCallBackManager callbackManager = PrintCallBackManager.getInstance();
        // The pending callback is read on the calling thread, which may be an SDK thread, but it
        // is invoked on the UI thread below.
        CallBackFunction localCallback = callbackManager.getPendingCallback();

        runOnUiThread(() -> {
            if (localCallback != null) {
                try {
                    localCallback.onCallBack(result.toString());

                } catch (Exception e) {
                    Log.e("测试", "Response formatting error", e);
                }
                // The callback is cleared after use even when it threw, so the next response finds
                // the manager's slot in its cleared state.
                callbackManager.clearCallback();
            } else {
                Log.w("测试", "No pending callback found");
            }
        });
    }

    /**
     * Teardown order: stop the device search, clear the bridge callback, close the dialog, recycle
     * the bitmap, then release the SDK.
     */
    @Override
    protected void onDestroy() {
        JolimarkPrint.stopSearch(false);
        PrintCallBackManager.getInstance().clearCallback();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // 回收位图避免内存泄漏
        if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
            // The isRecycled check and the null assignment keep the bitmap from being recycled
            // twice.
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        // The SDK is released after its search is stopped and before the activity's own teardown.
        JolimarkPrint.release();
        super.onDestroy();
    }

}
