/*
 * Listens on UDP port 10002 for discovery replies and turns each valid one into a DeviceInfo
 * posted to the handler. run() opens the socket lazily, blocks in receive, checks the frame's
 * header length against the datagram size and passes the payload to handleReply. Any error while
 * running closes the socket so the next pass reopens it. shutdown() sets the flag before closing,
 * so the error raised by the close is not logged and the loop exits.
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
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpReceiveThread extends Thread{
    private boolean stopped = false;
    private DatagramSocket receiveSocket;
    private Handler handler;

    private int port = 10002;

    public UdpReceiveThread(Handler handler) {
        this.handler = handler;
    }

    /**
     * Missing keys become 0 or the empty string; replyDid, the sender's host name, is stored as
     * the address. Only tp 9001 replies are posted, as message what 4 with the DeviceInfo; other
     * replies are dropped and bad JSON is only logged.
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
            PrintLog.logError("json 解析异常:"+e.getMessage());
        }
    }
    public void closeSocket(){
        if (receiveSocket!=null) {
            receiveSocket.close();
            receiveSocket = null;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * stopped is set before the socket closes so run()'s catch sees it and neither logs nor keeps
     * looping.
     */
    public void shutdown(){
        stopped=true;
        closeSocket();
        interrupt();
    }

    @Override
    public void run() {
        byte[] temp = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(temp,temp.length);
        while (!stopped){
            try {
                // Created on the first pass and again after an error has closed it.
                if (receiveSocket==null)
                    receiveSocket = new DatagramSocket(port);
                receiveSocket.receive(receivePacket);

                // The offset is 0, so getLength() as the end index copies exactly the received
                // bytes.
                byte[] byteData = Arrays.copyOfRange(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
                PrintLog.debug("byteData:" + byteData.length + " - " + receivePacket.getAddress().getHostName());

                PrintLog.logError("udp receive data: " + PrintLog.toHex(byteData));
                int dataLength = PrintLog.getDataLength(byteData);
                // The length from the 6-byte header must equal the bytes after it; e.g. a 30-byte
                // datagram needs a header value of 24.
                if (dataLength == byteData.length - 6) {
                    // 数据验证成功
                    byte[] data = new byte[dataLength];
                    System.arraycopy(byteData, 6, data, 0, data.length);

                    String mdl = new String(data);
                    PrintLog.debug("收到数据:"+mdl);
                    if (!TextUtils.isEmpty(mdl)) {
                        handleReply(mdl,receivePacket.getAddress().getHostName());
                    }
                } else {
                    PrintLog.logError("数据校验出错");
                }
            }catch (Exception e){
                if (!stopped){
                    PrintLog.logError("receive broadcast error:"+e.getMessage());
                    closeSocket();
                }
            }
        }
    }
}
