/*
 * Records timing and metadata for each OkHttp call. FACTORY gives every call its own listener with
 * a rising id and a start time. Each callback stores the milliseconds since that start under its
 * event name, in a per-call NetworkTraceBean that NetDataPoolHandleImpl looks up by id. Some
 * callbacks also copy URL parts, headers, the request body, sizes, status and error text. On
 * callEnd or callFailed, generateTraceData adds app and device fields and converts the event times
 * into trace items. It may then save the bean for upload, and it hands the bean to the static
 * listener.
 */
package com.pf.devops.nettrace;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.manager.NetDataPoolHandleImpl;
import com.pf.devops.nettrace.upload.NetTraceUploadManager;
import com.pf.devops.nettrace.utils.NetTraceUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class DevopsNetEventListener extends EventListener {

    /**
     * Shared by every call; replaced through setNetTraceListener, and null means no one is
     * notified.
     */
    private static NetTraceListener netTraceListener = null;

    public static final Factory FACTORY = new Factory() {
        // A single counter for all listeners from FACTORY. getAndIncrement makes the first call id
        // 1, then 2, and it is atomic, so concurrent calls get distinct ids.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement() ;
            // The creation time is the zero point for every event time recorded for this call.
            return new DevopsNetEventListener(callId, System.nanoTime());
        }
    };

    private Pair<String, String> pair;

    private final long callId;
    private final long callStartNanos;

    public DevopsNetEventListener(long callId, long callStartNanos) {
        this.callId = callId;
        this.callStartNanos = callStartNanos;
    }

    /**
     * Truncates to whole milliseconds since creation, e.g. 2,499,999 ns gives 2. The map is keyed
     * by event name, so a repeated event such as a second connectStart overwrites the earlier
     * time.
     */
    private void recordEventLog(String name){
        long elapsedNs = System.nanoTime() - callStartNanos;
        long timeMs = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        LogUtils.d( callId + " " + name + " " + timeMs);
        NetDataPoolHandleImpl.getInstance().getNetworkTraceModel(callId).getNetworkEventsMap().put(name,timeMs);
    }

    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.request();
        getNetwordTraceBean().setUrl(request.url().toString().replace("?" + request.url().encodedQuery(), "") );
        getNetwordTraceBean().setFullUrl(request.url().toString());
        getNetwordTraceBean().setMethod(request.method().toLowerCase(Locale.ROOT));
        getNetwordTraceBean().setScheme("" + request.url().scheme().toLowerCase(Locale.ROOT));
        getNetwordTraceBean().setHost(request.url().host());
        // HttpUrl reports the scheme's default port when none is given, e.g. 443 for https.
        getNetwordTraceBean().setPort(request.url().port() + "");
        getNetwordTraceBean().setPath(request.url().encodedPath());
        recordEventLog("callStart");
    }

    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEventLog("dnsStart");
    }

    public  void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEventLog("dnsEnd");
    }

    public  void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEventLog("connectStart");
    }

    public  void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEventLog("secureConnectStart");
    }

    public  void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEventLog("secureConnectEnd");
    }

    public  void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        recordEventLog("connectEnd");
    }

    public  void connectFailed(
            Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        recordEventLog("connectFailed");
        // The message may be null. A later responseHeadersEnd overwrites it if the call recovers
        // on another route.
        saveErrorMessage(ioe.getMessage());
        LogUtils.d( "connectFailed" + ioe.getMessage());
    }

    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        recordEventLog("connectionAcquired");
    }

    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEventLog("connectionReleased");
    }

    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEventLog("requestHeadersStart");
    }

    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEventLog("requestHeadersEnd");

        if(request.headers() != null){
            for (Pair<? extends String, ? extends String>  pair : request.headers()){

                getNetwordTraceBean().getRequestHeaders().put(pair.getFirst(),pair.getSecond());
            }
        }

        if(request.body() != null ){

            // examine the content-encoding.
            // skip the request body if the content-encoding isn't "identity" or "gzip".
            boolean bodyContainsUnknownEncoding;
            Headers requestHeaders = request.headers();
            bodyContainsUnknownEncoding = bodyHasUnknownEncoding(requestHeaders);
            if ( bodyContainsUnknownEncoding || request.body().isDuplex() || request.body().isOneShot()) {
                // body is not recorded: unknown encoding, or a duplex or one-shot body that only
                // the real transmission may read.
            }else {
                try {
                    // Writes a copy into a separate Buffer. Duplex and one-shot bodies were
                    // excluded above, so the real transmission can still call writeTo.
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = request.body().contentType();
                    if (contentType != null) {
                        // Uses the charset declared in the content type, or UTF-8 when there is
                        // none, e.g. text/plain; charset=ISO-8859-1 decodes as ISO-8859-1.
                        charset = contentType.charset(Charset.forName("UTF-8"));
                        getNetwordTraceBean().setContentType(contentType.toString());
                    }
                    getNetwordTraceBean().setRequestBodyString(buffer.readString(charset));
                } catch (Exception e) {
                    // body stays unrecorded on failure
                    e.printStackTrace();
                }
            }

        }
    }


    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEventLog("requestBodyStart");
    }

    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEventLog("requestBodyEnd");
        // byteCount is the number of body bytes actually written to the connection.
        getNetwordTraceBean().setRequestBodySize(byteCount);
    }

    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart");
    }

    public  void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEventLog("responseHeadersEnd");

        getNetwordTraceBean().setStatusCode(response.code());
        // The reason phrase goes into the error field, e.g. OK for a 200. This replaces any
        // earlier connectFailed message.
        getNetwordTraceBean().setErrorMsg(response.message());

    }

    public  void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEventLog("responseBodyStart");
    }

    public  void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventLog("responseBodyEnd");
        getNetwordTraceBean().setResponseBodySize(byteCount);
    }

    public void callEnd(Call call) {
        super.callEnd(call);
        recordEventLog("callEnd");
        // callEnd and callFailed are OkHttp's terminal events, so the trace is finalised from one
        // of them.
        generateTraceData();
    }

    public  void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordEventLog("callFailed");
        // Saved before generateTraceData so the trace carries it. A cancelled OkHttp call usually
        // fails with the message Canceled, which generateTraceData checks.
        saveErrorMessage(ioe.getMessage());
        generateTraceData();
        LogUtils.d("callFailed:" + ioe.getMessage());
    }

    protected void saveErrorMessage(String errorMessage) {

        getNetwordTraceBean().setErrorMsg(errorMessage);

    }

    /**
     * Looked up by callId on every access instead of cached, so all callbacks of a call write into
     * the same pooled bean.
     */
    protected NetworkTraceBean getNetwordTraceBean(){
        return NetDataPoolHandleImpl.getInstance().getNetworkTraceModel(callId);
    }

    private void generateTraceData(){

        try {
            // Kept in a local, so the bean can still be passed to the listener after the pool
            // calls below.
            NetworkTraceBean networkTraceBean = NetDataPoolHandleImpl.getInstance().getNetworkTraceModel(callId);

            networkTraceBean.setAppVersion(AppUtils.getAppVersionName());
            networkTraceBean.setNetworkType(NetworkUtils.getNetworkType().getName());
            networkTraceBean.setOperator(NetworkUtils.getNetworkOperatorName());
            networkTraceBean.setDeviceId(AppUtils.getAndroidID());

            Map<String ,Long> networkEventsMap = networkTraceBean.getNetworkEventsMap();
            // Converts the event-name-to-milliseconds map into trace items and merges them into
            // the bean's list.
            networkTraceBean.getTraceItemList().putAll(NetTraceUtils.INSTANCE.transformToTraceDetail(networkEventsMap));

            NetDataPoolHandleImpl.getInstance().clearOldDataPool(callId);

            // Saved only when uploading is allowed, the SDK is in debug mode or the server has not
            // been asked yet; offline mode must be off, and the error must not be Canceled in any
            // case. A null error message passes that last check.
            if( (NetTraceUploadManager.getInstance().getCanUpload() || LBMobileSdk.INSTANCE.isDebug() || ! NetTraceUploadManager.getInstance().isCalledServerAsk())
                    && !NetTrace.INSTANCE.getOffLineMode()
                    && !"Canceled".equalsIgnoreCase(networkTraceBean.getErrorMsg() )
            ) {
                NetDataPoolHandleImpl.getInstance().saveAndRemove(callId);
            }

            // Notified whether or not the bean was saved above.
            if(netTraceListener != null){
                netTraceListener.onNewTraceBean(networkTraceBean);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A missing Content-Encoding counts as known. For example, br gives true, while GZIP or
     * identity gives false, because case is ignored.
     */
    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * Static, so the new listener applies to every call, including ones already in flight.
     */
    public static void setNetTraceListener(NetTraceListener netTraceListener){
        DevopsNetEventListener.netTraceListener = netTraceListener;
    }

    /**
     * Receives each finished trace bean from generateTraceData.
     */
    public interface NetTraceListener{
        void onNewTraceBean(NetworkTraceBean bean);
    }


}
