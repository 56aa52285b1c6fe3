/*
 * Sends print jobs to one printer over TCP port 19100 from a single worker thread. enqueue() adds
 * a job and interrupts the worker; processQueue() connects on demand, turns each job into bytes by
 * its ptype, writes them and reports each outcome to the handler (0 or 1 for connect tests, 7 for
 * sent, -1 for errors). When the queue is found empty the thread marks itself closed and shuts
 * down, so one instance serves one burst of jobs and the owner must create a new one once enqueue
 * returns false. A failed write also shuts it down and drops queued jobs.
 */
package com.zalvobex.printsdk.core.net.wifi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.jolimark.imgconvert.cmd.TJmCmdDot24;
import com.jolimark.imgconvert.cmd.TJmCmdDot9;
import com.jolimark.imgconvert.cmd.TJmCmdThermal;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.table.TableManage;
import com.zalvobex.printsdk.core.command.CommandBuilder;
import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.table.TableRenderer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * wifi 连接服务 与 数据处理
 *
 */
public class TcpPrintThread extends Thread {

    /**
     * Fixed printer port used by connect() and in log lines.
     */
    private static int PORT = 19100;

    /**
     * Offered to by enqueue() on caller threads and polled only by the worker.
     */
    private ConcurrentLinkedQueue<PrintParameters> jobQueue = new ConcurrentLinkedQueue<>();

    private Socket socket;
    /**
     * Volatile so the owner sees it from other threads; once true, enqueue refuses jobs and the
     * instance is not reused.
     */
    public volatile boolean closed;

    private String host;
    private Handler handler;


    public TcpPrintThread(String host,Handler handler) {
        this.host = host;
        this.handler = handler;
        jobQueue.clear();
        this.closed = false;
    }

    /**
     * Passes data to splitBytes with a 2*1024 size and writes each piece with a 100 ms pause after
     * it, then flushes. On an IOException or an unconnected socket it posts what -1 with the error
     * text in mdl and shuts the thread down, so the caller must not post another message for that
     * job.
     */
    private boolean writeData(byte[] data,DeviceInfo deviceInfo) {
        boolean success = false;
        try {
            if (socket.isConnected()) {
                OutputStream os = socket.getOutputStream();
                for (byte[] bytes : PrintLog.splitBytes(data, 2*1024)) {
                    os.write(bytes);
                    PrintLog.debug("send len= " + bytes.length);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                os.flush();
                success = true;
            } else {
                PrintLog.debug("socket disconnected, not write");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!success) {
            PrintLog.logError("数据发送异常");
            deviceInfo.setMdl("数据发送异常");
            Message message = Message.obtain(handler,-1,deviceInfo);
            message.sendToTarget();
            shutdown();
        }
        return success;
    }

    /**
     * Each job leads to exactly one handler message: the one built here, or, after a failed write,
     * the -1 posted by writeData.
     */
    private void processQueue() {
        while (true) {
            boolean success;
            PrintParameters parameters;
            // The empty poll closes the thread under enqueue's lock, so no job is taken in after
            // it that nobody prints.
            synchronized (this) {
                parameters = jobQueue.poll();
                if (parameters == null) {
                    closed = true;
                    break;
                }
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setTaskid(parameters.taskid);
            // Reconnects when no socket exists or the last one was closed; connect() returns null
            // on failure, which the branches below report per job.
            if (socket == null || socket.isClosed()) {
                socket = connect();
            }
            Message message = null;
            // ptype 100 is a connection test: nothing is sent, and the result is what 0 or what 1
            // with the host in mdl.
            if (parameters.ptype == 100) {
                if (socket != null) {
                    deviceInfo.setMdl("连接成功");
                    message = Message.obtain(handler, 0, deviceInfo);
                } else {
                    deviceInfo.setMdl("连接失败:" + host);
                    message = Message.obtain(handler, 1, deviceInfo);
                }
            } else if (parameters.data == null) {
                PrintLog.logError("WIFI: data为空");
                deviceInfo.setMdl("data为空");
                message = Message.obtain(handler, -1, deviceInfo);
            } else {
                if (socket != null) {

                    if (parameters.ptype == 0) {

                        if (!(parameters.data instanceof byte[])) {
                            deviceInfo.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, deviceInfo);
                        } else {
                            // 发送数据
                            byte[] send = (byte[]) parameters.data;
                            success = writeData(send, deviceInfo);
                            if (success) {
                                deviceInfo.setMdl("发送成功");
                                message = Message.obtain(handler, 7, deviceInfo);
                            } else {
                                // writeData already posted -1 and shut down, so continue skips a
                                // second message; the cleared queue then ends the loop.
                                continue;
                            }
                        }
                    } else if (parameters.ptype == 1) {
                        if (!(parameters.data instanceof String)) {
                            deviceInfo.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, deviceInfo);
                        } else {
                            byte[] send = PrintLog.encodeText(PrintLog.buildText(parameters));
                            success = writeData(send, deviceInfo);
                            if (success) {
                                deviceInfo.setMdl("发送成功");
                                message = Message.obtain(handler, 7, deviceInfo);
                            } else {
                                continue;
                            }
                        }
                    } else if (parameters.ptype == 2) {
                        // ptype 2 does not check data's type; the JSON text is built from the
                        // parameters and framed by packJson.
                        String json = PrintLog.buildJson(parameters);
                        PrintLog.debug("send json= " + json);
                        byte[] send = PrintLog.packJson(json);
                        success = writeData(send, deviceInfo);
                        if (success) {
                            deviceInfo.setMdl("发送成功");
                            message = Message.obtain(handler, 7, deviceInfo);
                        } else {
                            continue;
                        }
                    } else if (parameters.ptype == 3) {
                        if (!(parameters.data instanceof TableManage)) {
                            deviceInfo.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, deviceInfo);
                        } else {
                            // Each rendered page is wrapped as page-length command, page bytes,
                            // form feed, and all pages are joined into one buffer sent as one
                            // packed frame; two pages give len, p1, FF, len, p2, FF.
                            List<byte[]> lists = TableRenderer.tableToEsc((TableManage) parameters.data, parameters.paper_width, parameters.paper_height);
                            byte[] page;
                            byte[] bytes = new byte[0];
                            for (byte[] bs : lists) {
                                PrintLog.debug("bytes: " + bs.length);
                                page = PrintLog.joinBytes(PrintLog.joinBytes(CommandBuilder.pageLengthCommand(parameters.paper_height), bs), CommandBuilder.formFeedCommand());
                                bytes = PrintLog.joinBytes(bytes, page);
                            }
                            success = writeData(PrintLog.packBytes(bytes), deviceInfo);
                            if (success) {
                                deviceInfo.setMdl("发送成功");
                                message = Message.obtain(handler, 7, deviceInfo);
                            } else {
                                continue;
                            }
                        }
                    } else if (parameters.ptype == 4) {
                        if (!(parameters.data instanceof Bitmap)) {
                            deviceInfo.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, deviceInfo);
                        } else {
                            Bitmap bitmap = (Bitmap) parameters.data;
                            byte[] bytes;
                            // Any printType other than the two dot-matrix types uses the thermal
                            // converter.
                            if (parameters.printType == PrintParameters.PT_DOT9) {
                                bytes = new TJmCmdDot9().convertImage(bitmap);
                            } else if (parameters.printType == PrintParameters.PT_DOT24) {
                                bytes = new TJmCmdDot24().convertImage(bitmap);
                            } else {
                                bytes = new TJmCmdThermal().convertImage(bitmap);
                            }
                            // Only a positive paper height wraps the image in a page-length
                            // command and a trailing form feed.
                            if (parameters.paper_height>0.0){
                                bytes = PrintLog.joinBytes(PrintLog.joinBytes(CommandBuilder.pageLengthCommand(parameters.paper_height), bytes), CommandBuilder.formFeedCommand());
                            }
                            success = writeData(PrintLog.packBytes(bytes), deviceInfo);
                            if (success) {
                                deviceInfo.setMdl("发送成功");
                                message = Message.obtain(handler, 7, deviceInfo);
                            } else {
                                continue;
                            }
                        }
                    } else {
                        deviceInfo.setMdl("不支持的打印类型");
                        message = Message.obtain(handler, -1, deviceInfo);
                    }
                } else {
                    deviceInfo.setMdl("连接失败:" + host);
                    message = Message.obtain(handler, -1, deviceInfo);
                }
            }
            // Every branch above either sets message or continues, so it is never null here.
            message.sendToTarget();
        }
        // Reached only with closed already true; shutdown clears the queue, closes the socket and
        // sets the interrupt flag, so the sleep in run() returns at once.
        shutdown();
    }

    /**
     * Returns null instead of throwing when the 5 s connect fails. SO_LINGER with 0 makes close()
     * reset the connection rather than wait for unsent data.
     */
    private Socket connect() {
        Socket newSocket = null;
        try {
            newSocket = new Socket();
            newSocket.setReuseAddress(true);
            newSocket.setSoLinger(true, 0);
            PrintLog.debug("start connect: " + host + "  port" + PORT);
            newSocket.connect(new InetSocketAddress(host, PORT), 5000);
        } catch (IOException e) {
            e.printStackTrace();
            newSocket = null;
        }
        return newSocket;
    }

    /**
     * If close() throws, the field keeps the old socket.
     */
    private void closeSocket() {
        if (socket != null) {
            PrintLog.debug("close socket: " + host + "  port" + PORT);
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the worker (from writeData or processQueue) or on a caller thread through
     * WifiPrinterManager.disconnect(); queued jobs are dropped without a message.
     */
    public void shutdown() {
        closed = true;
        jobQueue.clear();
        closeSocket();

        interrupt();
    }

    /**
     * The interrupt wakes the 10-second sleep in run() so the new job is processed at once.
     * Returns false when the thread has closed and took no job.
     */
    public synchronized boolean enqueue(PrintParameters parameters) {
        if (closed)
            return false;
        jobQueue.offer(parameters);
        interrupt();
        return true;
    }

    /**
     * Socket.isConnected() stays true after close, but closeSocket() nulls the field, so a
     * shut-down thread reports false unless close() threw.
     */
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }


    @Override
    public void run() {
        // processQueue() returns only after closed is set, so the body runs once; shutdown's
        // interrupt cuts the sleep short.
        while (!closed) {
            processQueue();
            try {
                sleep(10000);
            } catch (Exception e) {
            }
        }
    }
}
