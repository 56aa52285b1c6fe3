/*
 * A single shared Wi-Fi PrintConnection that pairs a TcpPrintWriter thread with a SocketReader on
 * the same socket and routes their messages through one ReplyHandler on the main looper. sendTask
 * counts the task in pendingTasks, replaces the writer when the address changes and enqueues the
 * task; results reach the PrintCallback from the handler, which decrements the count. disconnect
 * stops the reader before the writer. release also drops the singleton and the shared handler, so
 * the next getInstance builds new ones.
 */
package com.zalvobex.printsdk.core.tcp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.net.BroadcastDiscoveryThread;
import com.zalvobex.printsdk.core.PrintConnection;

/**
 * TCP connection to a Wi-Fi printer.
 */
public class TcpPrinter implements PrintConnection {

    /**
     * Both statics are reset by release.
     */
    private static TcpPrinter instance = null;
    private static ReplyHandler replyHandler = null;

    TcpPrintWriter writer;
    SocketReader reader;
    PrintCallback callback;
    DeviceInfo lastInfo;
    boolean busy = false;

    private Context context;

    private BroadcastDiscoveryThread releaser;

    private String address = "";

    private String deviceId = "";

    /**
     * Changed by sendTask on the caller's thread and by ReplyHandler on the main thread; it can
     * reach -1 after a disconnect, which sendTask treats as empty.
     */
    volatile int pendingTasks = 0;

    private TcpPrinter(Context ctx) {
        // The application context is kept instead of the one passed in.
        this.context = ctx.getApplicationContext();
    }

    public static TcpPrinter getInstance(Context ctx) {
        if (instance == null) {
            instance = new TcpPrinter(ctx);
        }
        return instance;
    }

    /**
     * Builds and starts a new writer only when there is none or the last one has stopped;
     * otherwise the running writer is reused. Callers that change address call disconnect first,
     * which nulls writer so a new one is built for the new address.
     */
    private boolean startWriter(String address) {
        if (writer == null || writer.stopped) {
            writer = new TcpPrintWriter(address, getHandler());
            writer.start();
        }
        return true;
    }

    /**
     * Lazily creates the shared ReplyHandler under the class lock, bound to the main looper and to
     * the instance that first asks; release nulls it.
     */
    private Handler getHandler() {
        synchronized (TcpPrinter.class) {
            if (replyHandler == null) {
                replyHandler = new ReplyHandler(this, Looper.getMainLooper());
            }
            return replyHandler;
        }
    }

    @Override
    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until the writer's socket is connected. A running reader is kept, so repeated 7
     * messages start at most one reader.
     */
    @Override
    public void startReader(boolean continuous) {
        if (!isConnected()) {
            return;
        }

        if (reader == null || reader.stopped) {
            reader = new SocketReader(writer.getSocket(), getHandler());
            reader.start();
        }
    }

    @Override
    public boolean isSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public boolean sendTask(PrintParameters pp, String address) {

        PrintLog.debug("send: " + pp.toString());

        // A -1 left by a disconnect and a later failure decrement restarts at 1 rather than 0.
        if (pendingTasks < 0) {
            pendingTasks = 1;
        } else {
            pendingTasks++;
        }

        if (address.equals(this.address)) {
            if (!isConnected()) {
                startWriter(this.address);
            }
        } else {
            setAddress(address);
            disconnect();
            startWriter(this.address);
        }

        // The task's outcome arrives later through callback from ReplyHandler, not through the
        // return value.
        writer.enqueue(pp);
        PrintLog.info("task count: " + pendingTasks);
        return false;
    }

    /**
     * Returns true for an open connection, and false while a writer for this address is running
     * without a connected socket. Otherwise it starts a writer and returns true.
     */
    @Override
    public boolean connect(String address) {
        if (address.equals(this.address)) {
            if (isConnected()) {
                return true;
            } else if (writer != null && !writer.stopped) {
                return false;
            }
        } else {
            setAddress(address);
            disconnect();
        }

        // 建立连接
        return startWriter(this.address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean isEnabled() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public void setDeviceId(String did) {
        this.deviceId = did;
    }

    @Override
    public boolean isConnected() {
        return writer != null && writer.isConnected();
    }

    @Override
    public void stopReader() {
        if (reader != null) {
            reader.stopReading();
            reader = null;
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        if (!isConnected()) {
            return null;
        } else {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setAddress(address);
            deviceInfo.setDid(deviceId);
            deviceInfo.setTransType(TransType.TRANS_WIFI);
            return deviceInfo;
        }
    }

    @Override
    public boolean reconnect() {
        return startWriter(address);
    }

    /**
     * The reader is stopped first so that its exit on the closing socket posts no -1; stopSending
     * then closes the socket and posts 2.
     */
    @Override
    public boolean disconnect() {
        PrintLog.debug("tcp close connect " + pendingTasks);

        stopReader();
        pendingTasks = 0;
        if (writer != null) {
            writer.stopSending();
        }
        writer = null;
        return true;
    }

    /**
     * Clearing the static instance and handler makes the next getInstance build a new TcpPrinter
     * and ReplyHandler.
     */
    @Override
    public void release() {
        disconnect();

        if (releaser != null) {
            releaser.shutdown();
            releaser = null;
        }

        address = null;
        deviceId = null;
        callback = null;

        replyHandler = null;
        instance = null;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
