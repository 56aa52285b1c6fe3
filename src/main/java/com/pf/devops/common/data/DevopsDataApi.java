/*
 * Builds analytics event records and hands them to AnalyticsMessages for queuing. trackInternal
 * hands the work to a background task, which calls trackEvent; that method checks the name and
 * property types, then builds the outgoing properties from the device-info snapshot plus the
 * current user ids and network state. trackEventInternal merges the caller's properties, assembles
 * the record with time, type, ids and lib info, and enqueues it. The device map is built once,
 * when the lazily created singleton is first constructed, and every track event reads from it.
 */
package com.pf.devops.common.data;

import android.os.Build;
import android.text.TextUtils;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.exception.InvalidDataException;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.DataMergeUtil;
import com.pf.devops.common.utils.DeviceBrandUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.pf.devops.common.utils.TimeUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报
 */
public class DevopsDataApi {
    /**
     * 标签，给LogUtils用，方便logcat筛选
     */
    private static final String TAG = "DevopsDataApi";

    /**
     * 设备基本信息
     */
    protected Map<String, Object> mDeviceInfo = setupDeviceInfo();

    /**
     * 单例延时加载
     */
    private static class Holder {
        /**
         * The holder class is initialised only on the first getInstance call, so the instance, and
         * with it setupDeviceInfo, is created then; JVM class initialisation makes this happen
         * once even with concurrent callers.
         */
        private static final DevopsDataApi devopsDataApi = new DevopsDataApi();
    }

    /**
     * 对外提供获取单例的方法
     *
     * @return 单例
     */
    public static DevopsDataApi getInstance() {
        return Holder.devopsDataApi;
    }

    /**
     * trackInternal
     *
     * @param eventName 事件名称
     * @param properties 属性
     */
    public void trackInternal(String eventName, JSONObject properties) {
        // Each call submits a task to ThreadUtils' fixed pool with size one, so events are built
        // one at a time off the caller's thread; every callback is empty and the task returns
        // null.
        ThreadUtils.executeByFixed(1, new ThreadUtils.Task<String>() {
            @Override
            public void onSuccess(String result) {


            }

            @Override
            public String doInBackground() throws Throwable {

                try {
                    trackEvent(EventType.TRACK, eventName, properties, null);
                    // A null properties object makes this toString throw; the catch only logs it,
                    // so nothing reaches the caller.
                    LogUtils.e(TAG, properties.toString());
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                return null;
            }

            @Override
            public void cancel() {
                super.cancel();
            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * trackEvent
     *
     * @param eventType  eventType
     * @param eventName  类型
     * @param properties properties
     * @param distinctId distinctId
     */
    private void trackEvent(EventType eventType, String eventName, JSONObject properties,
                            String distinctId) {
        try {

            // Only track events need a valid event name; profile events skip the key check.
            if (eventType.isTrack()) {
                DataHelper.assertKey(eventName);
            }

            // 校验属性类型
            DataHelper.assertPropertyTypes(properties);

            try {
                // 事件属性
                JSONObject sendProperties;
                // Track events start from a JSONObject built from the device-info map; profile
                // events start empty; any other event type returns here and nothing is enqueued.
                if (eventType.isTrack()) {
                    // 设备基本属性
                    if (mDeviceInfo != null) {
                        sendProperties = new JSONObject(mDeviceInfo);
                    } else {
                        sendProperties = new JSONObject();
                    }
                    // The user and push ids are the SDK's current ones, not those at start.
                    sendProperties.put("$userId", LBMobileSdk.INSTANCE.getUserId());
                    sendProperties.put("$imUserId", LBMobileSdk.INSTANCE.getImUserId());
                    sendProperties.put("$pushToken", LBMobileSdk.INSTANCE.getPushToken());

                    // The network type is read for every event, so $wifi and $network_type
                    // describe the connection when the event is built.
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                    sendProperties.put("$wifi", networkType == NetworkUtils.NetworkType.NETWORK_WIFI);
                    sendProperties.put("$network_type", networkType.getName());

                } else if (eventType.isProfile()) {
                    // 如果时设置用户属性事件，事件属性设置为空
                    sendProperties = new JSONObject();
                } else {
                    return;
                }

                // The SDK's current user id is passed as both distinctId and loginId, while the
                // caller's distinctId only fills the originalDistinctId slot.
                trackEventInternal(eventType, eventName, properties, sendProperties, distinctId,
                        LBMobileSdk.INSTANCE.getUserId(), LBMobileSdk.INSTANCE.getUserId());
            } catch (JSONException e) {
                // JSON errors become InvalidDataException, which the outer catch logs, so no
                // exception leaves trackEvent.
                throw new InvalidDataException("Unexpected property");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 组装事件数据并入队
     *
     * @param eventType  eventType
     * @param eventName  eventName
     * @param properties 自定义属性
     * @param sendProperties 发送出去的属性
     * @param originalDistinctId originalDistinctId（未使用）
     * @param distinctId distinctId
     * @param loginId    loginId
     */
    private void trackEventInternal(EventType eventType, String eventName, JSONObject properties, JSONObject sendProperties,
                                    String originalDistinctId, String distinctId, String loginId) throws JSONException {
        String libVersion = AppUtils.getDevopsVersionName();
        String appVersion = "";
        // appVersion falls back to the snapshot value, or stays empty if the snapshot lacks the
        // key.
        if (mDeviceInfo.containsKey("$app_version")) {
            appVersion = (String) mDeviceInfo.get("$app_version");
        }
        long currentTime = System.currentTimeMillis();

        if (properties != null) {
            try {
                // optLong returns 0 when event_time is absent, so the current time is kept; it is
                // also kept for any value up to 2000 ms, e.g. 1500 keeps now, while 2001 replaces
                // it.
                if ("$AppEnd".equals(eventName)) {
                    long eventTime = properties.optLong("event_time");
                    if (eventTime > 2000L) {
                        currentTime = eventTime;
                    }

                    String eventLibVersion = properties.optString("$lib_version");
                    String eventAppVersion = properties.optString("$app_version");
                    // An empty version string is removed from the caller's properties so it is not
                    // carried into the merge, and the SDK or snapshot value is used instead.
                    if (!TextUtils.isEmpty(eventLibVersion)) {
                        libVersion = eventLibVersion;
                    } else {
                        properties.remove("$lib_version");
                    }

                    if (!TextUtils.isEmpty(eventAppVersion)) {
                        appVersion = eventAppVersion;
                    } else {
                        properties.remove("$app_version");
                    }

                    // event_time becomes the record's top-level time and is not sent as a
                    // property.
                    properties.remove("event_time");

                } else if ("$AppStart".equals(eventName)) {
                    // Unlike $AppEnd, $AppStart accepts any positive event_time and has no version
                    // overrides.
                    long eventTime = properties.optLong("event_time");
                    if (eventTime > 0) {
                        currentTime = eventTime;
                    }
                    properties.remove("event_time");
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            // Merging happens only for non-null properties, after the event-specific keys above
            // were removed from them.
            DataMergeUtil.mergeJSONObject(properties, sendProperties);
        }

        // lib_properties
        JSONObject libProperties = new JSONObject();
        libProperties.put("$lib", "Android");
        libProperties.put("$lib_version", libVersion);
        libProperties.put("$app_version", appVersion);

        // 上报数据
        JSONObject dataObj = new JSONObject();

        try {
            // Each record gets a random int id, which may be negative; a failure here only leaves
            // _track_id out.
            dataObj.put("_track_id", new SecureRandom().nextInt());
        } catch (Exception e) {
            // ignore exception
        }

        // 时间戳
        dataObj.put("time", currentTime);
        // 数据类型
        dataObj.put("type", eventType.getEventType());

        try {
            // $project and $token are moved out of the properties to top-level record fields, so
            // they are not sent twice.
            if (sendProperties.has("$project")) {
                dataObj.put("project", sendProperties.optString("$project"));
                sendProperties.remove("$project");
            }

            if (sendProperties.has("$token")) {
                dataObj.put("token", sendProperties.optString("$token"));
                sendProperties.remove("$token");
            }

            // 用户自己定义了$time 属性，则使用用户自定义的时间属性
            if (sendProperties.has("$time")) {
                // $time overrides the record time only when it is a Date that TimeUtils accepts;
                // otherwise the earlier time stays, and the key is removed in both cases.
                try {
                    Object time = sendProperties.opt("$time");
                    if (time instanceof Date && TimeUtils.isDateValid((Date) time)) {
                        dataObj.put("time", ((Date) time).getTime());
                    }
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                sendProperties.remove("$time");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        // distinct_id，为空时使用androidID
        if (TextUtils.isEmpty(distinctId)) {
            dataObj.put("distinct_id", AppUtils.getAndroidID());
        } else {
            dataObj.put("distinct_id", distinctId);
        }
        // 登录ID
        if (!TextUtils.isEmpty(loginId)) {
            dataObj.put("login_id", loginId);
        }
        // anonymousId
        dataObj.put("anonymous_id", AppUtils.getAndroidID());

        // lib 信息
        dataObj.put("lib", libProperties);

        // 设置事件名称
        if (eventType == EventType.TRACK) {
            // isFirstDay uses currentTime, which may already be the event_time supplied for
            // $AppStart or $AppEnd rather than the wall clock.
            dataObj.put("event", eventName);
            sendProperties.put("$is_first_day", isFirstDay(currentTime));
        }

        // 使用设备信息中的deviceId覆盖属性中的值
        if (sendProperties.has("$device_id")) {
            // $device_id is replaced only when the merged properties already contain it and the
            // snapshot has one, so a caller value is never added or kept when the snapshot holds
            // an id.
            if (mDeviceInfo.containsKey("$device_id")) {
                sendProperties.put("$device_id", mDeviceInfo.get("$device_id"));
            }
        }

        if (eventType.isTrack() && !isEnterDb(eventName, sendProperties)) {
            LogUtils.d(eventName + " event c不能存入数据库");
            return;
        }

        dataObj.put("properties", sendProperties);
        // 入库
        AnalyticsMessages.getInstance().enqueueEventMessage(eventType.getEventType(), dataObj);

        LogUtils.d(TAG, "track event:\n" + dataObj.toString());
    }

    private boolean isEnterDb(String eventName, JSONObject props){
        return true;
    }

    /**
     * 是否是第一天校验
     *
     * @param currentTime currentTime
     * @return 校验结果
     */
    protected boolean isFirstDay(long currentTime) {
        // The stored first_day string comes from DataContentProvider's preferences; when it is
        // missing or empty, every event counts as first-day.
        String dateString = DataContentProvider.getSpUtils().getString("first_day");
        if (TextUtils.isEmpty(dateString)) {
            return true;
        } else {
            try {
                // The event time is formatted as yyyy-MM-dd in the default time zone, so the
                // result is true only when it equals the stored string exactly; a later day gives
                // false, and a formatting error falls back to true.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = simpleDateFormat.format(currentTime);
                return dateString.equals(dateStr);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            return true;
        }
    }

    /**
     * 设备信息
     */
    protected Map<String, Object> setupDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();
        String model = AppUtils.getDeviceName();
        deviceInfo.put("$lib", "Android");
        deviceInfo.put("$lib_version", AppUtils.getDevopsVersionName());
        deviceInfo.put("$os", "Android");
        deviceInfo.put("$os_version", Build.VERSION.RELEASE);
        deviceInfo.put("$manufacturer", Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        // Models starting with REDMI or Redmi get a fixed Redmi- prefix; others get the normalized
        // brand, so brand B with model X gives B-X.
        if (model.startsWith("REDMI") || model.startsWith("Redmi")) {
            deviceInfo.put("$model", "Redmi-" + model);
        } else {
            deviceInfo.put("$model", DeviceBrandUtils.getNormalizedBrand() + "-" + model);
        }
        deviceInfo.put("$app_version", AppUtils.getAppVersionName());
        deviceInfo.put("$screen_width", AppUtils.getScreenWidth());
        deviceInfo.put("$screen_height", AppUtils.getScreenHeight());

        // Carrier, device id and timezone offset are added only when present, so missing values
        // leave the key out instead of storing empty ones.
        String carrier = NetworkUtils.getNetworkOperatorName();
        if (!TextUtils.isEmpty(carrier)) {
            deviceInfo.put("$carrier", carrier);
        }

        String deviceId = AppUtils.getAndroidID();
        if (!TextUtils.isEmpty(deviceId)) {
            deviceInfo.put("$device_id", deviceId);
        }

        Integer zoneOffset = TimeUtils.getZoneOffset();
        if (zoneOffset != null) {
            deviceInfo.put("$timezone_offset", zoneOffset);
        }

        // App id, user id, IM user id and push token are read when the singleton is built;
        // trackEvent puts the current user id, IM user id and push token over them.
        deviceInfo.put("$app_id", LBMobileSdk.INSTANCE.getAppId());
        deviceInfo.put("$app_name", AppUtils.getAppName());
        // These ids are the ones at construction; trackEvent puts the current values over them for
        // each event.
        deviceInfo.put("$userId", LBMobileSdk.INSTANCE.getUserId());
        deviceInfo.put("$imUserId",LBMobileSdk.INSTANCE.getImUserId());
        deviceInfo.put("$pushToken",LBMobileSdk.INSTANCE.getPushToken());

        LogUtils.d("测试数据",Collections.unmodifiableMap(deviceInfo).toString());
        // The map returned is an unmodifiable view, so a put on mDeviceInfo would throw
        // UnsupportedOperationException; trackEvent adds its per-event keys to a JSONObject built
        // from it instead.
        return Collections.unmodifiableMap(deviceInfo);
    }
}
