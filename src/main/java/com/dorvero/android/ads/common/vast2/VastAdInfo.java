package com.dorvero.android.ads.common.vast2;

import java.util.List;

/**
 * A name/value node whose entries hold child nodes of the same type, so nodes form a tree.
 */
public final class VastAdInfo {

    public String name;
    public String value;
    public List<VastAdInfo> entries;
}
