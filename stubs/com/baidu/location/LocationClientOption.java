package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options; the stand-in client reads whether an address
 * is wanted and which provider the mode prefers.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOnceLocation(boolean once) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setTimeOut(int timeOutMs) {
    }

    /**
     * Ignored here; Baidu repeats fixes at this span.
     */
    public void setScanSpan(int scanSpanMs) {
    }
}
