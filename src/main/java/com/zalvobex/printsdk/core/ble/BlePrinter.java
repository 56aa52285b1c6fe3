/*
 * Keeps one BLE connection to a printer at a time and moves print jobs and replies over it.
 * connect opens a GATT link. GattEventCallback then discovers services, adds the link to
 * connectedGatts and negotiates the MTU. PrinterHandler, on the main looper, then marks state 1
 * and replays the jobs that sendTask queued while the link was not ready. Writes go through one
 * BleWriter per address; incoming notification or read bytes are buffered, split into frames of
 * sequence byte, length byte and payload, and posted to the handler for the PrintCallback.
 * BluetoothStateReceiver and the GATT callback call reset or disconnect when the adapter or the
 * link goes down.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.PrintConnection;
import com.zalvobex.printsdk.core.command.CommandBuilder;
import com.zalvobex.printsdk.core.command.ResultInfo;
import com.zalvobex.printsdk.table.PrintLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton: getInstance creates it once from an application context, and release clears the
 * instance so that a later call builds a fresh one.
 */
public class BlePrinter implements PrintConnection {
    private static BlePrinter instance;
    /**
     * Holds bytes received from the device that do not yet form a whole frame; it is guarded by
     * synchronizing on itself because GATT callbacks fill it on Binder threads.
     */
    private final ByteArrayOutputStream receiveBuffer;
    /**
     * Bound to the main looper, so every PrintCallback call made through it runs on the main
     * thread.
     */
    Handler handler;
    PrintCallback callback;

    /**
     * 当前活动会话
     */
    private BluetoothGatt gatt;

    private BluetoothAdapter adapter;
    private Context context;
    /**
     * 所有已连接的GATT会话
     */
    ArrayList<BluetoothGatt> connectedGatts = new ArrayList<>();
    private boolean receiverRegistered = false;

    /**
     * Address of the current or last printer; connect sets it before opening the link, and
     * disconnect acts on it.
     */
    String address;
    /**
     * Reader for the notify characteristic; startReader reuses it while it runs, and stopReader
     * cancels and drops it.
     */
    CharacteristicReader session;
    private BlePrinter(Context context) {
        // Keeps the application context so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Initial capacity is 100 * 1024 = 102400 bytes; the stream grows past that if needed.
        this.receiveBuffer = new ByteArrayOutputStream(100 * 1024);
        handler = new PrinterHandler(this,Looper.getMainLooper());
        // Registered once here and unregistered in release.
        registerReceiver();
    }

    /**
     * 会话客户端
     */
    private HashMap<String, BleWriter> sessions = new HashMap<>();
    /**
     * Jobs waiting for the link to be ready; PrinterHandler drains it on SEARCH_SUCCESS, and reset
     * clears it.
     */
    ConcurrentLinkedQueue<PrintParameters> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Synchronized so that two threads cannot both build an instance.
     */
    public static synchronized BlePrinter getInstance(Context context) {
        if (instance == null) {
            instance = new BlePrinter(context);
        }
        return instance;
    }

    private BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver(this);

    /***
     * -1 未连接
     *  0 正在连接
     *  1 已经连接
    * */
    int state = -1;
    private BluetoothGattCallback gattCallback = new GattEventCallback(this);

    /**
     * 单包写入长度，随MTU更新
     */
    int mtu = 20;

    /**
     * Appends each chunk to receiveBuffer, parses every complete frame from the start, and keeps
     * only the unparsed tail for the next chunk, so a frame split across notifications is joined.
     * An empty chunk changes nothing.
     */
    void handleReceivedData(BluetoothGattCharacteristic characteristic, String deviceAddress) {
        synchronized (receiveBuffer) {
            byte[] readData = characteristic.getValue();
            PrintLog.info("read data = " + readData.length + " - " + receiveBuffer.size());
            if (readData.length == 0) {
                return;
            }
            receiveBuffer.write(readData, 0, readData.length);
            byte[] unpacketData = receiveBuffer.toByteArray();
            byte[] remain = parseCommands(unpacketData, deviceAddress, characteristic.getUuid().toString());
            // Reset and then rewrite the leftover so the buffer always starts at a frame boundary;
            // if that write fails, the tail is dropped.
            receiveBuffer.reset();
            try {
                receiveBuffer.write(remain);
            } catch (IOException e) {
                e.printStackTrace();
                receiveBuffer.reset();
            }
        }
    }


    /**
     * Reads frames of [sequence byte][length byte][length payload bytes], posts each complete
     * frame as ANALYSI_DATA with code set to the sequence byte, and parses trailing bytes
     * recursively. It returns the bytes still waiting for data: the input unchanged when fewer
     * than 2 bytes are present or when length exceeds what follows. Example: {5,3,a,b,c,7,0} posts
     * code 5 with a,b,c, then recurses on {7,0}, posts code 7 with an empty value and returns an
     * empty array.
     */
    private byte[] parseCommands(byte[] input, String deviceAddress, String uuid) {
        byte[] remain = input;

        ResultInfo resultInfo = new ResultInfo(ResultInfo.version,uuid);
        resultInfo.label = deviceAddress;

        if (input.length < 2) return remain;

        int seqId = input[0] & 0xFF;
        int length = input[1]&0xFF;

        resultInfo.code = seqId;

        PrintLog.debug("analysisCmd = " + seqId + " - " + length + "<>" + (input.length - 2));

        // A sequence or length byte of 0xFF discards everything buffered, including any bytes
        // after it.
        if (seqId == 0xFF || length == 0xFF) return new byte[0];

        if (length > 0) {
            byte[] value = new byte[length];
            if (length == (input.length - 2)) {
                // The source offset works out to 2, the first byte after the header.
                System.arraycopy(input, length + 2 - length, value, 0, length);
                resultInfo.value = value;
                Message.obtain(handler, PrinterHandler.ANALYSI_DATA, resultInfo).sendToTarget();
                return new byte[0];
            }else if(length < (input.length - 2)){
                PrintLog.info("analysisCmd = " + input.length + " <> " + length);
                System.arraycopy(input, length + 2 - length, value, 0, length);
                resultInfo.value = value;

                Message.obtain(handler, PrinterHandler.ANALYSI_DATA, resultInfo).sendToTarget();

                remain = new byte[input.length - (2 + length)];
                System.arraycopy(input, (2 + length), remain, 0, input.length - (2 + length));
                return parseCommands(remain, deviceAddress, uuid);
            }
        } else {
            resultInfo.value = new byte[0];
            Message.obtain(handler, PrinterHandler.ANALYSI_DATA, resultInfo).sendToTarget();
            return new byte[0];
        }
        // Reached only when length is larger than the bytes after the header, so the partial frame
        // is kept whole until more data arrives.
        return remain;
    }


    @Override
    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startReader(boolean closeOne) {
        // Does nothing unless state is 1. A running reader only has its one-shot flag updated;
        // otherwise a new CharacteristicReader is built on the discovered link for address, with
        // interval 200, on the service and notify characteristics.
        if (this.isConnected()) {
            if ((session != null) && !session.stopped) {
                session.setOneShot(closeOne);
            } else {

                BluetoothGatt gatt = findGatt(address);

                session = new CharacteristicReader(gatt);

                session.setOneShot(closeOne);

                session.setInterval(200L);

                session.startReading(address, CommandBuilder.serviceUuid, CommandBuilder.notifyUuid);
            }
        }
    }

    @Override
    public boolean isSupported() {
        // Checks the device feature for Bluetooth LE, not whether the adapter is on; isEnabled
        // covers that.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /*****************************************************************************************************/

    @Override
    public boolean sendTask( PrintParameters parameters, String deviceAddress) {
        // deviceAddress must not be null. The method returns true only when the job was handled at
        // once over the current link; otherwise the job is queued, connect is started and false is
        // returned, and PrinterHandler replays the queue once the link is ready. A ptype of 100
        // never writes data and only reports code 100 through the callback.
        if (deviceAddress.equals(this.address)) {
            if (isConnected()) {
                if (parameters.ptype == 100) {
                    if (callback != null) {
                        callback.printResult(100, parameters.taskid, "连接成功");
                    }
                    return true;
                } else {
                    sendToDevice(this.address,parameters);
                    return true;
                }
            } else {
                // 先连接
                pendingQueue.add(parameters);
                connect(this.address);
            }
        } else {
            // 先连接
            pendingQueue.add(parameters);
            connect(deviceAddress);
        }
        return false;
    }

    /**
     * Returns true without starting anything when already connected or connecting to the same
     * address. Otherwise it drops the old link, records the new address, sets state 0 and asks for
     * a GATT link with autoConnect false; on M and later the LE transport is forced, so a
     * dual-mode device is reached over LE. A true result means only that the attempt began; a
     * failure calls reset, which also empties pendingQueue, and posts ERROR_CODE.
     */
    @Override
    public boolean connect( String deviceAddress) {
        if (deviceAddress.equals(this.address)) {
            if (isConnected()) {
                return true;
            }
            if (state == 0) {
                PrintLog.info("连接中...");
                return true;
            }
        }

        // The old printer is disconnected before the address moves to the new one.
        disconnect();
        setAddress(deviceAddress);

        boolean result = true;
        if (adapter == null || TextUtils.isEmpty(deviceAddress)) {
            result = false;
            reset();
            PrintLog.info("connectDev error: mBluetoothAdapter= " + adapter + " and  address= " + deviceAddress);
            Message.obtain(handler, PrinterHandler.ERROR_CODE, "蓝牙初始化失败:" + deviceAddress).sendToTarget();
        } else {
            //更新当前连接信息
            state = 0;

            // getRemoteDevice throws IllegalArgumentException for a malformed address; whether the
            // device is reachable is reported later in GattEventCallback.
            BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);

            PrintLog.info("开始连接: " + deviceAddress);

            if (device == null) {
                result = false;
                reset();
                PrintLog.info("未找到指定设备: " + deviceAddress);
                Message.obtain(handler, PrinterHandler.ERROR_CODE, "未找到指定设备:" + deviceAddress).sendToTarget();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.connectGatt(context, false, gattCallback);
                }
                PrintLog.info("正在创建一个新的连接" + gatt);
                if (gatt == null) {
                    result = false;
                    reset();
                    Message.obtain(handler, PrinterHandler.ERROR_CODE, "连接异常:" + deviceAddress).sendToTarget();
                }
            }
        }
        return result;
    }

    /**
     * Writes to the printer's service and write characteristic.
     */
    public boolean sendToDevice( String deviceAddress, PrintParameters parameters) {
        return writeData(CommandBuilder.serviceUuid, CommandBuilder.writeUuid, deviceAddress, parameters);
    }

    /**
     * Returns false when the address has no discovered link. Otherwise it reuses the address's
     * open BleWriter or makes one whose packet size is the current mtu, queues a PrintJob on it
     * and returns the writer's enqueue result.
     */
    public boolean writeData( String serviceUuid, String characteristicUuid, String deviceAddress, PrintParameters parameters){
        boolean result = false;

        BluetoothGatt gatt = findGatt(deviceAddress);

        if (gatt == null) {
            PrintLog.info("发送失败");
            return result;
        }

        // 获取会话
        BleWriter session = sessions.get(deviceAddress);

        // 不存在就创建一个
        if (session == null || session.isClosed()) {
            // 创建新的会话
            session = new BleWriter(gatt, handler);
            // The packet size is fixed when the writer is made, so the mtu in place at that moment
            // applies until this writer is closed and replaced.
            session.setPacketSize(mtu);
            sessions.put(deviceAddress, session);
        }

        // 创建命令
        PrintJob job = new PrintJob(serviceUuid, characteristicUuid, deviceAddress, parameters);
        // 开始发送
        result = session.enqueue(job);

        return result;
    }

    /**
     * Queues a PrintJob carrying the enable flag for the given service and characteristic on the
     * same per-address writer used for data, so it shares that writer's queue; returns false when
     * the address has no discovered link.
     */
    public boolean setNotification( String deviceAddress, String serviceUuid, String uuid, boolean enable) {
        boolean result;

        BluetoothGatt gatt = findGatt(deviceAddress);

        if (gatt == null) {
            PrintLog.info("setNotification error");
            return false;
        }

        // 获取会话
        BleWriter session = sessions.get(deviceAddress);
        // 不存在就创建一个
        if (session == null || session.isClosed()) {
            // 创建新的会话
            session = new BleWriter(gatt, handler);
            sessions.put(deviceAddress, session);
        }

        // 创建命令
        PrintJob job = new PrintJob(1, serviceUuid, uuid, deviceAddress, enable);
        // 开始发送
        result = session.enqueue(job);
        return result;
    }

    public boolean enableNotification( String deviceAddress, boolean enable) {
        return setNotification(deviceAddress, CommandBuilder.serviceUuid, CommandBuilder.notifyUuid, enable);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Linear search by device address; returns null when no discovered link matches.
     */
    private BluetoothGatt findGatt(String deviceAddress){
        BluetoothGatt bluetoothGatt = null;
        if(!connectedGatts.isEmpty()){
            for (BluetoothGatt g : connectedGatts) {
                if (g.getDevice().getAddress().equals(deviceAddress)) {
                    bluetoothGatt = g;
                    break;
                }

            }
        }
        return bluetoothGatt;
    }

    @Override
    public boolean isEnabled(){
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Closes the active link if it belongs to address. The gatt field is cleared only when the
     * link was also in connectedGatts, that is, after discovery found the printer service.
     */
    public void closeGatt(String address) {

        if(gatt!= null && gatt.getDevice().getAddress().equals(address)){
            this.gatt.close();
            if(connectedGatts.contains(gatt)){
                connectedGatts.remove(gatt);
                gatt = null;
            }
        }

    }

    @Override
    public boolean isConnected() {
        // state becomes 1 only in PrinterHandler on SEARCH_SUCCESS, so this stays false until the
        // MTU step has finished.
        return state ==1;
    }


    /**
     * Also empties receiveBuffer, dropping any partial frame.
     */
    @Override
    public void stopReader() {
        if (session != null) {
            session.cancel();
            session = null;
        }
        receiveBuffer.reset();
    }

    /**
     * The flag prevents a second registration; release clears it after unregistering.
     */
    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(this.stateReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Returns null unless state is 1; the name comes from the active gatt's device.
     */
    @Override
    public DeviceInfo getDeviceInfo(){
        DeviceInfo info = null;
        if(isConnected()){
            info = new DeviceInfo();
            info.setAddress(address);
            info.setDid(gatt.getDevice().getName());
            info.setTransType(TransType.TRANS_BLE);
        }
        return info;
    }

    /**
     * 重连
     */
    int retryCount = 0;

    /**
     * Calls connect again while retryCount is below 3, counting only attempts that started. On the
     * next call after that, it resets the counter, sets state -1 and posts ERROR_CODE.
     * GattEventCallback sets retryCount back to 0 when a link comes up. It returns true in every
     * case.
     */
    @Override
    public boolean reconnect() {
        boolean retry = true;
        PrintLog.info("reconnect: " + retryCount + " - " + this.address);
        if (retryCount < 3) {
            if (connect(this.address)) {
                ++retryCount;
            }
        } else {
            retryCount = 0;
            state = -1;
            Message.obtain(handler, PrinterHandler.ERROR_CODE, "连接失败:" + this.address).sendToTarget();
        }
        return retry;
    }

    /**
     * Returns false only when no address is set. For the current address it closes a link still
     * being set up, sets state -1, stops the reader, disconnects and closes the matching
     * discovered link, and closes that address's writer. pendingQueue is kept; reset clears it as
     * well.
     */
    @Override
    public boolean disconnect() {
        boolean result = true;
        PrintLog.info("close= " + address);
        if (TextUtils.isEmpty(this.address)) {
            return false;
        }

        // While connecting, the active link is not yet in connectedGatts, so it is closed here
        // directly.
        if (this.state == 0) {
            closeGatt(this.address);
        }

        // 更新状态
        state = -1;
        stopReader();

        if (!connectedGatts.isEmpty()) {
            BluetoothGatt g = null;
            for (BluetoothGatt item : connectedGatts) {
                if (item.getDevice().getAddress().equals(this.address)) {
                    PrintLog.info("remove gatt= " + this.address);
                    g = item;
                    item.disconnect();
                    item.close();

                    break;
                }
            }
            if (g != null) {
                connectedGatts.remove(g);
            }
        }

        // 断开发送
        BleWriter session = sessions.get(this.address);
        if (session != null) {
            session.close();
            sessions.remove(this.address);
        }

        return result;
    }


    /**
     * Closes the reader, the receiver, every writer and every link, then drops context, adapter
     * and the singleton reference. Later calls on this object have no context or adapter, and
     * getInstance builds a new object.
     */
    @Override
    public void release() {
        stopReader();
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        // 断开所有发送
        if (!sessions.isEmpty()) {
            BleWriter s = null;
            for (String address : sessions.keySet()) {
                s = sessions.get(address);
                if (s != null) {
                    s.close();
                }
            }
            sessions.clear();
        }
        // 断开所有连接
        if (!connectedGatts.isEmpty()) {
            for (BluetoothGatt g : connectedGatts) {
                g.disconnect();
                g.close();
            }
            connectedGatts.clear();
        }

        context = null;
        adapter = null;
        instance = null;
    }

    public String getAddress2() {
        return address;
    }

    /**
     * Drops queued jobs before disconnecting so they are not replayed on a later connection.
     */
    public void reset() {
        pendingQueue.clear();
        disconnect();
    }

}
