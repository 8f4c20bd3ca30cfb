package com.dorvero.android.ads.common.vast2;

import java.util.List;

public final class VastMediaInfo {
    public String id;
    public String type;
    public String url;
    public List<VastMediaInfo> items;

}
