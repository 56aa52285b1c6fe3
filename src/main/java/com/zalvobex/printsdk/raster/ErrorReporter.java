package com.zalvobex.printsdk.raster;

import com.zalvobex.printsdk.table.PrintLog;

/**
 * Logs a raster error: 300 bad path, 301 image not decoded, 302 conversion failed.
 */
public class ErrorReporter {

    public static void report(int code) {
        PrintLog.logError("raster error " + code);
    }
}
