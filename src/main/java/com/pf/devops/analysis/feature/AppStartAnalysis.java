/*
 * Measures app launch times and reports session start and end events. Lifecycle callbacks time
 * cold and hot launches and post start and stop messages to a background Handler. That Handler
 * keeps a persisted count of visible activities and sends $AppStart on the first visible activity
 * when more than 30 s have passed since the last recorded end. While activities are visible, a
 * timer rewrites the stored end data every 2 s. When the count reaches zero, a delayed end message
 * sends $AppEnd unless a new start removes it first. init() must run before any callback, because
 * it creates the Handler they post to.
 */
package com.pf.devops.analysis.feature;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.callback.DevActivityLifecycleCallbacks;
import com.pf.devops.common.data.DataContentProvider;
import com.pf.devops.common.data.DataOperationWrapper;
import com.pf.devops.common.data.DevopsDataApi;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.DataMergeUtil;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.TimeUtils;
import com.pf.devops.common.utils.UtilsActivityLifecycleImpl;

import java.util.Locale;

import org.json.JSONObject;

public class AppStartAnalysis {

    private static final String TAG = "AppStartAnalysis";
    /**
     * Message codes handled by mHandler: APP_END reports a finished session, START and STOP come
     * from activity lifecycle events, and TIMER refreshes the stored end data.
     */
    private final int MESSAGE_CODE_APP_END = 0;
    private final int MESSAGE_CODE_START = 100;
    private final int MESSAGE_CODE_STOP = 200;
    private final int MESSAGE_CODE_TIMER = 300;
    private Handler mHandler;
    /**
     * Working copy of the visible-activity count, which is persisted through dataOperationWrapper;
     * it is only touched on the handler thread.
     */
    private int mStartActivityCount;
    private boolean mFirstStart;
    private final String APP_START_TIME = "app_start_time";
    private final String APP_END_TIME = "app_end_time";
    private final String APP_END_MESSAGE_TIME = "app_end_message_time";
    private final String APP_END_DATA = "app_end_data";
    private final String APP_RESET_STATE = "app_reset_state";
    private final String TIME = "time";
    private final String ELAPSE_TIME = "elapse_time";
    /**
     * Elapsed-realtime moment at which the last APP_END message was handled, or 0 before the first
     * one; any APP_END arriving within 30 s after it is dropped.
     */
    private long messageReceiveTime = 0;
    /**
     * Count of started minus stopped activities as seen by this process; the timer runs only while
     * it is above zero.
     */
    private int mStartTimerCount;
    private DataOperationWrapper dataOperationWrapper;
    /**
     * False until the first $AppStart of this process is sent and true afterwards, so only that
     * first $AppStart reports $resume_from_background as false.
     */
    private boolean resumeFromBackground = false;
    private static final String EVENT_TIMER = "event_timer";
    private static final String TRACK_TIMER = "track_timer";
    private static final String APP_VERSION = "$app_version";
    /**
     * Gap in milliseconds after which a return counts as a new session, and the delay before the
     * end message is handled.
     */
    private static final int SESSION_TIME_OUT = 30 * 1000;
    /**
     * Period in milliseconds of the end-data refresh timer, and the most the stored end time can
     * lag the real one.
     */
    private static final int TIME_INTERVAL = 2 * 1000;

    /**
     * True until the first activity resume, which is measured as the cold launch; every later
     * launch can only be measured as a hot one.
     */
    private boolean isColdBoot = true;
    /**
     * Wall-clock time at which a hot launch began, or 0 when none is being timed.
     */
    private long hotBootStartTime = 0;

    private DevActivityLifecycleCallbacks devActivityLifecycleCallbacks = new DevActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityPreStarted(Activity activity) {
            Log.d("测试onAcPreStart","进入");
            // A hot launch is an activity starting while the app still reads as background after
            // the cold launch has been recorded.
            if(!UtilsActivityLifecycleImpl.INSTANCE.isAppForeground() && !isColdBoot){
                hotBootStartTime = System.currentTimeMillis();
                LogUtils.d(TAG,"热启动开始时间："+hotBootStartTime);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("测试activityStar","进入");
            // The message carries the wall-clock and elapsed times of this callback, so the
            // handler uses the time of the event rather than the time it processes it.
            sendActivityHandleMessage(MESSAGE_CODE_START);

            // If the app still reads as background here, this overwrites the time taken in
            // onActivityPreStarted with a later one.
            if(!UtilsActivityLifecycleImpl.INSTANCE.isAppForeground() && !isColdBoot){
                hotBootStartTime = System.currentTimeMillis();
                LogUtils.d(TAG,"热启动开始时间："+hotBootStartTime);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The cold launch cost runs from the time returned by getRunInitTime up to the first
            // resume.
            if(isColdBoot){
                long coldBootTotalCost = System.currentTimeMillis() - LBMobileSdk.INSTANCE.getRunInitTime();
                LogUtils.d(TAG,"本次冷启动耗时:"+coldBootTotalCost);

                // Cleared before the limit check, so an over-long cold launch is still consumed
                // and never measured again.
                isColdBoot = false;

                // Cold launches longer than 20 s are logged but not reported.
                if(coldBootTotalCost > 20 * 1000) return;

                try {
                    JSONObject coldBoot = new JSONObject();
                    coldBoot.put("total_cost",coldBootTotalCost);
                    coldBoot.put("is_cold_cost",true);
                    DevopsDataApi.getInstance().trackInternal("$AppInitCost",coldBoot);
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            } else if(hotBootStartTime != 0){
                // A resume without a prior hot-launch start, such as returning from another
                // activity of this app, leaves hotBootStartTime at 0 and is skipped.
                long hotBootTotalCost = System.currentTimeMillis() - hotBootStartTime;
                LogUtils.d(TAG,"本次热启动耗时:"+hotBootTotalCost);
                // Reset so that later resumes within the same foreground stay unmeasured until the
                // next background start.
                hotBootStartTime = 0;

                try {
                    JSONObject hotBoot = new JSONObject();
                    hotBoot.put("total_cost",hotBootTotalCost);
                    hotBoot.put("is_cold_cost",false);
                    DevopsDataApi.getInstance().trackInternal("$AppInitCost",hotBoot);
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements the counts on the handler thread and may schedule the end of the session.
            sendActivityHandleMessage(MESSAGE_CODE_STOP);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
        }

        @Override
        public void onLifecycleChanged(Activity activity, Lifecycle.Event event) {
            super.onLifecycleChanged(activity, event);
        }
    };

    public AppStartAnalysis() {

    }

    /**
     * The Holder class creates the instance lazily, on the first call.
     */
    public static AppStartAnalysis getInstance() {
        return Holder.appStartAnalysis;
    }

    private static class Holder {
        private static AppStartAnalysis appStartAnalysis = new AppStartAnalysis();
    }


    /**
     * Callbacks are registered last because their messages need mHandler and dataOperationWrapper
     * to exist already.
     */
    public void init() {
        initHandler();
        dataOperationWrapper = DataOperationWrapper.getInstance();
        UtilsActivityLifecycleImpl.INSTANCE.addActivityLifecycleCallbacks(devActivityLifecycleCallbacks);
    }

    private void initHandler() {
        try {
            // All message handling runs serially on this single thread, so the counters and
            // timestamps it touches need no locking.
            final HandlerThread handlerThread = new HandlerThread("DEVOPS_DATA_THREAD");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    switch (msg.what) {
                        case MESSAGE_CODE_START:
                            handleStartedMessage(msg);
                            break;
                        case MESSAGE_CODE_STOP:
                            handleStoppedMessage(msg);
                            break;
                        case MESSAGE_CODE_TIMER:
                            // periodically refresh the stored $AppEnd data
                            generateAppEndData(0, 0);
                            // The timer reschedules itself only while activities are visible;
                            // handleStoppedMessage also removes any pending tick when the count
                            // reaches 0.
                            if (mStartTimerCount > 0) {
                                //reset timer
                                mHandler.sendEmptyMessageDelayed(MESSAGE_CODE_TIMER, TIME_INTERVAL);
                            }
                            break;
                        case MESSAGE_CODE_APP_END:
                            LogUtils.d(TAG, "收到MESSAGE_CODE_APP_END消息");
                            // Debounce: the first APP_END, or one arriving at least 30 s after the
                            // last one handled, is processed and stamped; any other is ignored.
                            if (messageReceiveTime == 0 || (SystemClock.elapsedRealtime() - messageReceiveTime) >= SESSION_TIME_OUT) {
                                messageReceiveTime = SystemClock.elapsedRealtime();
                            } else {
                                // 如果没过响应时间就不需要处理
                                LogUtils.i(TAG, "$AppEnd 事件已触发。");
                                return;
                            }

                            Bundle bundle = msg.getData();

                            // read data from message
                            long appStartTime = bundle.getLong(APP_START_TIME);
                            long appEndTime = bundle.getLong(APP_END_TIME);
                            String jsonEndData = bundle.getString(APP_END_DATA);
                            boolean resetState = bundle.getBoolean(APP_RESET_STATE);

                            LogUtils.d(TAG, appStartTime + " " + appEndTime + " " + jsonEndData + " " + resetState);
                            // Reset messages come from a stop that nothing followed within the
                            // timeout; other messages come from a new start after a timeout and
                            // report the previous session.
                            if (resetState) {
                                // 重置 resumeFromBackground，无活动页面时记录 $AppEnd
                                resetState();
                                // The persisted count is checked again, because it may have risen
                                // since the delayed message was queued.
                                if (dataOperationWrapper.getActivityCount() <= 0) {
                                    trackAppEnd(appStartTime, appEndTime, jsonEndData);
                                }
                            } else {
                                long appEndMessageTime = bundle.getLong(APP_END_MESSAGE_TIME);
                                // Because the stored end time can trail the real end by up to one
                                // timer interval, one interval is added: a stored 50,000 gives
                                // 52,000. With no stored end time, the send time of the message is
                                // used. It only matters when the end data has no track_timer.
                                long endTime = appEndTime == 0 ?
                                        appEndMessageTime : appEndTime + TIME_INTERVAL;
                                // just trackAppEnd
                                trackAppEnd(appStartTime, endTime, jsonEndData);
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private void handleStartedMessage(Message msg) {
        try {
            // Builds on the persisted count rather than the field, so the value carries over from
            // what was stored earlier.
            mStartActivityCount = dataOperationWrapper.getActivityCount() + 1;
            dataOperationWrapper.commitActivityCount(mStartActivityCount);

            // Only the transition from zero to one visible activity can begin a session.
            if (mStartActivityCount == 1) {
                // Cancels the delayed reset APP_END left by the last stop, so a return within 30 s
                // continues the same session.
                mHandler.removeMessages(MESSAGE_CODE_APP_END);
                if (isSessionTimeOut()) {
                    LogUtils.d(TAG, "app启动，距离上次记录的app结束时间已超过" + SESSION_TIME_OUT / 1000 + "s,发送一个app_end消息");
                    // The message is built before commitAppStartTime below, so its snapshot still
                    // holds the previous session's start time and end data.
                    Message message = obtainAppEndMessage(false);
                    mHandler.sendMessage(message);

                    // 检查首次启动
                    checkFirstDay();
                    // The flag defaults to true when absent and is written as false once, so only
                    // the first $AppStart ever stored reports $is_first_time true.
                    mFirstStart = DataContentProvider.getSpUtils().getBoolean("mFirstStart", true);

                    Bundle bundle = msg.getData();
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("$resume_from_background", resumeFromBackground);

                        if (mFirstStart) {
                            DataContentProvider.getSpUtils().put("mFirstStart", false);
                        }
                        properties.put("$is_first_time", mFirstStart);
                        long eventTime = bundle.getLong(TIME);
                        // A missing time in the bundle reads as 0, and the current time is used
                        // instead.
                        properties.put("event_time", eventTime > 0 ? eventTime : System.currentTimeMillis());
                        DevopsDataApi.getInstance().trackInternal("$AppStart",properties);
                    } catch (Exception e) {
                        LogUtils.i(TAG, e.getMessage());
                    }

                    // commit current AppStartTime
                    long appStartTime = bundle.getLong(ELAPSE_TIME);
                    try {
                        // The stored start time is elapsed realtime, matching the event_timer it
                        // is later subtracted from.
                        if (appStartTime > 0) {
                            // 此处 elapseTime 已计算
                            dataOperationWrapper.commitAppStartTime(appStartTime);
                        } else {
                            dataOperationWrapper.commitAppStartTime(SystemClock.elapsedRealtime());
                        }
                    } catch (Exception e) {
                        if (appStartTime > 0) {
                            dataOperationWrapper.commitAppStartTime(appStartTime);
                        } else {
                            dataOperationWrapper.commitAppStartTime(SystemClock.elapsedRealtime());
                        }
                    }

                    // reset resume state
                    resumeFromBackground = true;
                }
            }
            // The first started activity starts the timer at once; later ones leave the running
            // timer alone.
            mStartTimerCount += 1;
            if (mStartTimerCount == 1) {
                LogUtils.d(TAG, "启动计时打点");
                mHandler.sendEmptyMessage(MESSAGE_CODE_TIMER);
            }

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private void handleStoppedMessage(Message msg) {
        try {
            // Can go below zero if more stops than starts are seen; the timer is then not removed
            // here.
            mStartTimerCount -= 1;
            if (mStartTimerCount == 0) {
                LogUtils.d(TAG, "停止计时打点");
                mHandler.removeMessages(MESSAGE_CODE_TIMER);
            }
            // The persisted count is read back, decremented only when positive, then clamped, so
            // it never goes below 0.
            mStartActivityCount = dataOperationWrapper.getActivityCount();
            if (mStartActivityCount > 0) {
                mStartActivityCount -= 1;
            }
            mStartActivityCount = mStartActivityCount < 0 ? 0 : mStartActivityCount;
            dataOperationWrapper.commitActivityCount(mStartActivityCount);
            if (mStartActivityCount <= 0) {
                Bundle bundle = msg.getData();
                // Records the end of the session using the stop event's own times, before the
                // delayed message snapshots them.
                generateAppEndData(bundle.getLong(TIME), bundle.getLong(ELAPSE_TIME));
                // obtainAppEndMessage runs now, so the message carries the data stored at this
                // stop and is handled 30 s later unless a start removes it.
                mHandler.sendMessageDelayed(obtainAppEndMessage(true), SESSION_TIME_OUT);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Sends $AppEnd from a stored end-data string. With empty data, nothing is sent, which keeps
     * an already-reported end from being sent twice.
     */
    private void trackAppEnd(long appStartTime, long endTime, String jsonEndData) {
        try {
            if (!TextUtils.isEmpty(jsonEndData)) {
                JSONObject jsonObject = new JSONObject(jsonEndData);
                long eventTimer = jsonObject.optLong(EVENT_TIMER);
                long trackTimer = jsonObject.optLong(TRACK_TIMER);

                JSONObject endProperty = new JSONObject();
                endProperty.put(APP_VERSION, jsonObject.optString(APP_VERSION));
                String eventDuration = duration(appStartTime, eventTimer);
                // Session length is the stored elapsed end time minus the elapsed start time, in
                // seconds.
                endProperty.put("event_duration", Double.valueOf(eventDuration));

                // Prefers the wall-clock time stored in the end data and falls back to endTime
                // when it is 0.
                endProperty.put("event_time", trackTimer != 0 ? trackTimer : endTime);
                DataMergeUtil.mergeJSONObject(jsonObject, endProperty);
                DevopsDataApi.getInstance().trackInternal("$AppEnd", endProperty);
                // Clearing the stored data means a later end message for the same session finds
                // nothing to report.
                dataOperationWrapper.commitAppEndData("");
            } else {
                LogUtils.d(TAG, "jsonEndData为null 不记录数据");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Gives milliseconds as seconds with three decimals, for example start 10,000 and end 12,345
     * give "2.345". A negative gap or one over 24 h gives "0".
     */
    private String duration(long startTime, long endTime) {
        long duration = endTime - startTime;
        try {
            if (duration < 0 || duration > (3600 * 1000 * 24)) {
                return String.valueOf(0);
            }

            float seconds = (float) duration / 1000;

            if (seconds < 0) {
                seconds = 0;
            }
            // A fixed locale keeps the decimal point a dot, so Double.valueOf in trackAppEnd can
            // parse the result.
            return String.format(Locale.CHINA, "%.3f", seconds);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return String.valueOf(0);
    }

    /**
     * Stores the end time of the session; 0 for either argument means now, as the timer passes,
     * while stops pass their own event times.
     */
    private void generateAppEndData(long time, long elapseTime) {
        try {
            if (time == 0) {
                time = System.currentTimeMillis();
            }
            // The same JSONObject is reused on each call, and every key is overwritten each time.
            endDataProperty.put(EVENT_TIMER, elapseTime == 0 ? SystemClock.elapsedRealtime() : elapseTime);
            endDataProperty.put(TRACK_TIMER, time);
            endDataProperty.put(APP_VERSION, AppUtils.getAppVersionName());
            dataOperationWrapper.commitAppEndData(endDataProperty.toString());
            dataOperationWrapper.commitAppEndTime(time);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * True when the stored end time is more than 30 s from now in either direction. With nothing
     * stored, endTime stays 0 and the gap is far above 30 s, so a first launch counts as timed
     * out.
     */
    private boolean isSessionTimeOut() {
        // lower bound for the current wall-clock time
        long currentTime = Math.max(System.currentTimeMillis(), 946656000000L);

        long endTime = 0;
        try {
            String jsonString = dataOperationWrapper.getAppEndData();
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                endTime = jsonObject.optLong(TRACK_TIMER);
            }

            // Falls back to the separately stored end time when the end data is empty or lacks
            // track_timer.
            if (endTime == 0) {
                endTime = dataOperationWrapper.getAppEndTime();
            }

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // The absolute value also treats a clock set back by more than 30 s as a new session.
        boolean isTimeOut = Math.abs(currentTime - endTime) > SESSION_TIME_OUT;
        LogUtils.d(TAG, "SessionTimeOut:" + isTimeOut);
        return isTimeOut;
    }


    /**
     * Needs mHandler, so it must only run after init().
     */
    private void sendActivityHandleMessage(int messageCode) {
        Message message = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putLong(TIME, System.currentTimeMillis());
        bundle.putLong(ELAPSE_TIME, SystemClock.elapsedRealtime());
        message.what = messageCode;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Snapshots the stored start time, end time and end data at build time, not at handling time;
     * Message.obtain(mHandler) also sets the target.
     */
    private Message obtainAppEndMessage(boolean resetState) {
        Message message = Message.obtain(mHandler);
        message.what = MESSAGE_CODE_APP_END;
        Bundle bundle = new Bundle();
        bundle.putLong(APP_START_TIME, dataOperationWrapper.getAppStartTime());
        bundle.putLong(APP_END_TIME, dataOperationWrapper.getAppEndTime());
        bundle.putString(APP_END_DATA, dataOperationWrapper.getAppEndData());
        bundle.putLong(APP_END_MESSAGE_TIME, System.currentTimeMillis());
        bundle.putBoolean(APP_RESET_STATE, resetState);
        message.setData(bundle);
        return message;
    }

    /**
     * Only sets resumeFromBackground, so the next $AppStart reports a return from the background.
     */
    private void resetState() {
        try {
            resumeFromBackground = true;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

    }

    /**
     * Stores the date of the first launch once, as yyyy-MM-dd; later calls leave it unchanged.
     */
    private void checkFirstDay() {
        String firstDay = DataContentProvider.getSpUtils().getString("first_day");
        if (TextUtils.isEmpty(firstDay)) {
            DataContentProvider.getSpUtils().put("first_day", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        }
    }

    /**
     * Reusable end-data holder for generateAppEndData, only used on the handler thread.
     */
    private JSONObject endDataProperty = new JSONObject();

}
