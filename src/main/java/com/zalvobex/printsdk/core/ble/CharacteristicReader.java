/*
 * Polls one GATT characteristic on its own thread. startReading finds the characteristic by device
 * address, service UUID and characteristic UUID strings, then starts the thread. The thread issues
 * readCharacteristic after every interval milliseconds until cancelled, or only once when oneShot
 * is set. Read results are not handled here; only each request's boolean outcome is logged.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zalvobex.printsdk.table.PrintLog;

import java.util.List;

public class CharacteristicReader extends Thread {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public boolean stopped = false;
    /**
     * Delay in ms before each read, including the first one; 500 by default.
     */
    private long interval = 500;
    private boolean oneShot = false;//不保持循环读，只读一次

    public CharacteristicReader(BluetoothGatt gatt)
    {
        this.gatt = gatt;
    }

    private List<BluetoothGattService> findServices(BluetoothGatt gatt, String address)
    {
        if(gatt != null){
            if(gatt.getDevice().getAddress().equals(address)){
                return gatt.getServices();
            }
        }
        return null;

    }

    /**
     * Stops the loop in two ways: stopped ends it at the next check, and a null characteristic
     * makes run break instead of reading. The interrupt cuts short a sleep in progress.
     */
    public void cancel() {
        stopped = true;
        interrupt();
        characteristic = null;
    }

    public void setInterval(long t){
        interval = t;
    }

    public void setOneShot(boolean b) {oneShot = b;}

    /**
     * Returns true only when the thread was started. Thread.start may be called only once, so each
     * instance can begin reading at most once.
     */
    public boolean startReading(String address,String service, String characteristicUuid)
    {
        List<BluetoothGattService> gattServiceList = findServices(gatt,address);
        if (gattServiceList != null) {
            for (BluetoothGattService gattService : gattServiceList) {
                //遍历找到要需要设置的serviceUUID
                if (gattService.getUuid().toString().equals(service)) {
                    List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic c : charas) {
                        //遍历找到要需要设置的characteristicUUID
                        if (c.getUuid().toString().equals(characteristicUuid)){
                            characteristic = c;
                            break;
                        }
                    }
                }
            }
        }

        PrintLog.debug("startRead= "+characteristic);
        if(gatt == null || characteristic == null){
            stopped = true;
        }else {
            stopped = false;
            start();
        }
        return !stopped;
    }

    @Override
    public void run() {
        while (!stopped){
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BluetoothGattCharacteristic current = characteristic;
            if(current != null) {
                // The boolean only says whether the read request was issued, and it is only
                // logged.
                boolean flag = gatt.readCharacteristic(current);
                PrintLog.debug("read= "+flag);
                if(oneShot){
                    //读一次就不再读
                    break;
                }

            }else {
                break;
            }
        }
    }
}
