package com.dorvero.android.ads.request;

/**
 * Fetches a document (e.g. the next VAST document of a wrapper chain) with a GET.
 */
public final class RequestLoader
{

    public RequestLoader()
    {
    }

    /**
     * GETs the trimmed url (VAST text keeps the whitespace around it). On HTTP 200 onLoaded gets
     * the body String and a non-null header map; otherwise onError gets the status (0 when no
     * status was read). Both run on the main thread; either may be null.
     */
    public void load( ResponseListener onLoaded, ResultListener onError, String url )
    {
        new HttpTask( new HttpUtils(), 0, url == null ? "" : url.trim(), onLoaded, onError, null, 0 ).execute( new String[0] );
    }
}
