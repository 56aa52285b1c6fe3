/*
 * Keeps one lazily created manager per process that runs printer discovery and routes print jobs
 * to a TCP, BLE or Classic transport. startSearch picks a single searcher, or a CompositeSearcher
 * wrapping all three, then clears foundDevices, holds a Wi-Fi multicast lock and posts
 * SearchTimeoutTask on a main-looper DeviceHandler. When the timeout fires, stopSearch(true) stops
 * the searcher, reports foundDevices and releases the lock. Searchers receive the same handler, so
 * each device they post goes through DeviceHandler into foundDevices and on to searchCallback.
 * print stops any search, swaps transports when the type changes and sends through
 * currentTransport, which the reader, cancel and disconnect calls then act on.
 */
package com.zalvobex.printsdk.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.SearchCallback;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.ble.BlePrinter;
import com.zalvobex.printsdk.core.ble.BleSearcher;
import com.zalvobex.printsdk.core.bluetooth.ClassicPrinter;
import com.zalvobex.printsdk.core.bluetooth.ClassicSearcher;
import com.zalvobex.printsdk.core.net.DiscoveryManager;
import com.zalvobex.printsdk.core.tcp.TcpPrinter;
import com.zalvobex.printsdk.table.PrintLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Central public facade for device discovery, connection selection, and print dispatch.
 * It owns one active transport connection and coordinates Wi-Fi, BLE, and Classic implementations.
 */
public class PrinterManager {
    private static PrinterManager instance;
    /**
     * Static and created once by getHandler on the main looper; every searcher and the timeout
     * task use this one handler, and destroy clears it so a later manager gets a handler bound to
     * itself.
     */
    private static DeviceHandler handler;
    /**
     * Created on the first acquire and then reused; it is held only from startSearch until
     * stopSearch.
     */
    WifiManager.MulticastLock multicastLock;
    private DiscoveryManager wifiSearcher;
    private ClassicPrinter classicPrinter;
    private BleSearcher bleSearcher;
    private ClassicSearcher classicSearcher;
    private TcpPrinter wifiPrinter;
    private BlePrinter blePrinter;

    /**
     * Built on the first all-transport search from the same three searcher objects the
     * single-transport branches store, so later single-transport searches reuse them.
     */
    private CompositeSearcher compositeSearcher;
    /**
     * Set by the last print call; getConnectedDevice, setOptionFlag, cancelPrint and disconnect
     * all act on this object.
     */
    private PrintConnection currentTransport;
    /**
     * The searcher started by the latest startSearch; stopSearch, a new startSearch and destroy
     * each stop it.
     */
    private ConnectionController searcher;
    /**
     * DeviceHandler reads this field directly and adds devices only while it is non-null.
     */
    SearchCallback searchCallback;
    /**
     * Emptied at each startSearch; DeviceHandler adds to it while locked on the list itself.
     */
    List<DeviceInfo> foundDevices = new ArrayList<>();
    /**
     * A single instance is reused for every search so removeCallbacks can cancel whichever timeout
     * was posted last.
     */
    Runnable timeoutTask = new SearchTimeoutTask(this);

    private PrinterManager() {
    }

    /**
     * Returns the process-wide printer manager.
     */
    public static PrinterManager getInstance() {
        // Double-checked locking: the outer test avoids locking once the manager exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PrinterManager.class) {
                if (instance == null) {
                    instance = new PrinterManager();
                }
            }
        }
        return instance;
    }

    boolean isDeviceFound(DeviceInfo device) {
        for (DeviceInfo known : foundDevices) {
            // A match needs both address and transport type, so one address seen over BLE and over
            // Classic counts as two devices.
            if (known.getAddress().equals(device.getAddress()) && known.getTransType() == device.getTransType()) {
                return true;
            }
        }
        return false;
    }

    private void acquireMulticastLock(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If getSystemService returns null, no lock is created and the acquire step below is
        // skipped.
        if (manager != null && multicastLock == null) {
            multicastLock = manager.createMulticastLock("sdk:lock");
        }
        // The isHeld check keeps repeated startSearch calls from acquiring the lock more than
        // once.
        if (multicastLock != null && !multicastLock.isHeld()) {
            PrintLog.debug("lock acquire");
            multicastLock.acquire();
        }
    }

    private Handler getHandler() {
        synchronized (ClassicPrinter.class) {
            if (handler == null) {
                // Binding to the main looper makes device handling and the timeout task run on the
                // main thread, whatever thread calls startSearch.
                handler = new DeviceHandler(this, Looper.getMainLooper());
            }
            return handler;
        }
    }

    private void releaseMulticastLock() {
        // Because of this guard, stopSearch can run before any search started, or twice in a row
        // (timeout, then print), without error.
        if (multicastLock != null && multicastLock.isHeld()) {
            PrintLog.debug("lock release");
            multicastLock.release();
        }
    }

    /**
     * Stops searching, selects the transport for the supplied device and sends the print task.
     */
    public synchronized void print(Context context, DeviceInfo info, PrintParameters task, PrintCallback callback) {
        if (task == null) {
            // A null task is reported with code -1 and an empty task id; the callback itself must
            // be non-null here.
            callback.printResult(-1, "", "打印参数不能为空");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getAddress())) {
            callback.printResult(-1, task.taskid, "设备地址不正确");
            return;
        }
        // Ends discovery without firing stopDevices and releases the multicast lock before a
        // transport is used.
        stopSearch(false);
        if (info.getTransType() == TransType.TRANS_WIFI) {
            if (wifiPrinter == null) {
                wifiPrinter = TcpPrinter.getInstance(context);
            }
            // The old transport is disconnected only when the type changes; printing again over
            // the same type reuses the existing connection object.
            if (currentTransport != null && !(currentTransport instanceof TcpPrinter)) {
                currentTransport.disconnect();
            }
            // Only the Wi-Fi transport gets the address and device id set ahead of time; BLE and
            // Classic receive the address solely through sendTask.
            wifiPrinter.setAddress(info.getAddress());
            wifiPrinter.setDeviceId(info.getDid());
            currentTransport = wifiPrinter;
        } else if (info.getTransType() == TransType.TRANS_BLE) {
            if (blePrinter == null) {
                blePrinter = BlePrinter.getInstance(context);
            }
            if (currentTransport != null && !(currentTransport instanceof BlePrinter)) {
                currentTransport.disconnect();
            }
            currentTransport = blePrinter;
        } else if (info.getTransType() == TransType.TRANS_CLASSIC) {
            if (classicPrinter == null) {
                classicPrinter = ClassicPrinter.getInstance(context);
            }
            if (currentTransport != null && !(currentTransport instanceof ClassicPrinter)) {
                currentTransport.disconnect();
            }
            currentTransport = classicPrinter;
        }
        // The callback is set before sendTask so results for this task reach this caller.
        currentTransport.setCallback(callback);
        currentTransport.sendTask(task, info.getAddress());
    }

    /**
     * Cancels the current timeout and all active discovery tasks.
     * Set notify true when the caller wants SearchCallback.stopDevices to fire immediately.
     */
    public synchronized void stopSearch(boolean notify) {
        // Cancelling the pending timeout keeps a late SearchTimeoutTask from calling stopDevices
        // again after a manual stop.
        getHandler().removeCallbacks(timeoutTask);
        if (searcher != null) {
            searcher.stop();
        }
        if (notify && searchCallback != null) {
            // The callback receives the live foundDevices list, which the next startSearch clears.
            searchCallback.stopDevices(foundDevices);
        }
        releaseMulticastLock();
    }

    /**
     * Reports whether Bluetooth is enabled, creating the BLE transport on first use.
     */
    public boolean isBleEnabled(Context context) {
        if (blePrinter == null) {
            blePrinter = BlePrinter.getInstance(context);
        }
        return blePrinter.isEnabled();
    }

    /**
     * Starts a search for the requested transport, or all transports for any other type.
     * Timeouts below 2000 ms are replaced by 4000 ms.
     */
    public synchronized boolean startSearch(Context context, int timeout, TransType type, SearchCallback searchCallback) {
        // Example: 1500 becomes 4000, while 2000 is kept as it is; the same value goes to both the
        // timeout task and searcher.start.
        if (timeout < 2000) {
            timeout = 4000;
        }
        if (this.searcher != null) {
            this.searcher.stop();
        }
        this.searchCallback = searchCallback;
        getHandler().removeCallbacks(timeoutTask);
        if (searcher != null) {
            searcher.stop();
        }
        acquireMulticastLock(context);
        // Clearing before the searcher starts keeps devices from an earlier search from being
        // treated as already found by isDeviceFound.
        foundDevices.clear();
        getHandler().postDelayed(timeoutTask, (long) timeout);
        // startDevices fires before any searcher is chosen or started, so the caller hears of the
        // start even when start later reports failure.
        this.searchCallback.startDevices();
        if (type == TransType.TRANS_BLE) {
            if (bleSearcher == null) {
                bleSearcher = new BleSearcher(getHandler());
            }
            searcher = bleSearcher;
        } else if (type == TransType.TRANS_CLASSIC) {
            if (classicSearcher == null) {
                classicSearcher = new ClassicSearcher(context, getHandler());
            }
            searcher = classicSearcher;
        } else if (type == TransType.TRANS_WIFI) {
            if (wifiSearcher == null) {
                wifiSearcher = new DiscoveryManager(getHandler());
            }
            searcher = wifiSearcher;
        } else {
            if (compositeSearcher == null) {
                if (bleSearcher == null) {
                    bleSearcher = new BleSearcher(getHandler());
                }
                if (wifiSearcher == null) {
                    wifiSearcher = new DiscoveryManager(getHandler());
                }
                if (classicSearcher == null) {
                    classicSearcher = new ClassicSearcher(context, getHandler());
                }
                compositeSearcher = new CompositeSearcher(bleSearcher, wifiSearcher, classicSearcher);
            }
            searcher = compositeSearcher;
        }
        // The result comes from the chosen searcher; CompositeSearcher.start always returns true.
        return searcher.start(timeout);
    }

    /**
     * Returns the device associated with the transport currently used for printing.
     */
    public DeviceInfo getConnectedDevice() {
        return currentTransport != null ? currentTransport.getDeviceInfo() : null;
    }

    /**
     * Attempts to enable Bluetooth through the BLE transport, creating it on first use.
     */
    public boolean enableBle(Context context) {
        if (blePrinter == null) {
            blePrinter = BlePrinter.getInstance(context);
        }
        return blePrinter.enable();
    }

    /**
     * Passes the flag to the active transport; returns false when it is not connected.
     */
    public boolean setOptionFlag(boolean isBin) {
        // startReader runs only on a connected transport; otherwise the flag is dropped and false
        // tells the caller.
        if (currentTransport != null && currentTransport.isConnected()) {
            currentTransport.startReader(isBin);
            return true;
        }
        return false;
    }

    /**
     * Calls stopReader on the active transport, if any.
     */
    public void cancelPrint() {
        if (currentTransport != null) {
            currentTransport.stopReader();
        }
    }

    /**
     * Disconnects the transport currently bound to this manager.
     */
    public void disconnect() {
        if (currentTransport != null) {
            currentTransport.disconnect();
        }
    }

    /**
     * Releases all transports, discovery helpers, timers, and the global singleton reference.
     */
    public synchronized void destroy() {
        // Each transport is released and nulled, so a later print or isBleEnabled obtains it again
        // through getInstance.
        if (wifiPrinter != null) {
            wifiPrinter.release();
            wifiPrinter = null;
        }
        if (blePrinter != null) {
            blePrinter.release();
            blePrinter = null;
        }
        if (classicPrinter != null) {
            classicPrinter.release();
            classicPrinter = null;
        }
        currentTransport = null;
        // getHandler runs before handler is cleared below; if none existed yet, one is created
        // here only to be dropped.
        getHandler().removeCallbacks(timeoutTask);
        if (searcher != null) {
            searcher.stop();
            searcher = null;
        }
        foundDevices.clear();
        wifiSearcher = null;
        bleSearcher = null;
        classicSearcher = null;
        // With instance and handler cleared, the next getInstance builds a new manager whose
        // handler refers to it rather than to this object.
        instance = null;
        handler = null;
    }
}
