package com.zalvobex.printsdk.core.net;

import android.os.Handler;

import com.zalvobex.printsdk.table.PrintLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends the discovery query {"tp":1001} to broadcastHost:broadcastPort (the limited broadcast
 * address on port 10002 unless set) once per second until shutdown.
 */
public class UdpBroadcastThread extends Thread {
    /**
     * Where the query goes: the LAN's broadcast address and the printers' discovery port, unless
     * set otherwise.
     */
    public static String broadcastHost = "255.255.255.255";
    public static int broadcastPort = 10002;
    private boolean stopped = false;
    private Handler handler;

    private DatagramSocket socket;

    public UdpBroadcastThread(Handler handler) {
        this.handler = handler;
    }

    public void closeSocket(){
        if (socket!=null) {
            socket.close();
            socket = null;
        }
    }
    public boolean isStopped() {
        return stopped;
    }

    public void shutdown(){
        stopped=true;
        closeSocket();
        interrupt();
    }

    /**
    *@description 定时发送广播 查找局域网内打印机
    */

    @Override
    public void run() {
        // 查询数据包，JSON 格式；
        byte[] data = PrintLog.packJson("{\"tp\":1001}");
        PrintLog.debug("udp data: " + PrintLog.toHex(data));

        DatagramPacket packet = new DatagramPacket(data,
                data.length);
        // The destination is the same port that UdpReceiveThread listens on.
        packet.setSocketAddress(new InetSocketAddress(broadcastHost, broadcastPort));// 广播地址；

        while (!stopped){
            try {
                // The socket is recreated on the next loop after a failed send closes it. It uses
                // an ephemeral local port.
                if (socket==null)
                    socket = new DatagramSocket();
                socket.send(packet);
                PrintLog.logError("send broadcast OK");
            }catch (Exception e){
                if (!stopped) {
                    PrintLog.logError("send broadcast error: " + e.getMessage());
                    closeSocket();
                }
            }

            try {
                // shutdown() interrupts this sleep, and the loop then exits on the stopped flag.
                // The interrupt is otherwise swallowed.
                Thread.sleep(1000);// 发送等待间隔
            } catch (InterruptedException e) {

            }
        }
    }
}
