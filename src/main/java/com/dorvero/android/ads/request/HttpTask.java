/*
 * Runs one HTTP request and reports its outcome to one of two listeners. doInBackground calls
 * loadPage, which calls requestUrl to configure an HttpURLConnection, write any body, follow at
 * most one 301/302/303 redirect by hand, and read the reply as text or a Bitmap. requestUrl leaves
 * the status code and raw header map in fields, and onPostExecute reads them afterwards. It then
 * chooses between ResponseListener, which gets the result plus a one-value-per-name header map,
 * and ResultListener, which gets only the status code. The redirected flag lives on the instance,
 * so a task follows at most one manual redirect in its lifetime.
 */
package com.dorvero.android.ads.request;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorvero.android.ads.util.BackgroundTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class HttpTask extends BackgroundTask
{

    private final ResponseListener listener;

    private final ResultListener errorListener;

    private Map requestHeaders;

    private HttpUtils utils;

    private String url;

    private String postBody = null;

    private boolean decodeBitmap = false;

    private int method;

    private int timeout;

    /**
     * Raw header map from the last connection, with a list of values per name; requestUrl writes
     * it and onPostExecute flattens it again.
     */
    private Map responseHeaders;

    /**
     * Stays 0 when the request fails before a response arrives, for example on a connection
     * timeout, so the error listener then receives 0.
     */
    private int responseCode;

    /**
     * Set before the recursive call, so that if the second request is also redirected it does not
     * recurse again and its reply is read as a normal one.
     */
    private boolean redirected;

    /**
     * Builds a request that writes postBody when it is non-null; a timeout of 0 selects 30000 ms,
     * while 20000 gives 20 seconds for both connecting and reading.
     */
    public HttpTask( HttpUtils httpUtils, int method, String url, String postBody, ResponseListener listener, ResultListener errorListener, Map requestHeaders, int timeout )
    {
        utils = httpUtils;
        this.method = 1; // POST
        this.url = url;
        this.postBody = postBody;
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestHeaders = requestHeaders;
        if ( timeout == 0 )
        {
            this.timeout = 30000;
        }
        else
        {
            this.timeout = timeout;
        }
    }

    /**
     * Builds a GET request with no extra headers and no body whose reply is decoded as a Bitmap;
     * the timeout is fixed at 30000 ms.
     */
    public HttpTask( HttpUtils httpUtils, int method, String url, ResponseListener listener, ResultListener errorListener, boolean decodeBitmap )
    {
        utils = httpUtils;
        this.method = 0; // GET
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
        this.timeout = 30000;
        this.decodeBitmap = true;
    }

    /**
     * Builds a GET request with caller headers whose reply is read as text; as in the POST form, a
     * timeout of 0 selects 30000 ms.
     */
    public HttpTask( HttpUtils httpUtils, int method, String url, ResponseListener listener, ResultListener errorListener, Map requestHeaders, int timeout )
    {
        utils = httpUtils;
        this.method = 0; // GET
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestHeaders = requestHeaders;
        if ( timeout == 0 )
        {
            this.timeout = 30000;
        }
        else
        {
            this.timeout = timeout;
        }
    }

    /**
     * Returns the decoded body, or null when anything in the request throws; only an exception
     * from closing the stream in finally escapes to loadPage.
     */
    private Object requestUrl( String address ) throws IOException
    {

        InputStream is = null;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL( address );
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout( timeout );
            conn.setConnectTimeout( timeout );
            // HttpURLConnection follows same-protocol redirects itself; those that switch between
            // http and https reach this code as 301, 302 or 303 and are handled below.
            conn.setInstanceFollowRedirects( true );
            if ( requestHeaders != null )
            {
                // Entries are used as String pairs, so a map holding other value types throws here
                // and the request returns null.
                Iterator<Entry<String, String>> it = requestHeaders.entrySet().iterator();
                while ( it.hasNext() )
                {
                    Entry<String, String> header = it.next();
                    conn.setRequestProperty( header.getKey(), header.getValue() );
                }

            }
            String method_string;
            // Maps the method code to a verb; -1 is also POST, and any other code throws, which
            // the catch turns into a null result.
            switch ( method )
            {
                case 0:
                    method_string = "GET";
                    break;
                case 1:
                    method_string = "POST";
                    break;
                case 2:
                    method_string = "PUT";
                    break;
                case 3:
                    method_string = "DELETE";
                    break;
                case 4:
                    method_string = "HEAD";
                    break;
                case 5:
                    method_string = "OPTIONS";
                    break;
                case 6:
                    method_string = "TRACE";
                    break;
                case 7:
                    method_string = "PATCH";
                    break;
                case -1:
                    method_string = "POST";
                    break;
                default:
                    throw new IllegalStateException( "Unknown method type." );
            }
            conn.setRequestMethod( method_string );
            conn.setDoInput( true );

            // Open communications link (network traffic occurs here).
            if ( postBody != null )
            {
                // Setting doOutput and opening the output stream sends the request; the body is
                // written in the platform default charset.
                conn.setDoOutput( true );
                OutputStreamWriter writer = new OutputStreamWriter( conn.getOutputStream() );
                writer.write( postBody );
                writer.flush();
            }
            int status = conn.getResponseCode();
            boolean redirect = false;
            if ( status != HttpURLConnection.HTTP_OK )
            {
                if ( status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER ) redirect = true;
            }
            // A second redirect is not followed: with redirected already true, the 3xx reply falls
            // through and is read like any other, so the error listener later receives 301, 302 or
            // 303.
            if ( redirect && !redirected )
            {
                // get redirect url from "location" header field
                String newUrl = conn.getHeaderField( "Location" );
                // open the new connnection again
                Log.d( "vmax", "Redirected ... " + newUrl );
                // A missing Location header throws MalformedURLException, which is caught and
                // gives a null result. The new request gets the headers, timeouts, method and
                // body set above.
                redirected = true;
                conn.disconnect();
                return requestUrl( newUrl );
            }
            conn.connect();
            // Set before getInputStream, which throws for error statuses such as 404; the catch
            // then returns null while responseCode keeps 404 for the error listener.
            responseCode = conn.getResponseCode();
            Log.d( "vmax", "Requested URL HTTP statusCode = " + responseCode );
            is = conn.getInputStream();
            responseHeaders = conn.getHeaderFields();
            // The stream is unzipped only when the server declares gzip content encoding; any
            // other encoding is read as it arrives.
            if ( conn.getContentEncoding() != null && conn.getContentEncoding().equalsIgnoreCase( "gzip" ) )
            {
                is = new GZIPInputStream( is );
            }
            // Only the first value of each header name is kept, so two Set-Cookie lines become the
            // first one; this copy feeds the charset lookup below.
            Map<String, String> tempResponseHeaders = new HashMap<String, String>();
            if ( responseHeaders != null )
            {
                for ( String key : (Set<String>) responseHeaders.keySet() )
                {
                    List values = (List) responseHeaders.get( key );
                    tempResponseHeaders.put( key, (String) values.get( 0 ) );
                }
            }
            Object result;
            if ( decodeBitmap )
            {
                // decodeStream returns null for data it cannot decode, which onPostExecute
                // reports to the error listener.
                result = BitmapFactory.decodeStream( is );
            }
            else
            {
                // The charset comes from the Content-Type parameters, so text/html; charset=UTF-8
                // gives UTF-8; with no charset parameter, ISO-8859-1 is used.
                result = new String( HttpUtils.readBytes( is ), HttpUtils.getCharset( tempResponseHeaders ) );
            }
            return result;
        }
        catch ( Exception e )
        {
            // Any failure, including an unknown method, a bad redirect target or an error status,
            // yields null and leaves responseCode as it was when the exception occurred.
            return null;
        }
        finally
        {
            // Runs on every exit, including the early return after a redirect; an IOException from
            // close replaces the return value and propagates to loadPage.
            if ( is != null )
            {
                is.close();
            }
            if ( conn != null )
            {
                conn.disconnect();
            }
        }
    }

    /** Requests the task's URL; a fallback message is returned if the request throws. */
    private Object loadPage()
    {
        // requestUrl already returns null for request failures. This text is returned only when
        // closing the stream in its finally block throws, and the request then counts as failed.
        Object response = "Unable to retrieve web page. URL may be invalid.";

        try
        {
            response = requestUrl( url );
        }
        catch ( Exception e )
        {
            // Forces the error path to report 0 even if a status had been read before the close
            // failed.
            responseCode = 0;
        }

        return response;
    }

    /** Hands the result and headers to the listener on HTTP 200, otherwise
     * the status code to the error listener. */
    @Override
    protected final void onPostExecute( Object result )
    {

        // Only exactly 200 with a result counts as success; other 2xx codes, and a body that
        // failed to read or decode, go to errorListener. With no listener set, a 200 is also
        // passed to errorListener.
        if ( listener != null && responseCode == HttpURLConnection.HTTP_OK && result != null )
        {
            // Rebuilt from the raw map with the same first-value rule as in requestUrl, so the
            // listener sees one String per header name.
            Map<String, String> tempResponseHeaders = new HashMap<String, String>();
            if ( responseHeaders != null )
            {
                for ( String key : (Set<String>) responseHeaders.keySet() )
                {
                    List values = (List) responseHeaders.get( key );
                    tempResponseHeaders.put( key, (String) values.get( 0 ) );
                }
            }
            listener.onResponse( result, tempResponseHeaders );
        }
        else
        {
            if ( errorListener != null )
            {
                errorListener.onResult( responseCode );
            }
        }
    }

    /**
     * Returns loadPage's value: a String body, a Bitmap, null, or the fallback text.
     */
    @Override
    protected final Object doInBackground( Object[] params )
    {
        return loadPage();
    }
}
