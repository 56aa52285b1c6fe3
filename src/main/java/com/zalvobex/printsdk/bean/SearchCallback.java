package com.zalvobex.printsdk.bean;

import java.util.List;

/**
 * Progress of a printer search.
 */
public interface SearchCallback {
    void startDevices();

    /**
     * Called once for each printer found.
     */
    void findDevices(DeviceInfo deviceInfo);

    void stopDevices(List<DeviceInfo> devices);
}
