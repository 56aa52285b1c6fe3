/*
 * Drives the page's "filePicker" bridge call through each of its modes under Robolectric. Each
 * test sends a request as the page would, then plays the user and the system by answering the
 * activities the app starts: album, system picker, camera, gallery, crop chooser, document chooser
 * and watermark screens. It then reads the JSON answer the page receives. Helpers write photo
 * files into the app's cache, replay a multi-step album pick, and decode the base64 payloads.
 * Every test opens a fresh page with camera and storage permissions granted, and a MockWebServer
 * exists only for the video upload test.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.example.cy.EmptyProvider;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.common.utils.SelectFileProcessor;
import com.galvolia.photos.R;
import com.galvolia.photos.pick.AndroidFilePicker;
import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.sample.CustomWaterMarkActivity;
import com.galvolia.photos.sample.WaterMarkActivity;
import com.galvolia.photos.ui.EasyPhotosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Native graphics mode makes Bitmap really encode and decode pixels, which the width, size and
 * pixel-color assertions below depend on; the shadow WebView carries the page's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilePickerActionsTest {
    /**
     * Opened anew before each test; server stays null unless a test creates it, which the teardown
     * checks.
     */
    private ShellPage page;
    private MockWebServer server;

    @Before
    public void openPage() {
        // Granted before the page opens, so the flows under test start with camera and storage
        // access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = ShellPage.open("https://app.example/picker.html");
    }

    @After
    public void stopServer() throws IOException {
        // Only the video upload test creates a server, so the other tests reach here with null.
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * A JPEG of random pixels, so that it stays large, in the app's cache.
     */
    private static File photo(String name, int width, int height) throws IOException {
        // Seeding with the width makes the pixels repeatable for a given size; random noise keeps
        // a 2400x1800 JPEG large, so its compressed copy can be shown to be smaller.
        // nextInt(0xFFFFFF) gives 0 to 0xFFFFFE, and the OR with 0xFF000000 makes every pixel
        // opaque.
        Random random = new Random(width);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the file as large as the encoder allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Closes the stream itself, so callers hand over a freshly opened stream and must not use it
     * afterwards.
     */
    private static void writeSolid(OutputStream out, int size, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Answers the album that the page's call opened as the user would in the system's picker,
     * choosing files, and gives back the album.
     */
    private EasyPhotosActivity pickInAlbum(Activity from, File... files) {
        Uri[] uris = new Uri[files.length];
        for (int i = 0; i < files.length; i++) {
            uris[i] = Uri.fromFile(files[i]);
        }
        return pickInAlbum(from, uris);
    }

    /**
     * Takes the album start that the page's call issued and builds the album from that intent. It
     * peeks at the picker the album started, answers it with the Uris as ClipData, and forwards
     * the album's result code and intent to the starting activity. At least one Uri is required,
     * since uris[0] seeds the clip.
     */
    private EasyPhotosActivity pickInAlbum(Activity from, Uri... uris) {
        IntentForResult albumStart = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<EasyPhotosActivity> album = Robolectric.buildActivity(EasyPhotosActivity.class, albumStart.intent).setup();
        // Peeked rather than taken, so a test can still take this picker intent from the returned
        // album and check its type and extras.
        IntentForResult picker = shadowOf(album.get()).peekNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(album.get()).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // Forwarding is what makes the album's answer reach the page; when the album refuses a
        // pick, such as an over-long video, the code passed on is RESULT_CANCELED.
        shadowOf(from).receiveResult(albumStart.intent, shadowOf(album.get()).getResultCode(), shadowOf(album.get()).getResultIntent());
        return album.get();
    }

    /**
     * Waits for exactly one message from the page and unwraps its answer object.
     */
    private JSONObject answer() {
        return ShellPage.answerOf(page.await(1).get(0));
    }

    private static byte[] base64(JSONObject item) {
        return Base64.decode(item.getString("base64"), Base64.DEFAULT);
    }

    @Test
    public void singlePickComesBackCompressedWithNamePathSizeBase64AndType() throws IOException {
        File big = photo("big.jpg", 2400, 1800);
        page.send("filePicker", "{\"type\":\"single\",\"isShowCamera\":false}");
        Intent picker = shadowOf(pickInAlbum(page.activity, big)).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

        JSONArray items = answer().getJSONArray("data");
        assertEquals(1, items.size());
        JSONObject item = items.getJSONObject(0);
        byte[] bytes = base64(item);
        // The reported size is that of the returned bytes, not of the 2400x1800 original.
        assertEquals(bytes.length, item.getLongValue("size"));
        assertTrue(item.getLongValue("size") < big.length());
        assertEquals(new File(item.getString("path")).getName(), item.getString("name"));
        assertEquals("image/jpeg", item.getString("mimeType"));
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The 2400-pixel-wide photo comes back 1200 wide, half its width.
        assertEquals(1200, compressed.getWidth());
    }

    @Test
    public void multiPickKeepsTheLimitAndLeavesSmallPhotosAsTheyAre() throws IOException {
        File small = photo("small.jpg", 120, 90);
        page.send("filePicker", "{\"type\":\"multi\",\"isShowCamera\":false,\"limit\":2}");
        Intent picker = shadowOf(pickInAlbum(page.activity, small, photo("big.jpg", 2400, 1800), photo("third.jpg", 2000, 1000))).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        JSONArray items = answer().getJSONArray("data");
        assertEquals(2, items.size());
        String first = items.getJSONObject(0).getString("path");
        String second = items.getJSONObject(1).getString("path");
        // The != holds only when exactly one of the two paths is the small file: that file comes
        // back at its own path, and the other item is the compressed copy of the big photo.
        assertTrue(first.equals(small.getAbsolutePath()) != second.equals(small.getAbsolutePath()));
        // The third pick is cut off by the limit of 2.
        assertFalse(first.endsWith("third.jpg") || second.endsWith("third.jpg"));

        // A picked file that is no image fails to compress; the rest still come back.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // 400 KB of random bytes under a .jpg name, which no image decoder accepts.
        byte[] noise = new byte[400 * 1024];
        new Random(2).nextBytes(noise);
        Files.write(broken.toPath(), noise);
        page.send("filePicker", "{\"type\":\"multi\",\"isShowCamera\":false,\"limit\":2}");
        pickInAlbum(page.activity, small, broken);
        assertEquals(small.getAbsolutePath(), answer().getJSONArray("data").getJSONObject(0).getString("path"));
    }

    @Test
    public void cameraShotComesBackFromTheFileTheCameraWrote() throws IOException {
        page.send("filePicker", "{\"type\":\"nativeCamera\",\"isCrop\":false}");
        IntentForResult capture = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The test acts as the camera, writing a 64-pixel green PNG to the output Uri and
        // returning RESULT_OK with no data. The answer can therefore only come from what was
        // written to that Uri.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeSolid(page.activity.getContentResolver().openOutputStream(output), 64, Color.GREEN);
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        byte[] bytes = base64(answer().getJSONArray("data").getJSONObject(0));
        Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Point (10, 10) lies inside the 64x64 square, so it must still be green after any
        // re-encoding.
        assertEquals(Color.GREEN, shot.getPixel(10, 10));
    }

    @Test
    public void galleryPickGoesThroughTheCropOfTheAskedSize() throws IOException {
        File picked = photo("gallery.jpg", 300, 300);
        page.send("filePicker", "{\"type\":\"nativePhoto\",\"isCrop\":true,\"cropSize\":200}");
        IntentForResult gallery = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(page.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop is started through a chooser, whose EXTRA_INTENT holds the actual crop intent.
        IntentForResult chooser = shadowOf(page.activity).getNextStartedActivityForResult();
        Intent crop = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picked.getAbsolutePath(), crop.getData().getPath());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        // The crop screen writes to the output Uri; the user id before its authority is the
        // system's to resolve.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeSolid(page.activity.getContentResolver().openOutputStream(Uri.parse(output.toString().replaceFirst("//\\d+@", "//"))), 200, Color.BLUE);
        // An empty result intent, so the app must read the cropped image from the output Uri.
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());

        byte[] bytes = base64(answer().getJSONArray("data").getJSONObject(0));
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The 200-pixel width matches cropSize, and the blue center shows the bytes came from the
        // crop output rather than the picked photo.
        assertEquals(200, cropped.getWidth());
        assertEquals(Color.BLUE, cropped.getPixel(100, 100));
    }

    @Test
    public void galleryPicksGoToTheListenerOfTheirOwnKind() throws IOException {
        File picked = photo("mark.jpg", 300, 300);
        // A one-element array, so the listener lambda can hand back the Uri it receives.
        Uri[] marked = new Uri[1];
        // A cancelled watermark pick leaves an ordinary pick to the page.
        AndroidFilePicker.getInstance().nativePickPhoto(page.activity, true, uri -> marked[0] = uri);
        IntentForResult gallery = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        page.send("filePicker", "{\"type\":\"nativePhoto\",\"isCrop\":false}");
        gallery = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, answer().getJSONArray("data").size());
        // Null shows the page's pick was not delivered to the watermark listener whose pick was
        // cancelled earlier.
        assertNull(marked[0]);

        // A cancelled cropped pick leaves a watermark pick uncropped.
        page.send("filePicker", "{\"type\":\"nativePhoto\",\"isCrop\":true,\"cropSize\":200}");
        gallery = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        AndroidFilePicker.getInstance().nativePickPhoto(page.activity, true, uri -> marked[0] = uri);
        gallery = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The watermark listener receives the picked Uri itself, so the cancelled cropped request
        // did not route this pick through a crop.
        assertEquals(Uri.fromFile(picked), marked[0]);
    }

    @Test
    public void pickedFileComesBackAsBase64UnlessOverTheSizeLimit() throws IOException {
        // A non-ASCII name with a space, to check how names are encoded in the answer.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "年报 1.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));

        // A limit of 4 refuses this 15-byte file, and the answer then carries msg instead of data.
        page.send("filePicker", "{\"type\":\"nativeFile\",\"screenFileType\":\"application/pdf\",\"setFileSize\":4}");
        IntentForResult chooser = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("application/pdf", chooser.intent.getType());
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("请选择范围内大小文件", answer().getString("msg"));

        page.send("filePicker", "{\"type\":\"nativeFile\"}");
        chooser = shadowOf(page.activity).getNextStartedActivityForResult();
        // Without screenFileType the chooser accepts any type.
        assertEquals("*/*", chooser.intent.getType());
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        JSONObject file = answer().getJSONObject("data");
        // The name comes back percent-encoded as UTF-8, with the space written as %20.
        assertEquals("%E5%B9%B4%E6%8A%A5%201.pdf", file.getString("name"));
        assertEquals("%PDF-1.4 report", new String(base64(file), StandardCharsets.UTF_8));
        assertEquals(doc.length(), file.getLongValue("size"));
    }

    /**
     * A documents provider, as the system's picker answers with: a name, a size and the content,
     * but no file path.
     */
    public static class Documents extends EmptyProvider {
        /**
         * Static, so the test can set the file before Robolectric creates the provider; every
         * query and open serves this one file.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection is ignored: every query returns one row holding the file's name and
            // length.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void pickedVideoIsCompressedAndUploadedWithThePageHeaders() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"fileId\":\"v1\"}"));
        server.start();
        // Points the app's uploads at the mock server through the stored uploadHost preference.
        SPUtils.getInstance().put("uploadHost", "http://127.0.0.1:" + server.getPort());
        Documents.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 48 KB of random bytes that serve both as the document's content and as the extractor's
        // track samples.
        byte[] frames = new byte[48 * 1024];
        new Random(1).nextBytes(frames);
        Files.write(Documents.file.toPath(), frames);
        // Registered under the authority used in the content Uris passed to pickInAlbum below.
        Robolectric.setupContentProvider(Documents.class, "docs.example");
        // The app works on its own copy of the picked content.
        File video = new File(SelectFileProcessor.DIR_SELECT_FILE, "clip.mp4");
        // The device's codecs: the decoder hands frames on, the encoder keeps half of each.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), frames);
        // The decoder copies each input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // Trimming the limit to half the remaining bytes makes the encoder output half of each
            // buffer. The upload body is then expected to lie between 24 KB and 48 KB, above half
            // the source and below all of it.
            in.limit(in.position() + in.remaining() / 2);
            out.put(in);
        }));
        // A 2-second duration, under the 5-second videoMaxSecond of the request.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        page.send("filePicker", "{\"type\":\"nativeVideo\",\"videoMaxSecond\":5,\"requestHeaders\":{\"token\":\"t-1\"}}");
        // %3A is the encoded colon of the document id.
        Intent picker = shadowOf(pickInAlbum(page.activity, Uri.parse("content://docs.example/document/video%3A7"))).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());

        // takeRequest with a timeout gives null if no upload arrives within 10 seconds, hence the
        // null check.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertEquals("/app-api/syh/BasicAttach/UploadFile", upload.getPath());
        assertEquals("t-1", upload.getHeader("token"));
        long sent = upload.getBodySize();
        assertTrue(sent > frames.length / 2 && sent < frames.length);
        assertEquals("{\"fileId\":\"v1\"}", answer().getJSONObject("data").getString("networkRequestResult"));

        // A later pick without headers sends none of the earlier ones.
        server.enqueue(new MockResponse().setBody("{\"fileId\":\"v2\"}"));
        page.send("filePicker", "{\"type\":\"nativeVideo\",\"videoMaxSecond\":5}");
        pickInAlbum(page.activity, Uri.parse("content://docs.example/document/video%3A7"));
        // The second upload carries no token header, so request headers are not kept from one call
        // to the next.
        assertNull(server.takeRequest(10, TimeUnit.SECONDS).getHeader("token"));
    }

    @Test
    public void albumDropsAVideoLongerThanTheLimitAndAnEmptyVideoAnswersAnError() throws IOException {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        Files.write(video.toPath(), new byte[1024]);
        // 9000 ms exceeds the 5-second limit, so the album cancels and the page gets no message at
        // all.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        page.send("filePicker", "{\"type\":\"nativeVideo\",\"videoMaxSecond\":5}");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pickInAlbum(page.activity, video)).getResultCode());
        assertTrue(page.await(1).isEmpty());

        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.mp4");
        // A zero-byte file with an acceptable duration reaches the app and is answered with an
        // error msg.
        Files.write(empty.toPath(), new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(empty.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        page.send("filePicker", "{\"type\":\"nativeVideo\",\"videoMaxSecond\":5}");
        pickInAlbum(page.activity, empty);
        assertEquals("视频文件不存在或已损坏", answer().getString("msg"));
    }

    /**
     * Counts pixels of exactly the given color in the half-open rectangle from left to right and
     * top to bottom. Exclusive ends let callers split an image at half into quadrants that do not
     * overlap.
     */
    private static int countPixels(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void watermarkScreensStampTheirTextAndSaveTheResult() throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mark.png");
        // A 400-pixel blue PNG for the watermark screens to stamp.
        writeSolid(new FileOutputStream(picked), 400, Color.BLUE);
        page.send("filePicker", "{\"type\":\"watermarkImg\"}");
        // The watermark screen is started with a plain startActivity, so its intent is taken from
        // the application's queue rather than as a result request.
        WaterMarkActivity screen = Robolectric.buildActivity(WaterMarkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.addLeftTopTv).performClick();
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap stamped = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.showImg)).getDrawable()).getBitmap();
        int half = stamped.getWidth() / 2;
        // Red pixels in the top-left quadrant and none in the bottom-right show the left-top stamp
        // landed in that corner.
        assertTrue(countPixels(stamped, 0, 0, half, half, Color.RED) > 0);
        assertEquals(0, countPixels(stamped, half, half, 2 * half, 2 * half, Color.RED));

        // The custom text path opens a separate editor with the picked image.
        screen.findViewById(R.id.addText).performClick();
        gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CustomWaterMarkActivity editor = Robolectric.buildActivity(CustomWaterMarkActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        editor.findViewById(R.id.tv_text_time).performClick();
        // The done button writes the image and finishes the editor with a result.
        editor.findViewById(R.id.tv_done).performClick();

        // The editor finishes with result code 4 and a Photo under the key keyOfEasyPhotosResult.
        assertEquals(4, shadowOf(editor).getResultCode());
        Photo saved = shadowOf(editor).getResultIntent().getParcelableExtra("keyOfEasyPhotosResult");
        // The saved file lives directly in the select-image directory.
        assertEquals(new File(SelectFileProcessor.DIR_SELECT_IMAGE), new File(saved.path).getParentFile());
        Bitmap result;
        try (InputStream in = editor.getContentResolver().openInputStream(saved.uri)) {
            result = BitmapFactory.decodeStream(in);
        }
        // The saved bitmap matches the width of the editor's image view, and white pixels show the
        // time text was drawn into it.
        assertEquals(editor.findViewById(R.id.iv_bitmap).getWidth(), result.getWidth());
        assertTrue(countPixels(result, 0, 0, result.getWidth(), result.getHeight(), Color.WHITE) > 0);
    }
}
