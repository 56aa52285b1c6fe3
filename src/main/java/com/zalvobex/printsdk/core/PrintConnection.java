package com.zalvobex.printsdk.core;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;

/**
 * One way of reaching a printer (Wi-Fi, BLE, classic Bluetooth): connecting, sending jobs and
 * reading the printer's replies.
 */
public interface PrintConnection {
    void setCallback(PrintCallback callback);

    boolean sendTask(PrintParameters parameters, String address);

    boolean connect(String address);

    /**
     * Not supported unless overridden: always false.
     */
    default boolean reconnect() {
        return false;
    }

    boolean disconnect();

    /**
     * Full teardown; the connection must be fetched again afterwards.
     */
    void release();

    boolean isConnected();

    DeviceInfo getDeviceInfo();

    void startReader(boolean continuous);

    /**
     * Does nothing unless overridden.
     */
    default void stopReader() {
    }

    boolean isSupported();

    boolean isEnabled();

    /**
     * Turns the transport on where the app may; otherwise reports whether it is on.
     */
    default boolean enable() {
        // By default this only reports whether the transport is on.
        return isEnabled();
    }
}
