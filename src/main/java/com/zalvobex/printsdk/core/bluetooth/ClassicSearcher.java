package com.zalvobex.printsdk.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.ConnectionController;

/**
 * Classic Bluetooth discovery: each printer found (a name of 5 or more characters with a '-', as
 * the BLE search keeps) goes to the handler as message 4.
 */
@SuppressLint("MissingPermission")
public class ClassicSearcher implements ConnectionController {
    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                return;
            }
            String name = device.getName();
            if (name != null && name.length() >= 5 && name.contains("-")) {
                DeviceInfo info = new DeviceInfo();
                info.setTransType(TransType.TRANS_CLASSIC);
                info.setAddress(device.getAddress());
                info.setDid(name);
                Message.obtain(handler, 4, info).sendToTarget();
            }
        }
    };

    public ClassicSearcher(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public boolean start(int timeout) {
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        if (!registered) {
            ContextCompat.registerReceiver(context, receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND), ContextCompat.RECEIVER_EXPORTED);
            registered = true;
        }
        return adapter.startDiscovery();
    }

    @Override
    public void stop() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
