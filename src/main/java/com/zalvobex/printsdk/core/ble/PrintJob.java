/*
 * Holds one job for BleWriter's queue. The first constructor makes a print job (type 0) carrying
 * PrintParameters. The second makes a job of the given type with an enable flag, which BleWriter
 * runs as a notification request when type is 1.
 */
package com.zalvobex.printsdk.core.ble;

import com.zalvobex.printsdk.bean.PrintParameters;

public class PrintJob {
    // 0：打印任务，1：设置notification任务
    public int type;

    public String serviceUuid;
    public String charUuid;
    public String address;

    /**
     * Left null by the second constructor.
     */
    public PrintParameters params;

    public boolean enable;

    public PrintJob(String serviceUuid, String charUuid, String address, PrintParameters params) {
        type = 0;

        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
        this.address = address;
        this.params = params;
    }
    public PrintJob(int type, String serviceUuid, String charUuid, String address, boolean enable) {
        this.type = type;

        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
        this.address = address;
        this.enable = enable;
    }

}
