/*
 * Receives scan results from Lollipop on and applies the same filter as the legacy callback: a
 * name of at least 5 characters containing a hyphen, and a device type of LE or dual-mode. Each
 * accepted device becomes a DeviceInfo sent to the searcher's handler as GET_DEV_INFO. Single and
 * batched results are treated alike, and scan failures are not forwarded.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Message;
import android.text.TextUtils;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.table.PrintLog;

import java.util.List;

class ModernScanCallback extends ScanCallback {

    final BleSearcher scanner;

    ModernScanCallback(BleSearcher scanner) {
        this.scanner = scanner;
    }

    /**
     * Used when results arrive in batches. Each result is filtered on its own, and a rejected one
     * skips to the next instead of ending the loop.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        for (ScanResult result : results) {
            BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            if(TextUtils.isEmpty(deviceName) || deviceName.length() < 5 || !deviceName.contains("-")){
                continue;
            }
            int type = device.getType();
            PrintLog.info("ble search device: " + device.getName() + "  type:" + type);
            if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                DeviceInfo info = new DeviceInfo();
                info.setTransType(TransType.TRANS_BLE);
                info.setAddress(device.getAddress());
                info.setDid(device.getName());
                Message msg = Message.obtain(scanner.handler, BleSearcher.GET_DEV_INFO, info);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Only the base method runs, so a scan that fails to start produces no message and the caller
     * sees no devices.
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    /**
     * With a report delay of 0, as BleSearcher sets on M and later, results arrive here one at a
     * time.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        String deviceName = device.getName();
        if(TextUtils.isEmpty(deviceName) || deviceName.length() < 5 || !deviceName.contains("-")){
            return;
        }
        int type = device.getType();
        PrintLog.info("ble search device: " + device.getName() + "  type:" + type);
        if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            DeviceInfo info = new DeviceInfo();
            info.setTransType(TransType.TRANS_BLE);
            info.setAddress(device.getAddress());
            info.setDid(device.getName());
            Message msg = Message.obtain(scanner.handler, BleSearcher.GET_DEV_INFO, info);
            msg.sendToTarget();
        }
    }

}
