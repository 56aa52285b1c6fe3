/*
 * Runs a background thread that takes queued print and notification jobs and carries them out over
 * one BluetoothGatt connection. Callers add jobs with enqueue. The thread drains the queue and
 * turns each print job's parameters into printer bytes through CommandBuilder, the image
 * converters or TableRenderer. It writes those bytes to a cached write characteristic in
 * packetSize chunks, retrying failed writes. Each print job's outcome is posted to the supplied
 * Handler as message 7 carrying a PrintResult. When the queue is empty the thread waits on lock
 * until enqueue or close notifies it, and close ends the loop and drops pending jobs.
 */
package com.zalvobex.printsdk.core.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Bitmap;
import android.os.Build;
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

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 蓝牙写线程
 */

public class BleWriter extends Thread {

    /**
     * Filled by enqueue from any thread and polled only by this writer thread; the concurrent
     * queue lets both sides work without holding lock.
     */
    private ConcurrentLinkedQueue<PrintJob> taskQueue;
    /**
     * Read by enqueue to decide whether to notify; processQueue sets it false once the queue has
     * been drained.
     */
    private boolean working = false;//当前是否正在写数据
    /**
     * Volatile so a close from another thread is seen by the run loop and by the check in
     * awaitWork.
     */
    private volatile boolean closed = false;//是否关闭了
    private Handler handler;

    /**
     * Monitor used only for waiting and notifying between the writer thread and callers of wake.
     */
    private final Object lock;

    private BluetoothGatt gatt;
    /**
     * Cached by writeData together with writeChar after a successful lookup, and reused while
     * later jobs name the same service and characteristic UUID strings.
     */
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeChar;

    /**
     * Bytes per write; setPacketSize keeps it at 20 or more.
     */
    private int packetSize = 20;//单包大小，默认20字节；

    public BleWriter(BluetoothGatt gatt, Handler handler){
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.writeChar = null;
        this.service = null;
        this.gatt = gatt;
        this.handler = handler;
        lock = new Object();
        // The thread starts at the end of construction, after every field is set, so the worker
        // sees a fully built writer and callers need no separate start call.
        start();
    }

    /**
     * Returns the connection's services only when gatt is non-null and its device address equals
     * the given one; otherwise it returns null, which writeData treats as failure.
     */
    private List<BluetoothGattService> findServices(BluetoothGatt gatt, String address)
    {
        if(gatt != null){
            if(gatt.getDevice().getAddress().equals(address)){
                return gatt.getServices();
            }
        }
        return null;

    }

    /**
     * 设置notification属性
     */
    private boolean applyNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable)
    {
        // Retries up to five times after the first attempt, sleeping 10, 20, 30, 40 and then 50
        // ms; the result is false once count has reached 5.
        int count = 0;
        while(!gatt.setCharacteristicNotification(characteristic, enable) && count < 5){
            count ++;
            try {
                Thread.sleep(10 * count);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            PrintLog.debug("setNotification: "+count);
        }

        return (count != 5);
    }

    /**
     * 写数据
     */
    private synchronized boolean writeWithRetry(BluetoothGattCharacteristic characteristic) {
        if(gatt == null){
            return false;
        }
        int count = 0;
        // Retries up to 30 times with a quadratic backoff of 10*count*count ms (10, 40, 90 ms and
        // so on), so all 30 waits add up to 94550 ms. Because the method is synchronized, only one
        // retry loop runs on this writer at a time.
        while(!gatt.writeCharacteristic(characteristic) && count < 30){
            count ++;
            try {
                Thread.sleep(10 * count * count);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PrintLog.debug("重新发送: "+count);
        }

        return (count != 30);

    }


    /**
     * 发送数据
     */
    private boolean sendPackets(byte[] data, int n, int type) {

        // Requests the high-priority connection interval while sending and returns to balanced
        // after the last packet, only on API 21 and later where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }

        boolean written = false;
        // The same packet list is sent n times, once per copy; num counts packets across all
        // copies for the log.
        List<byte[]> packets = PrintLog.splitBytes(data,packetSize);
        //开始send
        int num=0;
        for(int i=0; i<n; i++) {
            for(byte[] packet : packets){
                num++;
                writeChar.setValue(packet);
                // Each packet is written without waiting for a response, and the 2 ms sleep after
                // it paces the stream.
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//无回复的，最快
                written = writeWithRetry(writeChar);
                PrintLog.debug("send 第"+num+"包："+packet.length+"  "+written);
                // The first failed packet ends the send and returns false at once, leaving the
                // rest of the data unsent.
                if(!written){
                    return written;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            PrintLog.info("BLE>>>>第"+(i+1)+"份发送完成");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }

        // With n of 0 no packet is written and written stays false, so zero copies reports
        // failure.
        return written;

    }

    /**
     * Returns true on success. For print jobs (type 0), ptype selects the payload: 0 raw bytes, 1
     * and 2 text, 3 table, 4 and 5 bitmap. Data of the wrong class is logged and yields false.
     * Version 0 or 1 wraps the data in a CommandBuilder frame, and version 1 also passes it
     * through packEncryptedFrame; higher versions send the converted bytes unframed. Type 1 jobs
     * set notification, and any other type returns true without doing anything.
     */
    private boolean executeTask(PrintJob task)
    {
        boolean res = true;
        if(task.type == 0) {
            //打印任务
            PrintParameters p = task.params;
            // Print jobs start from false, so every branch that does not reach writeData reports
            // failure.
            res = false;
            if (p.data == null) {
                PrintLog.info("BLE: data为空");
                return false;
            }
            if (p.ptype == 1) {
                //文本
                if (p.data instanceof String) {
                    byte[] data;
                    if (p.version <= 1) {
                        data = CommandBuilder.textCommand(CommandBuilder.cmdPaperOut, (String) p.data);
                        if (p.version == 1) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        // From version 2 the string goes out as stringToGb18030 bytes, with no
                        // command frame or encryption.
                        data = CommandBuilder.stringToGb18030((String) p.data);
                    }

                    return writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies,p.printType);
                } else {
                    PrintLog.info("BLE: data数据类型错误");
                }
            } else if (p.ptype == 0 ) {
                //字节数据
                if(p.data instanceof byte[]) {
                    byte[] data = (byte[]) p.data;
                    if (p.version <= 1) {
                        data = CommandBuilder.packFrame(CommandBuilder.cmdCut, data);
                        if (p.version == 1) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    }

                    return writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies, p.printType);
                } else {
                    PrintLog.info("BLE: data数据类型错误");
                }
            } else if (p.ptype == 2) {
                //文本
                if (p.data instanceof String) {
                    byte[] data;
                    if (p.version <= 1) {
                        // Same as ptype 1, except that the text command is built with
                        // cmdPrintStart instead of cmdPaperOut.
                        data = CommandBuilder.textCommand(CommandBuilder.cmdPrintStart, (String) p.data);
                        if (p.version == 1) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        data = CommandBuilder.stringToGb18030((String) p.data);
                    }

                    return writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies, p.printType);
                } else {
                    PrintLog.info("BLE: data数据类型错误");
                }
            } else if (p.ptype == 5) {
                //图片
                if (p.data instanceof Bitmap) {
                    byte[] data;
                    if (p.version <= 1) {
                        // For version 0 or 1 the bitmap goes to bitmapCommand as it is;
                        // prepareBitmap, the printType converter and the page-length wrapping
                        // apply only from version 2.
                        data = CommandBuilder.bitmapCommand(CommandBuilder.cmdFeedLine, (Bitmap) p.data);
                        if (p.version == 1) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    } else {
                        Bitmap bitmap = PrintLog.prepareBitmap((Bitmap) p.data);
                        // printType selects the converter: PT_DOT9, PT_DOT24, or the thermal
                        // converter for any other value.
                        if(p.printType == PrintParameters.PT_DOT9){
                            data = new TJmCmdDot9().convertImage(bitmap);
                        } else if(p.printType == PrintParameters.PT_DOT24){
                            data = new TJmCmdDot24().convertImage(bitmap);
                        } else {
                            data = new TJmCmdThermal().convertImage(bitmap);
                        }

                        // With a positive paper_height the image is preceded by the page-length
                        // command and followed by a form feed; zero or a negative value sends the
                        // bare image.
                        if (p.paper_height > 0) {
                            byte[] setCmd = CommandBuilder.pageLengthCommand(p.paper_height);
                            data = PrintLog.joinBytes(setCmd,data);
                            byte[] feedCmd = CommandBuilder.formFeedCommand();
                            data = PrintLog.joinBytes(data,feedCmd);
                        }

                    }

                    return writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies, p.printType);
                } else {
                    PrintLog.info("BLE: data数据类型错误");
                }
            } else if(p.ptype == 3) {
                    //表格
                    if (p.data instanceof TableManage) {
                        // Each entry is one rendered page, sent with its own writeData call, so
                        // copies applies to each page separately.
                        List<byte[]> img_escposs = TableRenderer.tableToEsc((TableManage) p.data,p.paper_width,p.paper_height);
                        // res starts true, so an empty page list counts as success; the first
                        // failed page stops the loop and leaves res false.
                        res = true;
                        for (byte[] img_escpos: img_escposs) {
                            // Unlike the image branches, the page-length command and form feed are
                            // added to every page whatever paper_height is.
                            byte[] setCmd = CommandBuilder.pageLengthCommand(p.paper_height);
                            img_escpos = PrintLog.joinBytes(setCmd, img_escpos);
                            byte[] feedCmd = CommandBuilder.formFeedCommand();
                            byte[] data = PrintLog.joinBytes(img_escpos, feedCmd);

                            if (p.version <= 1) {
                                data = CommandBuilder.packFrame(CommandBuilder.cmdCut, data);
                                if (p.version == 1) {
                                    data = CommandBuilder.packEncryptedFrame(data);
                                }
                            }

                            res = writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies, p.printType);
                            if (!res) {
                                PrintLog.info("BLE: 发送失败");
                                break;
                            }
                        }
                    } else {
                        PrintLog.info("BLE: data数据类型错误");
                    }
            } else if (p.ptype == 4) {
                //图片
                if (p.data instanceof Bitmap) {
                    Bitmap bitmap = PrintLog.prepareBitmap((Bitmap) p.data);
                    byte[] data;
                    if(p.printType == PrintParameters.PT_DOT9){
                        data = new TJmCmdDot9().convertImage(bitmap);
                    } else if(p.printType == PrintParameters.PT_DOT24){
                        data = new TJmCmdDot24().convertImage(bitmap);
                    } else {
                        data = new TJmCmdThermal().convertImage(bitmap);
                    }

                    if (p.paper_height > 0) {
                        byte[] setCmd = CommandBuilder.pageLengthCommand(p.paper_height);
                        data = PrintLog.joinBytes(setCmd, data);
                        byte[] feedCmd = CommandBuilder.formFeedCommand();
                        data = PrintLog.joinBytes(data,feedCmd);
                    }

                    // Unlike ptype 5, the image is always converted first, and the frame wraps the
                    // converted bytes together with any page-length and form-feed commands.
                    if (p.version <= 1) {
                        data = CommandBuilder.packFrame(CommandBuilder.cmdCut, data);
                        if (p.version == 1) {
                            data = CommandBuilder.packEncryptedFrame(data);
                        }
                    }

                    return writeData(task.serviceUuid, task.charUuid, task.address, data, p.copies, p.printType);
                } else {
                    PrintLog.info("BLE: data数据类型错误");
                }
            } else {
                PrintLog.info("BLE: 不支持的打印类型");
            }


        } else if(task.type == 1) {
            //设置notification任务
            res = setNotification(task.serviceUuid,task.charUuid,task.enable);
        }

        // Reached for an unsupported ptype, data of the wrong class, table jobs, notification jobs
        // and unknown job types.
        return res;
    }

    /**
     * Waits only while the queue is empty and the writer open, checked under the lock that enqueue
     * and close notify with, so a task or close that comes just before the wait is not missed.
     * Any notify sends the thread back to drain the queue.
     */
    private void awaitWork() {
        synchronized(lock) {
            try {
                if (taskQueue.isEmpty() && !closed) {
                    lock.wait();
                }
            } catch (InterruptedException x) {}
        }
    }

    /**
     * Drains the queue in FIFO order, one job at a time, then waits for more unless closed; run
     * calls it again after each wake.
     */
    private void processQueue() {
        for (;;) {
            PrintJob task = taskQueue.poll();
            if (task == null) break;
            boolean res = executeTask(task);
            // params is read only for print jobs; notification jobs leave it null.
            PrintParameters p = task.params;

            //回调任务结果
            if(task.type == 0) {
                PrintResult result = new PrintResult();
                result.taskId = p.taskid;
                if (res) {
                    result.state = 0;
                    result.msg = "打印成功";
                } else {
                    result.state = -1;
                    result.msg = "打印失败";
                }
                // State 0 means success and -1 failure; the message uses what code 7 and is
                // delivered on the handler's thread.
                Message.obtain(handler, 7, result).sendToTarget();
            }

            try {
                // Leaves a 200 ms gap after every job, including the last one.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        working = false;//等待执行

        // Skipping the wait after close lets run see closed and exit.
        if(!closed){
            awaitWork();
        }
    }

    /**
     * Wakes the writer thread if it is waiting in awaitWork; when nothing waits the call has no
     * effect, and the queue check in awaitWork covers that case.
     */
    public void wake() {
        synchronized(lock) {
            lock.notifyAll();
        }
    }

    public void setPacketSize(int packetSize) {
        // Sizes below 20 become 20: for example, 10 gives 20 and 180 stays 180.
        if(packetSize < 20){
            packetSize = 20;
        }
        this.packetSize = packetSize;
    }

    /**
     * 往写队列里面增加任务
     */
    public boolean enqueue(PrintJob task)
    {
        // The job is queued before the notify, so the woken thread finds it when it polls.
        boolean added = taskQueue.offer(task);
        if(!working) {
            wake();
        }
        return added;
    }

    /**
     * 写数据
     */
    public boolean writeData(String service,String characteristicUuid,String address,byte[] data, int n, int type) {

        PrintLog.info("total size "+data.length);

        //写之前先找到符合UUID的service和characteristic
        if(this.service != null && this.service.getUuid().toString().equals(service)
                && this.writeChar != null && this.writeChar.getUuid().toString().equals(characteristicUuid)) {
            return sendPackets(data, n, type);
        }

        // The slow lookup needs the address to match the connected device; a mismatch or a missing
        // gatt returns false.
        List<BluetoothGattService> gattServiceList = findServices(gatt, address);
        if (gattServiceList == null) {
            return false;
        }
        for (BluetoothGattService gattService : gattServiceList) {
            //遍历找到要需要设置的serviceUUID
            if (gattService.getUuid().toString().equals(service)) {
                // The service is cached as soon as it matches, even if none of its characteristics
                // does.
                this.service = gattService;
                List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic c : charas) {
                    //遍历找到要需要设置的characteristicUUID
                    if (c.getUuid().toString().equals(characteristicUuid)) {
                        writeChar = c;
                        return sendPackets(data, n, type);
                    }
                }
            }
        }

        // Reached when no service and characteristic pair matches the given UUID strings.
        return false;

    }

    /**
     * 设置notification
     */
    public boolean setNotification(String service,String characteristicUuid,boolean enable) {
        // Unlike writeData, this neither checks the device address nor caches what it finds. It
        // acts on the first matching characteristic, and the labelled break leaves both loops.
        // Returns false when gatt is null or nothing matches.
        boolean applied = false;
        if(gatt != null) {
            List<BluetoothGattService> gattServiceList = gatt.getServices();
            loop:
            for (BluetoothGattService gattService : gattServiceList) {
                //遍历找到要需要设置的serviceUUID
                if (gattService.getUuid().toString().equals(service)) {
                    List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic c : charas) {
                        //遍历找到要需要设置的characteristicUUID
                        if (c.getUuid().toString().equals(characteristicUuid)) {
                            applied = applyNotification(gatt, c, enable);
                            PrintLog.debug("setNotification:"+applied);
                            break loop;
                        }
                    }
                }
            }
        }

        return applied;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Pending jobs are dropped without any PrintResult message.
        taskQueue.clear();
        // closed is set before wake, so the woken worker sees it and ends.
        closed = true;
        wake();
    }

    @Override
    public void run() {
        // Each pass drains the queue and then waits; the loop ends once closed is set and
        // processQueue returns.
        while (!closed) {
            processQueue();
        }
    }
}
