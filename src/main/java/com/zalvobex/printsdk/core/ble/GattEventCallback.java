/*
 * Drives a BLE link from connection to readiness and routes its events into BlePrinter. After a
 * connect, services are discovered. If the printer service is present, the link joins
 * connectedGatts and an MTU of 259 is requested. The MTU result sets the write packet size and
 * posts SEARCH_SUCCESS, which marks the printer connected. Data from notifications and reads goes
 * to handleReceivedData; the callbacks run on a Binder thread, so results for the app go through
 * the owner's handler.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Message;

import com.zalvobex.printsdk.core.command.CommandBuilder;
import com.zalvobex.printsdk.table.PrintLog;

import java.util.UUID;

class GattEventCallback extends BluetoothGattCallback {

    final BlePrinter owner;

    GattEventCallback(BlePrinter printer) {
        owner = printer;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        owner.handleReceivedData(characteristic, gatt.getDevice().getAddress());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            owner.handleReceivedData(characteristic, gatt.getDevice().getAddress());
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        PrintLog.info("onMtuChanged= " + mtu + "  <>  " + status);
        // Packet size is the MTU minus the 3 header bytes, so 259 gives 256. A failed exchange
        // falls back to 20. Before Lollipop no MTU is requested and the packet size keeps its
        // prior value.
        owner.mtu = status == BluetoothGatt.GATT_SUCCESS ? mtu - 3 : 20;
        owner.handler.sendEmptyMessage(PrinterHandler.SEARCH_SUCCESS);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
        PrintLog.info("onConnectionStateChange= " + status + " <> " + state);

        boolean failed = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                try {
                    // Blocks the callback thread for 500 ms before discovery; retryCount resets
                    // only once discovery has been requested.
                    Thread.sleep(500);
                    gatt.discoverServices();
                    owner.retryCount = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                // A clean disconnect closes the link, clears the printer's state and posts
                // DISCONNECT_SUCCESS instead of retrying.
                failed = false;

                if (gatt != null) {
                    gatt.close();
                }
                owner.disconnect();
            } else {
                return;
            }
        } else {
            gatt.close();
            owner.disconnect();
            // A failed status closes the link. Only status 8 together with a disconnected state
            // counts as a plain disconnect; every other failure goes to reconnect.
            if (status == 8 && state == BluetoothProfile.STATE_DISCONNECTED) {
                failed = false;
            } else {
                failed = true;
            }
        }

        if (failed) {
            // Other failures go to reconnect, which tries at most three times.
            owner.reconnect();
        } else {
            owner.handler.sendEmptyMessage(PrinterHandler.DISCONNECT_SUCCESS);
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        PrintLog.info("onServicesDiscovered= " + status + ":" + gatt.getDevice().getAddress());

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = gatt.getService(UUID.fromString(CommandBuilder.serviceUuid));
            if (service != null) {
                // Added before the MTU step so findGatt can see the link, while isConnected is
                // still false.
                owner.connectedGatts.add(gatt);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gatt.requestMtu(259);
                } else {
                    owner.handler.sendEmptyMessage(PrinterHandler.SEARCH_SUCCESS);
                }
            } else {
                // Without the printer service, the link is closed, the printer is reset and
                // SERVICE_ERROR reaches the callback.
                gatt.close();
                owner.reset();
                Message.obtain(owner.handler, PrinterHandler.SERVICE_ERROR, "未找到服务ID").sendToTarget();
            }
        } else {
            owner.connectedGatts.remove(gatt);
            gatt.close();
            owner.reset();
            Message.obtain(owner.handler, PrinterHandler.SERVICE_ERROR, "服务搜索失败").sendToTarget();
        }
    }

}
