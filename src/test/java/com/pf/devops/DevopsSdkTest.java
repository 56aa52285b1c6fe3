/*
 * Tests the devops SDK: tracing and uploading the app's HTTP calls, event tracking with the
 * current user, and start-log and session timing. It also covers the `sendWebHttpLog` bridge
 * action. Each test gets a fresh mock server, set as the SDK's server URL before the page opens.
 * The SDK's singletons, database rows and private static flags outlive a test, so tests reset them
 * through the SDK's own calls or reflection. Background work is awaited by polling logs or the
 * database, or by queuing a marker task behind the SDK's own tasks.
 */
package com.pf.devops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.http.OkHttpClientManager;
import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.data.DataOperationWrapper;
import com.pf.devops.common.data.DevopsDataApi;
import com.pf.devops.common.utils.UtilsActivityLifecycleImpl;
import com.pf.devops.nettrace.NetTrace;
import com.pf.devops.nettrace.db.NetTraceDBManager;
import com.pf.devops.nettrace.upload.NetTraceUploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.BufferedSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class DevopsSdkTest {
    private MockWebServer server;
    private ShellPage page;

    @Before
    public void startServer() throws IOException {
        server = new MockWebServer();
        // The start log of the app's launch may come here too, at any time, so every path is answered.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
        // Set before the page opens, so requests the SDK sends during launch reach this server.
        LBMobileSdk.INSTANCE.withServerUrl("http://127.0.0.1:" + server.getPort());
        // The SDK keeps the process's first Application, and each test has its own, so it watches
        // this one, from before the page's screen starts.
        UtilsActivityLifecycleImpl.init(RuntimeEnvironment.getApplication());
        page = ShellPage.open("https://app.example/devops.html");
    }

    @After
    public void stopServer() throws IOException {
        // Each test starts its own server, so each one is shut down after its test.
        server.shutdown();
    }

    /**
     * Waits until the SDK's task thread has run all that was queued on it so far, such as a start log.
     */
    private static void awaitQueuedTasks() throws InterruptedException {
        // The latch opens only once the marker task has run. The 10 s limit fails the test instead
        // of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                done.countDown();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void oneShotBodyIsSentWhole() throws Exception {
        InputStream stream = new ByteArrayInputStream("order=7".getBytes(StandardCharsets.UTF_8));
        // The body's stream can be read only once. If anything in the client's chain read the body
        // before sending, the server would receive less than the whole text.
        RequestBody oneShot = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("text/plain");
            }

            @Override
            public boolean isOneShot() {
                return true;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeAll(Okio.source(stream));
            }
        };
        OkHttpClientManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(server.url("/api/upload")).post(oneShot).build()).execute().close();
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        // Other requests, such as a launch start log, can reach the server first and are skipped
        // until the upload arrives.
        while (!upload.getPath().equals("/api/upload")) {
            upload = server.takeRequest(10, TimeUnit.SECONDS);
        }
        assertEquals("order=7", upload.getBody().readUtf8());
    }

    @Test
    public void trackedEventsCarryTheCurrentUser() throws Exception {
        LBMobileSdk.INSTANCE.withUserId("u1");
        // Tracked events are observed through log lines with the `MobileDevops` tag.
        DevopsDataApi.getInstance().trackInternal("order", new org.json.JSONObject());
        awaitLogged("order");
        LBMobileSdk.INSTANCE.withUserId("u2");
        try {
            // Logs are cleared after switching user, so only the second event's lines are checked.
            ShadowLog.clear();
            DevopsDataApi.getInstance().trackInternal("order", new org.json.JSONObject());
            awaitLogged("order");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileDevops")) {
                // Any line logging the order event must carry u2, not the earlier user u1.
                assertTrue(!item.msg.contains("\"event\":\"order\"") || item.msg.contains("\"$userId\":\"u2\""));
            }
        } finally {
            // Resets the user so later tests in the same process don't track as u2.
            LBMobileSdk.INSTANCE.withUserId("");
        }
    }

    @Test
    public void startLogGoesOutAtLaunchAndOnReturnAfterThirtySecondsInTheBackground() throws Exception {
        // App launch must already have initialised the trace.
        assertTrue(NetTrace.INSTANCE.isInit());
        awaitQueuedTasks();
        // A zero timeout drains what is queued without waiting.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
            // what earlier starts sent
        }
        // The SDK as it is before the app's first start; its start sends the log.
        Field isInit = LBMobileSdk.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        // Clearing the private static flag lets `init` run its first-start path again in this
        // process.
        isInit.setBoolean(null, false);
        LBMobileSdk.INSTANCE.init();
        assertTrue(LBMobileSdk.INSTANCE.sdkIsInit());
        awaitQueuedTasks();
        RecordedRequest startLog = server.takeRequest(0, TimeUnit.SECONDS);
        assertEquals("/analysis/app/startLog", startLog.getPath());
        // The app id header and the version name in the body come from the test app's setup.
        assertEquals("cy", startLog.getHeader("appId"));
        assertTrue(startLog.getBody().readUtf8().contains("appVersionName=1.0.0"));

        page.controller.pause().stop();
        awaitQueuedTasks();
        // Going to the background must send nothing by itself.
        assertNull(server.takeRequest(0, TimeUnit.SECONDS));

        // The wall clock doesn't move in a test, so the time of going to the background is put back.
        Field backgroundTime = LBMobileSdk.class.getDeclaredField("appBackgroundStatusTime");
        backgroundTime.setAccessible(true);
        // Moved back 31 000 ms, just past the thirty seconds, so the return counts as a new start.
        backgroundTime.setLong(null, backgroundTime.getLong(null) - 31_000);
        page.controller.start().resume();
        awaitQueuedTasks();
        assertEquals("/analysis/app/startLog", server.takeRequest(0, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void appHttpCallIsTracedThenUploadedOnce() throws Exception {
        NetTraceDBManager.getInstance().deleteAll();
        // A one-element array lets the anonymous dispatcher read a value the test changes later.
        boolean[] allowed = {false};
        // The SDK's own start log may reach this server too, so each path gets its own answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/orders")) {
                    return new MockResponse().setBody("hello");
                }
                // The `canUpload` path answers `canSample` from `allowed[0]`, and other SDK paths
                // get a plain code 0.
                return new MockResponse().setBody(request.getPath().endsWith("canUpload")
                        ? "{\"code\":0,\"data\":{\"canSample\":" + allowed[0] + "}}" : "{\"code\":0}");
            }
        });
        try (Response response = OkHttpClientManager.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(server.url("/api/orders")).build()).execute()) {
            assertEquals("hello", response.body().string());
        }
        // The trace is stored asynchronously. This polls at most 100 times at 20 ms, about 2 s.
        for (int i = 0; i < 100 && NetTraceDBManager.getInstance().queryNetworkTraceList(0).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, NetTraceDBManager.getInstance().queryNetworkTraceList(0).size());
        try (Cursor connect = NetTraceDBManager.getInstance().getDatabase().rawQuery("select connect from NetTrace", null)) {
            connect.moveToFirst();
            // A non-null connect column means connection timing was recorded for the call.
            assertFalse(connect.isNull(0));
        }

        // One run of the upload schedule's task, as its fixed-rate timer runs it; while the server
        // refuses, nothing goes and the trace stays.
        NetTraceUploadManager.getInstance().setCalledServerAsk(false);
        NetTraceUploadManager.NetTraceUploadTask upload = NetTraceUploadManager.getInstance().new NetTraceUploadTask();
        // With sampling refused, the run returns null and the stored trace stays.
        assertNull(upload.doInBackground());
        assertEquals(1, NetTraceDBManager.getInstance().queryNetworkTraceList(0).size());
        allowed[0] = true;
        NetTraceUploadManager.getInstance().setCalledServerAsk(false);
        // `onSuccess` is called by hand with the run's result, as the thread utility would after a
        // background run.
        upload.onSuccess(upload.doInBackground());
        RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
        while (report != null && !report.getPath().equals("/analysis/netTrace/report")) {
            report = server.takeRequest(10, TimeUnit.SECONDS);
        }
        assertNotNull(report);
        assertEquals("/analysis/netTrace/report", report.getPath());
        // The report is a JSON array of traces. The single GET traced must report a request body
        // size of 0, and the table must be empty afterwards.
        JSONArray traces = JSONArray.parseArray(report.getBody().readUtf8());
        assertEquals(1, traces.size());
        assertTrue(traces.getJSONObject(0).getString("url").endsWith("/api/orders"));
        assertEquals(0, traces.getJSONObject(0).getIntValue("requestBodySize"));
        assertTrue(NetTraceDBManager.getInstance().queryNetworkTraceList(0).isEmpty());
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileDevops")) {
            // A line counts only when it starts with the tracking prefix and holds the event name
            // as a JSON field.
            if (item.msg.startsWith("devops event track") && item.msg.contains("\"event\":\"" + event + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static void awaitLogged(String event) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 s. The failing assertion's message names the
        // event.
        for (int i = 0; i < 500 && !logged(event); i++) {
            Thread.sleep(20);
        }
        assertTrue(event, logged(event));
    }

    @Test
    public void appGoingToTheBackgroundAndBackTracksAppEndThenAppStart() throws Exception {
        // The page's screen is the one started screen and no earlier session is on record; the
        // clock moves past the times that earlier tests' sessions left in the SDK.
        DataOperationWrapper.getInstance().commitActivityCount(1);
        DataOperationWrapper.getInstance().commitAppEndData("");
        DataOperationWrapper.getInstance().commitAppEndTime(0);
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        ShadowLog.clear();

        page.controller.pause().stop();
        // The end is sent once the app has stayed in the background past the session time-out.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("DEVOPS_DATA_THREAD")) {
                shadowOf(looper).idleFor(Duration.ofMinutes(1));
            }
        }
        awaitLogged("$AppEnd");
        // Only the end is logged at this point; the start has to wait for the return to the
        // foreground.
        assertFalse(logged("$AppStart"));

        // The wall clock doesn't move in a test, so the recorded end is put back by the minute.
        DataOperationWrapper.getInstance().commitAppEndTime(System.currentTimeMillis() - 60_000);
        // Returning a minute after the recorded end must log a new app start.
        page.controller.start().resume();
        awaitLogged("$AppStart");
    }

    @Test
    public void sendWebHttpLogAnswersNotInitialisedBeforeTheTraceStarts() throws Exception {
        Field isInit = NetTrace.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        try {
            // With the flag cleared, the action must fail with a message instead of storing the
            // trace. The `finally` block restores the flag for later tests in the process.
            JSONObject answer = page.call("sendWebHttpLog", "{\"url\":\"https://app.example/api/list\"}");
            assertEquals("fail", answer.getString("result"));
            assertEquals("NetTrace未初始化", answer.getString("msg"));
        } finally {
            isInit.setBoolean(null, true);
        }
    }

    @Test
    public void sendWebHttpLogStoresThePageTrace() {
        NetTraceDBManager.getInstance().deleteAll();
        assertEquals("success", page.call("sendWebHttpLog",
                "{\"url\":\"https://app.example/api/list\",\"method\":\"GET\",\"elapsedTime\":120}").getString("result"));
        assertEquals(1, NetTraceDBManager.getInstance().queryNetworkTraceList(0).size());
        // A body that isn't JSON answers "fail".
        assertEquals("fail", page.call("sendWebHttpLog", "not json").getString("result"));
    }
}
