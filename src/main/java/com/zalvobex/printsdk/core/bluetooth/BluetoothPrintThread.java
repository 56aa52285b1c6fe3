/*
 * Runs a worker thread that prints queued jobs over a classic Bluetooth socket. Callers hand jobs
 * to addTask, which puts them in a concurrent queue and wakes the thread. run repeatedly drains
 * the queue, and each job goes through printTask, which builds a byte payload for its ptype and
 * version and pushes it out through sendData and writeBytes. When the queue is empty the thread
 * waits on lock until addTask or cancel notifies it. Each handled job posts message 7 with a
 * PrintResult to the handler, and an end of the loop not caused by cancel posts message 2.
 */
package com.zalvobex.printsdk.core.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.jolimark.imgconvert.cmd.TJmCmdDot24;
import com.jolimark.imgconvert.cmd.TJmCmdDot9;
import com.jolimark.imgconvert.cmd.TJmCmdThermal;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.PrintResult;
import com.zalvobex.printsdk.bean.table.TableManage;
import com.zalvobex.printsdk.core.command.CommandBuilder;
import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.table.TableRenderer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

// 通过BluetoothSocket输出数据
public class BluetoothPrintThread extends Thread {
    private BluetoothSocket socket;
    private Handler handler;
    private ConcurrentLinkedQueue<PrintParameters> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set by cancel and at the end of run; once true, addTask drops new jobs and run leaves its
     * loop.
     */
    public volatile boolean stopped;
    /**
     * Cleared only by cancel, so run posts message 2 only when it ends for another reason.
     */
    public boolean running = true;
    /**
     * Monitor shared by wakeUp and pause; the notify and the empty-queue check before waiting both
     * happen while holding it.
     */
    private final Object lock;
    /**
     * Read by addTask to skip the wake-up while a drain is in progress.
     */
    private volatile boolean printing = false;

    public BluetoothPrintThread(BluetoothSocket socket, Handler handler) {
        this.handler = handler;
        this.socket = socket;
        taskQueue.clear();
        stopped = false;
        lock = new Object();
    }

    /**
     * Returns false only when the socket cannot give an output stream; an IOException from write
     * or flush is not caught here and ends the thread through run.
     */
    private boolean writeBytes(byte[] bytes) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outputStream == null) {
            return false;
        }
        outputStream.write(bytes);
        outputStream.flush();
        PrintLog.debug("bt socket write " + bytes.length + " bytes");
        return true;
    }

    /**
     * Splits the payload with PrintLog.splitBytes into pieces of 500 KiB for printType 2 and 100
     * KiB otherwise, then writes every piece once per copy. With copies 2 and three pieces that is
     * six writes, each followed by a 50 ms sleep; copies of 0 or less write nothing and still
     * return true.
     */
    private boolean sendData(byte[] data, int printType, int copies) throws IOException {
        if (data == null) {
            data = new byte[0];
        }
        List<byte[]> list = PrintLog.splitBytes(data, printType == 2 ? 1024 * 500 : 1024 * 100);
        for (int i = 0; i < copies; i++) {
            for (byte[] bytes : list) {
                // Stops at the first piece that cannot be written, so later pieces and copies are
                // skipped.
                if (!writeBytes(bytes)) {
                    return false;
                }
                //休息一段时间
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            PrintLog.info("CLASSIC>>>>第" + (i + 1) + "份发送完成");
        }
        return true;
    }

    // 唤醒
    private void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    // 打印任务
    private void printTask(PrintParameters parameters) throws IOException {
        // Builds the bytes for one job and sends them. Version 1 or lower wraps the payload with
        // CommandBuilder, and exactly version 1 also passes it through packEncryptedFrame; higher
        // versions send the payload as built. The handler gets message 7 with the result whichever
        // branch is taken, unless an IOException escapes from sending, in which case no message 7
        // is posted for this job.
        PrintLog.debug("蓝牙打印任务: " + parameters.toString());
        PrintResult result = new PrintResult();
        result.taskId = parameters.taskid;
        boolean useAcl = parameters.version == 1;
        boolean success = false;
        // A null payload fails at once without touching the socket.
        if (parameters.data == null) {
            result.state = -1;
            result.msg = "打印失败：data为空";
        } else {
            // Tells addTask that the thread is busy, so new jobs are only queued; drainQueue picks
            // them up before clearing this flag.
            printing = true;
            // ptype 0 sends caller-supplied bytes, framed with cmdCut for version 1 or lower.
            if (parameters.ptype == 0) {
                if (parameters.data instanceof byte[]) {
                    byte[] data = (byte[]) parameters.data;
                    if (parameters.version <= 1) {
                        data = CommandBuilder.packFrame(CommandBuilder.cmdCut, data);
                        if (useAcl) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    }
                    success = sendData(data, parameters.printType, parameters.copies);
                } else {
                    // A payload of the wrong type sends nothing; success stays false, so the job
                    // is reported as failed below.
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else if (parameters.ptype == 1) {
                // ptype 1 and ptype 2 differ only in the command passed to textCommand,
                // cmdPaperOut here and cmdPrintStart below; above version 1 both send the text
                // encoded as GB18030 with no command.
                if (parameters.data instanceof String) {
                    byte[] data;
                    String text = (String) parameters.data;
                    if (parameters.version <= 1) {
                        data = CommandBuilder.textCommand(CommandBuilder.cmdPaperOut, text);
                        if (useAcl) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        data = CommandBuilder.stringToGb18030(text);
                    }
                    success = sendData(data, parameters.printType, parameters.copies);
                } else {
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else if (parameters.ptype == 2) {
                if (parameters.data instanceof String) {
                    byte[] data;
                    String text = (String) parameters.data;
                    if (parameters.version <= 1) {
                        data = CommandBuilder.textCommand(CommandBuilder.cmdPrintStart, text);
                        if (useAcl) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        data = CommandBuilder.stringToGb18030(text);
                    }
                    success = sendData(data, parameters.printType, parameters.copies);
                } else {
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else if (parameters.ptype == 3) {
                // ptype 3 renders the table to one byte array per page; each page gets a
                // page-length prefix for paper_height and a form feed, is framed as in ptype 0,
                // and is sent with all copies before the next page.
                if (parameters.data instanceof TableManage) {
                    List<byte[]> list = TableRenderer.tableToEsc((TableManage) parameters.data, parameters.paper_width, parameters.paper_height);
                    for (byte[] bytes : list) {
                        byte[] hum = PrintLog.joinBytes(CommandBuilder.pageLengthCommand(parameters.paper_height), bytes);
                        byte[] data = PrintLog.joinBytes(hum, CommandBuilder.formFeedCommand());
                        if (parameters.version <= 1) {
                            data = CommandBuilder.packFrame(CommandBuilder.cmdCut, data);
                            if (useAcl) {
                                data = CommandBuilder.packEncryptedFrame(data);
                            }
                        }
                        // success ends as the result of the last page sent; an empty page list
                        // leaves it false, so the job reports failure.
                        success = sendData(data, parameters.printType, parameters.copies);
                        if (!success) {
                            PrintLog.info("CLASSIC: 发送失败");
                            break;
                        }
                    }
                } else {
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else if (parameters.ptype == 4) {
                // ptype 4 converts the bitmap with the converter chosen by printType: 9-pin,
                // 24-pin after cropToLineMultiple, or thermal for any other value.
                if (parameters.data instanceof Bitmap) {
                    byte[] bytes;
                    Bitmap src = (Bitmap) parameters.data;
                    src = PrintLog.prepareBitmap(src);
                    if (parameters.printType == PrintParameters.PT_DOT9) {
                        // 9针打印机使用
                        TJmCmdDot9 cmd = new TJmCmdDot9();
                        bytes = cmd.convertImage(src);
                    } else if (parameters.printType == PrintParameters.PT_DOT24) {
                        // 24针
                        TJmCmdDot24 cmd = new TJmCmdDot24();
                        Bitmap bitmap1 = CommandBuilder.cropToLineMultiple(src);
                        bytes = cmd.convertImage(bitmap1);
                    } else {
                        // 热敏
                        TJmCmdThermal cmd = new TJmCmdThermal();
                        bytes = cmd.convertImage(src);
                    }
                    // The page-length prefix and form feed are added only for a positive
                    // paper_height; otherwise the converted image is sent as it is.
                    if (parameters.paper_height > 0) {
                        byte[] hum = PrintLog.joinBytes(CommandBuilder.pageLengthCommand(parameters.paper_height), bytes);
                        bytes = PrintLog.joinBytes(hum, CommandBuilder.formFeedCommand());
                    }
                    if (parameters.version <= 1) {
                        bytes = CommandBuilder.packFrame(CommandBuilder.cmdCut, bytes);
                        if (useAcl) {
                            bytes = CommandBuilder.packEncryptedFrame(bytes);
                        }
                    }
                    success = sendData(bytes, parameters.printType, parameters.copies);
                } else {
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else if (parameters.ptype == 5) {
                // ptype 5 converts the same way as ptype 4 only above version 1, and never applies
                // packFrame; version 1 or lower builds the payload with bitmapCommand and
                // cmdFeedLine instead.
                if (parameters.data instanceof Bitmap) {
                    Bitmap src = (Bitmap) parameters.data;
                    byte[] data;
                    if (parameters.version <= 1) {
                        // For version 1 or lower, bitmapCommand receives the bitmap without
                        // prepareBitmap; only higher versions convert it here.
                        data = CommandBuilder.bitmapCommand(CommandBuilder.cmdFeedLine, src);
                        if (useAcl) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        src = PrintLog.prepareBitmap(src);
                        byte[] image;
                        if (parameters.printType == PrintParameters.PT_DOT9) {
                            // 9针
                            TJmCmdDot9 cmd = new TJmCmdDot9();
                            image = cmd.convertImage(src);
                        } else if (parameters.printType == PrintParameters.PT_DOT24) {
                            // 24针
                            TJmCmdDot24 cmd = new TJmCmdDot24();
                            Bitmap bitmap1 = CommandBuilder.cropToLineMultiple(src);
                            image = cmd.convertImage(bitmap1);
                        } else {
                            // 热敏
                            TJmCmdThermal cmd = new TJmCmdThermal();
                            image = cmd.convertImage(src);
                        }
                        if (parameters.paper_height > 0) {
                            byte[] hum = PrintLog.joinBytes(CommandBuilder.pageLengthCommand(parameters.paper_height), image);
                            data = PrintLog.joinBytes(hum, CommandBuilder.formFeedCommand());
                        } else {
                            data = image;
                        }
                    }
                    success = sendData(data, parameters.printType, parameters.copies);
                } else {
                    PrintLog.info("CLASSIC: data数据类型错误");
                }
            } else {
                // An unknown ptype also leaves success false and ends in a failure result.
                PrintLog.info("CLASSIC: 不支持的打印类型");
            }
            if (success) {
                result.state = 0;
                result.msg = "打印成功";
            } else {
                result.state = -1;
                result.msg = "打印失败";
            }
        }
        // Posted alike for null data, a wrong payload type, an unknown ptype and a completed send.
        Message.obtain(handler, 7, result).sendToTarget();
    }

    /**
     * Blocks the worker until wakeUp notifies lock; an InterruptedException is swallowed, so an
     * interrupt just returns control to run, which checks stopped and drains again.
     */
    private void pause() {
        synchronized (lock) {
            try {
                PrintLog.debug("pauseThread");
                // Checked under the lock that wakeUp notifies with, so a task or cancel that comes
                // just before the wait is not missed.
                if (taskQueue.isEmpty() && !stopped) {
                    lock.wait();
                }
            } catch (InterruptedException ignored) {

            }
        }
    }

    /**
     * Handles queued jobs one by one until poll returns null, including jobs added while printing,
     * then clears printing and waits for more unless cancelled. An IOException from a job leaves
     * the remaining jobs in the queue and propagates to run.
     */
    private void drainQueue() throws IOException {
        PrintParameters parameters;
        while ((parameters = taskQueue.poll()) != null) {
            printTask(parameters);
        }
        printing = false;
        if (!stopped) {
            pause();
        }
    }

    /**
     * Clearing running keeps run from posting message 2, clearing the queue drops jobs not yet
     * started, and wakeUp releases a waiting pause. A job already inside printTask is not
     * interrupted and still finishes.
     */
    public void cancel() {
        //关闭这个线程
        stopped = true;
        running = false;
        taskQueue.clear();
        wakeUp();
    }

    /**
     * Jobs arriving after cancel or after run has ended are dropped without a result message. The
     * wake-up is skipped while printing is true, because drainQueue keeps polling until the queue
     * is empty.
     */
    public void addTask(PrintParameters task) {
        if (stopped) {
            return;
        }
        taskQueue.offer(task);
        if (!printing) {
            wakeUp();
        }
    }

    @Override
    public void run() {
        // Each pass drains the queue and then waits; the loop ends when stopped is seen or any
        // exception escapes, which is only logged.
        while (true) {
            try {
                if (stopped) {
                    break;
                }
                drainQueue();
            } catch (Exception e) {
                e.printStackTrace();
                String err = "打印异常: " + e.getMessage();
                PrintLog.debug(err);
                break;
            }
        }
        if (running) {
            handler.sendEmptyMessage(2);
        }
        // Setting stopped here makes later addTask calls return without queueing.
        stopped = true;
    }
}
