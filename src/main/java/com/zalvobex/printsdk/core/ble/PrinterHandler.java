/*
 * Runs BlePrinter's events on the main looper and turns them into PrintCallback calls. Connection
 * readiness marks the printer connected and replays queued jobs. A disconnect resets the printer
 * before it is reported, and errors and parsed device frames are passed through. Each branch
 * checks the callback for null, and reporting is skipped when none is set.
 */
package com.zalvobex.printsdk.core.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.PrintResult;
import com.zalvobex.printsdk.core.command.ResultInfo;
import com.zalvobex.printsdk.table.PrintLog;

class PrinterHandler extends Handler {

    static final int SEARCH_SUCCESS = 0;
    public static final int DISCONNECT_SUCCESS = 2;
    static final int ERROR_CODE = 1;
    static final int SERVICE_ERROR = -1;


    public static final int ANALYSI_DATA = 3;

    private static final int PRINTAPI_RESULT = 7;

    final BlePrinter owner;

    PrinterHandler(BlePrinter printer, Looper looper) {
        super(looper);
        owner = printer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SEARCH_SUCCESS) {
            // Setting state 1 first makes sendTask below see a connected printer, so each queued
            // job is written instead of being queued again.
            owner.state = 1;
            if (!owner.pendingQueue.isEmpty()) {
                PrintLog.debug("发送缓存数据");
                while (true) {
                    PrintParameters parameters = owner.pendingQueue.poll();
                    if (parameters == null) {
                        break;
                    } else {
                        if (parameters.ptype == 100) {
                            if (owner.callback != null) {
                                owner.callback.printResult(100, parameters.taskid, "连接成功");
                            }
                        } else {
                            // Jobs are sent to the current address, whatever address they were
                            // queued for.
                            owner.sendTask(parameters, owner.address);
                        }
                    }
                }
            }
        } else if (msg.what == DISCONNECT_SUCCESS) {
            // reset runs before the callback, so the queue is empty and state is -1 when the app
            // hears of the disconnect.
            owner.reset();
            if (owner.callback != null) {
                owner.callback.printResult(DISCONNECT_SUCCESS, null, "连接已断开");
            }
        } else if (msg.what == ERROR_CODE) {
            if (owner.callback != null) {
                owner.callback.printResult(ERROR_CODE, null, (String) msg.obj);
            }
        } else if (msg.what == SERVICE_ERROR) {
            if (owner.callback != null) {
                owner.callback.printResult(SERVICE_ERROR, null, (String) msg.obj);
            }
        } else if (msg.what == ANALYSI_DATA) {
            ResultInfo cmd = (ResultInfo) msg.obj;
            if (owner.callback != null) {
                // code is the frame's sequence byte, and value is its payload, which may be empty.
                owner.callback.onReceiveData(cmd.code,cmd.value);
            }
        }else if(msg.what == PRINTAPI_RESULT){
            PrintResult result = (PrintResult)msg.obj;
            if(owner.callback != null){
                owner.callback.printResult(result.state,result.taskId,result.msg);
            }
        }
    }

}
