/*
 * Records a video clip from a camera preview, then compresses the clip and uploads it over HTTP.
 * The launch arguments give a JSON string with the recording limit, camera facing and upload
 * headers, plus the upload URL and the output file path, and initData reads all of these first.
 * Camera work and the recording timer go through one handler on the main looper. A java.util.Timer
 * posts one tick per second until the limit stops recording. Confirming runs compression on a
 * small thread pool, checks the result's file header and uploads either the compressed file or the
 * original. The result is then reported to CameraVideoHelper, and most UI changes from background
 * callbacks go through safeRunOnUiThread.
 */
package com.lb.cameralib.vido.transcribe;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.lb.cameralib.CameraVideoHelper;
import com.lb.cameralib.R;
import com.lb.cameralib.vido.util.CameraUtils;
import com.lb.cameralib.vido.util.CompressVideoUtils;
import com.lb.cameralib.vido.view.CameraFragment;
import com.lb.cameralib.vido.widget.CameraFocusView;
import com.lb.cameralib.vido.widget.CameraGLSurfaceView;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.http.OkHttpClientManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives surface size changes from CameraGLSurfaceView, and those changes are what first start
 * the preview. Clicks on the confirm, close and switch-camera views are handled in onClick.
 */
public class TranscribeCameraFragment extends Fragment implements View.OnClickListener, CameraGLSurfaceView.CameraGLSurfaceViewCallback {
    private static final String TAG = CameraFragment.class.getSimpleName();

    private Bundle bundle;
    private Point mPreviewSize;

    private Handler mCameraHandler;
    private CameraGLSurfaceView mCameraView;
    private ImageView ivRecordButton;
    ImageView ivCustomRecordSwitch;
    TextView tvCustomRecordEnsure, tvCustomRecordTime;
    private CameraFocusView mFocusView;
    FrameLayout glsContainer;
    private TextView textBack;

    /**
     * Set from the requestHeaders object inside the arguments JSON. Each entry becomes one request
     * header in uploadVideo, with the value's toString() as the header value.
     */
    private JSONObject requestHeaders;
    private String mediaType = "multipart/form-data";
    /**
     * True from startRecording until overRecorder. It decides what the record button does, whether
     * timer ticks count, whether the camera may be switched, and whether releaseResources stops
     * the recorder.
     */
    private boolean recording;
    /**
     * Elapsed recording seconds. startTime resets it to time1, and each MSG_TIMER tick adds one on
     * the main thread.
     */
    private long time;
    private Timer mTimer;
    private String requestWebHeaders = "requestHeaders";
    private int emptyFileLength = 0;
    /**
     * isLegalMp4File reads exactly this many leading bytes. Both signatures below have the same
     * length, so checkHeaderMatch can index them by the header's length.
     */
    private static final int MP4_HEADER_MIN_LENGTH = 8;
    private static final byte[] MP4_HEADER_SIGNATURE1 = new byte[]{0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70};
    private static final byte[] MP4_HEADER_SIGNATURE2 = new byte[]{0x00, 0x00, 0x00, 0x08, 0x66, 0x74, 0x79, 0x70};
    private String videoUrl;
    /**
     * Static, so every instance of this fragment shares the one helper returned by getInstance().
     */
    private static CompressVideoUtils compressVideoUtils = CompressVideoUtils.getInstance();
    private ProgressDialog progressDialog;
    private String videoData;
    /**
     * Recording limit in seconds, taken from the maxTime key in videoData, or maxTime when the key
     * is absent. With a limit of 5, the fifth tick sets time to 5 and stops recording about five
     * seconds after the start.
     */
    private int videoDuration;
    private int maxTime = 5;
    private String filePath;
    private String format = "%02d:%02d";
    /**
     * Message codes for mCameraHandler. MSG_ROCK runs autoFocus, and MSG_TIMER is the
     * once-a-second recording tick.
     */
    private static final int MSG_SWITCH_CAMERA = 2;
    private static final int MSG_RELEASE_PREVIEW = 3;
    private static final int MSG_MANUAL_FOCUS = 4;
    private static final int MSG_TIMER = 5;
    private static final int MSG_ROCK = 7;
    private static final int MSG_START_PREVIEW = 1;
    private String videoDataStr = "videoData";
    private String videoUrlStr = "videoUrl";
    private String filePathStr = "filePath";
    private String cameraSwitchFailed = "摄像头切换失败";
    private String sizeLevel = "sizeLevel";
    private String maxTimeStr = "maxTime";
    /**
     * Timer delay and period in milliseconds. sixty splits seconds into minutes and seconds in
     * formatTime.
     */
    private int oneThousand = 1000;
    private int sixty = 60;
    private String seconds = "00:00";
    private String userCancellation = "用户取消";
    /**
     * Set while a focus request is in flight. New automatic focus requests are dropped until the
     * callback clears it, but manual ones still go through.
     */
    private boolean focusing;
    /**
     * Fixed at two threads, with room for ten waiting tasks. Once both are full,
     * ThreadPoolExecutor's default policy rejects further submissions with an exception.
     */
    private ExecutorService executor;
    private static final int QUEUE_CAPACITY = 10;
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_TIME = 30L;
    /**
     * Halving the view's width and height gives its centre point for automatic focus.
     */
    private int focusDivisor = 2;
    private int time1 = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transcribe_camera, container, false);

        // initData must run before initView, because initView hands bundle to CameraGLSurfaceView.
        // The pool must exist before any compression is submitted. A failed initData only posts an
        // activity finish, so the view is still built and returned.
        initData();
        initCameraHandler();
        initExecutor(); // 初始化线程池
        initView(view);
        return view;
    }

    /**
     * 初始化线程池
     */
    private void initExecutor() {
        // The null check keeps a single pool per fragment instance if the view is created again.
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    KEEP_ALIVE_TIME,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(QUEUE_CAPACITY),
                    new DefaultThreadFactory());
        }
    }

    /**
     * 自定义线程工厂
     */
    static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so each factory created in the process takes the next pool number. That gives
         * thread names such as CameraPool-1-thread-1, then CameraPool-2-thread-1 for the next
         * factory.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of the thread that creates the factory.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "CameraPool-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // A stack size of 0 leaves the choice to the platform default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads copy daemon status and priority from the creating thread, so both are
            // reset here. Pool threads are therefore always non-daemon and run at normal priority.
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    private void initData() {
        bundle = this.getArguments();
        // There are three exits that finish the activity: no arguments, an empty videoData or
        // videoUrl, and a JSON parse failure. filePath is not checked here and is only validated
        // when the user confirms.
        if (null == bundle) {
            this.safeFinishActivity();
            return;
        }
        videoData = bundle.getString(videoDataStr);
         videoUrl = bundle.getString(videoUrlStr);
         filePath = bundle.getString(filePathStr);



        if (TextUtils.isEmpty(videoData) || TextUtils.isEmpty(videoUrl)) {
            this.safeFinishActivity();
            return;
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(videoData);
            // A missing maxTime key falls back to 5 seconds. A value of 0 would stop recording on
            // the first tick, because time >= videoDuration is already true.
            videoDuration = jsonObject.getInteger(maxTimeStr) != null ? jsonObject.getInteger(maxTimeStr) : maxTime;
            // Only the exact string "front" selects id 1; any other value or a missing key selects
            // 0. The id is handed to CameraUtils before any preview opens the camera.
            int cameraId = "front".equals(jsonObject.getString("flipCamera")) ? 1 : 0;
            CameraUtils.releaseCameraId(cameraId);
            if (jsonObject.containsKey(requestWebHeaders)) {
                requestHeaders = jsonObject.getJSONObject(requestWebHeaders);
                Log.d(TAG, "===== 接收到的请求头 =====");
                // Only header names are logged here, never their values.
                for (Map.Entry<String, Object> entry : requestHeaders.entrySet()) {
                    Log.d(TAG, entry.getKey());
                }
            }
        } catch (Exception e) {
            this.safeFinishActivity();
            return;
        }
    }

    private void initCameraHandler() {
        // Bound to the main looper, so camera calls, focus handling and timer-driven UI updates
        // all run one at a time on the UI thread.
        mCameraHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_PREVIEW:
                        startPreview();
                        break;
                    case MSG_RELEASE_PREVIEW:
                        releasePreview();
                        break;
                    case MSG_SWITCH_CAMERA:
                        switchCamera();
                        break;
                    case MSG_MANUAL_FOCUS:
                        manualFocus(msg.arg1, msg.arg2);
                        break;
                    case MSG_ROCK:
                        autoFocus();
                        break;
                    case MSG_TIMER:
                        // Ticks that arrive after recording has stopped are ignored, so a tick
                        // that was already queued cannot advance the counter or stop recording a
                        // second time.
                        if (recording) {
                            time += 1;
                            tvCustomRecordTime.setText(formatTime(time));
                            if (time >= videoDuration) {
                                TranscribeCameraFragment.this.stopRecording();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化视频界面
     */
    private void initView(View view) {
        focusing = false;
        glsContainer = view.findViewById(R.id.gls_container);
        mCameraView = new CameraGLSurfaceView(getContext(), null, bundle);
        // -1 is MATCH_PARENT, so the GL view fills the container in both directions.
        glsContainer.addView(mCameraView, -1, -1);
        ivRecordButton = view.findViewById(R.id.iv_record_button);
        ivRecordButton.setImageResource(R.drawable.start_video);
        mFocusView = (CameraFocusView) view.findViewById(R.id.focus_view);
        ivCustomRecordSwitch = view.findViewById(R.id.iv_custom_record_switch);
        tvCustomRecordTime = view.findViewById(R.id.tvTime);
        tvCustomRecordEnsure = view.findViewById(R.id.tv_custom_record_ensure);
        textBack = view.findViewById(R.id.iv_close);
        tvCustomRecordEnsure.setOnClickListener(this);
        ivCustomRecordSwitch.setOnClickListener(this);
        // Registering the callback is what later delivers onSurfaceViewChange, and that is where
        // the preview size comes from.
        mCameraView.setCallback(this);
        textBack.setOnClickListener(this);
        ivRecordButton.setOnClickListener(view1 -> {
            if (!recording) {
                startRecording();
            } else {
                stopRecording();
            }
        });
    }

    private void startRecording() {
        if (!this.recording) {
            mCameraView.startRecord();
            // The confirm button stays hidden while recording, so a file that is still being
            // written cannot be uploaded. overRecorder shows it again.
            tvCustomRecordEnsure.setVisibility(View.GONE);
            // The timer's first tick comes one second later, so setting the flag after starting
            // the timer still counts that first tick.
            this.startTime();
            this.recording = true;
            ivRecordButton.setImageResource(R.drawable.stop_video);
        }
    }

    private void stopRecording() {
        if (this.recording) {
            // overRecorder clears the flag, stops the timer and the recorder, and posts the button
            // image change. The direct image change here just applies it at once.
            this.overRecorder();
            ivRecordButton.setImageResource(R.drawable.start_video);
        }
    }

    private String formatTime(long time) {
        // For example, 75 seconds gives 1 minute and 15 seconds, shown as "01:15". Minutes are not
        // capped, so 6000 seconds shows as "100:00".
        long minutes = time / sixty;
        return String.format(format, minutes, time % sixty);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Runs when the fragment detaches, so a recording in progress is stopped and the camera is
        // released even without a close click.
        this.releaseResources();
        super.onDetach();
    }

    private void releaseResources() {
        if (this.recording) {
            mCameraView.stopRecord();
        }

        this.stopTime();
        this.releasePreview();
    }

    @Override
    public void onSurfaceViewCreate(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceViewChange(int width, int height) {
        // The size is stored before the message is sent, so startPreview finds it when the handler
        // runs.
        mPreviewSize = new Point(width, height);
        mCameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }

    public void startPreview() {
        // Opens the camera only when a surface size is known and no camera is open yet. That makes
        // the repeated triggers from surface change, onResume and the permission result harmless.
        if (null != mPreviewSize && null == CameraUtils.getCamera()) {
            CameraUtils.openCamera();
            CameraUtils.setDisplay(mCameraView.getSurfaceTexture());
            CameraUtils.startPreview(getActivity(), mPreviewSize.x, mPreviewSize.y, bundle.getString(sizeLevel));
        }
    }

    public void releasePreview() {
        CameraUtils.releaseCamera();
        if (mFocusView != null) {
            mFocusView.cancelFocus();
        }
    }

    public void switchCamera() {
        try {
            if (mFocusView != null) {
                mFocusView.cancelFocus();
            }

            // The surface texture and camera are released before the id is flipped. After that,
            // the camera is reopened with the new id and the texture is resumed before it is
            // attached as the display.
            if (CameraUtils.getCamera() != null) {
                this.mCameraView.releaseSurfaceTexture();
                CameraUtils.releaseCamera();
            }
            CameraUtils.switchCameraId();
            CameraUtils.openCamera();
            this.mCameraView.resumeSurfaceTexture();
            CameraUtils.setDisplay(this.mCameraView.getSurfaceTexture());

            if (null != mPreviewSize) {
                CameraUtils.startPreview(getActivity(), mPreviewSize.x, mPreviewSize.y, bundle.getString(sizeLevel));
            }
        } catch (Exception e) {
            Log.e(TAG, cameraSwitchFailed + ": " + e.getMessage());
            ToastUtils.showShort(cameraSwitchFailed);
            // On failure, the id is flipped back and the camera for the previous id is reopened.
            // If that also fails, the error is only logged.
            CameraUtils.switchCameraId();
            try {
                CameraUtils.openCamera();
                if (mPreviewSize != null) {
                    CameraUtils.startPreview(getActivity(), mPreviewSize.x, mPreviewSize.y, bundle.getString(sizeLevel));
                }
            } catch (Exception ex) {
                Log.e(TAG, "恢复摄像头失败: " + ex.getMessage());
            }
        }
    }

    public void autoFocus() {
        // Only the back camera is focused. On a 1080 by 1920 view, the focus point is (540, 960).
        if (CameraUtils.isBackCamera() && CameraUtils.getCamera() != null) {
            this.focus(this.mCameraView.getWidth() / focusDivisor, this.mCameraView.getHeight() / focusDivisor, true);
        }

    }

    public void manualFocus(int x, int y) {
        this.focus(x, y, false);
    }

    private void focus(int x, int y, boolean auto) {
        if (CameraUtils.getCamera() != null && CameraUtils.isBackCamera()) {
            // Automatic focus yields to any request still in flight. Manual taps always proceed
            // and can overlap an earlier request.
            if (this.focusing && auto) {
                return;
            }

            this.focusing = true;
            Point point = new Point(x, y);
            Point size = new Point(this.mCameraView.getWidth(), this.mCameraView.getHeight());
            if (!auto && mFocusView != null) {
                mFocusView.beginFocus(x, y);
            }

            // The callback clears focusing whether or not focus succeeded. Only manual requests
            // show and end the focus indicator.
            CameraUtils.newCameraFocus(point, size, (success, camera) -> {
                focusing = false;
                if (!auto && mFocusView != null) {
                    mFocusView.endFocus(success);
                }

            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the fragment pauses. onResume reopens it through
        // startPreview once a surface size has been recorded.
        this.releasePreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mPreviewSize) {
            this.startPreview();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview start is posted whatever the grant result was. startPreview's own checks
        // decide whether a camera is actually opened.
        mCameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }

    void stopTime() {
        if (null != this.mTimer) {
            // The cancelled Timer stays referenced but cannot schedule again. That is why
            // startTime always creates a new one.
            this.mTimer.purge();
            this.mTimer.cancel();
        }

    }

    void startTime() {
        this.stopTime();
        if (null != this.mTimer) {
            this.mTimer.cancel();
        }
        // time1 is 0, so each recording counts up from 00:00.
        time = time1;
        tvCustomRecordTime.setText(seconds);
        this.mTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own background thread. So it only posts MSG_TIMER,
                // and the counter and label change on the main looper.
                TranscribeCameraFragment.this.mCameraHandler.sendEmptyMessage(MSG_TIMER);
            }
        };
        this.mTimer.schedule(task, (long) oneThousand, (long) oneThousand);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_custom_record_ensure) {
            this.doCallbackSuccess();
        } else if (id == R.id.iv_close) {
            // Recording is stopped before the cancellation is reported, so the recorder is not
            // left running when the activity finishes.
            if (this.recording) {
                this.stopRecording();
            }

            this.doCallbackFail("3", userCancellation);
        } else if (id == R.id.iv_custom_record_switch) {
            // Switching is refused during recording. Otherwise it is posted to the handler so it
            // runs on the main looper with the other camera work.
            if (!this.recording) {
                mCameraHandler.sendEmptyMessage(MSG_SWITCH_CAMERA);
            } else {
                ToastUtils.showShort("录制中不可切换摄像头");
            }
        }

    }

    private void doCallbackSuccess() {
        Log.d(TAG, "原始视频路径: " + filePath);

        // An empty path returns without any message. A missing or zero-length file shows a toast
        // instead.
        if (TextUtils.isEmpty(filePath)) return;

        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            ToastUtils.showShort("视频文件不存在或为空");
            return;
        }
        this.compressAndUploadVideo(filePath);
    }

    private void compressAndUploadVideo(String videoPath) {
        showProgressDialog("视频处理中", "正在压缩并上传视频，请稍候...");
        try {
            // Every branch of the callback ends in uploadVideo. A compressed file that fails the
            // header check is cleaned up, and then the original is uploaded. The same fallback is
            // used when compression reports an error.
            compressVideoUtils.compressVideo(getActivity(), videoPath, new CompressVideoUtils.CallBack() {
                @Override
                public void onResult(String compressPath) {
                    if (isLegalMp4File(new File(compressPath))) {
                        updateProgressDialog("正在上传视频...");
                        uploadVideo(compressPath);
                    } else {
                        showError("压缩文件损坏，尝试上传原文件");
                        compressVideoUtils.cleanupCompressedFile(getActivity(), compressPath, false);
                        uploadVideo(videoPath);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    showError("压缩失败：" + errorMsg + "，尝试上传原文件");
                    uploadVideo(videoPath);
                }
            }, executor);
        } catch (Exception e) {
            Log.e(TAG, "压缩错误: " + e.getMessage(), e);
            showError("视频处理异常: " + e.getMessage());
            dismissProgressDialog();
        }
    }

    /**
     * 安全显示错误Toast
     */
    private void showError(String msg) {
        // The toast is posted to the UI thread, so this can be called from compression or network
        // callback threads.
        if (isAdded() && !requireActivity().isFinishing()) {
            requireActivity().runOnUiThread(() -> ToastUtils.showShort(msg));
        }
    }

    private void uploadVideo(String videoPath) {
        // Callbacks can arrive after the fragment has detached or the activity has started
        // finishing. In that case the upload is skipped and only the dialog is closed.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            Log.e(TAG, "Fragment未附加，跳过上传");
            dismissProgressDialog();
            return;
        }

        File file = new File(videoPath);
        if (file.exists() && file.length() != emptyFileLength) {
            updateProgressDialog("上传视频中...");

            Log.d(TAG, "准备上传: " + videoPath + " (" + file.length() + " bytes)");

            try {
                // The single form part is named "file" and carries the file's own name. The part's
                // media type is multipart/form-data.
                RequestBody requestFile = RequestBody.create(file, MediaType.parse(mediaType));
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), requestFile)
                        .build();

                Request.Builder requestBuilder = new Request.Builder()
                        .url(videoUrl)
                        .post(requestBody);

                // 添加请求头
                if (this.requestHeaders != null) {
                    Log.d(TAG, "===== 发送的请求头 =====");
                    for (Map.Entry<String, Object> entry : this.requestHeaders.entrySet()) {
                        // addHeader keeps duplicate names. A header whose value is null throws
                        // here, which lands in the outer catch as a preparation error.
                        requestBuilder.addHeader(entry.getKey(), entry.getValue().toString());
                    }
                }

                // 使用单例获取OkHttpClient
                OkHttpClient client = OkHttpClientManager.getInstance().getOkHttpClient();

                Request okHttpRequest = requestBuilder.build();
                Log.d(TAG, "Final Request Headers: " + okHttpRequest.headers().names());

                Log.d(TAG, "开始上传到: " + videoUrl);

                // enqueue runs these callbacks on OkHttp's threads rather than the UI thread. That
                // is why UI work below goes through showError, safeRunOnUiThread and
                // dismissProgressDialog.
                client.newCall(okHttpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.e(TAG, "上传失败: " + e.getMessage(), e);
                        showError("上传失败: " + e.getMessage());
                        // On a network failure the error message is passed to the helper as a
                        // cancel, and the activity is finished.
                        CameraVideoHelper.getInstance().notifyOpenVideoCancel(e.getMessage());
                        dismissProgressDialog();
                        safeFinishActivity();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        // try-with-resources closes the response body on every path. The finally
                        // block dismisses the dialog even after the early return for a detached
                        // fragment.
                        try (ResponseBody responseBody = response.body()) {
                            Log.d(TAG, "上传响应. 状态码: " + response.code());

                            if (!isAdded()) return;

                            if (response.isSuccessful() && responseBody != null) {
                                String result = responseBody.string();
                                Log.d(TAG, "上传成功: " + result);

                                // 删除已上传的文件
                                File originalFile = new File(videoPath);
                                if (originalFile.exists()) {
                                    originalFile.delete();
                                }

                                safeRunOnUiThread(() -> {
                                    CameraVideoHelper.getInstance().notifyOpenVideoResult(result);
                                    safeFinishActivity();
                                });
                            } else {
                                // A non-2xx status is only logged. The dialog closes and the
                                // activity stays open, so the user can confirm again.
                                String error = "上传失败: HTTP " + response.code();
                                Log.e(TAG, error);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "上传响应错误: " + e.getMessage(), e);
                            showError("上传处理异常");
                        } finally {
                            dismissProgressDialog();
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "上传准备错误: " + e.getMessage(), e);
                showError("上传准备异常");
                dismissProgressDialog();
            }
        } else {
            Log.e(TAG, "文件未找到或为空: " + videoPath);
            ToastUtils.showShort("视频文件不存在");
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already-queued compression tasks are allowed to finish. After five seconds of blocking
        // the main thread, the pool is forced to stop and running tasks are interrupted.
        if (executor != null) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    private void doCallbackFail(String number, String msg) {
        // Unlike safeFinishActivity, this calls finish directly on the current activity.
        CameraVideoHelper.getInstance().notifyOpenVideoCancel(msg);
        this.getActivity().finish();
    }

    public void overRecorder() {
        if (this.recording) {
            // The flag is cleared first, so any tick still queued in the handler is ignored. The
            // UI change is posted, and then the timer and the recorder are stopped.
            this.recording = false;
            safeRunOnUiThread(() -> {
                if (this.tvCustomRecordEnsure != null) {
                    this.tvCustomRecordEnsure.setVisibility(View.VISIBLE);
                }
                if (this.ivRecordButton != null) {
                    this.ivRecordButton.setImageResource(R.drawable.start_video);
                }
            });
            this.stopTime();
            mCameraView.stopRecord();
        }
    }

    private void safeRunOnUiThread(Runnable runnable) {
        // The activity is checked twice: once when posting and again when the runnable runs, since
        // the fragment may detach in between. When called on the UI thread, runOnUiThread runs the
        // runnable at once.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    runnable.run();
                }
            });
        }
    }

    private void safeFinishActivity() {
        safeRunOnUiThread(() -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        });
    }

    private void showProgressDialog(String title, String message) {
        safeRunOnUiThread(() -> {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                // Any earlier dialog is dismissed first, so only one dialog is ever referenced.
                // The new dialog cannot be cancelled by the user.
                dismissProgressDialog();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        });
    }

    private void updateProgressDialog(String message) {
        safeRunOnUiThread(() -> {
            // Does nothing when no dialog is showing. For example, after a detach has prevented
            // showProgressDialog from creating one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(message);
            }
        });
    }

    private void dismissProgressDialog() {
        safeRunOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a later show starts
            // fresh.
            progressDialog = null;
        });
    }

    private boolean isLegalMp4File(File file) {
        // Files shorter than eight bytes fail before they are opened.
        if (!file.exists() || file.length() < MP4_HEADER_MIN_LENGTH) {
            return false;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] header = new byte[MP4_HEADER_MIN_LENGTH];
            // A single read that returns fewer than eight bytes counts as invalid, just like a
            // read error. The stream is closed in the finally block either way.
            int bytesRead = fis.read(header);

            if (bytesRead != MP4_HEADER_MIN_LENGTH) {
                return false;
            }

            boolean isMp4Type1 = checkHeaderMatch(header, MP4_HEADER_SIGNATURE1);
            boolean isMp4Type2 = checkHeaderMatch(header, MP4_HEADER_SIGNATURE2);

            return isMp4Type1 || isMp4Type2;
        } catch (IOException e) {
            Log.e(TAG, "校验MP4文件失败", e);
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkHeaderMatch(byte[] actual, byte[] expected) {
        // Compares as many bytes as the header holds. Both signatures are the same length as the
        // header, so every index is in range.
        for (int i = 0; i < actual.length; i++) {
            if (actual[i] != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
