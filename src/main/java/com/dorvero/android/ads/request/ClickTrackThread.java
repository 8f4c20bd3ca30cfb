/*
 * Sends one click-tracking event: run turns the stored key and value into a query and URL-encodes
 * it. It then fires an HttpTask POST that carries the query both in the URL and as the body, with
 * request headers built from the tracker's context.
 */
package com.dorvero.android.ads.request;

import android.util.Log;

import com.dorvero.android.ads.common.Encoder;
import com.dorvero.android.ads.util.Utility;

final class ClickTrackThread extends Thread
{

    private ClickTracker tracker;
    private String trackingKey;
    private String trackingValue;

    ClickTrackThread( ClickTracker tracker, String key, String value )
    {

        this.tracker = tracker;
        this.trackingKey = key;
        this.trackingValue = value;

    }

    @Override
    public final void run()
    {

        String query = ClickTracker.buildQuery( trackingKey, trackingValue );
        String url = "https://tracker.example/u-clicks.php";

        url = url + "?" + Encoder.encode( ClickTracker.buildQuery( trackingKey, trackingValue ), "UTF-8" );
        // The encoded query is also sent as the POST body
        String postData = Encoder.encode( query, "UTF-8" );

        Log.d( "vmax", "fireClickTrackEvent with url = " + "https://tracker.example/u-clicks.php" );
        Log.d( "vmax", "fireClickTrackEvent with requestheader = " + Utility.getRequestHeaders( tracker.context ) );

        // Both listeners are null, so neither success nor failure of the tracking request is
        // reported anywhere; the 20000 ms timeout replaces the 30000 ms default.
        new HttpTask( new HttpUtils(), 1, url, postData, null, null, Utility.getRequestHeaders( tracker.context ), 20000 ).execute( new String[0] );
    }
}
