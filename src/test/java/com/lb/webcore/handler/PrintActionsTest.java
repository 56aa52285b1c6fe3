package com.lb.webcore.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.ef.webcore.R;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.lb.webcore.ui.print.PrintDocumentActivity;
import com.lb.webcore.ui.print.ShowPrintDocumentActivity;
import com.zalvobex.printsdk.JolimarkPrint;
import com.zalvobex.printsdk.bean.DeviceInfo;
import com.zalvobex.printsdk.core.command.CommandBuilder;
import com.zalvobex.printsdk.core.net.UdpBroadcastThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintActionsTest {
    private ShellPage page;
    private StandInPrinter printer;

    /**
     * A LAN printer on this machine: it answers the discovery query on a UDP port, and on TCP port
     * 10001 reads each job packet ('J' 'M', kind, 3-byte length, body) and answers that it printed.
     */
    static class StandInPrinter {
        final DatagramSocket discovery = new DatagramSocket(0);
        final ServerSocket jobs = new ServerSocket(10001);
        final List<byte[]> received = new CopyOnWriteArrayList<>();

        StandInPrinter() throws IOException {
            new Thread(() -> {
                try {
                    byte[] buffer = new byte[512];
                    while (true) {
                        DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                        discovery.receive(query);
                        byte[] reply = packet("{\"tp\":9001,\"did\":\"JM-STAND-1\",\"mdl\":\"CFP-535\",\"pstatus\":0}");
                        discovery.send(new DatagramPacket(reply, reply.length, query.getAddress(), 10002));
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }).start();
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = jobs.accept()) {
                            DataInputStream in = new DataInputStream(client.getInputStream());
                            byte[] header = new byte[6];
                            in.readFully(header);
                            byte[] body = new byte[((header[3] & 0xFF) << 16) | ((header[4] & 0xFF) << 8) | (header[5] & 0xFF)];
                            in.readFully(body);
                            received.add(body);
                            OutputStream out = client.getOutputStream();
                            out.write(packet("{\"tp\":9002,\"did\":\"JM-STAND-1\",\"progress\":2,\"status\":0}"));
                            out.flush();
                            Thread.sleep(500);
                        }
                    }
                } catch (IOException | InterruptedException closed) {
                    // stopped
                }
            }).start();
        }

        static byte[] packet(String json) {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            byte[] packet = new byte[body.length + 6];
            packet[0] = 'J';
            packet[1] = 'M';
            packet[2] = 1;
            packet[5] = (byte) body.length;
            packet[4] = (byte) (body.length >> 8);
            System.arraycopy(body, 0, packet, 6, body.length);
            return packet;
        }

        void stop() throws IOException {
            discovery.close();
            jobs.close();
        }
    }

    @Before
    public void openPage() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPUtils.getInstance().remove("printItemPosition");
        SPUtils.getInstance().remove("printItem");
        printer = new StandInPrinter();
        UdpBroadcastThread.broadcastHost = "127.0.0.1";
        UdpBroadcastThread.broadcastPort = printer.discovery.getLocalPort();
        page = ShellPage.open("https://app.example/print.html");
    }

    @After
    public void stopPrinter() throws IOException {
        printer.stop();
        JolimarkPrint.release();
    }

    private static String imageUrl() {
        Bitmap image = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 48; x++) {
            image.setPixel(x, 10, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void searchFindsThePrinterWhichPrintsTheImageAndThePageHearsIt() throws Exception {
        page.send("printDocument", "{\"printImageUrl\":\"" + imageUrl() + "\"}");
        PrintDocumentActivity chooser = Robolectric.buildActivity(PrintDocumentActivity.class, nextStarted()).setup().get();
        chooser.findViewById(R.id.bt_search).performClick();
        ListView list = chooser.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        ShowPrintDocumentActivity preview = Robolectric.buildActivity(ShowPrintDocumentActivity.class, nextStarted()).setup().get();
        preview.findViewById(R.id.bt_print).performClick();
        List<JSONObject> answers = page.await(1);

        assertEquals(1, printer.received.size());
        String job = new String(printer.received.get(0), StandardCharsets.ISO_8859_1);
        assertTrue(job.contains("\u001b*\u0027"));
        JSONObject result = JSONObject.parseObject(answers.get(0).getString("responseData"));
        assertEquals("success", result.getString("status"));
        assertEquals("打印成功", result.getString("message"));

        page.send("printDocument", "{\"printImageUrl\":\"" + imageUrl() + "\"}");
        assertEquals(ShowPrintDocumentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Opens the chooser for one image, starts the search and returns the chooser. */
    private PrintDocumentActivity searchFromThePage() {
        page.send("printDocument", "{\"printImageUrl\":\"" + imageUrl() + "\"}");
        PrintDocumentActivity chooser = Robolectric.buildActivity(PrintDocumentActivity.class, nextStarted()).setup().get();
        chooser.findViewById(R.id.bt_search).performClick();
        return chooser;
    }

    /** Picks the found device with this name, prints from the preview and returns the page's result. */
    private JSONObject printOn(PrintDocumentActivity chooser, String name, Runnable printer) throws InterruptedException {
        ListView list = chooser.findViewById(R.id.listView);
        await(() -> indexOf(list, name) >= 0);
        list.performItemClick(null, indexOf(list, name), 0);
        ShowPrintDocumentActivity preview = Robolectric.buildActivity(ShowPrintDocumentActivity.class, nextStarted()).setup().get();
        preview.findViewById(R.id.bt_print).performClick();
        printer.run();
        return JSONObject.parseObject(page.await(1).get(0).getString("responseData"));
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceInfo) list.getAdapter().getItem(i)).getDid())) {
                return i;
            }
        }
        return -1;
    }

    private static BluetoothDevice bluetoothPrinter(String address, String name, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    /** Records every packet the app writes, and passes each event on to the app's own callback. */
    static class RecordingGattCallback extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        RecordingGattCallback(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
            app.onConnectionStateChange(gatt, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            written.write(characteristic.getValue(), 0, characteristic.getValue().length);
        }
    }

    @Test
    public void bleSearchFindsThePrinterWhichPrintsTheImageOverGatt() throws Exception {
        PrintDocumentActivity chooser = searchFromThePage();
        BluetoothDevice device = bluetoothPrinter("00:11:22:33:AA:BB", "JM-BLE-01", BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        BluetoothDevice nameless = bluetoothPrinter("00:11:22:33:AA:01", null, BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothDevice second = bluetoothPrinter("00:11:22:33:AA:02", "JM-BLE-02", BluetoothDevice.DEVICE_TYPE_LE);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
            // A device with no name doesn't hide the printers after it in a batch.
            callback.onBatchScanResults(Arrays.asList(new ScanResult(nameless, null, -60, 0), new ScanResult(second, null, -60, 0)));
        }
        ListView list = chooser.findViewById(R.id.listView);
        await(() -> indexOf(list, "JM-BLE-02") >= 0);
        assertTrue(indexOf(list, "JM-BLE-02") >= 0);
        RecordingGattCallback[] recorder = new RecordingGattCallback[1];
        JSONObject result = printOn(chooser, "JM-BLE-01", () -> {
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(CommandBuilder.serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(CommandBuilder.writeUuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            shadowOf(gatt).addDiscoverableService(service);
            recorder[0] = new RecordingGattCallback(shadowOf(gatt).getGattCallback());
            shadowOf(gatt).setGattCallback(recorder[0]);
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });

        assertEquals("打印成功", result.getString("message"));
        assertTrue(new String(recorder[0].written.toByteArray(), StandardCharsets.ISO_8859_1).contains("\u001b*\u0027"));
    }

    @Test
    public void classicSearchFindsThePrinterWhichPrintsTheImageOverItsSocket() throws Exception {
        PrintDocumentActivity chooser = searchFromThePage();
        BluetoothDevice device = bluetoothPrinter("00:11:22:33:CC:DD", "JM-CLASSIC-01", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        InputStream socketSink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = socketSink.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                }
            } catch (IOException closed) {
                // the app closed its socket
            }
        });
        reader.start();

        JSONObject result = printOn(chooser, "JM-CLASSIC-01", () -> { });

        assertEquals("打印成功", result.getString("message"));
        assertTrue(received.toString(StandardCharsets.ISO_8859_1).contains("\u001b*\u0027"));
    }

    @Test
    public void printingWithBluetoothOffAsksToTurnItOnAndThenPrints() throws Exception {
        SPUtils.getInstance().put("printItemPosition", "JM-STAND-1");
        SPUtils.getInstance().put("printItem", "{\"address\":\"127.0.0.1\",\"did\":\"JM-STAND-1\",\"transType\":\"TRANS_WIFI\"}");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        page.send("printDocument", "{\"printImageUrl\":\"" + imageUrl() + "\"}");
        ShowPrintDocumentActivity preview = Robolectric.buildActivity(ShowPrintDocumentActivity.class, nextStarted()).setup().get();
        preview.findViewById(R.id.bt_print).performClick();

        Intent request = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertTrue(printer.received.isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(preview).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("打印成功", JSONObject.parseObject(page.await(1).get(0).getString("responseData")).getString("message"));
    }

    @Test
    public void printerGoneAnswersFailure() throws Exception {
        SPUtils.getInstance().put("printItemPosition", "JM-STAND-1");
        SPUtils.getInstance().put("printItem", "{\"address\":\"127.0.0.1\",\"did\":\"JM-STAND-1\",\"transType\":\"TRANS_WIFI\"}");
        printer.stop();
        page.send("printDocument", "{\"printImageUrl\":\"" + imageUrl() + "\"}");
        ShowPrintDocumentActivity preview = Robolectric.buildActivity(ShowPrintDocumentActivity.class, nextStarted()).setup().get();
        preview.findViewById(R.id.bt_print).performClick();
        JSONObject result = JSONObject.parseObject(page.await(1).get(0).getString("responseData"));
        assertEquals("error", result.getString("status"));
        assertEquals("打印失败", result.getString("message"));
    }

    @Test
    public void printDocumentFetchesAnHttpImageForThePrintScreenAndReportsHttpErrors() throws Exception {
        byte[] png = Base64.decode(imageUrl().substring(imageUrl().indexOf(',') + 1), Base64.DEFAULT);
        try (MockWebServer images = new MockWebServer()) {
            images.enqueue(new MockResponse().setBody(new Buffer().write(png)));
            images.enqueue(new MockResponse().setResponseCode(404));
            page.send("printDocument", "{\"printImageUrl\":\"" + images.url("/label.png") + "\"}");
            Intent[] opened = new Intent[1];
            await(() -> (opened[0] = nextStarted()) != null);
            assertEquals(PrintDocumentActivity.class.getName(), opened[0].getComponent().getClassName());
            assertArrayEquals(png, Files.readAllBytes(new File(opened[0].getStringExtra("FILE_PATH")).toPath()));

            List<JSONObject> answers = page.sendAndAwait("printDocument", "{\"printImageUrl\":\"" + images.url("/gone.png") + "\"}", 1);
            assertEquals("HTTP error: 404", ShellPage.answerOf(answers.get(0)).getString("msg"));
        }
    }

    @Test
    public void onlyARefusedLocationOpensTheAppSettings() {
        PrintDocumentActivity chooser = searchFromThePage();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        chooser.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(chooser).getNextStartedActivity());
        chooser.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(chooser).getNextStartedActivity().getAction());
    }

    @Test
    public void printDocumentRefusesUnknownAndOversizedData() {
        assertEquals("Unsupported data type", page.call("printDocument", "{\"printImageUrl\":\"ftp://files/a.png\"}").getString("msg"));
        StringBuilder blob = new StringBuilder("{\"type\":\"blob\",\"binaryData\":[0");
        for (int i = 0; i < 10 * 1024 * 1024; i++) {
            blob.append(",0");
        }
        assertEquals("Data exceeds 10MB limit", page.call("printDocument", blob.append("]}").toString()).getString("msg"));
    }
}
