package com.dorvero.android.ads.request;

import java.util.Iterator;
import java.util.List;

/**
 * Fires tracking URLs (impressions, VAST events, click trackings).
 */
public final class TrackingSender
{

    public TrackingSender()
    {
    }

    /**
     * Sends one GET per entry of urls, trimmed, without waiting; results are dropped. Null and
     * blank entries are skipped. Safe to call from any thread.
     */
    public void send( List urls )
    {
        if ( urls == null )
        {
            return;
        }
        for ( Iterator it = urls.iterator(); it.hasNext(); )
        {
            Object entry = it.next();
            String url = entry == null ? "" : entry.toString().trim();
            if ( url.length() > 0 )
            {
                new HttpTask( new HttpUtils(), 0, url, null, null, null, 0 ).execute( new String[0] );
            }
        }
    }
}
