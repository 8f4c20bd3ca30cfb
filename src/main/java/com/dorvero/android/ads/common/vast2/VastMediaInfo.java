package com.dorvero.android.ads.common.vast2;

import java.util.List;

/**
 * A VAST Wrapper: its VASTAdTagURI, its Impression URL, its AdId and its creatives.
 */
public final class VastMediaInfo {
    public String adTagUri;
    public String adId;
    public String impression;
    public List<Creative> creatives;

}
