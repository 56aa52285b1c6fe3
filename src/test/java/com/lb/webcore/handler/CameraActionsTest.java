/*
 * Checks the camera-backed bridge actions end to end. The page sends an action, the test picks up
 * the Activity that action started, drives that screen by hand, then reads the answer the page
 * receives. Camera, audio and storage permissions are granted before the page opens, so the
 * actions can go straight to their screens. Where a capture or recording can't really run under
 * Robolectric, the test writes the file where the screen looks for it and presses the confirm
 * button. Face and upload actions talk to a MockWebServer whose address is written into shared
 * config, and stopServer shuts that server down after each test that made one.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Base64;
import android.util.Size;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.common.utils.SelectFileProcessor;
import com.galvolia.http.httpconfig.HttpRequestParmConfig;
import com.lb.cameralib.CameraxTakeActivity;
import com.lb.cameralib.CameraxTakeFragment;
import com.lb.cameralib.R;
import com.lb.cameralib.bean.CameraResultBean;
import com.lb.cameralib.vido.transcribe.TranscribeVideoActivity;
import com.lb.cameralib.vido.view.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class CameraActionsTest {
    private ShellPage page;
    /**
     * Only tests that need HTTP create this; it stays null otherwise, which is why stopServer
     * checks for null.
     */
    private MockWebServer server;

    @Before
    public void openPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = ShellPage.open("https://app.example/camera.html");
    }

    @After
    public void stopServer() throws IOException {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Takes the next launch intent recorded by the application shadow, so each call consumes one
     * launch; it gives null once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * mkdirs creates the image selection folder when it is missing; the file holds the given text
     * as UTF-8, so a test can decode it back and compare.
     */
    private static File shot(String name, String content) throws IOException {
        File file = new File(SelectFileProcessor.DIR_SELECT_IMAGE, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Gives the device one camera facing the given way, with the stream sizes that CameraX asks for.
     */
    private static void addCamera(int lensFacing) {
        CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        // Offers two sizes, 1920x1080 and 320x240, each in both HAL formats and as a plain output
        // size.
        for (Size size : new Size[]{new Size(1920, 1080), new Size(320, 240)}) {
            // The camera HAL's own formats: 0x21 is JPEG (BLOB), 0x23 is YUV_420_888.
            streams.addOutputSize(0x21, size).addOutputSize(0x23, size).addOutputSize(size);
        }
        // The lens is registered as camera id 0 with LIMITED hardware level, a 90 degree sensor
        // orientation, and an active array matching the larger stream size.
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadowOf(lens).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        shadowOf(lens).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(lens).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(lens).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", lens);
    }

    @Test
    public void multiplePhotosReturnsThePicturesTakenAsBase64() throws Exception {
        // A front lens is added because the request below uses cameraDirection 0, and setting up
        // the screen binds the front camera.
        addCamera(CameraMetadata.LENS_FACING_FRONT);
        page.send("multiplePhotos", "{\"cameraDirection\":0,\"cameraMaxNumber\":2}");
        Intent started = nextStarted();
        // cameraMaxNumber from the request reaches the camera screen as the maxSize extra.
        assertEquals(2, started.getIntExtra("maxSize", 0));
        CameraxTakeActivity camera = Robolectric.buildActivity(CameraxTakeActivity.class, started).setup().get();
        // CameraX has bound the front camera, so the screen's buttons are set up.
        assertTrue(camera.findViewById(R.id.tv_done).hasOnClickListeners());

        // The capture itself can't finish here: Robolectric's SurfaceView holder has no Surface, so
        // the preview never gets one and CameraX opens no capture session for takePicture. The
        // files are put where the capture callback puts them.
        Field results = CameraxTakeFragment.class.getDeclaredField("mCameraResultBeans");
        // The result list is private to the fragment, so reflection reaches it; the fragment is
        // taken as the first one the screen hosts.
        results.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CameraResultBean> taken = (List<CameraResultBean>) results.get(camera.getSupportFragmentManager().getFragments().get(0));
        taken.add(new CameraResultBean(shot("a.jpg", "first").getAbsolutePath(), false));
        taken.add(new CameraResultBean(shot("b.jpg", "second").getAbsolutePath(), false));
        // Pressing done turns the listed files into the answer and finishes the screen.
        camera.findViewById(R.id.tv_done).performClick();

        // data holds one entry per file in the order added, so index 1 is b.jpg, whose base64
        // decodes back to "second".
        JSONArray photos = ShellPage.answerOf(page.await(1).get(0)).getJSONArray("data");
        assertEquals(2, photos.size());
        assertEquals("second", new String(Base64.decode(photos.getJSONObject(1).getString("base64"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertTrue(camera.isFinishing());

        // Without a count, three may be taken.
        page.send("multiplePhotos", "{}");
        assertEquals(3, nextStarted().getIntExtra("maxSize", 0));
    }

    private CameraActivity openFaceVideo(String data) {
        page.send("nativeVideo", data);
        return Robolectric.buildActivity(CameraActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void faceVideoIsRegisteredWithTheTokenFromTheFaceApi() throws Exception {
        server = new MockWebServer();
        // The two replies are served in order: first the token, then the register result.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"tk-9\"}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"message\":\"注册成功\"}"));
        server.start();
        // Both endpoints point at the mock server through the static config fields.
        HttpRequestParmConfig.FaceTokenUrl = "http://127.0.0.1:" + server.getPort() + "/oauth2/token";
        HttpRequestParmConfig.FaceApiUrl = "http://127.0.0.1:" + server.getPort() + "/face";

        CameraActivity camera = openFaceVideo("{\"faceType\":\"register\",\"lbname\":\"li\"}");
        // The recording fragment's filePath argument is where the screen looks for the video, so
        // the fake recording is written there.
        String recorded = camera.getSupportFragmentManager().getFragments().get(0).getArguments().getString("filePath");
        new File(recorded).getParentFile().mkdirs();
        Files.write(new File(recorded).toPath(), "MP4-FRAMES".getBytes(StandardCharsets.UTF_8));
        // Confirming starts the face flow: a token request first, then the register call.
        camera.findViewById(R.id.tv_custom_record_ensure).performClick();

        // Requests are checked in arrival order; each takeRequest waits up to five seconds and
        // gives null on a timeout, which makes the test fail.
        RecordedRequest token = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/oauth2/token", token.getPath());
        // The token request sends a client-credentials form body. The register call carries Bearer
        // tk-9, the identity taken from lbname, and the video encoded as base64.
        assertEquals("grant_type=client_credentials", token.getBody().readUtf8());
        RecordedRequest register = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/face/register", register.getPath());
        assertEquals("Bearer tk-9", register.getHeader("Authorization"));
        JSONObject sent = JSONObject.parseObject(register.getBody().readUtf8());
        assertEquals("li", sent.getString("identity"));
        assertEquals("MP4-FRAMES", new String(Base64.decode(sent.getString("base64EncodedVideo"), Base64.DEFAULT), StandardCharsets.UTF_8));

        JSONObject result = ShellPage.answerOf(page.await(1).get(0)).getJSONObject("data");
        assertEquals(true, result.getBoolean("success"));
        assertEquals("注册成功", result.getString("message"));
    }

    @Test
    public void refusedTokenAnswersUnsuccessfulAndARecreatedScreenKeepsOneCamera() throws Exception {
        server = new MockWebServer();
        // Only a 500 reply is queued, so the token request fails.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        HttpRequestParmConfig.FaceTokenUrl = "http://127.0.0.1:" + server.getPort() + "/oauth2/token";

        page.send("nativeVideo", "{\"faceType\":\"register\",\"lbname\":\"li\"}");
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, nextStarted()).setup();
        // Recreating the screen must not add a second recording fragment; the check below expects
        // exactly one.
        screen.recreate();
        CameraActivity camera = screen.get();
        assertEquals(1, camera.getSupportFragmentManager().getFragments().size());
        String recorded = camera.getSupportFragmentManager().getFragments().get(0).getArguments().getString("filePath");
        new File(recorded).getParentFile().mkdirs();
        Files.write(new File(recorded).toPath(), "MP4-FRAMES".getBytes(StandardCharsets.UTF_8));
        camera.findViewById(R.id.tv_custom_record_ensure).performClick();

        // The page still gets an answer, with success false and the token-failure message.
        JSONObject result = ShellPage.answerOf(page.await(1).get(0)).getJSONObject("data");
        assertEquals(false, result.getBoolean("success"));
        assertEquals("请求token失败", result.getString("message"));
    }

    @Test
    public void faceVideoCancelAnswersUnsuccessful() {
        // An empty request is enough to open the video screen; closing it answers with success
        // false and finishes the Activity.
        CameraActivity camera = openFaceVideo("{}");
        camera.findViewById(R.id.iv_close).performClick();
        JSONObject result = ShellPage.answerOf(page.await(1).get(0)).getJSONObject("data");
        assertEquals(false, result.getBoolean("success"));
        assertEquals("用户取消", result.getString("message"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void transcribedVideoIsUploadedWithThePageHeaders() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"fileId\":\"t7\"}"));
        server.start();
        // The upload host comes from shared preferences, and the upload path is appended to it.
        SPUtils.getInstance().put("uploadHost", "http://127.0.0.1:" + server.getPort());
        // The requestHeaders from the request are expected on the upload; maxTime is 3.
        page.send("transcribeVideo", "{\"maxTime\":3,\"requestHeaders\":{\"token\":\"t-2\"}}");
        TranscribeVideoActivity camera = Robolectric.buildActivity(TranscribeVideoActivity.class, nextStarted()).setup().get();
        String recorded = camera.getSupportFragmentManager().getFragments().get(0).getArguments().getString("filePath");
        new File(recorded).getParentFile().mkdirs();
        Files.write(new File(recorded).toPath(), "MP4-FRAMES".getBytes(StandardCharsets.UTF_8));
        camera.findViewById(R.id.tv_custom_record_ensure).performClick();

        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/app-api/BasicAttach/UploadFile", upload.getPath());
        assertEquals("t-2", upload.getHeader("token"));
        // The body is expected to hold the recorded file's raw text.
        assertTrue(upload.getBody().readUtf8().contains("MP4-FRAMES"));
        // The server's reply body is passed back to the page unchanged, as networkRequestResult.
        assertEquals("{\"fileId\":\"t7\"}", ShellPage.answerOf(page.await(1).get(0)).getJSONObject("data").getString("networkRequestResult"));
    }
}
