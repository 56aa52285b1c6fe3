/*
 * Lists the kinds of analytics event, each with the string it is sent as and two flags saying
 * whether it is a track or a profile event; TRACK is the only kind, and it is a track event only.
 */
package com.pf.devops.common.data;

/**
 * Kind of an analytics event.
 */
public enum EventType {
    TRACK("track", true, false);

    private final String eventType;
    private final boolean track;
    private final boolean profile;

    EventType(String eventType, boolean track, boolean profile) {
        this.eventType = eventType;
        this.track = track;
        this.profile = profile;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isProfile() {
        return profile;
    }
}
