/*
 * Plain data holder for a linear creative's media, tracking and clicks.
 */
package com.dorvero.android.ads.common.vast2;

import java.util.List;

public final class Linear {

    public List<MediaFile> mediaFiles;
    public List trackingEvents;
    public VideoClicks videoClicks;

}
