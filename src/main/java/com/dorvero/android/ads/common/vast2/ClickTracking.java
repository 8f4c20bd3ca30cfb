package com.dorvero.android.ads.common.vast2;

/**
 * One VideoClicks/ClickTracking URL, as written in the document (not trimmed).
 */
public final class ClickTracking {

    public String url;

    public ClickTracking(String url) {
        this.url = url;
    }

}
