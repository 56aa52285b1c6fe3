package com.zalvobex.printsdk.bean;

/**
 * How a printer is reached.
 */
public enum TransType {
    TRANS_WIFI, TRANS_BLE, TRANS_CLASSIC, TRANS_ALL
}
