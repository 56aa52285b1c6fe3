/*
 * Reads length-prefixed JSON replies from the printer socket on its own thread and posts each one
 * to the handler as message 3 with a DeviceInfo. In each frame the payload starts after 6 header
 * bytes, and its length comes from PrintLog.getDataLength. run repeats readData until stopReading
 * is called or an error occurs. An error exit posts message -1 unless stopReading was called
 * first.
 */
package com.zalvobex.printsdk.core.tcp;

import android.os.Handler;
import android.os.Message;

import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.bean.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketReader extends Thread {

    private boolean reportErrors = true;
    private Socket socket;
    private Handler handler;
    public boolean stopped = false;

    public SocketReader(Socket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    /**
     * Clearing reportErrors keeps the exit caused by a closed socket from posting -1. interrupt
     * alone does not unblock a blocking java.net socket read, so the thread ends once the socket
     * is closed.
     */
    public void stopReading() {
        stopped = true;
        reportErrors = false;
        interrupt();
    }

    /**
     * @Desc 数据解析
     */
    private void parseMessage(String msg) {

        try {
            PrintLog.debug("read= " + msg);
            DeviceInfo deviceInfo = new DeviceInfo();
            // Missing keys fall back to the opt defaults of 0 or an empty string, so a reply
            // without tp fails the handler's tp check.
            JSONObject jsonObject = new JSONObject(msg);
            deviceInfo.setTp(jsonObject.optInt("tp"));
            deviceInfo.setDid(jsonObject.optString("did"));
            deviceInfo.setTaskid(jsonObject.optString("taskid"));
            deviceInfo.setProgress(jsonObject.optInt("progress"));
            deviceInfo.setStatus(jsonObject.optInt("status"));
            Message.obtain(handler, 3, deviceInfo)
                    .sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
            PrintLog.debug("json 解析异常:" + e.getMessage());
        }
    }

    /**
     * 通信读取数据
     */
    private void readData() throws IOException {

        InputStream input = socket.getInputStream();

        // The initial capacity is 100 << 10 = 102400 bytes, and the stream grows past that if
        // needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(100 << 10);
        byte[] buffer = new byte[1024];
        int size;

        int dataLen = 0;
        byte[] data;

        // Each read is appended and the whole buffer is snapshotted again, so a header or payload
        // split across reads is measured in full.
        while ((size = input.read(buffer)) != -1) {
            output.write(buffer, 0, size);
            data = output.toByteArray();

            if (dataLen == 0) {// 获取消息长度
                dataLen = PrintLog.getDataLength(data);

                PrintLog.debug("dataLen= " + dataLen);

                if (dataLen < 0) {
                    throw new IOException("invalid data length: " + dataLen);
                }

                // A length of 0 is treated as not yet known, and the next read tries the header
                // again.
                if (dataLen == 0) {
                    continue;
                }

                // Exactly one frame is buffered here. Example: dataLen 40 with 46 bytes read gives
                // a payload of bytes 6 to 45; it is parsed and readData returns, so run starts
                // over with a fresh buffer.
                if (dataLen == data.length - 6) {
                    byte[] json = new byte[dataLen];
                    System.arraycopy(data, 6, json, 0, dataLen);
                    String msg = new String(json, "UTF-8");
                    parseMessage(msg);

                    output.close();
                    return;
                } else if (dataLen > data.length - 6) {// 数据尚未接收完整
                    continue;
                }
            } else {
                if (dataLen == data.length - 6) {
                    byte[] json = new byte[dataLen];
                    System.arraycopy(data, 6, json, 0, dataLen);
                    String msg = new String(json, "UTF-8");
                    parseMessage(msg);

                    output.close();
                    return;
                } else if (dataLen > data.length - 6) {
                    continue;
                }
            }

            // Reached only when more than one frame is buffered. Example: dataLen 40 with 60 bytes
            // read parses bytes 6 to 45 and keeps the last 14 bytes.
            byte[] json = new byte[dataLen];
            System.arraycopy(data, 6, json, 0, dataLen);
            String msg = new String(json, "UTF-8");
            parseMessage(msg);

            // 去除已解析过的数据
            output.reset();
            // The leftover bytes start the next frame, whose length is read from its own header.
            output.write(data, dataLen + 6, data.length - dataLen - 6);
            dataLen = 0;
        }
        // The printer closed the connection.
        throw new IOException("end of stream");
    }

    @Override
    public void run() {
        // Any exception, including end of stream, ends the loop; a clean return (a whole frame
        // read) only starts another readData on the same socket.
        while (!stopped) {
            try {
                readData();
                PrintLog.info("read done");

            } catch (Exception e) {
                PrintLog.info("read error: " + e.getMessage());
                break;
            }
        }

        // report the connection error
        if (reportErrors) {
            // Posted once after the loop ends; ReplyHandler answers -1 by disconnecting and
            // reporting a -1 result.
            DeviceInfo info = new DeviceInfo();
            info.setMdl("连接异常");
            Message.obtain(handler, -1, info)
                    .sendToTarget();
        }
        stopped = true;
    }
}
