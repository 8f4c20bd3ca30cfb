package com.dorvero.android.ads.common.vast2;

import java.util.List;

/**
 * A VAST InLine: name holds its Impression URL, value its AdId and entries its creatives.
 */
public final class VastAdInfo {

    public String name;
    public String value;
    public List<Creative> entries;
}
