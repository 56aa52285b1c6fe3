/*
 * Receives pre-Lollipop scan results. For each device whose name has at least 5 characters and
 * contains a hyphen, and whose type is LE or dual-mode, it sends a DeviceInfo to the searcher's
 * handler as a GET_DEV_INFO message. The same device may be reported more than once.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.text.TextUtils;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.table.PrintLog;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    final BleSearcher scanner;

    LegacyScanCallback(BleSearcher scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName();
        // Example: "AB-12" passes, while "ABCD" and nameless devices are skipped.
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
