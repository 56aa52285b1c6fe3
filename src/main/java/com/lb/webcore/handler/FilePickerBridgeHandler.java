/*
 * Bridges JavaScript requests from a WebView to native pickers for images, documents and video,
 * and hands results back through the request's CallBackFunction. handler casts the context to an
 * Activity, parses the JSON payload and branches on its "type" field. Images go through compress,
 * which shrinks them with Luban and replies with a JSON array of base64 items; documents are read
 * whole and returned as one base64 item; videos are compressed on a shared two-thread pool and
 * then uploaded as multipart form data, and the server's raw reply is returned. The single
 * INSTANCE keeps activity, requestHeaders and progressDialog as fields, so each call overwrites
 * what the previous one left, and activity must be set by handler before any picker method runs.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.lb.cameralib.vido.util.CompressVideoUtils;
import com.lb.webcore.bean.SentenceBean;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.AndroidQFileUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.common.utils.UriFileBean;
import com.galvolia.common.utils.UriFileProcessor;
import com.galvolia.common.utils.luban.CompressionPredicate;
import com.galvolia.common.utils.luban.Luban;
import com.galvolia.common.utils.luban.OnCompressListener;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.pick.AndroidFilePicker;
import com.galvolia.photos.sample.WaterMarkActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Singleton reached only through INSTANCE, since the constructor is private; its mutable fields
 * are therefore shared by every bridge call, and a new request replaces the activity and upload
 * headers used by one still in flight.
 */
public class FilePickerBridgeHandler extends BridgeHandler {

    private static final String TAG = "FilePickerBridgeHandler";
    /**
     * Set only by the nativeVideo branch and cleared to null at the start of each such request;
     * every entry later becomes a header on the upload request.
     */
    private JSONObject requestHeaders;
    /**
     * Content type given to the file part of the upload body; the body as a whole is built with
     * MultipartBody.FORM.
     */
    private String mediaType = "multipart/form-data";
    /**
     * Payload key whose object value supplies the upload headers.
     */
    private String requestWebHeaders = "requestHeaders";
    private int counter = 0;

    //视频压缩线程池
    private static final int CORE_POOL_SIZE = 2;
    /**
     * Core and maximum sizes are both 2, so at most two compressions run at once and up to
     * QUEUE_CAPACITY more wait; with both threads busy and ten tasks queued, ThreadPoolExecutor's
     * default policy rejects a further task with RejectedExecutionException.
     */
    private static final int MAX_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_TIME = 30L;
    private static final int QUEUE_CAPACITY = 10;
    /**
     * Passed as the stackSize argument of the Thread constructor, where zero means no stack size
     * is requested and the platform default is used.
     */
    private static int stackSize = 0;
    /**
     * Created eagerly when the class loads.
     */
    public static FilePickerBridgeHandler INSTANCE = new FilePickerBridgeHandler();

    private FilePickerBridgeHandler() {
    }

    //是否显示选择窗口
    private static final String IS_SHOW_CAMERA = "isShowCamera";
    //调用系统摄像头
    private static final String TYPE_NATIVE_CAMERA = "nativeCamera";
    //系统相册选择图片
    private static final String TYPE_NATIVE_PHOTO = "nativePhoto";
    //是否剪切图片
    private static final String IS_CROP = "isCrop";
    //剪切后的大小
    private static final String CROP_SIZE = "cropSize";
    //调用系统文件选择器
    private static final String TYPE_NATIVE_FILE = "nativeFile";
    //文件类型
    private static final String SCREEN_FILE_TYPE = "screenFileType";
    //文件大小
    private static final String SET_FILE_SIZE = "setFileSize";
    //多选图片
    private static final String TYPE_PICKER_MULTI = "multi";
    //单选图片
    private static final String TYPE_PICKER_SINGLE = "single";
    //拍摄视频
    private static final String TYPE_NATIVE_VIDEO = "nativeVideo";
    /**
     * Payload key for the longest video to record, in seconds; missing, non-positive or unparsable
     * values fall back to DEFAULT_VIDEO_MAX_SECOND.
     */
    private static final String KEY_VIDEO_MAX_SECOND = "videoMaxSecond";
    // 默认最大视频时长(10分钟)
    private static final int DEFAULT_VIDEO_MAX_SECOND = 600;

    /**
     * Request type that opens the watermark screen instead of picking media.
     */
    private static final String TYPE_WATERMARK_IMG = "watermarkImg";

    /**
     * Replaced on every handler call; pickers, dialogs, runOnUiThread and readBytesFromUri all
     * read it, so they act on the Activity of the latest request.
     */
    private Activity activity;
    /**
     * Used only by the video path; showProgressDialog replaces it and dismissProgressDialog sets
     * it back to null.
     */
    private ProgressDialog progressDialog;
    //压缩视频线程池
    private static final ExecutorService EXECUTOR_SERVICE = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(QUEUE_CAPACITY),
            new DefaultThreadFactory()
    );
    /**
     * Shared compressor; compressAndUploadVideo hands it EXECUTOR_SERVICE so compression runs on
     * the pool threads.
     */
    private static CompressVideoUtils compressVideoUtils = CompressVideoUtils.getInstance();

    /**
     * Names pool threads "CameraPool-<factory number>-thread-<thread number>", so the first
     * factory's first two threads are "CameraPool-1-thread-1" and "CameraPool-1-thread-2".
     */
    static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so the number increases across all factories; threadNumber below counts per
         * factory.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        /**
         * Threads join the security manager's group when one is installed, otherwise the group of
         * whichever thread builds the factory.
         */
        DefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "CameraPool-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each new thread takes the next number from threadNumber, starting at 1.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    stackSize);
            // A new Thread inherits daemon status and priority from the thread creating it;
            // resetting both keeps pool threads non-daemon at normal priority whatever thread
            // triggered their creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * Always returns true. A payload with an unknown type gets no reply. Anything thrown while
     * dispatching, such as a missing "type" making type.equals fail or a non-Activity context
     * failing the cast, is sent back as an error with the throwable's message and posted to Bugly;
     * failures inside later picker callbacks happen after this method has returned and are not
     * caught here.
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, final String data, final CallBackFunction function) {
        try {
            // Cast first so every branch below can use activity.
            activity = (Activity) context;
            JSONObject jsonObject = JSONObject.parseObject(data);
            String type = jsonObject.getString("type");
            // A payload without "type" gives null here, and the equals call throws into the outer
            // catch.
            if (type.equals(TYPE_PICKER_SINGLE)) {
                pickerSingle(jsonObject, function);
            } else if (type.equals(TYPE_PICKER_MULTI)) {
                pickerMulti(jsonObject, function);
            } else if (type.equals(TYPE_NATIVE_CAMERA)) {
                nativeCamera(jsonObject, function);
            } else if (type.equals(TYPE_NATIVE_PHOTO)) {
                nativePhoto(jsonObject, function);
            } else if (type.equals(TYPE_NATIVE_FILE)) {
                nativeFile(jsonObject, function);
            } else if (type.equals(TYPE_NATIVE_VIDEO)) {
                // The inner try keeps header or duration parsing problems from aborting the
                // request: any failure is logged and recording still starts with whatever was
                // parsed so far.
                int videoMaxSecond = DEFAULT_VIDEO_MAX_SECOND;
                try {
                    // Cleared so headers from an earlier video request are not sent when this
                    // payload has none.
                    requestHeaders = null;
                    if (jsonObject.containsKey(requestWebHeaders)) {
                        requestHeaders = jsonObject.getJSONObject(requestWebHeaders);
                        // 打印接收到的请求头名称，不输出其值
                        Log.d(TAG, "===== 接收到的请求头 =====");
                        for (Map.Entry<String, Object> entry : requestHeaders.entrySet()) {
                            Log.d(TAG, entry.getKey());
                        }
                    }

                    // 试图获取videoMaxSecond参数
                    if (jsonObject.containsKey(KEY_VIDEO_MAX_SECOND)) {
                        // getInteger boxes the value, so a null value fails on unboxing and a
                        // non-numeric one throws; both land in the inner catch with 600 kept. For
                        // example 30 gives 30, while 0 or -5 keeps 600.
                        int maxSecond = jsonObject.getInteger(KEY_VIDEO_MAX_SECOND);
                        // 确保值有效
                        if (maxSecond > 0) {
                            videoMaxSecond = maxSecond;
                        } else {
                            Log.w(TAG, "videoMaxSecond值无效，使用默认值: " + DEFAULT_VIDEO_MAX_SECOND);
                        }
                    } else {
                        Log.d(TAG, "未收到videoMaxSecond参数，使用默认值: " + DEFAULT_VIDEO_MAX_SECOND);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析videoMaxSecond出错", e);
                    // 出错时使用默认值
                }
                // Reached even when parsing failed, with the default or parsed limit.
                nativeVideo(function, videoMaxSecond);
            } else if (type.equals(TYPE_WATERMARK_IMG)) {
                watermarkImg(function);
            }
        } catch (Throwable throwable) {
            // getMessage may be null, in which case the error carries no text.
            function.onCallBack(errorResponse(throwable.getMessage()));
            CrashReport.postCatchedException(throwable);
        }
        return true;
    }

    /**
     * Only opens WaterMarkActivity; function is never called, so the page receives no reply for
     * this type.
     */
    private void watermarkImg(CallBackFunction function) {
        activity.startActivity(new Intent(activity, WaterMarkActivity.class));
    }

    /**
     * Records or picks a video capped at videoMaxSecond, resolves the returned URI to a file path
     * with UriFileProcessor and passes that path on; an unresolved bean or empty path is reported
     * as an error instead.
     */
    private void nativeVideo(final CallBackFunction function, int videoMaxSecond) {
        AndroidFilePicker.getInstance().pickVideoFile(activity, uri -> {
            // 通过UriFileProcessor获取文件信息
            UriFileBean bean = UriFileProcessor.getUriFileBeanByUri(uri);
            // 检查获取结果
            if (bean != null && !TextUtils.isEmpty(bean.getFilePath())) {
                compressAndUploadVideo(bean.getFilePath(), function);
            } else {
                function.onCallBack(errorResponse("获取视频路径失败"));
            }
        }, videoMaxSecond);
    }

    /**
     * Posts to the UI thread only while the Activity exists and is not finishing; otherwise the
     * runnable is dropped, so toasts and dialog updates are skipped but calls to function made
     * outside it still reach the page.
     */
    private void runOnUiThread(Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Returns without calling function when the Activity is gone, so the page gets no reply in
     * that case. Otherwise a missing or empty file is reported at once; a good file is compressed
     * on EXECUTOR_SERVICE and the compressed copy is uploaded, or the original if compression
     * fails.
     */
    private void compressAndUploadVideo(String originalFilePath, final CallBackFunction function) {
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "Activity 不可用");
            return;
        }

        // Shown before the file check so the failure branch below has a dialog to dismiss.
        showProgressDialog("视频处理中", "正在准备压缩...");
        // 检查原始文件是否存在
        File originalFile = new File(originalFilePath);
        // A zero-length file is treated the same as a missing one.
        if (!originalFile.exists() || originalFile.length() == 0) {
            runOnUiThread(() -> {
                ToastUtils.showShort("视频文件不存在或已损坏");
                dismissProgressDialog();
            });
            // Called directly rather than inside runOnUiThread so the page hears of the failure
            // even if the Activity is finishing.
            function.onCallBack(errorResponse("视频文件不存在或已损坏"));
            return;
        }

        // 压缩文件
        compressVideoUtils.compressVideo(activity, originalFilePath, new CompressVideoUtils.CallBack() {
            @Override
            public void onResult(String compressedPath) {
                runOnUiThread(() -> updateProgressDialog("压缩完成，正在上传视频..."));
                // The original path is passed too so uploadVideo can tell whether compressedPath
                // is a separate file that may be deleted after upload.
                uploadVideo(compressedPath, originalFilePath, true, function);
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "压缩失败: " + errorMessage);
                runOnUiThread(() -> {
                    ToastUtils.showShort("压缩失败，尝试上传原文件");
                    updateProgressDialog("上传原始视频...");
                });
                // Deletion is disabled here because the file being uploaded is the user's original
                // video.
                uploadVideo(originalFilePath, originalFilePath, false, function);
            }
        }, EXECUTOR_SERVICE);
    }

    //上传文件
    private void uploadVideo(String filePath, String originalFilePath, boolean shouldDeleteAfterUpload, final CallBackFunction function) {
        // Uploads on a new plain Thread rather than the compression pool; a missing file is
        // reported immediately and no request is made.
        File file = new File(filePath);

        // 检查文件是否存在
        if (!file.exists()) {
            runOnUiThread(() -> {
                ToastUtils.showShort("压缩文件不存在");
                dismissProgressDialog();
            });
            function.onCallBack(errorResponse("压缩文件不存在"));
            return;
        }
        // Shared by the first run and every nested rerun of uploadTask, so getAndIncrement() < 2
        // allows two retries: failures one and two see 0 and 1 and retry, the third sees 2 and
        // throws, giving at most three attempts. Only unsuccessful HTTP responses retry; network
        // exceptions go straight to the catch.
        AtomicInteger retryCount = new AtomicInteger(0);
        // Carries the server's response text back to the page unchanged in networkRequestResult.
        SentenceBean sentenceBean = new SentenceBean();
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is read from disk when the request body is written, not here.
                    RequestBody fileRequestBody = RequestBody.create(file, MediaType.parse(mediaType));
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), fileRequestBody)
                            .build();

                    Log.d("测试视频", getUploadUrl());

                    // 构造请求
                    Request.Builder builder = new Request.Builder()
                            .url(getUploadUrl())
                            .post(requestBody);
                    // 将headers添加到请求中
                    if (requestHeaders != null) {
                        // Entries with a null key or value are skipped and each value is sent as
                        // its toString(); OkHttp throws IllegalArgumentException for characters it
                        // rejects in a header, which ends in the error callback below.
                        for (Map.Entry<String, Object> header : requestHeaders.entrySet()) {
                            String key = header.getKey();
                            Object headerValue = header.getValue();
                            if (key != null && headerValue != null) {
                                builder.addHeader(key, headerValue.toString());
                            }
                        }
                    }

                    // A new client is built on every attempt, each with 60-second connect, read
                    // and write timeouts.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();

                    // Blocking call, which is why the whole upload runs off the UI thread.
                    Response response = client.newCall(builder.build()).execute();
                    // try-with-resources closes the response body whichever branch runs.
                    try (ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful() && responseBody != null) {
                            String responseString = responseBody.string();

                            // 清理压缩文件
                            if (shouldDeleteAfterUpload && !Objects.equals(filePath, originalFilePath)) {
                                file.delete();
                            }

                            //返回什么就回调什么
                            sentenceBean.networkRequestResult = responseString;
                            // Invoked on the upload thread, not the UI thread.
                            function.onCallBack(successResponse(sentenceBean));
                        } else {
                            String errorMsg = "上传失败: HTTP " + response.code();
                            if (retryCount.getAndIncrement() < 2) {
                                Log.w(TAG, errorMsg + "，准备重试...");
                                Thread.sleep(2000);
                                // The retry runs synchronously on this same thread after a
                                // 2-second pause; the nested run sends its own callback and
                                // dismissal, then this run returns through its finally, whose
                                // second dismissProgressDialog finds progressDialog already null
                                // and does nothing.
                                run(); // 简单重试
                            } else {
                                throw new IOException(errorMsg);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "上传失败: " + e.getMessage(), e);
                    runOnUiThread(() -> ToastUtils.showShort("上传失败: " + e.getMessage()));
                    function.onCallBack(errorResponse(e.getMessage()));
                } finally {
                    // Posted on every outcome, success or failure, so the dialog never outlives
                    // the attempt while the Activity is alive.
                    runOnUiThread(() -> dismissProgressDialog());
                }
            }
        };
        // One new thread per upload request.
        new Thread(uploadTask).start();
    }


    /**
     * Lets the user pick a document filtered by screenFileType, rejects it when larger than the
     * size limit, otherwise reads it fully on a cached background thread and replies with a single
     * PickedFileBean carrying its base64 content, URL-encoded name, path, size and MIME type.
     */
    private void nativeFile(JSONObject jsonObject, final CallBackFunction function) {
        final String screenFileType = jsonObject.getString(SCREEN_FILE_TYPE);
        // getIntValue yields 0 for a missing key, so a missing or zero setFileSize means 10 * 1024
        // * 1024 = 10485760 bytes; a value of 2097152 allows 2 MiB, and a negative value makes
        // every file too large.
        final int setFileSize = jsonObject.getIntValue(SET_FILE_SIZE) == 0 ? 10 * 1024 * 1024 : jsonObject.getIntValue(SET_FILE_SIZE);
        AndroidFilePicker.getInstance().nativePickFile(activity, screenFileType, fileUri -> {
            // Shown before the background task starts; onSuccess, onCancel and onFail below each
            // dismiss it.
            GlobalLoadingDialog.show(ResStringUtil.getString(R.string.common_text_please_wait));
            ThreadUtils.executeByCached(new ThreadUtils.Task<PickedFileBean>() {
                @Override
                public PickedFileBean doInBackground() throws Throwable {
                    try {
                        UriFileBean uriFileBean = UriFileProcessor.getUriFileBeanByUri(fileUri);
                        long fileSize = uriFileBean.getFileSize();
                        // Sizes are compared in bytes; the rejection is posted to the UI thread
                        // and null is returned, which still reaches onSuccess and dismisses the
                        // loading dialog.
                        if (fileSize > setFileSize) {
                            activity.runOnUiThread(() -> {
                                function.onCallBack(errorResponse("请选择范围内大小文件"));
                            });
                            return null;
                        }

                        // 使用统一的方法获取文件字节数组
                        byte[] fileBytes = readBytesFromUri(fileUri);
                        PickedFileBean bean = new PickedFileBean();
                        bean.base64 = EncodeUtils.base64Encode2String(fileBytes);
                        bean.name = uriFileBean.getDisplayName();

                        try {
                            // 对文件名进行URL编码，处理特殊字符
                            bean.name = URLEncoder.encode(bean.name, "UTF-8").replace("+", "%20");
                        } catch (UnsupportedEncodingException e) {
                            // 如果编码失败，保持原文件名
                        }

                        // URIs whose authority contains "fileprovider" are returned as the URI
                        // string; other URIs use the resolved file path when there is one and fall
                        // back to the URI string.
                        if (fileUri.getAuthority() != null && fileUri.getAuthority().contains("fileprovider")) {
                            bean.path = fileUri.toString();
                        } else {
                            bean.path = uriFileBean.getFilePath() != null ?
                                    uriFileBean.getFilePath() : fileUri.toString();
                        }
                        bean.size = fileSize;
                        bean.mimeType = uriFileBean.getMimeType();
                        // Sent from the background thread, unlike the oversize rejection, which is
                        // posted to the UI thread.
                        function.onCallBack(successResponse(bean));
                    } catch (Exception e) {
                        Log.e("FilePicker", "File processing error", e);
                        function.onCallBack(errorResponse("文件处理失败: " + e.getMessage()));
                    }
                    // The task's result is not used; replies go through function inside
                    // doInBackground.
                    return null;
                }

                @Override
                public void onSuccess(PickedFileBean result) {
                    GlobalLoadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    GlobalLoadingDialog.dismiss();
                }

                @Override
                public void onFail(Throwable throwable) {
                    GlobalLoadingDialog.dismiss();
                }
            });
        });
    }

    // 统一的方法读取文件为字节数组
    private byte[] readBytesFromUri(Uri uri) throws IOException {
        // Copies the stream in 1 KiB chunks until read returns -1 and returns all bytes at once.
        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns true as soon as any char is above 127; null or empty strings give false.
     */
    private boolean containsNonAscii(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (c > 127) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one photo from the system picker, cropping it to cropSize when isCrop is true, and
     * sends the single URI through compress. isCrop comes back as a Boolean, so a missing key
     * fails on unboxing and handler reports the error.
     */
    private void nativePhoto(JSONObject jsonObject, final CallBackFunction function) {
        boolean isCrop = jsonObject.getBoolean(IS_CROP);
        if (isCrop) {
            int cropSize = jsonObject.getIntValue(CROP_SIZE);
            AndroidFilePicker.getInstance().nativePickPhoto(activity, isCrop, cropSize, new AndroidFilePicker.OnNativePickCompleteListener() {
                @Override
                public void onNativePickComplete(boolean withCrop, Uri uri) {
                    compress(Arrays.asList(uri), function);
                }
            });
        } else {
            AndroidFilePicker.getInstance().nativePickPhoto(activity, new AndroidFilePicker.OnNativePickCompleteListener() {
                @Override
                public void onNativePickComplete(boolean withCrop, Uri uri) {
                    compress(Arrays.asList(uri), function);
                }
            });
        }
    }

    /**
     * Same flow as nativePhoto but takes a new picture with the camera instead of choosing an
     * existing one.
     */
    private void nativeCamera(JSONObject jsonObject, final CallBackFunction function) {
        boolean isCrop = jsonObject.getBoolean(IS_CROP);
        if (isCrop) {
            int cropSize = jsonObject.getIntValue(CROP_SIZE);
            AndroidFilePicker.getInstance().nativeTakePicture(activity, isCrop, cropSize, new AndroidFilePicker.OnNativePickCompleteListener() {
                @Override
                public void onNativePickComplete(boolean withCrop, Uri uri) {
                    compress(Arrays.asList(uri), function);
                }
            });
        } else {
            AndroidFilePicker.getInstance().nativeTakePicture(activity, new AndroidFilePicker.OnNativePickCompleteListener() {
                @Override
                public void onNativePickComplete(boolean withCrop, Uri uri) {
                    compress(Arrays.asList(uri), function);
                }
            });
        }
    }

    /**
     * With isShowCamera true, a dialog offers album (item 0) or camera (item 1): the album allows
     * up to limit photos, the camera takes one, optionally cropped. With it false the multi picker
     * opens directly. limit is 0 when the key is missing. Every chosen URI then goes through
     * compress in one batch.
     */
    private void pickerMulti(final JSONObject jsonObject, final CallBackFunction function) {
        boolean isShowCamera = jsonObject.getBoolean(IS_SHOW_CAMERA);
        final int limit = jsonObject.getIntValue("limit");
        String[] items = new String[2];
        items[0] = "相册";
        items[1] = "拍照";
        if (isShowCamera) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        AndroidFilePicker.getInstance().pickMulti(activity, limit, false, new AndroidFilePicker.OnCustomMediaPickCompleteListener() {
                            @Override
                            public void onComplete(List<Photo> list) {
                                List<Uri> uris = new ArrayList<>();
                                for (Photo photo : list) {
                                    uris.add(photo.uri);
                                }
                                compress(uris, function);
                            }
                        });
                    } else {
                        // isCrop and cropSize are read when the user taps, from the payload
                        // captured in jsonObject.
                        boolean isCrop = jsonObject.getBoolean(IS_CROP);
                        if (isCrop) {
                            int cropSize = jsonObject.getIntValue(CROP_SIZE);
                            AndroidFilePicker.getInstance().nativeTakePicture(activity, isCrop, cropSize, new AndroidFilePicker.OnNativePickCompleteListener() {
                                @Override
                                public void onNativePickComplete(boolean withCrop, Uri uri) {
                                    compress(Arrays.asList(uri), function);
                                }
                            });
                        } else {
                            AndroidFilePicker.getInstance().nativeTakePicture(activity, new AndroidFilePicker.OnNativePickCompleteListener() {
                                @Override
                                public void onNativePickComplete(boolean withCrop, Uri uri) {
                                    compress(Arrays.asList(uri), function);
                                }
                            });
                        }
                    }
                }
            });
            builder.create();
            builder.show();
        } else {
            // isShowCamera is always false in this branch.
            AndroidFilePicker.getInstance().pickMulti(activity, limit, isShowCamera, new AndroidFilePicker.OnCustomMediaPickCompleteListener() {
                @Override
                public void onComplete(List<Photo> list) {
                    List<Uri> uris = new ArrayList<>();
                    for (Photo photo : list) {
                        uris.add(photo.uri);
                    }
                    compress(uris, function);
                }
            });
        }
    }

    /**
     * Same choice as pickerMulti but for a single photo; only the first entry of the picker's
     * result list is compressed and returned.
     */
    public void pickerSingle(final JSONObject jsonObject, final CallBackFunction function) {
        boolean isShowCamera = jsonObject.getBoolean(IS_SHOW_CAMERA);
        String[] items = new String[2];
        items[0] = "相册";
        items[1] = "拍照";
        if (isShowCamera) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        AndroidFilePicker.getInstance().pickSingle(activity, false, new AndroidFilePicker.OnCustomMediaPickCompleteListener() {
                            @Override
                            public void onComplete(List<Photo> list) {
                                compress(Arrays.asList(list.get(0).uri), function);
                            }
                        });
                    } else {
                        boolean isCrop = jsonObject.getBoolean(IS_CROP);
                        if (isCrop) {
                            int cropSize = jsonObject.getIntValue(CROP_SIZE);
                            AndroidFilePicker.getInstance().nativeTakePicture(activity, isCrop, cropSize, new AndroidFilePicker.OnNativePickCompleteListener() {
                                @Override
                                public void onNativePickComplete(boolean withCrop, Uri uri) {
                                    compress(Arrays.asList(uri), function);
                                }
                            });
                        } else {
                            AndroidFilePicker.getInstance().nativeTakePicture(activity, new AndroidFilePicker.OnNativePickCompleteListener() {
                                @Override
                                public void onNativePickComplete(boolean withCrop, Uri uri) {
                                    compress(Arrays.asList(uri), function);
                                }
                            });
                        }
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            AndroidFilePicker.getInstance().pickSingle(activity, isShowCamera, new AndroidFilePicker.OnCustomMediaPickCompleteListener() {
                @Override
                public void onComplete(List<Photo> list) {
                    compress(Arrays.asList(list.get(0).uri), function);
                }
            });
        }
    }

    /**
     * Compresses every URI with Luban and replies once for the whole batch: a JSON array of
     * PickedFileBean items in completion order, or an error when no image compressed. The loading
     * dialog stays up until that reply.
     */
    private void compress(List<Uri> photos, final CallBackFunction function) {
        // One-element arrays let the anonymous listener change the expected count and the result
        // list.
        final int[] count = {photos.size()};
        final List<File>[] photosCompress = new List[]{new ArrayList<>()};
        try {
            GlobalLoadingDialog.show(ResStringUtil.getString(R.string.common_text_please_wait));
            // ignoreBy(300) sets Luban's size threshold, and the filter's apply returns false for
            // empty paths and names ending in ".gif" in any case, so "A.GIF" is excluded too.
            Luban.with(activity)
                    .load(photos)
                    .ignoreBy(300)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            photosCompress[0].add(file);
                            // Nothing is sent until the number of finished files equals the number
                            // still expected, which onError lowers for each failure.
                            if (photosCompress[0].size() == count[0]) {
                                if (photosCompress[0] != null && photosCompress[0].size() > 0) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (File compressed : photosCompress[0]) {
                                        String base64 = fileToBase64(compressed.getAbsolutePath());
                                        // Files that cannot be read back are dropped from the
                                        // array; if every file is dropped the page still gets a
                                        // success with an empty array.
                                        if (TextUtils.isEmpty(base64)) {
                                            continue;
                                        }
                                        PickedFileBean item = new PickedFileBean();
                                        item.name = compressed.getName();
                                        item.path = compressed.getAbsolutePath();
                                        item.size = compressed.length();
                                        item.base64 = base64;
                                        item.mimeType = AndroidQFileUtils.getMimeType(compressed.getAbsolutePath());
                                        jsonArray.add(item);
                                    }
                                    function.onCallBack(successResponse(jsonArray));
                                } else {
                                    function.onCallBack(errorResponse("压缩图片出现问题"));
                                }
                                GlobalLoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Each failure lowers the expected count. With three images, if two
                            // succeed first, then one fails: count drops from 3 to 2 and the two
                            // files already held match it. If the failure comes first, count
                            // becomes 2 and the two later successes complete the batch through
                            // onSuccess.
                            --count[0];
                            if (count[0] == 0) {
                                GlobalLoadingDialog.dismiss();
                                function.onCallBack(errorResponse("压缩图片出现问题"));
                            } else if (photosCompress[0].size() == count[0]) {
                                // The rest all came before this failure: hand the last of them in
                                // again so that the batch is sent.
                                onSuccess(photosCompress[0].remove(count[0] - 1));
                            }
                        }
                    }).launch();
        } catch (Exception e) {
            // Catches failures while setting up or launching Luban, not errors reported later
            // through the listener.
            e.printStackTrace();
            GlobalLoadingDialog.dismiss();
            function.onCallBack(errorResponse(e.getMessage()));
        }
    }

    /**
     * Item returned to the page for images and documents; toString includes the full base64 text,
     * so it can be very long.
     */
    class PickedFileBean {
        public String name;
        public String path;
        public long size;
        public String base64;
        public String mimeType;

        @Override
        public String toString() {
            return "PickedFileBean{" +
                    "name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", size=" + size +
                    ", base64='" + base64 + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    '}';
        }
    }

    /**
     * Reads the whole file and base64-encodes it; any exception gives null, which compress treats
     * as a file to skip.
     */
    private String fileToBase64(String filePath) {
        try {
            return EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(new File(filePath)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dismisses any earlier dialog first so only one is tracked; the new spinner cannot be
     * cancelled by the user.
     */
    private void showProgressDialog(String title, String message) {
        if (activity != null) {
            dismissProgressDialog();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Does nothing once the dialog is dismissed or nulled, so late progress messages are ignored.
     */
    private void updateProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Clears the reference even when the dialog was not showing, which lets repeated calls pass as
     * no-ops.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The upload server is the setting "uploadHost" (scheme and host) when set.
     */
    private String getUploadUrl() {
        // The fixed API path is appended directly to the stored value, so that value must not end
        // in a slash or the URL gets a double slash before app-api.
        return SPUtils.getInstance().getString("uploadHost", "https://upload.example") + "/app-api/syh/BasicAttach/UploadFile";
    }


}
