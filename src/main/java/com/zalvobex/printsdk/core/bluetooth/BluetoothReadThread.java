/*
 * Runs a reader thread that pulls bytes from a Bluetooth socket and splits them into packets of a
 * code byte, an unsigned length byte and that many payload bytes. Each packet is posted to the
 * handler as message 3 with a ResultInfo. Unfinished packet bytes stay in buffer between reads,
 * and message 2 is posted when the loop ends for any reason other than cancel.
 */
package com.zalvobex.printsdk.core.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.zalvobex.printsdk.core.command.ResultInfo;
import com.zalvobex.printsdk.table.PrintLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BluetoothReadThread extends Thread {
    private BluetoothSocket socket;
    private Handler handler;
    public boolean stopped;
    public boolean running = true;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024 * 100);

    public BluetoothReadThread(BluetoothSocket socket, Handler handler) {
        this.handler = handler;
        this.socket = socket;
        stopped = false;
    }

    /**
     * Returns true when the combined bytes parsed into whole packets with nothing left, which
     * makes readLoop return so run starts a new read pass.
     */
    private boolean appendData(byte[] data) {
        synchronized (buffer) {
            // Bytes left over from earlier reads start the data parsed now.
            buffer.write(data, 0, data.length);
            byte[] bytes = parsePackets(buffer.toByteArray());
            buffer.reset();
            if (bytes != null) {
                buffer.write(bytes, 0, bytes.length);
            }
            return bytes == null;
        }
    }

    private void readLoop() throws IOException {
        InputStream inputStream = socket.getInputStream();
        byte[] buf = new byte[500];
        while (true) {
            // End of stream also leaves readLoop; run calls it again unless stopped.
            int length = inputStream.read(buf);
            if (length == -1) {
                break;
            }
            ByteArrayOutputStream tmp = new ByteArrayOutputStream(1024);
            tmp.write(buf, 0, length);
            byte[] bytes = tmp.toByteArray();
            if (appendData(bytes)) {
                break;
            }
        }
    }

    // 解析data中的数据包
    private byte[] parsePackets(byte[] data) {
        // Parses packets from the start of data and returns the unparsed tail, or null when
        // nothing is left. For example 05 02 AA BB 07 03 FF posts code 05 with AA BB; the tail 07
        // 03 FF claims 3 payload bytes but has 1, so it is returned and kept.
        ResultInfo result = new ResultInfo();
        // Fewer than two bytes cannot hold the header, so they wait for more input.
        if (data.length < 2) {
            return data;
        }
        result.code = data[0];
        // data length
        int length = data[1] & 0xFF;
        PrintLog.debug("len = " + length);
        byte[] buffer = new byte[length];
        if (length == data.length - 2) {
            System.arraycopy(data, 2, buffer, 0, buffer.length);
            result.value = buffer;
            Message.obtain(handler, 3, result).sendToTarget();
            return null;
        } else if (length < data.length - 2) {
            System.arraycopy(data, 2, buffer, 0, buffer.length);
            result.value = buffer;
            Message.obtain(handler, 3, result).sendToTarget();
            int remain = data.length - length - 2;
            byte[] tmp = new byte[remain];
            System.arraycopy(data, 2 + length, tmp, 0, tmp.length);
            return parsePackets(tmp);
        }
        // A partial packet is returned whole and kept in buffer for the next read. A packet with
        // no payload is a whole packet, so it can't hold up the ones after it.
        return data;
    }

    /**
     * Clearing running stops run from posting the final message 2.
     */
    public void cancel() {
        //关闭这个线程
        stopped = true;
        running = false;
        this.interrupt();
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (stopped) {
                    break;
                }
                readLoop();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        stopped = true;
        if (running) {
            Message.obtain(handler, 2).sendToTarget();
        }
    }
}
