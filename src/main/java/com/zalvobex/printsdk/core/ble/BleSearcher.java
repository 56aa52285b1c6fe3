/*
 * Scans for BLE devices and hands each accepted one to the given Handler as a GET_DEV_INFO message
 * carrying a DeviceInfo. The constructor picks the scan callback once by API level. start and stop
 * follow the same split: BluetoothLeScanner from Lollipop on, and the adapter's startLeScan and
 * stopLeScan before it. No scan filter is given, so the name and type checks happen in the
 * callbacks.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;

import com.zalvobex.printsdk.core.ConnectionController;
import com.zalvobex.printsdk.table.PrintLog;

@SuppressWarnings("ALL")
public class BleSearcher implements ConnectionController {

    /**
     * 发现设备的消息
     */
    static final int GET_DEV_INFO = 4;

    private BluetoothAdapter adapter;

    Handler handler;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    private BluetoothLeScanner leScanner;

    public BleSearcher(Handler handler) {
        this.handler = handler;
        adapter = BluetoothAdapter.getDefaultAdapter();
        createScanCallback();
    }

    private void createScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ModernScanCallback(this);
        } else {
            leScanCallback = new LegacyScanCallback(this);
        }
    }

    /**
     * Exceptions are logged and swallowed, so stop can be called in any state; a missing scanner
     * or callback makes it a no-op.
     */
    @Override
    public void stop() {
        //关闭搜索
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                if (leScanCallback != null) {
                    adapter.stopLeScan(leScanCallback);
                }
            }
        }catch (Exception e){
            PrintLog.info("stop search Exception");
        }
    }

    /**
     * time is not used; scanning runs until stop. Returns true even if getBluetoothLeScanner
     * gave null, which happens while Bluetooth is off.
     */
    @Override
    public boolean start( int time) {
        if (adapter == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0
            leScanner = adapter.getBluetoothLeScanner();
            if (leScanner != null) {
                ScanSettings.Builder builder = new ScanSettings.Builder();
                // Balanced mode. On M and later, results are reported at once (delay 0), matched
                // aggressively, once for every advertisement, with the largest match count.
                builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setReportDelay(0)
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
                }

                ScanSettings scanSettings = builder.build();
                // A null filter list reports all devices.
                leScanner.startScan(null, scanSettings, scanCallback);
            }
        } else {
            adapter.startLeScan(leScanCallback);
        }
        return true;
    }


}
