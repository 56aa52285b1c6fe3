/*
 * Covers document preview through the web bridge and the reader screens. A hand-written two-page
 * PDF is opened locally, fetched from a local HTTP server, or delivered through the shadow
 * download manager. Each path must end in the PDF screen, because no X5 core loads in the test
 * JVM. Other tests cover the PDF title bar, the reader started from the test screen when the
 * stored TBS result says true, the reader without a title, and the message for an empty URL. Most
 * checks poll the main looper, because starts and page counts arrive after the call returns.
 */
package com.galvolia.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.example.cy.EmptyProvider;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.common.view.titleBar.CommonTitleBar;
import com.galvolia.preview.pdf.PdfPriviewActivity;
import com.galvolia.preview.tbs.FileDisplayActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class DocumentPreviewTest {

    /**
     * Builds a minimal PDF in which one Pages node lists two Page objects with a count of 2. It is
     * written to files/plan.pdf with ISO-8859-1, so each character becomes one byte. Every call
     * overwrites the same file.
     */
    private static File twoPagePdf() throws Exception {
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 595 842] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.pdf");
        Files.write(file.toPath(), pdf.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /**
     * Waits (up to ten seconds) for what the app's start stored about TBS's X5 core, and gives it
     * back. The SDK's pre-init runs once a process, so the first start in the test JVM stores it.
     */
    public static String tbsLoadResult() throws InterruptedException {
        // Checks up to 500 times at 20 ms each, which is about ten seconds, idling the main looper
        // each time so posted work can store the value. If the wait ends first, the returned
        // string can still be empty.
        for (int i = 0; i < 500 && SPUtils.getInstance().getString("tbsLoadResult").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return SPUtils.getInstance().getString("tbsLoadResult");
    }

    @Test
    public void localPdfOpensThePdfScreenWhenTbsIsNotThere() throws Exception {
        File pdf = twoPagePdf();
        ShellPage page = ShellPage.open("https://app.example/docs.html");
        // No X5 core loads here.
        assertEquals("false", tbsLoadResult());
        // The bridge answers success at once, and the screen start is checked separately.
        assertEquals("success", page.call("filePreview", "{\"url\":\"" + pdf.getAbsolutePath() + "\"}").getString("result"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfPriviewActivity.class.getName(), opened.getComponent().getClassName());
        PdfPriviewActivity screen = Robolectric.buildActivity(PdfPriviewActivity.class, opened).setup().get();
        PDFView pdfView = screen.findViewById(R.id.pdfView);
        // The page count is still 0 right after setup, so the loop polls for up to 250 times 20
        // ms, or five seconds.
        for (int i = 0; i < 250 && pdfView.getPageCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, pdfView.getPageCount());
        // The error text stays hidden when the document loads.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void pdfScreenTitleBarShowsTheTitleOpensItsMenuAndGoesBack() throws Exception {
        // These extras are the title, source type and source path that the PDF screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPriviewActivity.class)
                .putExtra("title", "plan.pdf").putExtra("sourceType", "file").putExtra("source", twoPagePdf().getAbsolutePath());
        PdfPriviewActivity screen = Robolectric.buildActivity(PdfPriviewActivity.class, intent).setup().get();
        CommonTitleBar titleBar = screen.findViewById(R.id.common_title_bar);
        assertEquals("plan.pdf", titleBar.getCenterTextView().getText().toString());

        // The right image opens the menu popup, and the left image closes the screen.
        titleBar.getRightImageView().performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        titleBar.getLeftImageView().performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void remotePdfDownloadsThenOpensThePdfScreenWhenTbsIsNotThere() throws Exception {
        MockWebServer server = new MockWebServer();
        // Exactly one response is queued, so only one download request can succeed.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(twoPagePdf().toPath()))));
        server.start();
        try {
            ShellPage page = ShellPage.open("https://app.example/docs.html");
            assertEquals("false", tbsLoadResult());
            String url = "http://127.0.0.1:" + server.getPort() + "/docs/remote.pdf";
            assertEquals("success", page.call("filePreview", "{\"url\":\"" + url + "\"}").getString("result"));
            // The request proves that the download reached the server. After five seconds,
            // takeRequest returns null and getPath fails.
            assertEquals("/docs/remote.pdf", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            Intent opened = null;
            // The download ends off the call path, so started activities are polled for up to five
            // seconds.
            for (int i = 0; i < 250 && opened == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(PdfPriviewActivity.class.getName(), opened.getComponent().getClassName());
            // The title is the last path segment of the URL, and the saved file has the same byte
            // length as the served PDF.
            assertEquals("remote.pdf", opened.getStringExtra("title"));
            assertEquals(twoPagePdf().length(), new File(opened.getStringExtra("source")).length());
        } finally {
            server.shutdown();
        }
    }

    /**
     * The system's downloads provider, as far as the shell reads it: the file of each download.
     */
    public static class Downloads extends EmptyProvider {
        /**
         * Static so that the test can set it before Robolectric creates the provider. Every query
         * ignores its arguments and returns one row with this file's path.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }
    }

    /**
     * Robolectric's download manager, answering the type of a download as unknown, which its own
     * cursor has no column for.
     */
    @Implements(DownloadManager.class)
    public static class TypelessDownloadManager extends ShadowDownloadManager {
        /**
         * Reports no MIME type for any download id.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return null;
        }
    }

    @Test
    @Config(shadows = {PageShadowWebView.class, TypelessDownloadManager.class})
    public void finishedWebDownloadOpensInThePdfScreen() throws Exception {
        // The permission is granted so that the download listener goes on to enqueue a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Downloads.file = twoPagePdf();
        // Registers Downloads under the downloads authority, so the shell's lookup of the finished
        // file lands on it.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        ShellPage page = ShellPage.open("https://app.example/docs.html");
        assertEquals("false", tbsLoadResult());
        // The arguments are URL, empty user agent, content disposition, MIME type and length.
        page.page.getDownloadListener().onDownloadStart("https://files.example/plan.pdf", "", "attachment; filename=\"plan.pdf\"", "application/pdf", 300);
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one request is enqueued, and its id is read back from the manager's own cursor.
        assertEquals(1, shadowDownloads.getRequestCount());
        long id;
        try (Cursor enqueued = downloads.query(new DownloadManager.Query())) {
            enqueued.moveToFirst();
            id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        // Marks the request finished, so a completion broadcast finds it successful.
        shadowOf(shadowDownloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        Intent opened = null;
        for (int i = 0; i < 250 && opened == null; i++) {
            Thread.sleep(20);
            // The completion broadcast is sent again on each of up to 250 rounds until a start
            // appears, with the looper idled so receivers run.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ShadowLooper.idleMainLooper();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(PdfPriviewActivity.class.getName(), opened.getComponent().getClassName());
        // The screen opens the path the Downloads provider reported.
        assertEquals(Downloads.file.getAbsolutePath(), opened.getStringExtra("source"));
    }

    @Test
    public void webDownloadWithABadlyEncodedNameKeepsTheGuessedName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShellPage page = ShellPage.open("https://app.example/docs.html");
        // The encoded name has an invalid percent escape and there is no MIME type. The expected
        // destination is the URL's last segment plus a .bin extension.
        page.page.getDownloadListener().onDownloadStart("https://files.example/get", "", "attachment; filename*=UTF-8''plan%zz.pdf", null, 300);
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        try (Cursor enqueued = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class).query(new DownloadManager.Query())) {
            enqueued.moveToFirst();
            long id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            assertEquals("get.bin", shadowOf(downloads.getRequest(id)).getDestination().getLastPathSegment());
        }
    }

    @Test
    public void testScreenButtonsGoToTheDocumentReader() throws Exception {
        // As on a device whose X5 core loaded.
        String started = tbsLoadResult();
        // The stored value is saved first and restored in finally, because the test JVM shares
        // preferences across tests.
        SPUtils.getInstance().put("tbsLoadResult", "true");
        try {
            DocPreviewTestActivity screen = Robolectric.buildActivity(DocPreviewTestActivity.class).setup().get();
            screen.findViewById(R.id.bt_doc).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
            // The file name travels as a Serializable extra, not a string extra.
            assertEquals("airtest.docx", opened.getSerializableExtra("fileName"));
        } finally {
            SPUtils.getInstance().put("tbsLoadResult", started);
        }
    }

    @Test
    public void readerWithoutTitleShowsALocalFile() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.docx");
        Files.write(doc.toPath(), "DOCX".getBytes(StandardCharsets.UTF_8));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing false opens the reader with its title bar hidden.
        FileDisplayActivity.show(from, doc.getPath(), "plan.docx", false);
        FileDisplayActivity reader = Robolectric.buildActivity(FileDisplayActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, reader.findViewById(R.id.titleBar).getVisibility());
    }

    @Test
    public void emptyUrlIsRefused() {
        ShellPage page = ShellPage.open("https://app.example/docs.html");
        // An empty URL is answered with a msg field instead of a result.
        assertEquals("url不能为空", page.call("filePreview", "{\"url\":\"\"}").getString("msg"));
    }
}
