/*
 * Tests HTTP-backed bridge actions and the request manager against a MockWebServer that is started
 * before and shut down after each test. It covers async GET and POST with cookie reuse, file
 * download, remote document preview, saving images to the album, the upgrade check and the upgrade
 * dialog. The update URL is pointed at the server before the page opens. Tests wait for background
 * work by sleeping briefly and idling the main looper in bounded loops, so that callbacks posted
 * to the main thread run.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.example.cy.EmptyProvider;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.appupgradelib.AppUpdateConfig;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.preview.DocumentPreviewTest;
import com.galvolia.preview.tbs.FileDisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class HttpActionsTest {
    /**
     * Final and created per test instance, so each test gets its own server and its own queue of
     * responses.
     */
    private final MockWebServer server = new MockWebServer();
    private ShellPage page;

    /** The phone's image album, keeping each image it is given in a file. */
    public static class Album extends EmptyProvider {
        /**
         * Static and never cleared, so it grows across tests; tests read only the last entry.
         * insert records a file named from the display name and returns the Uri with the count
         * appended. openFile ignores its Uri and opens the last inserted file, so each insert must
         * be followed by its own open before the next insert.
         */
        static final List<File> saved = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the name is recorded here; the file is created when openFile opens it with
            // MODE_CREATE.
            saved.add(new File(getContext().getCacheDir(), "album-" + values.getAsString("_display_name")));
            return Uri.withAppendedPath(uri, String.valueOf(saved.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = saved.get(saved.size() - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }
    }

    @Before
    public void start() throws Exception {
        server.start();
        // Set before the page opens, so upgrade checks go to this server.
        AppUpdateConfig.AppUpdateUrl = server.url("/checkUpdate").toString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = ShellPage.open("https://app.example/http.html");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round. If
     * nothing arrived, get(0) throws and fails the test.
     */
    private static <T> T await(List<T> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return results.get(0);
    }

    @Test
    public void getAndPostComeBackKeepingEachCookieAndAServerErrorFails() throws Exception {
        // Three responses are queued and served in order to the three requests below.
        server.enqueue(new MockResponse().setBody("{\"id\":1}").addHeader("Set-Cookie", "session=s1"));
        server.enqueue(new MockResponse().setBody("{\"saved\":true}").addHeader("Set-Cookie", "theme=dark"));
        server.enqueue(new MockResponse().setResponseCode(500));
        List<String> results = new ArrayList<>();
        SimpleRequestManager.ReqCallBack<String> collect = new SimpleRequestManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onReqFailedWithError(int errorCode, Throwable e, String msg) {
                // A failure is recorded as code and message, such as "500 " followed by the
                // message.
                results.add(errorCode + " " + msg);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "tea");
        SimpleRequestManager.getInstance().requestGetByAsync("t", server.url("/items").toString(), params, collect);
        assertEquals(1, JSONObject.parseObject(await(results)).getIntValue("id"));
        // The params map is sent as the query string.
        assertEquals("/items?q=tea", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        results.clear();
        SimpleRequestManager.getInstance().requestPostByAsyncWithJSON("t", server.url("/items").toString(), "{\"name\":\"tea\"}", collect);
        assertTrue(JSONObject.parseObject(await(results)).getBooleanValue("saved"));
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("{\"name\":\"tea\"}", post.getBody().readUtf8());

        results.clear();
        SimpleRequestManager.getInstance().requestGetByAsync("t", server.url("/items").toString(), params, collect);
        assertEquals("500 服务器异常", await(results));
        // The third request carries the cookies set by both earlier responses, so each one was
        // kept rather than replaced.
        String cookies = server.takeRequest(5, TimeUnit.SECONDS).getHeader("Cookie");
        assertTrue(cookies.contains("session=s1") && cookies.contains("theme=dark"));
    }

    @Test
    public void downloadSavesTheFileAndAnswersItsPath() throws Exception {
        server.enqueue(new MockResponse().setBody("PDF-BYTES"));
        // The answer's data is the saved file's path.
        File saved = new File(ShellPage.answerOf(page.sendAndAwait("download", JSONObject.parseObject("{\"url\":\""
                + server.url("/files/report.pdf") + "\",\"isAutoOpen\":false}"), 1).get(0)).getString("data"));
        assertTrue(saved.getName().endsWith(".pdf"));
        assertTrue(saved.getPath().startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath()));
        assertEquals("PDF-BYTES", new String(Files.readAllBytes(saved.toPath())));

        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not Found"));
        // A 404 answers result "fail" instead of a path.
        assertEquals("fail", ShellPage.answerOf(page.sendAndAwait("download", JSONObject.parseObject("{\"url\":\""
                + server.url("/files/gone.pdf") + "\",\"isAutoOpen\":false}"), 1).get(0)).getString("result"));
    }

    @Test
    public void filePreviewDownloadsARemoteDocumentForTheReader() throws Exception {
        // As on a device whose X5 core loaded.
        String started = DocumentPreviewTest.tbsLoadResult();
        // Restored in finally, so later tests see the original value even if the call fails.
        SPUtils.getInstance().put("tbsLoadResult", "true");
        server.enqueue(new MockResponse().setBody("DOCX-BYTES"));
        try {
            assertEquals("success", page.call("filePreview", JSONObject.parseObject("{\"url\":\"" + server.url("/docs/plan.docx") + "\"}"))
                    .getString("result"));
        } finally {
            SPUtils.getInstance().put("tbsLoadResult", started);
        }
        // The reader is started with a plain startActivity and taken from the application's queue.
        FileDisplayActivity reader = Robolectric.buildActivity(FileDisplayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("/docs/plan.docx", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        android.app.AlertDialog notShown = null;
        // Polls for about 10 seconds for the reader's alert, because the download and the check
        // run after the call returns.
        for (int i = 0; i < 500 && notShown == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            notShown = ShadowAlertDialog.getLatestAlertDialog();
        }
        // The downloaded bytes are no real document, so the reader shows its unsupported-format
        // message and hides its loading view.
        assertEquals("不支持的文件格式", shadowOf(notShown).getMessage().toString());
        assertTrue(reader.findViewById(com.galvolia.preview.R.id.loadingview).getVisibility() == View.GONE);
    }

    @Test
    public void imagesAreSavedToTheAlbum() throws Exception {
        // "media" is the MediaStore authority, so the app's inserts into the image album reach
        // this provider.
        Robolectric.setupContentProvider(Album.class, "media");
        // Bytes headed like a PNG, checked below to be written to the album unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
        assertEquals("success", ShellPage.answerOf(page.sendAndAwait("saveImage",
                JSONObject.parseObject("{\"url\":\"" + server.url("/img/cat.png") + "\"}"), 1).get(0)).getString("result"));
        assertArrayEquals(image, Files.readAllBytes(Album.saved.get(Album.saved.size() - 1).toPath()));

        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        // Several images are sent as an array of objects, each holding its URL under saveMoreImg.
        JSONObject more = JSONObject.parseObject("{\"url\":[{\"saveMoreImg\":\"" + server.url("/a.png")
                + "\"},{\"saveMoreImg\":\"" + server.url("/b.png") + "\"}]}");
        // The summary prefix reports two downloaded, two succeeded and none failed.
        assertTrue(ShellPage.answerOf(page.sendAndAwait("saveMoreImage", more, 1).get(0)).getString("data")
                .startsWith("下载总计：2,成功：2,失败：0"));
    }

    @Test
    public void upgradeCheckAnswersTheServersVersionAndStrategy() throws Exception {
        String newer = "{\"data\":{\"version\":\"2.0.0\",\"updateAvailable\":true,\"updateStrategy\":\"FORCE\","
                + "\"downloadUrl\":\"" + server.url("/app.apk") + "\",\"description\":\"fixes\"}}";
        server.enqueue(new MockResponse().setBody(newer));
        // One upgrade check yields two messages to the page: the version info, then a separate
        // data value.
        List<JSONObject> answers = page.sendAndAwait("getWhetherToUpgrade", "{}", 2);
        JSONObject info = ShellPage.answerOf(answers.get(0)).getJSONObject("data");
        assertEquals("1.0.0", info.getString("appVersion"));
        // The FORCE strategy is reported as the forced-update label, and the second message
        // carries "1".
        assertEquals("强制更新", info.getString("updateType"));
        assertEquals("1", ShellPage.answerOf(answers.get(1)).getString("data"));
        // The installed version is sent as a query parameter.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("version=1.0.0"));

        server.enqueue(new MockResponse().setResponseCode(500));
        // Both a server error and a reply without data answer msg "1.0.0-0".
        assertEquals("1.0.0-0", ShellPage.answerOf(page.sendAndAwait("getWhetherToUpgrade", "{}", 1).get(0)).getString("msg"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        assertEquals("1.0.0-0", ShellPage.answerOf(page.sendAndAwait("getWhetherToUpgrade", "{}", 1).get(0)).getString("msg"));
        // The same reply offers the upgrade screen nothing to show.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // The first loop waits up to 5 seconds for the check request to arrive. The second idles
        // the looper about 25 more times, giving a dialog time to be added before the test asserts
        // that none was.
        int asked = server.getRequestCount();
        page.send("versionUpgrade", "{}");
        for (int i = 0; i < 250 && server.getRequestCount() == asked; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, ((FragmentActivity) page.activity).getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"));
    }

    /**
     * Queues an optional upgrade reply and then the given package response, so the check is served
     * first and the download second. Polls about 10 seconds for the fragment tagged
     * AppUpdateDialog; if none appears it returns null, and a caller's requireView would then
     * fail.
     */
    private DialogFragment upgradeDialog(MockResponse apk) throws InterruptedException {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"version\":\"2.0.0\",\"updateAvailable\":true,"
                + "\"updateStrategy\":\"OPTIONAL\",\"downloadUrl\":\"" + server.url("/app.apk") + "\",\"description\":\"fixes\"}}"));
        server.enqueue(apk);
        page.send("versionUpgrade", "{}");
        DialogFragment dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            dialog = (DialogFragment) ((FragmentActivity) page.activity).getSupportFragmentManager().findFragmentByTag("AppUpdateDialog");
        }
        return dialog;
    }

    @Test
    public void versionUpgradeShowsTheDialogAndDownloadsThePackage() throws Exception {
        DialogFragment dialog = upgradeDialog(new MockResponse().setBody("APK"));
        View view = dialog.requireView();
        // The dialog title carries the version from the check reply.
        assertEquals("V2.0.0版本更新啦!", ((android.widget.TextView) view.findViewById(com.galvolia.appupgradelib.R.id.tvTitle)).getText().toString());
        view.findViewById(com.galvolia.appupgradelib.R.id.btnConfirm).performClick();
        // Consumes the check request, so the next one taken is the package download.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/app.apk", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The dialog removes itself once the download completes.
        for (int i = 0; i < 500 && dialog.isAdded(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void failedUpgradeDownloadClosesTheDialog() throws Exception {
        // A 404 for the package must still end with the dialog closed.
        DialogFragment dialog = upgradeDialog(new MockResponse().setResponseCode(404));
        dialog.requireView().findViewById(com.galvolia.appupgradelib.R.id.btnConfirm).performClick();
        for (int i = 0; i < 500 && dialog.isAdded(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void versionUpgradeWaitsWhileStorageIsRefused() throws Exception {
        // Storage is denied before the dialog appears, so confirming triggers a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View view = upgradeDialog(new MockResponse().setBody("APK")).requireView();
        view.findViewById(com.galvolia.appupgradelib.R.id.btnConfirm).performClick();
        // The permission request runs in a helper activity started from the application, which the
        // test builds to answer it.
        Activity asking = Robolectric.buildActivity(UtilsTransActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, refused);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, view.findViewById(com.galvolia.appupgradelib.R.id.btnConfirm).getVisibility());
        // Only the check request reached the server: the package was never downloaded, and the
        // confirm button stays visible.
        assertEquals(1, server.getRequestCount());
    }
}
