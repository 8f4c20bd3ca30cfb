package com.dorvero.android.ads.common.vast2;

/**
 * One VAST Ad: an Impression directly under Ad, and its InLine or Wrapper part.
 */
public final class AdBlock {

    public String impression;
    public VastAdInfo inLine;
    public VastMediaInfo wrapper;

}
