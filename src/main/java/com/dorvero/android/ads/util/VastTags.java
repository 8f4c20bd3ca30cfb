package com.dorvero.android.ads.util;

/**
 * VAST element and attribute names read by VastParser. Elements are matched case-insensitively;
 * VERSION is an attribute name, which is matched exactly.
 */
public final class VastTags {

    public static final String VAST = "VAST";
    public static final String VERSION = "version";
    public static final String AD = "Ad";
    public static final String IMPRESSION = "Impression";
    public static final String IN_LINE = "InLine";
    public static final String WRAPPER = "Wrapper";
    public static final String AD_ID = "AdId";
    public static final String CREATIVES = "Creatives";
    public static final String CREATIVE = "Creative";
    public static final String VAST_AD_TAG_URI = "VASTAdTagURI";

    private VastTags() {
    }
}
