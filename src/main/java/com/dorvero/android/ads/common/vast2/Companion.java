package com.dorvero.android.ads.common.vast2;

/**
 * A companion ad; the parser only counts them and keeps none of their attributes.
 */
public final class Companion {

    public Companion() {
    }

}
