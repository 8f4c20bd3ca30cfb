package com.dorvero.android.ads.common.vast2;

import java.util.List;

/**
 * A VAST InLine: its Impression URL, its AdId and its creatives.
 */
public final class VastAdInfo {

    public String impression;
    public String adId;
    public List<Creative> creatives;
}
