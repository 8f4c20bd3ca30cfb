package com.dorvero.android.ads.request;

import java.util.Map;

/**
 * Receives the result of a successful request together with its
 * response headers, one value per header name.
 */
public interface ResponseListener
{

    /**
     * response is a Bitmap or a String depending on the HttpTask constructor used. headersInput
     * keeps only the first value of each header name.
     */
    public void onResponse( final Object response,Map headersInput );
}
