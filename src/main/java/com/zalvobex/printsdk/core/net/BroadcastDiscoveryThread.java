/*
 * Discovers printers on the local network with one UDP socket bound to port 10002 that both sends
 * and receives. Each round sends the {"tp":1001} query four times to the limited broadcast
 * address, then reads replies until the socket times out or fails, after which the next round
 * broadcasts again. Each reply's header length is checked against the datagram size, and its JSON
 * payload goes to handleReply, which posts tp 9001 devices to the handler. shutdown() sets the
 * stop flag, interrupts the thread and closes the socket, which ends a blocking receive.
 */
package com.zalvobex.printsdk.core.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.table.PrintLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备发现类 ，发送 网络广播。
 *
 */
public class BroadcastDiscoveryThread extends Thread {
    /**
     * Set by shutdown() or by a failed bind in the constructor; both loops in run() check it.
     */
    private boolean stopped = false;
    private Handler handler;
    private DatagramSocket socket;
    /**
     * 该线程使用的超时
     */
    private int timeout;



    public BroadcastDiscoveryThread(Handler handler) {
        // Receive timeout in milliseconds: after 4000 ms with no datagram, receive() throws, the
        // inner catch ends the reply loop and the outer loop broadcasts again.
        timeout = 4000;
        this.handler = handler;
        try {
            // If binding fails, socket stays null and the thread is stopped before it runs.
            socket = new DatagramSocket(10002);
        } catch (SocketException e) {
            e.printStackTrace();
            stopped = true;
        }
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, and replyDid, the
     * sender's host name, becomes the address. Only tp 9001 replies are posted, as message what 4
     * carrying the DeviceInfo; other tp values are dropped and malformed JSON is only logged.
     */
    private void handleReply(String msg, String replyDid){
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            JSONObject jsonObject = new JSONObject(msg);
            deviceInfo.setTp(jsonObject.optInt("tp"));
            deviceInfo.setDid(jsonObject.optString("did"));
            deviceInfo.setMdl(jsonObject.optString("mdl"));

            deviceInfo.setAddress(replyDid);
            deviceInfo.setPstatus(jsonObject.optInt("pstatus"));

            if (deviceInfo.getTp()==9001){
                deviceInfo.setTransType(TransType.TRANS_WIFI);
                Message message = Message.obtain(handler,4, deviceInfo);
                message.sendToTarget();

            }
        }catch (JSONException e){
            e.printStackTrace();
            PrintLog.logError("json 解析异常:"+e.getMessage());
        }
    }



    public boolean isStopped() {
        return stopped;
    }

    /**
     * Closing the socket makes a receive() blocked in run() throw, so the thread leaves the reply
     * loop and then sees stopped.
     */
    public void shutdown() {
        stopped = true;

        interrupt();

        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void run() {
        // 查询数据包，JSON 格式；
        byte[] data = PrintLog.packJson("{\"tp\":1001}");
        PrintLog.debug("data: " + Arrays.toString(data));

        DatagramPacket packet = new DatagramPacket(data,
                data.length);

        // One 1024-byte buffer is reused for every reply; a longer datagram is cut to this size.
        byte[] temp = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(temp, temp.length);

        while (!stopped) {

            try {

                // Destination, broadcast flag and timeout are set again on every round, before
                // each burst of queries.
                packet.setSocketAddress(new InetSocketAddress(
                        "255.255.255.255", 10002));// 广播地址；
                socket.setBroadcast(true);
                socket.setSoTimeout(timeout);
                // The query goes out four times, 100 ms apart, before any reply is read.
                for (int i = 0; i < 4; i++) {
                    socket.send(packet);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                PrintLog.debug("send broadcast OK");
                try {
                    while (!stopped){
                        socket.receive(receivePacket);
                        // 数据校验
                        byte[] byteData = Arrays.copyOfRange(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
                        PrintLog.debug("byteData:" + byteData.length + " - " + receivePacket.getAddress().getHostName());

                        int dataLength = PrintLog.getDataLength(byteData);
                        // A frame is accepted only when the length read from its 6-byte header
                        // equals the bytes after that header; e.g. a 46-byte datagram passes only
                        // if the header gives 40.
                        if (dataLength == byteData.length - 6) {
                            // 数据验证成功
                            byte[] payload = new byte[dataLength];
                            System.arraycopy(byteData, 6, payload, 0, payload.length);

                            // Decoded with the platform default charset.
                            String mdl = new String(payload);
                            PrintLog.debug("收到数据:"+mdl);
                            if (!TextUtils.isEmpty(mdl)) {
                                handleReply(mdl,receivePacket.getAddress().getHostName());
                            }
                        } else {
                            PrintLog.logError("数据校验出错");
                        }
                    }

                } catch (Exception socketException) {
                    PrintLog.debug("receive broadcast" + socketException.getMessage());
                }
            } catch (Exception e) {
                // A failed send or socket setup waits 2 s before the next round.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }
}
