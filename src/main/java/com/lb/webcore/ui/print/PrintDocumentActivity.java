/*
 * Prints an image file, passed as the FILE_PATH intent extra, to a printer found by the print
 * SDK's device search. onCreate decodes the file into a bitmap, restores the last chosen device
 * from SPUtils as JSON, and shows search results through PrintDocumentAdapter, which reads the
 * same deviceInfos list that the search callbacks fill. A search starts only when BLE is supported
 * and Bluetooth is on; otherwise the screen asks to enable Bluetooth and retries from
 * onActivityResult. Choosing a device saves it, stops the search and opens
 * ShowPrintDocumentActivity. The print button sends the bitmap with fixed print parameters and
 * shows a progress dialog until printCallback reports.
 */
package com.lb.webcore.ui.print;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ef.webcore.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.StatusBarUtil;
import com.galvolia.photos.utils.bitmap.BitmapUtils;
import com.zalvobex.printsdk.JolimarkPrint;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.SearchCallback;
import com.zalvobex.printsdk.bean.TransType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrintDocumentActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;
    private Button mBtnSearch, mBtnPrint;
    private ImageView mImageBack;
    private ImageView ceshi;
    private PrintDocumentAdapter printDocumentAdapter;
    private ProgressDialog progressDialog;
    private ArrayList<DeviceInfo> deviceInfos;
    private DeviceInfo selectedDevice;
    private boolean isSearchStart = false;
    private TextView mPrintSet, mTopText;
    /**
     * Stays null until loadAndDisplayImage decodes the file; printImage refuses to print without
     * it.
     */
    private Bitmap mImageBitmap ;
    /**
     * Forwarded unchanged to ShowPrintDocumentActivity by jumpShow.
     */
    private String filePath ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_document);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.common_blue_color));
        // The permission request is started before the file check in initData, which may call
        // finish(); finish() only schedules closing, so onCreate carries on and the views below
        // are still set up.
        requestPrintPermissions();
        initData();
        mListView = findViewById(R.id.listView);
        mPrintSet = findViewById(R.id.printSet);
        mImageBack = findViewById(R.id.image_back);
        mTopText = findViewById(R.id.tv_text);
        mBtnSearch =  findViewById(R.id.bt_search);
        mBtnPrint =  findViewById(R.id.bt_print);
        mImageBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mPrintSet.setOnClickListener(this);

        mBtnPrint.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        deviceInfos = new ArrayList<>();
        printDocumentAdapter = new PrintDocumentAdapter(this, deviceInfos);
        mListView.setAdapter(printDocumentAdapter);
        // Both keys are written together when a row is chosen, and printItemPosition holds that
        // device's did, which the header shows. A device is restored only when both keys are
        // non-empty.
        String printItemPosition = SPUtils.getInstance().getString("printItemPosition");
        String printItem = SPUtils.getInstance().getString("printItem");
        Gson gson = new Gson();

        if(!TextUtils.isEmpty(printItemPosition)&&!TextUtils.isEmpty(printItem)){
            try{
                // Malformed saved JSON is ignored, leaving no selection and the print button not
                // enabled here.
                selectedDevice = gson.fromJson(printItem,DeviceInfo.class);
                mTopText.setText("已保留上次选择设备:"+printItemPosition);
                mBtnPrint.setEnabled(true);
            }catch (JsonSyntaxException e){

            }
        }

        // Picking a row saves the device as JSON for the next visit, enables printing, stops the
        // running search and opens the preview screen.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedDevice = printDocumentAdapter.getItem(position);
            mTopText.setText("当前选择:"+(selectedDevice!=null?selectedDevice.getDid():"未知设备"));
            String data = gson.toJson(selectedDevice);
            SPUtils.getInstance().put("printItemPosition",selectedDevice!=null?selectedDevice.getDid():"");
            SPUtils.getInstance().put("printItem",data);
            mBtnPrint.setEnabled(true);
            JolimarkPrint.stopSearch(true);
            jumpShow();
        });

    }



    /**
     * Runs before the views are looked up. A missing file or a failed decode calls finish(), and
     * the screen closes after onCreate completes.
     */
    private void initData() {
        // 从Intent中获取传递的数据
        filePath = getIntent().getStringExtra("FILE_PATH");
        String fileName = getIntent().getStringExtra("FILE_NAME");
        String fileType = getIntent().getStringExtra("FILE_TYPE");
        String userInfo = getIntent().getStringExtra("USER_INFO");

        //  加载和显示图片
        if (filePath != null && new File(filePath).exists()) {
            loadAndDisplayImage(filePath);
        } else {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

    }



    private void loadAndDisplayImage(String imagePath) {
        // 按采样尺寸解码图片
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(imagePath, 1024, 768);
        if (bitmap != null) {
            mImageBitmap = bitmap ;
        } else {
            // 图片加载失败处理
            Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
            finish();
        }

    }





    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in requestPrintPermissions(). Only location, which the search needs,
        // sends the user to the settings; storage is refused for good on recent Android.
        if (requestCode == 1) {
            // Loops up to the shorter of the two arrays, and each denied fine-location entry opens
            // the app's settings page.
            for (int k = 0; k < permissions.length && k < grantResults.length; k++) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[k]) && grantResults[k] != PackageManager.PERMISSION_GRANTED) {
                    openSettingActivity();
                }
            }
        }

    }


    /**
     * 如果权限被拒绝，跳转到系统设置权限页面
     */
    private void openSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void requestPrintPermissions() {
        // Asks for both permissions together whenever either is missing, using request code 1.
        // onActivityResult also uses code 1 for the Bluetooth prompt, but the two results arrive
        // through different callbacks.
        if (!hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new  String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1, the Bluetooth-enable prompt from searchBle, restarts
        // the search. Any other result, including one for another request code, shows the
        // manual-enable toast.
        if(resultCode==RESULT_OK&&requestCode==1){
            //打开蓝牙
            searchBle();
        }else{
            //蓝牙未开启时提示手动开启
            ToastUtils.showShort("请手动开启蓝牙");
        }
    }


    /**
     * Has three outcomes. With BLE supported and Bluetooth on, it starts a device search and
     * disables the search button until stopDevices re-enables it. With BLE supported but Bluetooth
     * off, it asks the system to enable Bluetooth and continues in onActivityResult. Without BLE,
     * it only shows a toast.
     */
    private void searchBle(){
        JolimarkPrint.setDebug(true);
        // 判断是否支持低功耗蓝牙
        if(JolimarkPrint.isSupportedBLE(PrintDocumentActivity.this)&&JolimarkPrint.isBluetoothOpen(PrintDocumentActivity.this))
        {

            mBtnSearch.setEnabled(false);
            ToastUtils.showShort("正在搜索中，请等待");
            mBtnSearch.setText("正在搜索中");
            JolimarkPrint.searchDevices(PrintDocumentActivity.this, 5000, TransType.TRANS_ALL, searchCallBack);
        }else if(JolimarkPrint.isSupportedBLE(PrintDocumentActivity.this)){
            //蓝牙未打开时请求开启
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }else{
            // 手机不支持蓝牙
            ToastUtils.showShort("不支持蓝牙BL");
        }

    }
    /**
     * Runtime permissions exist only from API 23; below that they are granted at install, so the
     * method returns true. It also returns true when no permissions are passed.
     */
    public static boolean hasPermissions(Context context,  String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JolimarkPrint.stopSearch(false);
    }

    /**
     * Created with the activity, before onCreate assigns deviceInfos and the adapter. The
     * callbacks change deviceInfos, the same list the adapter reads, and then notify the adapter
     * to redraw.
     */
    SearchCallback searchCallBack = new SearchCallback() {

        @Override
        public void startDevices() {
            // Empties the list at the start of each search so that only devices from this run are
            // shown.
            if (deviceInfos != null) {
                deviceInfos.clear();
                printDocumentAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void stopDevices(List<DeviceInfo> di) {
            // The SDK's list is ignored, because the rows already hold what findDevices collected.
            // Re-enabling the button allows a new search.
            mBtnSearch.setText("已完成搜索");
            mBtnSearch.setEnabled(true);
            isSearchStart = true;
        }

        @Override
        public void findDevices(DeviceInfo di) {

            // 按设备编号去重
            Set<String> dids = new HashSet<>();
            for (DeviceInfo info : deviceInfos) {
                dids.add(info.getDid());
            }
            if (!dids.contains(di.getDid())) {
                deviceInfos.add(di);
            }
            printDocumentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        //  开始搜索
        if (v.getId() == R.id.bt_search) {

            searchBle();

        } else if(v.getId() == R.id.image_back){

            JolimarkPrint.stopSearch(true);
            finish();
        }else if(v.getId() == R.id.bt_print){

            printImage();

        }else if(v.getId() == R.id.printSet){
            jumpShow();
        }
    }

    private void  jumpShow(){
        Intent intent = new Intent(PrintDocumentActivity.this, ShowPrintDocumentActivity.class);
        // 传递文件路径
        intent.putExtra("FILE_PATH", filePath);
        startActivity(intent);
    }


    /**
     * Needs both a decoded bitmap and a chosen device; each missing one shows its own toast, and
     * nothing is sent.
     */
    private void printImage(){
        if(mImageBitmap != null) {

            if(selectedDevice==null){
                ToastUtils.showShort("请点击选择一个设备");
                return;
            }

            try {
                // The parameters start as a thermal bitmap job. Then printType is replaced by
                // PT_DOT24, and the model and paper height are fixed, so every print uses those
                // values whatever device was chosen.
                PrintParameters param = PrintParameters.createBitmapPrint(mImageBitmap, PrintParameters.PT_THERMAL);

                param.printType = PrintParameters.PT_DOT24;
                param.printModel = "CFP-535";
                param.paper_height = 139.7 ;
                JolimarkPrint.sendToData(this, selectedDevice, param, printCallback);


                // The dialog is shown only after sendToData returns. An exception from building or
                // sending skips it and is only logged.
                progressDialog.show();
                progressDialog.setMessage("打印中...");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            ToastUtils.showShort("打印数据源存在问题");
        }
    }


    PrintCallback printCallback = new PrintCallback() {
        @Override
        public void printResult(int code, String result, String msg) {
            // Any result closes the dialog. Code 0 counts as success, and any other code shows the
            // SDK's message.
            progressDialog.dismiss();
            if (code == 0) {
                ToastUtils.showShort("打印成功");
            } else {
                ToastUtils.showShort(msg);
            }
        }

        @Override
        public void onReceiveData(int code, byte[] data) {
        }
    };

}
