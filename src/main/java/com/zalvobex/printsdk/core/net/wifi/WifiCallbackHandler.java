package com.zalvobex.printsdk.core.net.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.printsdk.bean.DeviceInfo;

/**
 * Turns TcpPrintThread's messages into the caller's print results: 0 connected (100), 7 sent (0),
 * 1 or -1 failed (-1, and the link is dropped).
 */
class WifiCallbackHandler extends Handler {
    private final WifiPrinterManager manager;

    WifiCallbackHandler(WifiPrinterManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        DeviceInfo info = (DeviceInfo) msg.obj;
        String taskId = info != null ? info.getTaskid() : null;
        String text = info != null ? info.getMdl() : null;
        if (manager.callback == null) {
            return;
        }
        if (msg.what == 0) {
            manager.callback.printResult(100, taskId, "连接成功");
        } else if (msg.what == 7) {
            manager.callback.printResult(0, taskId, text);
        } else if (msg.what == 1 || msg.what == -1) {
            manager.callback.printResult(-1, taskId, text);
            manager.disconnect();
        }
    }
}
