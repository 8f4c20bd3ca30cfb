package com.dorvero.android.ads.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class HttpUtils
{

    /**
     * Parses the {@code Content-Type} header to find a character set
     * value. If one cannot be found, "ISO-8859-1" is used
     * instead.
     * @param headers {@link Map} of headers from the server
     * @return the parsed (or default) charset {@link String}
     */
    public static String getCharset( Map headers )
    {
        String charset = "ISO-8859-1";
        // The lookup is case-sensitive on the key, so a "content-type" key falls back to the
        // default. headers must not be null.
        String contentType = (String) headers.get( "Content-Type" );
        if ( contentType != null )
        {
            String[] params = contentType.split( ";" );
            // Starts at 1 to skip the media type. Example: "text/html; charset=UTF-8" splits into
            // "text/html" and " charset=UTF-8", giving "UTF-8".
            for ( int i = 1; i < params.length; i++ )
            {
                String[] pair = params[i].trim().split( "=" );
                // Parameters with no '=' or with several are skipped. The name match is
                // case-sensitive.
                if ( pair.length == 2 )
                {
                    if ( pair[0].equals( "charset" ) )
                    {
                        return pair[1];
                    }
                }
            }
        }

        return charset;
    }

    /**
     * Reads the contents of an InputStream into a byte[].
     * */
    public static byte[] readBytes( InputStream inputStream ) throws IOException
    {
        // Read the response into a buffered stream
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until end of stream and holds the whole body in memory. The
        // caller still owns and closes inputStream.
        byte[] buffer = new byte[1024];
        int readBytes = -1;
        while ( ( readBytes = inputStream.read( buffer ) ) != -1 )
        {
            bytes.write( buffer, 0, readBytes );
        }
        return bytes.toByteArray();
    }

}
