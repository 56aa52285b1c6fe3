/*
 * Checks the device bridge actions against Robolectric shadows of the platform services. Covered
 * are device info, SMS code pickup, sharing, GPS location with its address, and the cache manager
 * screen. Two nested fakes supply data that tests set through static fields: a Geocoder shadow
 * that returns a fixed address list, and a content provider that returns one SMS body. Each test
 * sets that static state before sending the action that reads it.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.EmptyProvider;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.common.R;
import com.galvolia.common.ui.activity.CommonSpaceManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadowWebView.class, DeviceActionsTest.OneAddressGeocoder.class})
public class DeviceActionsTest {
    private ShellPage page;

    /** The device's geocoder, knowing one address. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * The list starts empty; getFromLocation returns it whatever the coordinates or
         * maxResults.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** The phone's SMS inbox, holding one message. */
    public static class SmsInbox extends EmptyProvider {
        /**
         * Stays null until a test sets it.
         */
        static String body;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, gets a one-column cursor with a single
            // row holding body.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{body});
            return cursor;
        }
    }

    @Before
    public void openPage() {
        page = ShellPage.open("https://app.example/device.html");
    }

    @Test
    public void deviceInfoAnswersThisDevice() {
        JSONObject data = page.call("deviceInfo", "{}").getJSONObject("data");
        // model must equal Build.MODEL, and screenWidth the activity's display width in pixels.
        assertEquals(android.os.Build.MODEL, data.getString("model"));
        assertEquals(page.activity.getResources().getDisplayMetrics().widthPixels, data.getIntValue("screenWidth"));
    }

    @Test
    public void smsThatArrivesGivesItsCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        page.send("getSmsCode", "{}");
        // The action is sent twice before any message, yet only one answer is expected for that
        // message.
        page.send("getSmsCode", "{}");
        SmsInbox.body = "您的验证码是 482913，5分钟内有效";
        // notifyChange on the inbox URI signals a new message, and idling the main looper runs the
        // work that change posted.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        ShadowLooper.idleMainLooper();
        List<JSONObject> received = page.page.takeReceived();
        assertEquals(1, received.size());
        assertEquals("482913", JSONObject.parseObject(received.get(0).getString("responseData")).getString("data"));

        // Where the message names the code, the digits after that word win over earlier ones.
        String[][] messages = {{"您尾号1234的卡正在登录，验证码：567890", "567890"}, {"2025年年货节，您的验证码为 246810", "246810"}};
        // Later messages are still picked up, one answer each, after the first code has been
        // answered; each pair is a message and the code expected from it.
        for (String[] sms : messages) {
            SmsInbox.body = sms[0];
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
            ShadowLooper.idleMainLooper();
            assertEquals(sms[1], JSONObject.parseObject(page.page.takeReceived().get(0).getString("responseData")).getString("data"));
        }
    }

    @Test
    public void shareGoesThroughThePlatformsAppOrSaysItIsMissing() {
        String share = "{\"shareData\":{\"type\":\"WEIXIN\",\"title\":\"Hi\",\"url\":\"https://app.example/a\"}}";
        // While nothing handles the share intent for the target app's package, the action fails at
        // once.
        assertEquals("分享失败;未安装分享的应用", page.call("WebShare", share).getString("msg"));

        Intent weixin = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "com.tencent.mm.ShareUI";
        // Registers an activity for a text/plain ACTION_SEND aimed at that package, so the share
        // can resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(weixin, app);
        page.send("WebShare", share);
        // The share is started for a result; its text is the title and the url on two lines.
        Intent sent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("Hi\nhttps://app.example/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Returning RESULT_CANCELED makes the page receive the cancel message.
        shadowOf(page.activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("分享取消", JSONObject.parseObject(page.page.takeReceived().get(0).getString("responseData")).getString("msg"));
    }

    @Test
    public void locationOnTheDeviceComesBackWithItsAddress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is enabled and given a fix at 31.2304, 121.4737; the geocoder's single address line
        // becomes addrStr.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(manager).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道");
        OneAddressGeocoder.addresses = Collections.singletonList(address);

        JSONObject data = page.call("webGPS", "{}").getJSONObject("data");
        assertEquals("上海市黄浦区人民大道", data.getString("addrStr"));
        assertEquals(31.2304, data.getDoubleValue("latitude"), 1e-6);
    }

    @Test
    public void locationRefusedOrSwitchedOffIsSaid() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With permissions granted but both the GPS and network providers off, the answer is the
        // location-service-off message.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("无法获取有效的位置信息，位置服务未开启", page.call("webGPS", "{}").getString("msg"));

        // Once permissions are denied, the action opens a permission screen. Its class is read
        // from the intent, and answering -1, PERMISSION_DENIED, for both permissions leads to the
        // denial message.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        page.send("webGPS", "{}");
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity askActivity = Robolectric.buildActivity(classOf(ask), ask).setup().get();
        askActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{-1, -1});
        ShadowLooper.idleMainLooper();
        assertEquals("无法获取有效的位置信息，定位权限已拒绝",
                JSONObject.parseObject(page.page.takeReceived().get(0).getString("responseData")).getString("msg"));
    }

    @Test
    public void cacheManageOpensTheSpaceManager() throws InterruptedException {
        page.send("cacheManage", "{}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonSpaceManagerActivity manager = Robolectric.buildActivity(CommonSpaceManagerActivity.class, opened).setup().get();
        TextView size = manager.findViewById(R.id.tv_cache_size);
        // The size text fills in later, so the loop polls up to 100 times 20 ms apart, about two
        // seconds, idling the looper each time.
        for (int i = 0; i < 100 && size.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // With nothing cached, the figure is 0.00B.
        assertEquals("0.00B", size.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
