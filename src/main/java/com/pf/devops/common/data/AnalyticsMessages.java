package com.pf.devops.common.data;

import com.pf.devops.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * Where finished analytics events go. The project names no server endpoint for them, so they are
 * written to the devops log.
 */
public class AnalyticsMessages {
    private static final AnalyticsMessages INSTANCE = new AnalyticsMessages();

    public static AnalyticsMessages getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is queued or sent: the event is only logged with its type, so only its text form
     * survives.
     */
    public void enqueueEventMessage(String type, JSONObject event) {
        LogUtils.i("devops event " + type + ": " + event);
    }
}
