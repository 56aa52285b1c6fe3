/*
 * Reacts to system Bluetooth broadcasts registered by BlePrinter. When the adapter turns off, or
 * when the ACL link to the printer's current address drops, it calls reset on the printer, which
 * empties its queue and disconnects.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 状态接收广播接收
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    final BlePrinter owner;

    BluetoothStateReceiver(BlePrinter printer) {
        owner = printer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // 10 is BluetoothAdapter.STATE_OFF.
            if (intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == 10) {
                //掉电也要断开
                owner.reset();
            }
        } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            //ACL发生变化时才会触发这个，ACL可以用来表明两个蓝牙设备的连接状况
        } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            //在这里将离线的蓝牙设备剔除掉
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the device at the current address triggers reset; other devices are ignored.
            if (device.getAddress().equals(owner.address)) {
                // 断开连接
                owner.reset();
            }
        }
    }

}
