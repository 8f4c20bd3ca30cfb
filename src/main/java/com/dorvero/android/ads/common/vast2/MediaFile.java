package com.dorvero.android.ads.common.vast2;

/**
 * One MediaFile: its URL text and its raw type and bitrate attributes (null when absent).
 */
public final class MediaFile {

    public String url;
    public String type;
    /** The attribute text; VideoSelector parses it as an integer. */
    public String bitrate;

}
