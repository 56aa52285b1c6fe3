/*
 * Static wrappers, each handing the call to the PrinterManager singleton. The two exceptions are
 * isSupportedBLE, which asks the package manager for the Bluetooth LE feature, and setDebug, which
 * sets PrintLog's flag.
 */
package com.zalvobex.printsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.SearchCallback;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.PrinterManager;
import com.zalvobex.printsdk.table.PrintLog;

/**
 * The print SDK's static entry: each call goes to PrinterManager, which searches, connects and
 * prints.
 */
public class JolimarkPrint {

    public static void setDebug(boolean debug) {
        PrintLog.debug = debug;
    }

    public static boolean isSupportedBLE(Context context) {
        // Reports hardware support only; isBluetoothOpen tells whether Bluetooth is on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothOpen(Context context) {
        return PrinterManager.getInstance().isBleEnabled(context);
    }

    public static boolean searchDevices(Context context, int timeout, TransType type, SearchCallback callback) {
        return PrinterManager.getInstance().startSearch(context, timeout, type, callback);
    }

    public static void stopSearch(boolean notify) {
        PrinterManager.getInstance().stopSearch(notify);
    }

    /**
     * Results come back through the callback's printResult and onReceiveData.
     */
    public static void sendToData(Context context, DeviceInfo device, PrintParameters parameters, PrintCallback callback) {
        PrinterManager.getInstance().print(context, device, parameters, callback);
    }

    public static void release() {
        PrinterManager.getInstance().destroy();
    }
}
