/*
 * Wraps a shared OkHttpClient, fetched from OkHttpClientManager on every call, with blocking and
 * queued helpers for GET, form POST, JSON POST and file download. Blocking methods return the raw
 * Response, or null when building or executing the call throws. Queued methods hand the body text
 * or an error to a ReqCallBack, and every callback is posted to the main looper through one
 * Handler, so UI code can run inside it. Downloads stream into a temporary file in the app's
 * external cache, report progress per chunk, then rename and move it to a name built from an MD5
 * of the URL. Each call carries a tag that cancelRequest matches, and cancellation errors are kept
 * away from the callbacks.
 */
package com.galvolia.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.http.exception.RetrofitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;

/**
 * request manager
 */
public class SimpleRequestManager {

    //tag
    private static final String TAG = SimpleRequestManager.class.getSimpleName();
    //json
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Error code handed to failedCallBack when no HTTP status exists, i.e. the call failed before
     * a response arrived.
     */
    private static final int FAIL_CODE = -1;

    /**
     * Bound to the main looper, so runnables posted from OkHttp's worker threads run on the UI
     * thread; shared by the success, failure and progress helpers.
     */
    private Handler okHttpHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so the only instance is the one built by Holder.
     */
    private SimpleRequestManager() {
    }

    public static SimpleRequestManager getInstance() {
        // Holder is loaded on first access, which gives lazy, thread-safe creation of the single
        // instance without locking.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SimpleRequestManager INSTANCE = new SimpleRequestManager();
    }

    /**
     * Delegates to OkHttpClientManager; this class keeps no cookie state of its own.
     */
    public HashMap<String, List<Cookie>> getCookieStore() {

        return OkHttpClientManager.getInstance().getCookieStore();
    }

    public OkHttpClient getOkHttpClient() {

        // Same client that every request method here uses, so its dispatcher, interceptors and
        // cookie jar apply to all of them.
        return OkHttpClientManager.getInstance().getOkHttpClient();
    }

    /**
     * get request
     *
     * @param tag
     * @param url
     * @param params
     * @return
     */
    public Response requestGetBySync(String tag, String url, HashMap<String, String> params) {
        Response response = null;
        try {

            // With params {q: "a b"} the URL becomes url?q=a+b; a null or empty map still yields a
            // trailing "?", since the query string is then empty.
            final String paramURL = String.format("%s?%s", url, getRequestParamFromMap(params));

            // The tag is what cancelRequest later compares against to find this call.
            final Request request = createRequest().url(paramURL).tag(tag).build();

            Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            // execute blocks the calling thread, so this must not run on the main thread; the
            // caller owns the returned Response and must close it.
            response = call.execute();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Null means the URL was malformed or the network call threw; an HTTP error status still
        // returns a non-null Response.
        return response;
    }

    /**
     * post form data syn
     *
     * @param tag
     * @param url
     * @param params
     * @return
     */
    public Response requestPostBySync(String tag, String url, HashMap<String, String> params) {
        Response response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                // A null value makes FormBody.Builder.add throw, which the catch turns into a null
                // return.
                builder.add(key, params.get(key));
            }
            RequestBody formBody = builder.build();

            Request request = createRequest().url(url).post(formBody).tag(tag).build();

            Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            // Blocks until the server answers; the caller must close the returned Response.
            response = call.execute();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return response;
    }

    /**
     * post form data syn
     *
     * @param tag
     * @param url
     * @param params
     * @param headerMap
     * @return
     */
    public Response requestPostBySync(String tag, String url, HashMap<String, String> params, final HashMap<String, String> headerMap) {
        Response response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            RequestBody formBody = builder.build();

            // Every entry of headerMap is added as a request header before the URL and form body
            // are set.
            Request request = createRequestWithHeader(headerMap).url(url).post(formBody).tag(tag).build();

            Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            response = call.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * post json
     *
     * @param tag
     * @param url
     * @param json
     * @return
     */
    public Response requestPostByJSONSync(String tag, String url, String json) {
        Response response = null;
        RequestBody body = null;
        Request request = null;
        try {
            // The media type carries charset=utf-8, so the JSON string is encoded as UTF-8 bytes.
            body = RequestBody.create(MEDIA_TYPE_JSON, json);
            request = createRequest().url(url).post(body).tag(tag).build();
            Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);
            response = call.execute();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Null on any exception, including a null json or an invalid URL.
        return response;
    }

    /**
     * get data asyn
     *
     * @param tag
     * @param url
     * @param params
     * @param callBack
     */
    public <T> Call requestGetByAsync(String tag, String url, HashMap<String, String> params, final ReqCallBack<T> callBack) {
        Call call = null;
        try {
            // Query string built the same way as in requestGetBySync, so an empty map leaves a
            // bare "?" at the end.
            final String newURL = String.format("%s?%s", url, getRequestParamFromMap(params));

            Request request = createRequest().url(newURL).tag(tag).build();
            call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            // enqueue returns at once; the callback runs later on an OkHttp worker thread, which
            // is why results go through the Handler helpers.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(e.getMessage());
                    // Filters out the errors OkHttp raises for cancelled or closed calls, so
                    // cancelRequest does not trigger a failure callback.
                    if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                        failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_http_request_fail), callBack);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful covers status 200 to 299 only.
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it; the text is
                        // passed on unchecked as T, so callers are expected to use T = String.
                        String json = response.body().string();
                        successCallBack((T) json, callBack);
                    } else {
                        // Any status outside 2xx is reported with the HTTP code and the exception
                        // built by getThrowableException.
                        failedCallBack(response.code(), getThrowableException(response), ResStringUtil.getString(R.string.common_text_http_server_failed), callBack);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            // A null return tells the caller the call was never enqueued, so no callback will
            // fire.
            call = null;
        }
        return call;
    }

    /**
     * post form data asyn
     *
     * @param tag
     * @param url
     * @param params
     * @param callBack
     */
    public <T> Call requestPostByAsync(String tag, String url, HashMap<String, String> params, final ReqCallBack<T> callBack) {
        Call call = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                // Null values are sent as empty strings, because FormBody.Builder.add does not
                // accept null.
                builder.add(key, params.get(key) == null ? "" : params.get(key));
            }
            FormBody formBody = builder.build();

            Request request = createRequest().url(url).post(formBody).tag(tag).build();
            call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(e.getMessage());
                    if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                        failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_http_request_fail), callBack);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        successCallBack((T) json, callBack);
                    } else {
                        failedCallBack(response.code(), getThrowableException(response), ResStringUtil.getString(R.string.common_text_http_server_failed), callBack);
                    }
                }
            });

        } catch (Exception ex) {
            // Errors here are logged instead of printed, but the outcome is the same: null call,
            // no callback.
            Log.e(TAG, ex.toString());
            call = null;
        }
        return call;
    }

    /**
     * post asyn
     *
     * @param tag
     * @param url
     * @param body
     * @param callBack
     */
    public <T> Call requestPostByAsyncWithRequestBody(String tag, final String url, RequestBody body, final ReqCallBack<T> callBack) {
        Call call = null;
        try {
            // The caller supplies a ready RequestBody, e.g. multipart, so its content type comes
            // from that body.
            Request request = createRequest().url(url).post(body).tag(tag).build();
            call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(e.getMessage());
                    if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                        failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_http_request_fail), callBack);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The body is logged for debugging except for URLs containing the excluded
                        // host string.
                        if (!url.contains("x.sample-host.example"))
                            Log.d(TAG, "response ----->" + json);
                        successCallBack((T) json, callBack);
                    } else {
                        failedCallBack(response.code(), getThrowableException(response), ResStringUtil.getString(R.string.common_text_http_server_failed), callBack);
                    }
                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
            call = null;
        }

        return call;
    }

    /**
     * post json
     *
     * @param tag
     * @param url
     * @param json
     * @param callBack
     */
    public <T> Call requestPostByAsyncWithJSON(String tag, String url, String json, final ReqCallBack<T> callBack) {
        Call call = null;
        try {
            // Same JSON encoding as the blocking variant; here any build error is swallowed
            // without logging.
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
            Request request = createRequest().url(url).post(body).tag(tag).build();

            call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(e.getMessage());
                    //当请求取消时不抛异常
                    if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                        failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_http_request_fail), callBack);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        successCallBack((T) json, callBack);
                    } else {
                        String errStr = ResStringUtil.getString(R.string.common_text_http_server_failed);
                        failedCallBack(response.code(), getThrowableException(response), errStr, callBack);
                    }
                }
            });

        } catch (Exception ex) {
            // Null signals the request was never enqueued, e.g. for a malformed URL or null json.
            call = null;
        }
        return call;
    }

    /**
     * post json
     *
     * @param tag
     * @param url
     * @param json
     * @param callBack
     */
    public <T> Call requestPostByAsyncWithJSON(String tag, String url, String json, String accessToken, final ReqCallBack<T> callBack) {
        Call call = null;
        try {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
            // The token is sent unchanged as the Authorization header value; a null token makes
            // addHeader throw and the method return null.
            Request request = createRequest().url(url).post(body).addHeader("Authorization", accessToken).tag(tag).build();

            call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(e.getMessage());
                    //当请求取消时不抛异常
                    if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                        failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_http_request_fail), callBack);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        successCallBack((T) json, callBack);
                    } else {
                        String errStr = ResStringUtil.getString(R.string.common_text_http_server_failed);
                        failedCallBack(response.code(), getThrowableException(response), errStr, callBack);
                    }
                }
            });

        } catch (Exception ex) {
            call = null;
        }
        return call;
    }

    /**
     * create new builder
     *
     * @return
     */
    protected Request.Builder createRequest() {
        // Single place where every request builder starts, so a subclass can override it to add
        // shared headers or settings.
        return new Request.Builder();
    }

    /**
     * create request with new headermap
     *
     * @param headerMap
     * @return
     */
    protected Request.Builder createRequestWithHeader(final HashMap<String, String> headerMap) {
        // Builds on createRequest, so anything an override adds is kept, and the map's headers are
        // appended on top.
        Request.Builder builder = createRequest();
        for (String key : headerMap.keySet()) {
            // addHeader keeps earlier values with the same name instead of replacing them.
            builder.addHeader(key, headerMap.get(key));
        }
        return builder;
    }

    /***
     * 请求成功回调 主线程处理
     *
     * @param obj
     * @param callBack
     * @param <T>
     */
    private <T> void successCallBack(final T obj, final ReqCallBack<T> callBack) {
        // Posting moves delivery to the main thread; a null callBack is allowed and simply
        // skipped.
        okHttpHandler.post(() -> {
            if (callBack != null) {
                callBack.onReqSuccess(obj);
            }
        });
    }

    /***
     * 请求失败回调
     *
     * @param code
     * @param e
     * @param msg
     * @param callBack
     * @param <T>
     */
    private <T> void failedCallBack(final int code, final Throwable e, String msg, final ReqCallBack<T> callBack) {
        // Runs on the main thread like success delivery, so code, cause and message reach UI code
        // in order with other posted events.
        okHttpHandler.post(() -> {
            if (callBack != null) {
                callBack.onReqFailedWithError(code, e, msg);
            }
        });
    }

    /**
     * 下载文件
     *
     * @param tag
     * @param url
     * @param fileName      自定义文件名
     * @param destFileDir   本地文件存储的文件夹
     * @param callBack
     */
    public void downLoadFile(String tag, final String url, final String fileName, final String destFileDir, ReqProgressCallBack<File> callBack) {
        // Name is stable for a given URL, fileName and folder, which is what lets the existence
        // check below skip repeat downloads.
        String downloadFileName = generateDownLoadFileName(url, fileName,destFileDir);
        // The prefix keeps a partly written file from ever carrying the final name.
        String tempFileName = "oktemp" + downloadFileName;
        File downloadedFile = new File(destFileDir, downloadFileName);
        // Already downloaded: success is posted with the existing file and no network call is
        // made.
        if (downloadedFile.exists()) {
            successCallBack(downloadedFile, callBack);
            return;
        }

        // Temporary files go to the Downloads folder inside the app's external cache, created here
        // if missing.
        String downPath = PathUtils.getExternalAppCachePath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        FileUtils.createOrExistsDir(downPath);
        final File tmpDownFile = new File(downPath, tempFileName);
        Request request = new Request.Builder().url(url).tag(tag).build();
        Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Cancelled or closed calls are dropped silently, as in the request methods.
                if (!e.toString().contains("closed") && !"java.io.IOException: Canceled".equals(e.toString())) {
                    failedCallBack(FAIL_CODE, e, ResStringUtil.getString(R.string.common_text_download_failed), callBack);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server sends no length, so progress callers
                    // must handle an unknown total.
                    long total = response.body().contentLength();
                    // An error status is a failed download, not a file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    is = response.body().byteStream();
                    long sum = 0;
                    fos = new FileOutputStream(tmpDownFile);
                    // Copies in chunks of up to 2048 bytes; sum counts bytes written so far.
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);

                        long finalSum = sum;
                        // One progress event is posted per chunk, so a 10,240-byte body gives five
                        // events ending at current = total.
                        progressCallBack(total, finalSum, callBack);
                    }
                    fos.flush();

                    // Renames the temp file to the final name in the cache folder, then moves it
                    // into destFileDir, where downloadedFile points.
                    FileUtils.rename(tmpDownFile, downloadFileName);
                    FileUtils.move(new File(downPath, downloadFileName),new File(destFileDir, downloadFileName) );
                    // Reports the same File object built before the request, now present on disk.
                    successCallBack(downloadedFile, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read, write or file error is reported with the HTTP status, not
                    // FAIL_CODE, since a response did arrive.
                    failedCallBack(response.code(), e, ResStringUtil.getString(R.string.common_text_download_failed), callBack);
                } finally {
                    // Streams and the response are closed whether the copy finished or failed.
                    CloseUtils.closeIO(is);
                    CloseUtils.closeIO(fos);
                    CloseUtils.closeIO(response);
                }
            }
        });

    }

    /**
     * check whether the file for this key has already been downloaded
     *
     * @param key
     * @param fileName
     * @param destFileDir
     * @return
     */
    public static boolean downLoadFileExist(String key, String fileName, final String destFileDir) {

        // Uses the same name rule as downLoadFile, so it answers whether that method would return
        // early.
        String downloadFileName = generateDownLoadFileName(key, fileName,destFileDir);

        File downloadedFile = new File(destFileDir, downloadFileName);
        // Note the name generation also creates destFileDir when absent.
        return downloadedFile.exists() == true;
    }

    /***
     * 获取文件名
     *
     * @param key
     * @param fileName
     * @param destFileDir
     * @return
     */
    protected static String generateDownLoadFileName(String key, String fileName, final String destFileDir) {
        // Creates the target folder as a side effect so later file operations on it can succeed.
        FileUtils.createOrExistsDir(destFileDir);

        // The extension comes from fileName first, then from the key (usually the URL) when
        // fileName has none.
        String ext = FileUtils.getFileExtension(fileName);
        if (TextUtils.isEmpty(ext)) {
            ext = FileUtils.getFileExtension(key);
        }
        ext = TextUtils.isEmpty(ext) ? "" : ext;
        // The dot is added only when an extension exists, so no name ends in a bare ".".
        String extChar = ext.equals("") ? "" : ".";
        // Missing base name becomes an empty prefix, leaving just the bracketed hash.
        String fe = FileUtils.getFileNameNoExtension(fileName) != null ? FileUtils.getFileNameNoExtension(fileName) : "";
        // Hashing the key makes names unique per URL and free of URL characters not allowed in
        // file names.
        String convertKey = EncryptUtils.encryptMD5ToString(key);
        // For fileName "report.pdf" the result is report(<MD5 of key>).pdf; with no extension
        // anywhere it is report(<MD5 of key>).
        return fe + "(" + convertKey + ")" + extChar + ext;
    }

    /***
     * 下载进度回调
     *
     * @param total
     * @param current
     * @param callBack
     * @param <T>
     */
    private <T> void progressCallBack(final long total, final long current, final ReqProgressCallBack<T> callBack) {
        // Progress goes through the same main-thread Handler as success and failure, so it is
        // delivered before the final result.
        okHttpHandler.post(() -> {
            if (callBack != null) {
                callBack.onProgress(total, current);
            }
        });

    }

    /***
     * 请求回调
     *
     * @param <T>
     */
    public interface ReqCallBack<T> {

        /**
         * Called on the main thread with the body text, or with the File for downloads.
         */
        void onReqSuccess(T result);

        /**
         * errorCode is the HTTP status, or FAIL_CODE when the call failed before any response.
         */
        void onReqFailedWithError(int errorCode, Throwable e, String msg);
    }

    /***
     * 下载进度回调
     *
     * @param <T>
     */
    public interface ReqProgressCallBack<T> extends ReqCallBack<T> {
        /**
         * 下载进度
         *
         * @param total
         * @param current
         */
        void onProgress(long total, long current);
    }

    /**
     * Cancel all running and queued calls with the given tag.
     *
     * @param tag
     */
    public static void cancelRequest(String tag) {

        try {
            // The dispatcher tracks both calls already running and calls waiting for a free slot.
            Dispatcher dispatcher = OkHttpClientManager.getInstance().getOkHttpClient().dispatcher();
            if (dispatcher == null) {
                return;
            }
            // Locks on the dispatcher while both lists are walked so it does not change their
            // contents meanwhile.
            synchronized (dispatcher) {
                for (Call call : dispatcher.runningCalls()) {
                    // Matching uses equals on the tag given to Request.Builder.tag; a null tag
                    // throws here and the catch swallows it.
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
                // Queued calls are cancelled too, so they never start; their enqueue callbacks get
                // a cancellation error that the request methods filter out.
                for (Call call : dispatcher.queuedCalls()) {
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 请求参数
     *
     * @param maps
     * @return
     */
    public static String getRequestParamFromMap(final Map<String, String> maps) {
        // A null map gives an empty query string rather than "null".
        if (maps == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            int count = 0;
            for (String key : maps.keySet()) {
                if (count > 0) {
                    builder.append("&");
                }
                // Null values are written back into the caller's map as "", so the map is changed
                // by this call.
                if (maps.get(key) == null) {
                    maps.put(key, "");
                }
                // Keys are appended as is while values are URL-encoded as UTF-8; order follows the
                // map's iteration order.
                String tempParam = String.format("%s=%s", key, URLEncoder.encode(maps.get(key), "utf-8"));
                builder.append(tempParam);
                count++;
            }
        } catch (Exception ex) {
            // On an error the text built so far is returned, which may be a partial query string.
            ex.printStackTrace();
        }
        return builder.toString();
    }

    /***
     * get throw exception
     *
     * @param response
     * @return
     */
    public static Throwable getThrowableException(Response response) {
        // Retrofit's Response.error accepts only codes of 400 and up, so lower codes, e.g. an
        // unfollowed 302, take the other branch.
        if (response != null && response.code() >= 400){
            if (StringUtils.isEmpty("")) {
                // Wraps status and body into a Retrofit HttpException, the same type
                // Retrofit-based callers already handle.
                return new retrofit2.HttpException(retrofit2.Response.error(response.code(), response.body()));
            }else {
                RetrofitException.ResponeThrowable responeThrowable = new RetrofitException.ResponeThrowable(new RuntimeException(""), response.code());
                responeThrowable.message = "";
                return responeThrowable;
            }
        }else {
            // Fallback for codes below 400: a ResponeThrowable fixed at 500 with the localized
            // request-failed title and server-failed message.
            RetrofitException.ResponeThrowable responeThrowable = new RetrofitException.ResponeThrowable(new RuntimeException(ResStringUtil.getString(R.string.common_text_http_server_failed)), 500);
            responeThrowable.title = ResStringUtil.getString(R.string.common_text_http_request_fail);
            responeThrowable.message = ResStringUtil.getString(R.string.common_text_http_server_failed);
            return responeThrowable;
        }
    }

    /***
     * read the response body without consuming it
     *
     * @param response
     * @return
     */
    public static String readResponseWithNoConsume(Response response) {
        try {
            // Reads through the body's source so the buffered bytes stay available to any later
            // reader.
            BufferedSource source = response.body().source();
            // Asks for up to Long.MAX_VALUE bytes, which in practice buffers the whole body in
            // memory.
            source.request(Long.MAX_VALUE);
            // Reads a clone of the buffer, leaving the original bytes unconsumed for the real body
            // consumer.
            return source.getBuffer().clone().readString(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when the body is missing or reading it failed.
        return null;
    }
}
