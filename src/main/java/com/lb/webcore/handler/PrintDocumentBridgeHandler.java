/*
 * Turns print data sent by the page into a file in the app cache and opens a print screen for it.
 * handler routes each request by its content. Blob data, a JSON array of byte values, goes to
 * handleBlobData. http(s) URLs go to handleNetworkImage, which downloads on an OkHttp worker
 * thread. data: URIs go to handleBase64Image. Each path writes a temp file through createTempFile
 * and then calls startPrintActivity. The callback of the latest call is kept in mFunction and
 * handed to PrintCallBackManager when the activity starts, so the print screen can answer the
 * page; failures before that point answer through callBack directly.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.print.PrintCallBackManager;
import com.lb.webcore.ui.print.PrintDocumentActivity;
import com.lb.webcore.ui.print.ShowPrintDocumentActivity;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PrintDocumentBridgeHandler extends BridgeHandler {

    private static final String TAG = "PrintHandler";
    public static final PrintDocumentBridgeHandler INSTANCE = new PrintDocumentBridgeHandler();
    /**
     * One client for all downloads: 15 s to connect, 30 s between reads, and a retry when a
     * connection fails.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();
    /**
     * Upper bound on binaryData entries; each entry becomes one byte, so 10 * 1024 * 1024 =
     * 10485760 entries is 10 MB.
     */
    private static final int MAX_BINARY_SIZE = 10 * 1024 * 1024;
    /**
     * Callback of the most recent handler call, overwritten on every call and read in
     * startPrintActivity, which for downloads runs only after the network reply.
     */
    private CallBackFunction mFunction;

    private PrintDocumentBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameter, CallBackFunction callBack) {
        // Stored before parsing, so startPrintActivity can hand it to PrintCallBackManager
        // whichever path leads there.
        mFunction = callBack;
        try {
            JSONObject params = JSONObject.parseObject(parameter);
            // Any type other than "blob", including a missing one, falls through to the
            // printImageUrl branch.
            String type = params.getString("type");

            if ("blob".equals(type)) {
                return handleBlobData(context, params, callBack);
            } else {
                // 处理网络/base64图片
                String printImageUrl = params.getString("printImageUrl");
                // A missing printImageUrl makes startsWith throw a NullPointerException, which the
                // catch below answers with "Processing failed".
                if (printImageUrl.startsWith("https://") || printImageUrl.startsWith("http://")) {
                    return handleNetworkImage(context, printImageUrl, callBack);
                } else if (printImageUrl.startsWith("data:")) {
                    return handleBase64Image(context, printImageUrl, callBack);
                } else {
                    callBack.onCallBack(errorResponse("Unsupported data type"));
                    return false;
                }
            }
        } catch (Exception e) {
            callBack.onCallBack(errorResponse("Processing failed: " + e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        // Reached only after the catch, since every branch above returns its own result.
        return false;
    }

    private boolean handleBlobData(Context context, JSONObject params, CallBackFunction callBack) {
        try {
            // A missing binaryData makes size throw, and the catch reports it as a blob processing
            // error.
            JSONArray binaryArray = params.getJSONArray("binaryData");

            // The size check runs before any file is created, so oversized input leaves no temp
            // file behind.
            if (binaryArray.size() > MAX_BINARY_SIZE) {
                callBack.onCallBack(errorResponse("Data exceeds 10MB limit"));
                return false;
            }

            File dataFile = createTempFile(context, "blob_", ".dat");
            writeBinaryToFile(binaryArray, dataFile);
            startPrintActivity(context, dataFile);
            return true;
        } catch (Exception e) {
            LogUtils.d("Blob processing failed", e);
            callBack.onCallBack(errorResponse("Blob processing error: " + e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        return false;
    }

    // 二进制数据批量写入文件
    private void writeBinaryToFile(JSONArray array, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int bufferIndex = 0;

            for (int i = 0; i < array.size(); i++) {
                // Only the low 8 bits are kept: 255 and -1 both become byte 0xFF, and 256 becomes
                // 0.
                int byteValue = array.getInteger(i) & 0xFF;
                buffer[bufferIndex++] = (byte) byteValue;

                // 缓冲区满时批量写入
                if (bufferIndex == buffer.length) {
                    fos.write(buffer, 0, bufferIndex);
                    bufferIndex = 0;
                }
            }
            // 写入剩余数据
            if (bufferIndex > 0) {
                fos.write(buffer, 0, bufferIndex);
            }
        }
    }

    private boolean handleNetworkImage(Context context, String url, CallBackFunction callBack) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request on OkHttp's own threads, so handler returns true before the
        // download ends and every outcome is reported from the callbacks below.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onCallBack(errorResponse("Download failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status answers with its code, for example "HTTP error: 404", and no
                // file is made.
                if (!response.isSuccessful()) {
                    callBack.onCallBack(errorResponse("HTTP error: " + response.code()));
                    return;
                }

                // try-with-resources closes the body on every path, including the errors caught
                // below.
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        File imageFile = createTempFile(context, "net_", ".tmp");
                        try (InputStream is = body.byteStream();
                             FileOutputStream fos = new FileOutputStream(imageFile)) {
                            byte[] buf = new byte[4096];
                            int read;
                            while ((read = is.read(buf)) != -1) {
                                fos.write(buf, 0, read);
                            }
                        }
                        // startPrintActivity reads mFunction at this moment rather than the
                        // callBack captured by this request.
                        startPrintActivity(context, imageFile);
                    } else {
                        callBack.onCallBack(errorResponse("Empty response body"));
                    }
                } catch (Exception e) {
                    callBack.onCallBack(errorResponse("Processing error: " + e.getMessage()));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return true;
    }

    private boolean handleBase64Image(Context context, String base64Data, CallBackFunction callBack) {
        try {
            // Limit 2 splits at the first comma only: "data:image/png;base64,AAAA" gives the
            // header and "AAAA", while text with no comma gives length 1 and an error.
            String[] split = base64Data.split(",", 2);
            if (split.length != 2) {
                callBack.onCallBack(errorResponse("Invalid base64 format"));
                return false;
            }

            // Base64.decode throws IllegalArgumentException on bad input, which the catch reports
            // as a decode error.
            byte[] imageBytes = Base64.decode(split[1], Base64.DEFAULT);
            File imageFile = createTempFile(context, "b64_", ".dat");

            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                fos.write(imageBytes);
            }
            startPrintActivity(context, imageFile);
            return true;
        } catch (Exception e) {
            LogUtils.d("Base64 processing failed", e);
            callBack.onCallBack(errorResponse("Base64 decode error: " + e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        return false;
    }

    private File createTempFile(Context context, String prefix, String suffix)
            throws IOException {
        // The timestamp in the prefix only labels the file; createTempFile adds its own unique
        // part, so two calls in the same millisecond still get distinct files.
        return File.createTempFile(prefix + System.currentTimeMillis(), suffix, context.getCacheDir());
    }

    private boolean validateFileHeader(File file) {
        try (InputStream is = new FileInputStream(file)) {
            byte[] header = new byte[2];
            if (is.read(header) != 2) return false;
            return (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8; // JPEG check
        } catch (Exception e) {
            return false;
        }
    }

    private void startPrintActivity(Context context, File file) {
        // The stored callback is registered before the activity starts, so the print screen can
        // answer the page.
        PrintCallBackManager.getInstance().storeCallback(mFunction);
        String printItemPosition = SPUtils.getInstance().getString("printItemPosition");
        String printItem = SPUtils.getInstance().getString("printItem");
        Intent intent;
        // ShowPrintDocumentActivity opens only when both saved preference values are non-empty; if
        // either is missing or empty, PrintDocumentActivity opens instead.
        if (!TextUtils.isEmpty(printItemPosition) && !TextUtils.isEmpty(printItem)) {
            intent = new Intent(context, ShowPrintDocumentActivity.class);
        } else {
            intent = new Intent(context, PrintDocumentActivity.class);
        }
        intent.putExtra("FILE_PATH", file.getAbsolutePath());
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
