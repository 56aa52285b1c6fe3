/*
 * Owns the printer socket and, on its own thread, sends queued PrintParameters to port 10001 one
 * at a time, reporting each outcome to the handler. enqueue adds a task and interrupts the
 * thread's 10-second idle sleep, so processQueue runs at once. processQueue encodes each task by
 * its ptype, opens the socket lazily and sends through sendBytes in chunks. It posts 0 or 1 for a
 * connect task, 7 after a successful send and -1 for errors. A send failure also calls
 * stopSending, which clears the queue, closes the socket (posting 2) and ends the run loop.
 */
package com.zalvobex.printsdk.core.tcp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.jolimark.imgconvert.cmd.TJmCmdDot24;
import com.jolimark.imgconvert.cmd.TJmCmdDot9;
import com.jolimark.imgconvert.cmd.TJmCmdThermal;
import com.zalvobex.printsdk.table.TableRenderer;
import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.table.TableManage;
import com.zalvobex.printsdk.core.command.CommandBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TcpPrintWriter extends Thread {

    /**
     * Static, so every writer connects to this same port.
     */
    private static int printPort = 10001; //打印端口
    public boolean stopped;
    private Socket socket;
    private String host;
    private Handler handler;
    /**
     * Filled by enqueue on caller threads and drained by this thread in processQueue;
     * ConcurrentLinkedQueue lets both sides work without a lock.
     */
    private ConcurrentLinkedQueue<PrintParameters> taskQueue = new ConcurrentLinkedQueue<>();
    private final Object pauseLock = new Object();

    public TcpPrintWriter(String host, Handler handler) {
        this.host = host;
        this.handler = handler;
        taskQueue.clear();

        stopped = false;
    }

    /**
     * Returns true only when every chunk was written. When it returns false, the handler has
     * already been sent a -1 message carrying info, so callers post nothing further.
     */
    private boolean sendBytes(byte[] bytes, DeviceInfo info) {

        boolean result = false;
        try {
            PrintLog.debug("data len: " + bytes.length);
            // The socket is opened lazily here when there is none or the last one was closed.
            if (socket == null || socket.isClosed()) {
                socket = connect();
            }

            if (socket != null) {
                if (socket.isConnected()) {
                    OutputStream outputStream = socket.getOutputStream();

                    // Each chunk from the 500 << 10 = 512000-byte split is flushed and followed by
                    // a 500 ms pause, so a job of n chunks takes at least n × 500 ms to send.
                    List<byte[]> buffers = PrintLog.splitBytes(bytes, 500 << 10);

                    for (byte[] buffer : buffers) {
                        outputStream.write(buffer);
                        outputStream.flush();

                        PrintLog.debug("send len= " + buffer.length);

                        // An interrupt from enqueue only shortens this pause; the loop goes on
                        // with the next chunk.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // pass
                        }
                    }
                    result = true;
                } else {
                    PrintLog.debug("socket disconnected, not write");
                }
            } else {
                // A failed connect is reported and returns before stopSending, so later queued
                // tasks still get their own connect attempt.
                info.setMdl("连接失败:" + host);
                Message.obtain(handler, -1, info)
                        .sendToTarget();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an IOException or a socket that is not connected. stopSending empties the
        // queue, so processQueue's loop ends at its next poll, and enqueue then rejects new tasks.
        if (!result) {
            PrintLog.info("数据发送异常");

            info.setMdl("数据发送异常");
            Message.obtain(handler, -1, info)
                    .sendToTarget();

            this.stopSending();
        }
        return result;
    }

    private void pauseThread() {
        synchronized (pauseLock) {
            try {
                PrintLog.info("pauseThread");
                pauseLock.wait();
            } catch (InterruptedException e) {
                // pass
            }
        }
    }

    /**
     * Returns null on any IOException, including the 5000 ms connect timeout. setSoLinger(true, 0)
     * makes close reset the connection at once instead of lingering. Message 7 makes the handler
     * start a SocketReader on the writer's socket.
     */
    private Socket connect() {
        try {
            Socket socket = new Socket();
            socket.setReuseAddress(true);
            socket.setSoLinger(true, 0);
            PrintLog.debug("start connect: " + host + "  port:" + printPort);
            socket.connect(new InetSocketAddress(host, printPort), 5000);
            handler.sendEmptyMessage(7);
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Message 2 is posted before closing, and the handler answers it by calling disconnect on the
     * owning TcpPrinter. socket is nulled only when close succeeds.
     */
    private void closeSocket() {
        handler.sendEmptyMessage(2);
        if (socket != null) {
            PrintLog.debug("close socket: " + host + "  ：" + printPort);
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drains the queue until it is empty, giving each task a fresh DeviceInfo with its taskid.
     * Each task posts exactly one message, except when sendBytes failed, because sendBytes has
     * already posted -1 in that case.
     */
    private void processQueue() {
        PrintParameters pp;
        while ((pp = taskQueue.poll()) != null) {

            PrintLog.debug("打印任务: " + pp.toString());

            DeviceInfo info = new DeviceInfo();
            info.setTaskid(pp.taskid);
            Message message;

            // ptype 100 only opens the socket; the handler counts the 0 or 1 reply as this task's
            // completion.
            if (pp.ptype == 100) {// 连接
                if (socket == null || socket.isClosed()) {
                    socket = connect();
                }

                if (socket != null) {
                    info.setMdl("连接成功");
                    message = Message.obtain(handler, 0, info);
                } else {
                    info.setMdl("连接失败:" + host);
                    message = Message.obtain(handler, 1, info);
                }

            } else {

                if (pp.data != null) {
                    // ptype 0 sends the caller's bytes wrapped by PrintLog.packBytes; a wrong data
                    // type is reported as -1 and nothing is sent.
                    if (pp.ptype == 0) {// 字节数据
                        if (pp.data instanceof byte[]) {
                            if (sendBytes(PrintLog.packBytes((byte[]) pp.data), info)) {
                                info.setMdl("发送成功");
                                message = Message.obtain(handler, 7, info);
                            } else {
                                // Skips the post at the end of the loop, since sendBytes already
                                // posted -1.
                                continue;
                            }
                        } else {
                            info.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, info);
                        }
                    } else if (pp.ptype == 1) {// 文本
                        if (pp.data instanceof String) {
                            // Text is built from the whole task and encoded by PrintLog; unlike
                            // ptype 0, it is sent without packBytes.
                            byte[] gbk = PrintLog.encodeText(PrintLog.buildText(pp));
                            if (sendBytes(gbk, info)) {
                                info.setMdl("发送成功");
                                message = Message.obtain(handler, 7, info);
                            } else {
                                continue;
                            }
                        } else {
                            info.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, info);
                        }
                    } else if (pp.ptype == 2) {// json
                        // The JSON body is built from the task as a whole, so data is only checked
                        // for null and gets no type check.
                        String send = PrintLog.buildJson(pp);//json
                        PrintLog.debug("send json= " + send);

                        if (sendBytes(PrintLog.packJson(send), info)) {
                            info.setMdl("发送成功");
                            message = Message.obtain(handler, 7, info);
                        } else {
                            continue;
                        }
                    } else if (pp.ptype == 3) {// 表格
                        if (pp.data instanceof TableManage) {

                            // Each rendered page is framed as page-length command, page bytes and
                            // form feed. Example: two pages give [len, p1, ff, len, p2, ff], which
                            // is packed and sent as one job.
                            List<byte[]> items = TableRenderer.tableToEsc((TableManage) pp.data, pp.paper_width, pp.paper_height);
                            byte[] bytes = new byte[0];

                            for (byte[] item : items) {
                                PrintLog.debug("bytes: " + item.length);

                                byte[] cmds = CommandBuilder.pageLengthCommand(pp.paper_height);
                                byte[] reset = CommandBuilder.formFeedCommand();
                                bytes = PrintLog.joinBytes(bytes, PrintLog.joinBytes(PrintLog.joinBytes(cmds, item), reset));
                            }

                            if (sendBytes(PrintLog.packBytes(bytes), info)) {
                                info.setMdl("发送成功");
                                message = Message.obtain(handler, 7, info);
                            } else {
                                continue;
                            }
                        } else {
                            info.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, info);
                        }
                    } else if (pp.ptype == 4) {// 图片
                        if (pp.data instanceof Bitmap) {

                            Bitmap bmp = (Bitmap) pp.data;

                            byte[] bytes;

                            // Selects the converter by printer type; only 24-dot input goes
                            // through cropToLineMultiple first.
                            if (pp.printType == PrintParameters.PT_DOT9) {
                                TJmCmdDot9 cmdDot9 = new TJmCmdDot9();
                                bytes = cmdDot9.convertImage(bmp);
                            } else if (pp.printType == PrintParameters.PT_DOT24) {
                                TJmCmdDot24 cmdDot24 = new TJmCmdDot24();
                                bytes = cmdDot24.convertImage(CommandBuilder.cropToLineMultiple(bmp));
                            } else {
                                TJmCmdThermal cmdThermal = new TJmCmdThermal();
                                bytes = cmdThermal.convertImage(bmp);
                            }

                            // The page-length command and form feed are added only when a paper
                            // height is set; with 0 or less, the converted image bytes go out
                            // unframed.
                            if (pp.paper_height > 0) {
                                bytes = PrintLog.joinBytes(
                                        PrintLog.joinBytes(CommandBuilder.pageLengthCommand(pp.paper_height), bytes),
                                        CommandBuilder.formFeedCommand());
                            }

                            if (sendBytes(PrintLog.packBytes(bytes), info)) {
                                info.setMdl("发送成功");
                                message = Message.obtain(handler, 7, info);
                            } else {
                                continue;
                            }
                        } else {
                            info.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, info);
                        }
                    } else if (pp.ptype == 5) {// 图片
                        if (pp.data instanceof Bitmap) {

                            // ptype 5 sends the packBitmap output as is, with no printer-type
                            // converter and no packBytes wrapper.
                            byte[] bytes = PrintLog.packBitmap((Bitmap) pp.data);

                            if (sendBytes(bytes, info)) {
                                info.setMdl("发送成功");
                                message = Message.obtain(handler, 7, info);
                            } else {
                                continue;
                            }
                        } else {
                            info.setMdl("数据类型错误");
                            message = Message.obtain(handler, -1, info);
                        }
                    } else {
                        info.setMdl("不支持的打印类型");
                        message = Message.obtain(handler, -1, info);
                    }

                } else {
                    PrintLog.info("WIFI: data为空");
                    info.setMdl("data为空");
                    message = Message.obtain(handler, -1, info);
                }
            }
            message.sendToTarget();
        }
    }

    /**
     * An interrupt that arrives while processQueue is running leaves the interrupt flag set. The
     * next sleep then ends at once, so a new task does not wait 10 s, and a stopped flag set by
     * stopSending ends the loop after the current pass.
     */
    @Override
    public void run() {
        while (!this.stopped) {
            processQueue();

            try {
                Thread.sleep(10 * 1000);
            } catch (Exception e) {
                // pass
            }
        }
        this.stopped = true;
    }

    /**
     * 结束线程；
     */
    public void stopSending() {
        PrintLog.info("stop Tcp Send");

        // Called from this thread by sendBytes or from TcpPrinter.disconnect. stopped is set first
        // so enqueue rejects new tasks; then the queue is cleared, closeSocket posts 2 and closes
        // the socket, and interrupt wakes the run loop so it sees stopped.
        this.stopped = true;
        taskQueue.clear();

        closeSocket();
        interrupt();
    }

    /**
     * Tasks offered after stopSending are dropped, and no message is posted for them.
     */
    public synchronized void enqueue(PrintParameters pp) {
        if (this.stopped) {
            return;
        }

        taskQueue.offer(pp);
        interrupt();
    }

    public void resumeThread() {
        synchronized (pauseLock) {
            PrintLog.info("onResume");
            pauseLock.notifyAll();
        }
    }

    /**
     * Socket.isConnected stays true once a socket has connected, even after close, so this reports
     * false only after closeSocket nulls the field.
     */
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * SocketReader reads replies from this same socket.
     */
    public Socket getSocket() {
        return socket;
    }
}
