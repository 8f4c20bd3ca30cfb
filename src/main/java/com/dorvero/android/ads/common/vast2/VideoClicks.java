/*
 * Plain data holder for a click-through URL and its tracking entries.
 */
package com.dorvero.android.ads.common.vast2;

import java.util.List;

public final class VideoClicks {

    public String clickThrough;
    public List<ClickTracking> clickTrackings;

}
