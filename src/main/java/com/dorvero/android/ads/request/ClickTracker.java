package com.dorvero.android.ads.request;

import android.content.Context;

/**
 * Reports a click event (key and value) to the click-tracking endpoint, on its own thread.
 */
public final class ClickTracker
{

    /** Source of the SDK request headers sent with each report. */
    Context context;

    public ClickTracker( Context context )
    {
        this.context = context;
    }

    /** Starts one click-tracking POST for key=value. */
    public void track( String key, String value )
    {
        new ClickTrackThread( this, key, value ).start();
    }

    /** "key=value"; a null part becomes empty. The caller URL-encodes the whole string. */
    static String buildQuery( String key, String value )
    {
        return ( key == null ? "" : key ) + "=" + ( value == null ? "" : value );
    }
}
