package com.dorvero.android.ads.common.vast2;

/**
 * One TrackingEvents/Tracking: the event name ("start", "firstQuartile", ...) and its URL.
 */
public final class Tracking {

    public String event;
    public String url;

}
