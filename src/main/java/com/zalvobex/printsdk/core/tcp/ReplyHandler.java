/*
 * Receives status messages from the writer and reader threads on the main looper and turns them
 * into PrintCallback results and connection changes on the owning TcpPrinter. Codes -1 and 1 close
 * the connection and report -1 with the sender's mdl text, 0 reports 100, 2 disconnects, 7 starts
 * the reader and 3 handles a parsed printer reply. pendingTasks is decremented once per finished
 * or failed task; a completed reply that leaves it at zero or below closes the connection.
 */
package com.zalvobex.printsdk.core.tcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.printsdk.table.PrintLog;
import com.zalvobex.printsdk.bean.DeviceInfo;

class ReplyHandler extends Handler {

    final TcpPrinter owner;

    public ReplyHandler(TcpPrinter printer, Looper mainLooper) {
        super(mainLooper);
        owner = printer;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case -1:// 连接或发送异常
            case 1:// 连接失败

                // disconnect zeroes pendingTasks, so the decrement below leaves it at -1; sendTask
                // treats a negative count as empty and restarts it at 1.
                owner.disconnect();

                owner.pendingTasks--;

                // The -1 and 1 messages posted by the writer and reader each carry a DeviceInfo,
                // so its taskid and mdl can be read here.
                owner.lastInfo = (DeviceInfo) msg.obj;
                if (owner.callback != null) {
                    owner.callback.printResult(-1, owner.lastInfo.getTaskid(), owner.lastInfo.getMdl());
                }
                break;

            case 0:// 连接成功

                owner.pendingTasks--;

                owner.lastInfo = (DeviceInfo) msg.obj;
                if (owner.callback != null) {
                    owner.callback.printResult(100, owner.lastInfo.getTaskid(), owner.lastInfo.getMdl());
                }
                break;

            case 2:// 连接已关闭

                PrintLog.info("tcp dis connected: " + owner.pendingTasks);

                owner.disconnect();
                break;

            case 7:// 已连接或发送成功

                owner.startReader(false);
                break;

            case 3:// 收到打印机回复

                PrintLog.info("READ_DATA: " + owner.pendingTasks);

                if (owner.busy) {
                    owner.busy = false;
                }

                if (owner.callback == null) {
                    break;
                }

                DeviceInfo info = (DeviceInfo) msg.obj;

                // Only replies with tp 9002 change task accounting; any other reply is ignored
                // once busy is cleared.
                if (info.getTp() != 9002) {
                    break;
                }

                // progress 1 with status 0 is an interim reply and changes nothing; a nonzero
                // status ends the task as failed and is reported as -1.
                if (info.getProgress() == 1) {// 打印机返回处理中

                    // 如果打印失败
                    if (info.getStatus() != 0) {
                        owner.pendingTasks--;

                        owner.callback.printResult(-1, info.getTaskid(), "打印异常");
                    }
                } else {// 打印完成
                    owner.pendingTasks--;

                    // The printer's status is passed through as the result code, with 0 meaning
                    // success.
                    owner.callback.printResult(info.getStatus(), info.getTaskid(), info.getStatus() == 0 ? "打印成功" : "打印失败");

                    // Example: with two tasks pending, the first completion leaves 1 and keeps the
                    // socket open, and the second leaves 0 and disconnects.
                    if (owner.pendingTasks > 0) {// 仍有未完成的任务
                        break;
                    }

                    // 全部打印完毕
                    owner.disconnect();
                }

                break;
        }
    }
}
