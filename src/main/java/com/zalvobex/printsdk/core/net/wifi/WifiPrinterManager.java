/*
 * Holds one process-wide Wi-Fi printing connection: one TcpPrintThread for the stored address and
 * one shared main-looper handler built with this manager that receives the thread's messages.
 * sendTask() and connect() compare the requested address with the stored one; a new address
 * disconnects the old thread first, and a missing or closed thread is replaced before jobs are
 * queued. disconnect() shuts the thread down, and release() also stops discovery and clears the
 * address, device id, callback and handler.
 */
package com.zalvobex.printsdk.core.net.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.bean.PrintCallback;
import com.zalvobex.printsdk.bean.PrintParameters;
import com.zalvobex.printsdk.bean.TransType;
import com.zalvobex.printsdk.core.PrintConnection;
import com.zalvobex.printsdk.core.net.BroadcastDiscoveryThread;

public class WifiPrinterManager implements PrintConnection {
    private static WifiPrinterManager instance;
    /**
     * Shared by every TcpPrintThread this manager creates; built on first use and reset to null by
     * release().
     */
    private static WifiCallbackHandler uiHandler;

    private TcpPrintThread printThread;
    private BroadcastDiscoveryThread discovery;

    private Context context;
    PrintCallback callback;

    private String address="";
    private String did="";
    DeviceInfo lastDevice;

    /**
     * Keeps the application context, so the singleton holds no reference to the caller's Context.
     */
    private WifiPrinterManager(Context context){
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static WifiPrinterManager getInstance(Context context) {
        if (instance==null)
            instance= new WifiPrinterManager(context);
        return instance;
    }

    /**
     * Starts a thread only when none exists or the last one has closed; otherwise the running
     * thread is kept. Always returns true.
     */
    private boolean startConnection(String address){
        if (printThread==null||printThread.closed){
            printThread = new TcpPrintThread(address,createHandler());
            printThread.start();
        }
        return true;
    }

    private Handler createHandler() {
        synchronized (WifiPrinterManager.class) {
            if (uiHandler == null) {
                uiHandler = new WifiCallbackHandler(this, Looper.getMainLooper());
            }
            return uiHandler;
        }
    }

    @Override
    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startReader(boolean connecting) {
        isConnected();
    }

    @Override
    public boolean isSupported() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return false;
        }
        return true;
    }

    /**
    *@description 发送数据
    */
    @Override
    public boolean sendTask(PrintParameters parameters, String address) {

        // For the stored address with a live socket, a ptype 100 test is answered at once through
        // the callback with code 100 and other jobs go to the running thread; if enqueue refuses
        // because the thread just closed, control falls through to the restart path.
        if (address.equals(this.address)){
            // 目标一致，检测连接，不重复断开连接
            if (isConnected()){
                // 已连接
                if (parameters.ptype==100){
                    if (callback!=null) {
                        callback.printResult(100, parameters.taskid, "连接成功");
                    }
                    return true;
                }
                if (printThread.enqueue(parameters)) {// 将数据添加到TX队列中
                    return true;
                }

            }
        }else{
            // The new address is stored before disconnect(), so startConnection below targets it.
            setAddress(address);
            // 目标不同，断开连接重新连接
            // 断开之前连接
            disconnect();
        }
        // Reached for a new address, a dropped connection or a refused enqueue; this path returns
        // false although the job is queued, and its outcome arrives through the handler.
        startConnection(this.address);// 建立socket连接
        // A thread that closed before it took the job is replaced by a new one.
        while (!printThread.enqueue(parameters)) {// 添加数据到TX缓冲区
            startConnection(this.address);
        }

        return false;
    }

    /**
    *@description 建立连接
    */
    @Override
    public boolean connect(String address) {
        // Same address and connected gives true; same address with a running but unconnected
        // thread gives false without starting another. startConnection opens no socket itself;
        // TcpPrintThread connects only while processing a job.
        if (address.equals(this.address)){
            // 目标一致，检测连接，不重复断开连接
            if (isConnected()){
                return true;
            }else {
                if (printThread==null||printThread.closed) {
                } else {
                    // 线程仍在运行
                    return false;
                }
            }
        }else{
             setAddress(address);
            // 目标不同，断开连接重新连接
            // 断开之前连接
            disconnect();
        }

        return startConnection(this.address);
    }

    public void setAddress(String address){
        this.address=address;
    }
    public void setDid(String did){
        this.did=did;
    }
    public String getAddress() {
        return address;
    }
    public String getDid() {
        return did;
    }

    /**
    *@description wifi是否已打开
    */
    @Override
    public boolean isEnabled() {
        Context context = this.context;
        // A null WifiManager counts as Wi-Fi off.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        if (wifi!=null&&wifi.isWifiEnabled()){
            return true;
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        // Connection state comes only from the current thread's socket; no thread means false.
        return printThread!=null&&printThread.isConnected();
    }

    public void notifyDisconnected() {
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Returns null unless connected; did is whatever setDid last stored.
        if (isConnected()){
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setAddress(this.address);
            deviceInfo.setDid(did);
            deviceInfo.setTransType(TransType.TRANS_WIFI);
            return deviceInfo;
        }
        return null;
    }

    @Override
    public boolean enable() {
        return false;
    }

    /**
    *@description 断开连接
    */
    @Override
    public boolean disconnect() {
        // Shuts the thread down on the caller's thread, dropping its queued jobs unreported; the
        // field is nulled so the next send or connect starts a new thread.
        if (printThread!=null){
            printThread.shutdown();
        }
        printThread=null;
        notifyDisconnected();
        return true;
    }

    @Override
    public void release() {
        // uiHandler is cleared so the next thread builds a new handler bound to this manager; with
        // address null, a later sendTask or connect with any address takes the new-address path.
        disconnect();
        if (discovery!=null){
            discovery.shutdown();
            discovery=null;
        }
        address=null;
        did=null;
        callback=null;
        uiHandler=null;

    }
}
