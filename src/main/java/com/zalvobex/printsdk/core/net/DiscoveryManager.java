/*
 * Runs network discovery as two threads sharing one handler: UdpBroadcastThread sends the query
 * and UdpReceiveThread listens for replies on port 10002 and posts the devices it finds. start()
 * stops any running pair first, so repeated starts leave one pair, and it always returns true.
 */
package com.zalvobex.printsdk.core.net;

import android.os.Handler;

import com.zalvobex.printsdk.core.ConnectionController;

/**
 * 设备发现类 ，发送 网络广播 和 监听设备回复。
 *
 */
public class DiscoveryManager implements ConnectionController {

    private Handler handler;
    private UdpBroadcastThread  broadcastThread;
    private UdpReceiveThread    receiveThread;

    public DiscoveryManager(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void stop() {
        if (broadcastThread!=null){
            broadcastThread.shutdown();
            broadcastThread=null;
        }
        if (receiveThread!=null){
            receiveThread.shutdown();
            receiveThread=null;
        }

    }

    @Override
    public boolean start(int timeout) {
        stop();
        broadcastThread = new UdpBroadcastThread(handler);
        broadcastThread.start();

        receiveThread = new UdpReceiveThread(handler);
        receiveThread.start();
        return true;
    }
}
