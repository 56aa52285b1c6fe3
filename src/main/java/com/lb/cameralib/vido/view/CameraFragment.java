/*
 * Runs a timed video capture: a GL surface view shows the camera preview, a long press on the
 * capture button starts recording, and a one-second timer drives a counter that stops recording at
 * five seconds. Camera work goes through a main-looper handler fed by surface, permission and
 * lifecycle events, while the open camera is held in CameraUtils. Confirming base64-encodes the
 * recorded file, fetches a bearer token with client credentials, then posts the video to a
 * register or identify endpoint chosen by the caller's videoData JSON. Results and failures are
 * reported through CameraVideoHelper. The recording flag is shared by the timer, the button
 * callbacks and the lifecycle methods.
 */
package com.lb.cameralib.vido.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lb.cameralib.CameraVideoHelper;
import com.lb.cameralib.R;
import com.lb.cameralib.bean.LbFaceVideoRegisterResult;
import com.lb.cameralib.vido.util.CameraUtils;
import com.lb.cameralib.vido.widget.CameraFocusView;
import com.lb.cameralib.vido.widget.CameraGLSurfaceView;
import com.lb.cameralib.view.CameraTakeView;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.SelectFileProcessor;
import com.galvolia.http.BasicAuthInterceptor;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.http.bean.BasicResultBean;
import com.galvolia.http.httpconfig.HttpRequestParmConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class CameraFragment extends Fragment implements View.OnClickListener,
        CameraGLSurfaceView.CameraGLSurfaceViewCallback
{

    private static final String TAG = "CameraFragment";

    /**
     * Message codes handled by mCameraHandler; each maps to one camera action on the main thread,
     * and MSG_TIMER carries the per-second recording tick.
     */
    private static final int MSG_START_PREVIEW = 1;
    private static final int MSG_SWITCH_CAMERA = 2;
    private static final int MSG_RELEASE_PREVIEW = 3;
    private static final int MSG_MANUAL_FOCUS = 4;
    private static final int MSG_TIMER = 5;
    private static final int MSG_ROCK = 7;

    private CameraGLSurfaceView mCameraView;
    private CameraTakeView mCaptureButton;

    private CameraFocusView mFocusView;


    private Point mPreviewSize;
    private Bundle bundle;

    /**
     * True from the long press that starts recording until overRecorder or onDetach stops it; the
     * timer tick and overRecorder both do nothing while it is false.
     */
    boolean recording;
    /**
     * Set when the button reports a too-short recording so overRecorder keeps the confirm button
     * hidden; overRecorder clears it again.
     */
    private boolean isNoMin = false;
    /**
     * Stops an automatic focus from starting while another focus request is still waiting for its
     * callback.
     */
    private boolean isFocusing;

    /**
     * Seconds counted by timer ticks since recording started; startTime resets it to zero.
     */
    long time;
    private static long start;
    private static long end;
    Timer mTimer;

    TextView tv_custom_record_time, tv_custom_record_ensure;
    ImageView iv_custom_record_control;
    private TextView img_back;
    private String sign;
    private String username;
    private String idcard;
    private static final int REQUEST_CODE = 0x01;

    FrameLayout gls_container;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Order matters: the handler must exist before the surface callbacks can post to it, and
        // the arguments must be read before initView hands them to the surface view.
        initCameraHandler();
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        bundle = getArguments();
    }

    private void initView(View view) {
        isFocusing = false;

        gls_container=view.findViewById(R.id.gls_container);
        mCameraView = new CameraGLSurfaceView(getContext(), null,bundle);
        gls_container.addView(mCameraView, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mFocusView = view.findViewById(R.id.focus_view);
        mCaptureButton = view.findViewById(R.id.capture_button);




        tv_custom_record_time = view.findViewById(R.id.tvTime);
        tv_custom_record_ensure = view.findViewById(R.id.tv_custom_record_ensure);
        img_back = view.findViewById(R.id.iv_close);




        tv_custom_record_ensure.setOnClickListener(this);
        // Registers this fragment for surface callbacks; onSurfaceViewChange is what first starts
        // the preview.
        mCameraView.setCallback(this);

        img_back.setOnClickListener(this);


        mCameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        focus((int) event.getX(), (int) event.getY(),false);
                        return true;
                }
                return false;
            }
        });
        CameraUtils.releaseCameraId(1);

        mCaptureButton.setOnCustomLongClickListener(new IsOnCustomLongClickListener());
    }

    /**
     * Receives the capture button's events: a long press starts the recording and its timer, and
     * both the too-short and the finished signal end it through overRecorder.
     */
    private class IsOnCustomLongClickListener implements CameraTakeView.OnCustomLongClickListener {

        @Override
        public boolean onLongClick() {
            mCameraView.startRecord();
            // Hides the confirm button while recording; overRecorder shows it again when the
            // recording is kept.
            tv_custom_record_ensure.setVisibility(View.GONE);
            startTime();
            recording = true;
            return true;
        }



        @Override
        public void onNoMinRecord(int currentTime) {
            // Set before overRecorder so that call skips showing the confirm button for this short
            // recording.
            isNoMin = true;
            overRecorder();
            ToastUtils.showShort("录制时间过短");
        }

        @Override
        public void onRecordFinishedListener() {

            overRecorder();

        }
    }


    private Handler mCameraHandler;

    private void initCameraHandler() {
        // Bound to the main looper so camera calls, view updates and timer ticks all run on the UI
        // thread, even when posted from the timer thread.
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

                    case MSG_ROCK:
                        autoFocus();
                        break;

                    case MSG_MANUAL_FOCUS:
                        manualFocus(msg.arg1, msg.arg2);
                        break;
                    case MSG_TIMER:
                        // once per second: close if nothing has been written, stop at 5 seconds
                        if(recording){
                            // Example: the fifth tick raises time from 4 to 5, shows 5s and
                            // reaches the stop below through overRecorder.
                            time++;
                            tv_custom_record_time.setText(time + "s");
                            if(time>5){
                                if(!checkFileVisible()){
                                    closeRecorder();
                                    return;
                                }
                            }
                            int cv= Integer.parseInt("5");
                            // At five seconds overRecorder clears recording, so later ticks change
                            // nothing until a new recording starts.
                            if(time==cv)
                            {
                                overRecorder();
                            }
                        }
                        break;
                }
            }
        };
    }
    /**
     * Closes the hosting activity without reporting any result to CameraVideoHelper.
     */
    private void closeRecorder(){
        getActivity().finish();
    }
    /**
     * True only when the output file at the argument path exists and holds at least one byte; a
     * missing or empty file gives false.
     */
    private boolean checkFileVisible(){
        String filePath = bundle.getString("filePath");
        File file = new File(filePath);
        if(!file.exists() || file.length()==0 )
            return false;

        return  true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The release is posted to the main looper, so it runs after this method. The recorder
        // and its timer stop below right away, and a tick already posted finds no recording.
        mCameraHandler.sendEmptyMessage(MSG_RELEASE_PREVIEW);
        if (recording) {
            stopTime();
            recording = false;
            mCameraView.stopRecord();
        }
        super.onDetach();
    }

    @Override
    public void onSurfaceViewChange(int width, int height) {
        // Keeps the surface size for startPreview and switchCamera, which both do nothing until it
        // is set.
        mPreviewSize = new Point(width, height);
        // Posting rather than calling directly starts the preview after this callback returns.
        mCameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }

    @Override
    public void onSurfaceViewCreate(SurfaceTexture surfaceTexture) {
    }


    /**
     * Opens the camera only when CameraUtils holds none, so repeated calls from surface changes,
     * resume and permission results reuse the open camera and just restart the preview at the
     * current surface size and the argument sizeLevel.
     */
    public void startPreview() {
        if (mPreviewSize != null) {
            if (CameraUtils.getCamera() == null) {
                CameraUtils.openCamera();
                CameraUtils.setDisplay(mCameraView.getSurfaceTexture());
            }
            CameraUtils.startPreview(getActivity(), mPreviewSize.x, mPreviewSize.y, bundle.getString("sizeLevel"));
        }

    }

    /**
     * Releases the camera held in CameraUtils and clears any focus indicator; startPreview opens
     * it again later.
     */
    public void releasePreview() {
        CameraUtils.releaseCamera();

        if (mFocusView != null) {
            mFocusView.cancelFocus();
        }
    }


    /**
     * Recreates the camera on the other lens, and is skipped unless a camera is open and the
     * surface size is known. The surface texture is released before the old camera and resumed
     * after the new one opens, so setDisplay gets a live texture.
     */
    public void switchCamera() {
        mFocusView.cancelFocus();
        if (CameraUtils.getCamera() == null || mPreviewSize == null) {
            return;
        }
        mCameraView.releaseSurfaceTexture();
        CameraUtils.releaseCamera();
        CameraUtils.switchCameraId();
        CameraUtils.openCamera();
        mCameraView.resumeSurfaceTexture();
        CameraUtils.setDisplay(mCameraView.getSurfaceTexture());
        CameraUtils.startPreview(getActivity(), mPreviewSize.x, mPreviewSize.y, bundle.getString("sizeLevel"));
    }

    /**
     * Focuses at the view centre, e.g. (540, 960) for a 1080x1920 view, on the back camera only;
     * passing true draws no indicator and yields to a focus already running.
     */
    public void autoFocus() {
        if (!CameraUtils.isBackCamera()) {
            return;
        }
        boolean canAutoFocus = CameraUtils.getCamera() != null;
        if (canAutoFocus) {
            int x = mCameraView.getWidth() / 2;
            int y = mCameraView.getHeight() / 2;
            focus(x, y, true);
        }
    }


    /**
     * Focuses at the given view point whenever a camera is open, drawing the focus indicator.
     */
    public void manualFocus(int x, int y) {
        boolean canAutoFocus = CameraUtils.getCamera() != null;
        if (canAutoFocus) {
            focus(x, y, false);
        }
    }

    /**
     * Shared by manual and automatic focus. It returns without a camera or on the front camera,
     * and drops an automatic request while isFocusing is set, though a manual one still goes
     * ahead. The callback clears isFocusing and ends the indicator drawn for manual requests.
     */
    private void focus(int x, int y, final boolean isAutoFocus) {

        if (CameraUtils.getCamera() == null || !CameraUtils.isBackCamera() || (isFocusing && isAutoFocus)) {
            return;
        }
        isFocusing = true;

        Point focusPoint = new Point(x, y);
        Point previewPoint = new Point(mCameraView.getWidth(), mCameraView.getHeight());
        if (!isAutoFocus) {
            mFocusView.beginFocus(x, y);
        }
        CameraUtils.newCameraFocus(focusPoint, previewPoint, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                isFocusing = false;
                if (!isAutoFocus) {
                    mFocusView.endFocus(success);
                }
            }
        });
    }

    /**
     * Frees the camera whenever the fragment leaves the foreground; onResume starts it again if
     * the surface size is already known.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePreview();
    }

    @Override
    public void onResume() {
        super.onResume();

        startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }


    /**
     * Cancels the tick timer; a tick already posted may still reach the handler, where the
     * recording flag decides whether it counts.
     */
    void stopTime() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
        }
    }

    /**
     * Replaces any previous timer so only one posts ticks, and resets the counter and its label.
     */
    void startTime() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        time = 0;

        tv_custom_record_time.setText("0s");

        mTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run() {
                // Runs on the timer's own thread, so it only posts MSG_TIMER and leaves counting
                // and view updates to the main-thread handler.
                mCameraHandler.sendEmptyMessage(MSG_TIMER);
            }
        };
        // The first tick comes one second after the start, then one every second.
        mTimer.schedule(task, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_custom_record_ensure) {
            doCallbackSuccess();

            getActivity().finish();
        }else if(id==R.id.iv_close){
            doCallbackFail("3", "用户取消");
        }
    }

    /**
     * Encodes the file on the calling thread, then starts the token request; nothing is sent when
     * the path or the encoded text is empty, e.g. a zero-byte file encodes to an empty string.
     */
    private void doCallbackSuccess() {
        String filePath = bundle.getString("filePath");
        if (!TextUtils.isEmpty(filePath)) {
            String base64 = encodeFileToBase64(filePath);
            if (!TextUtils.isEmpty(base64)) {
                uploadFile(base64);
            }
        }
    }

    /**
     * Does the same encode and upload as doCallbackSuccess but on a new background thread, logging
     * any exception instead of throwing it.
     */
    private void siliCompressor(final String filePath) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String imgDir = SelectFileProcessor.DIR_SELECT_VIDEO;
                    if (!TextUtils.isEmpty(filePath)) {
                        String base64 = encodeFileToBase64(filePath);
                        if (!TextUtils.isEmpty(base64)) {
                            uploadFile(base64);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads the file into one array sized by its length and returns it as base64 with
     * Base64.DEFAULT line breaks; any IOException is logged and gives null, and the stream is
     * closed in every case.
     */
    public String encodeFileToBase64(String fileName) {
        File file = new File(fileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];

            fis.read(bytes);
            String base64Encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
            return base64Encoded;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Two-step upload: a form-encoded token request with grant_type=client_credentials, whose
     * callback then sends the video to register or identify. Both videoData fields are read up
     * front, so the callback uses them without touching the bundle.
     */
    private void uploadFile(String base64Encoded){

        JSONObject jsonObject = JSONObject.parseObject(bundle.getString("videoData"));
        String faceVideoType = jsonObject.getString("faceVideoType");
        String lbname = jsonObject.getString("lbname");

            OkHttpClient client = new OkHttpClient.Builder()
                    .authenticator((route, response) -> {
                        String credential =  Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
                        return response.request().newBuilder().header("Authorization", credential).build();
                    })
                    .addInterceptor(new BasicAuthInterceptor(HttpRequestParmConfig.FaceBasicAuthUserName, HttpRequestParmConfig.FaceBasicAuthPassword))  //账号密码认证拦截器
                    .addNetworkInterceptor(getDefaultLogInterceptor())  //头部日志打印拦截器
                    .build();
            FormBody body1 = new FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .build();
            Request request = new Request.Builder()
                    .url(HttpRequestParmConfig.FaceTokenUrl)
                    .post(body1)
                    .build();
            // Asynchronous: uploadFile returns before the token arrives, and the callbacks run on
            // an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CameraVideoHelper.getInstance().notifyOpenVideoCancel(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //判断token的json转对象是否成功
                    if (!response.isSuccessful()) {
                        ToastUtils.showShort("请求token失败");
                        response.close();
                        CameraVideoHelper.getInstance().notifyOpenVideoCancel("请求token失败");
                        return;
                    }
                    //注意：response.body().string()不可同时调用多次，不然会报错
                    String string = response.body().string();
                    // Only a JSON object body is used; it maps to BasicResultBean, and its access
                    // token, prefixed with Bearer, authorizes the next request.
                    JsonElement jsonElement =new JsonParser().parse(string);
                    if(jsonElement.isJsonObject()){
                        String string1 = "Bearer " + new Gson().fromJson(jsonElement, BasicResultBean.class).getAccessToken();
                        ToastUtils.showShort("请求到token，正在对接下一个接口");
                        // The caller's faceVideoType picks the endpoint: exactly register sends
                        // identity plus video, and any other value goes to identify with the video
                        // alone.
                        if (faceVideoType.equals("register")) {
                            JSONObject param = new JSONObject();
                            param.put("identity", lbname);
                            param.put("base64EncodedVideo", base64Encoded);
                            okhttpHeardFaceRegister(string1, param);
                        } else {
                            okhttpHeardFaceIdentify(string1, base64Encoded);
                        }
                    }

                }
            });

        try {
            if(client.cache()!=null){
                client.cache().delete();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    //人脸识别认证
    private static void okhttpHeardFaceIdentify(String bearer,String base64Encoded) {
        // Posts {base64EncodedVideo} as JSON to FaceApiUrl/identify with the bearer token and
        // hands the result's string form to CameraVideoHelper; a failure reports its error message
        // as a cancel.
        JSONObject param = new JSONObject();
        param.put("base64EncodedVideo", base64Encoded);
        SimpleRequestManager.getInstance().requestPostByAsyncWithJSON("测试", HttpRequestParmConfig.FaceApiUrl + "/identify", param.toString(), bearer,
                new SimpleRequestManager.ReqCallBack<Object>() {

                    @Override
                    public void onReqSuccess(Object result) {
                        ToastUtils.showShort("接口响应成功-识别");
                        CameraVideoHelper.getInstance().notifyOpenVideoResult(result.toString());
                    }

                    @Override
                    public void onReqFailedWithError(int code, Throwable throwable, String errMsg) {
                        ToastUtils.showShort("接口响应识别-失败");
                        CameraVideoHelper.getInstance().notifyOpenVideoCancel(errMsg);
                    }
                });

    }

    //人脸注册信息登记
    private static void okhttpHeardFaceRegister(String bearer, JSONObject param) {
        // Posts the identity and video JSON to FaceApiUrl/register; a success is parsed into
        // LbFaceVideoRegisterResult, and a failure reports the throwable's message as a cancel.
        SimpleRequestManager.getInstance().requestPostByAsyncWithJSON("测试", HttpRequestParmConfig.FaceApiUrl + "/register", param.toString(), bearer,
                new SimpleRequestManager.ReqCallBack<Object>() {

                    @Override
                    public void onReqSuccess(Object result) {
                        ToastUtils.showShort("接口响应成功");
                        LbFaceVideoRegisterResult lbFaceVideoRegisterResult = new Gson().fromJson(result.toString(), LbFaceVideoRegisterResult.class);
                        CameraVideoHelper.getInstance().notifyOpenVideoResult(lbFaceVideoRegisterResult);
                    }
                    @Override
                    public void onReqFailedWithError(int code, Throwable throwable, String errMsg) {
                        ToastUtils.showShort("接口响应失败" + code + errMsg);
                        CameraVideoHelper.getInstance().notifyOpenVideoCancel(throwable.getMessage());
                    }
                });

    }


    /**
     * Logs full bodies in debug builds and only request and response lines otherwise; it is added
     * as a network interceptor, so it sees the request as sent on the wire.
     */
    private static Interceptor getDefaultLogInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        if (AppUtils.isAppDebug()) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        }

        return logInterceptor;
    }


    /**
     * Copies a content URI's bytes into memory through a 1 KB buffer and base64-encodes them; any
     * exception is logged and gives null. It resolves the URI through the activity's static
     * context.
     */
    private String fileBase64String(Uri uri) {
        try {
            InputStream inputStream = CameraActivity.mContext.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            inputStream.close();
            return Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "错误--> "  + e);
            return null;
        }
    }

    /**
     * Reports a cancel with the given message and closes the activity.
     */
    private void doCallbackFail(String errCode, String errMsg) {
        CameraVideoHelper.getInstance().notifyOpenVideoCancel(errMsg);
        getActivity().finish();
    }

    /**
     * Ends a recording once: after the first call, later calls from the timer, the button or the
     * activity's onPause do nothing. The confirm button is shown unless the take was flagged as
     * too short, and the flag is reset for the next take.
     */
    public void overRecorder(){
        if (recording){
            recording = false;
            if (!isNoMin) {
                // Posted to the UI thread so the view change happens there whichever thread calls
                // this.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_custom_record_ensure.setVisibility(View.VISIBLE);
                    }
                });
            }
            isNoMin = false;
            stopTime();
            mCameraView.stopRecord();
        }
    }

}
