package com.dorvero.android.ads.common.vast2;

import java.util.List;

/**
 * A VAST Wrapper: id holds its VASTAdTagURI, url its Impression URL, type its AdId and items its
 * creatives.
 */
public final class VastMediaInfo {
    public String id;
    public String type;
    public String url;
    public List<Creative> items;

}
