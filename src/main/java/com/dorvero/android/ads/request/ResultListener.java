package com.dorvero.android.ads.request;

/**
 * Receives the HTTP status code of a request that did not succeed.
 */
public interface ResultListener
{

    /**
     * HttpTask passes the status as a boxed Integer. It is 0 when the request failed before any
     * status was read.
     */
    public void onResult( final Object status );
}
