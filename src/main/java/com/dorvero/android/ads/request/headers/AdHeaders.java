/*
 * Wraps a map of ad-server response headers and reads typed settings from it, each getter
 * returning a fixed default when the map is null or the header is absent or empty. Values are
 * expected to be Strings, and the numeric getters parse them. getOrientation also pushes the
 * chosen orientation to two optional bridge classes loaded by reflection. The constructor records
 * X-VSERV-CONTEXT in a static field that every instance overwrites. The later getters share the
 * private getValue lookup, while the earlier ones repeat the same containsKey and isEmpty test
 * inline.
 */
package com.dorvero.android.ads.request.headers;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.util.Utility;

import java.lang.reflect.Method;
import java.util.Map;

public final class AdHeaders
{
    /**
     * Kept as passed in, not copied, so later changes to the caller's map show through the getters
     * and getHeaders.
     */
    @SuppressWarnings( "rawtypes" )
    private Map headers;
    /**
     * Static and public, so it holds the context from the most recently built instance with a
     * non-null map; a null map leaves the previous value, and the field starts as null.
     */
    public static String vservContext = null;

    @SuppressWarnings( "rawtypes" )
    public AdHeaders( Map headers )
    {
        this.headers = headers;
        if ( headers != null )
        {
            // An absent or empty header is stored as the marker text blank_header rather than
            // null.
            vservContext = TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-CONTEXT" ) ) ? "blank_header"
                    : (String) headers.get( "X-VSERV-CONTEXT" );
        }
    }

    /**
     * Returns 0 when the header is absent, empty or not an integer, so 5 gives 5 and 5s gives 0;
     * unlike the other numeric getters, it never throws on bad text.
     */
    public int getDelay()
    {
        int delay = 0;
        if ( headers != null && headers.containsKey( "X-VSERV-DELAY" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-DELAY" ) ) )
        {
            try
            {
                delay = Integer.parseInt( (String) headers.get( "X-VSERV-DELAY" ) );
            }
            catch ( NumberFormatException e )
            {

            }
        }
        return delay;

    }

    /**
     * Returns the caller's value unless the header is set; landscape and portrait match in any
     * letter case, and any other non-empty text, such as auto, gives
     * SCREEN_ORIENTATION_UNSPECIFIED. Each of the three branches also calls setUnityOrientation
     * with the lower-case name.
     */
    @SuppressWarnings( "unchecked" )
    public int getOrientation( int adOrientation )
    {
        int orientation = adOrientation;
        if ( headers != null && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-AD-ORIENTATION" ) ) )
        {
            if ( ( (String) headers.get( "X-VSERV-AD-ORIENTATION" ) ).equalsIgnoreCase( "landscape" ) )
            {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setUnityOrientation( "landscape" );
            }
            else if ( ( (String) headers.get( "X-VSERV-AD-ORIENTATION" ) ).equalsIgnoreCase( "portrait" ) )
            {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                setUnityOrientation( "portrait" );
            }
            else
            {
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                setUnityOrientation( "unspecified" );
            }
        }
        return orientation;
    }

    /**
     * Both bridge classes are loaded before either is called, so if one is missing neither
     * receives the value and only a log line results; a failure while invoking the second still
     * leaves the first updated.
     */
    private static void setUnityOrientation( String orientation )
    {
        try
        {
            Log.i( "vmax", "Initiate setOrientation_forUnity plugin" );
            Class bridgeIncent = null;
            Class bridgeOther = null;
            bridgeOther = Class.forName( "com.dorvero.unity.plugin.android.UnityBridge" );
            bridgeIncent = Class.forName( "com.dorvero.unity.plugin.android.UnityBridgeIncent" );
            if ( bridgeOther != null && bridgeIncent != null )
            {
                Method method = null;
                method = bridgeOther.getDeclaredMethod( "setOrientation", String.class );
                method.invoke( null, orientation );
                method = bridgeIncent.getDeclaredMethod( "setOrientation", String.class );
                method.invoke( null, orientation );
            }
        }
        catch ( Exception e )
        {
            Log.i( "vmax", "Unity bridge class not found:: " );
        }
    }

    /**
     * Returns the empty string, not null, when the header is absent or empty, unlike the other
     * String getters.
     */
    @SuppressWarnings( "unchecked" )
    public String getImpression()
    {
        String impTag = "";
        if ( headers != null && headers.containsKey( "X-VSERV-IMPRESSION" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-IMPRESSION" ) ) )
        {
            impTag = (String) headers.get( "X-VSERV-IMPRESSION" );

        }
        return impTag;
    }

    /**
     * Returns -1 when the header is absent or empty; text that is not an integer throws
     * NumberFormatException to the caller.
     */
    @SuppressWarnings( "unchecked" )
    public int getRefreshRate()
    {
        int refreshrate = -1;
        if ( headers != null && headers.containsKey( "X-VSERV-AD-REFRESH-RATE" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-AD-REFRESH-RATE" ) ) )
        {
            refreshrate = Integer.parseInt( (String) headers.get( "X-VSERV-AD-REFRESH-RATE" ) );
        }
        return refreshrate;
    }

    /**
     * The default is -2, distinct from the -1 used by the refresh rate and zone type;
     * getImageHeight follows the same rule.
     */
    @SuppressWarnings( "unchecked" )
    public int getImageWidth()
    {
        int imageWidth = -2;
        if ( headers != null && headers.containsKey( "X-VSERV-IMAGE-WIDTH" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-IMAGE-WIDTH" ) ) )
        {
            imageWidth = Integer.parseInt( (String) headers.get( "X-VSERV-IMAGE-WIDTH" ) );
        }
        return imageWidth;
    }

    @SuppressWarnings( "unchecked" )
    public int getImageHeight()
    {
        int imageHeight = -2;
        if ( headers != null && headers.containsKey( "X-VSERV-IMAGE-HEIGHT" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-IMAGE-HEIGHT" ) ) )
        {
            imageHeight = Integer.parseInt( (String) headers.get( "X-VSERV-IMAGE-HEIGHT" ) );
        }
        return imageHeight;
    }

    /**
     * The header is parsed as an integer, so 1 and 01 give true, 0 or 2 give false, and
     * non-numeric text throws NumberFormatException.
     */
    @SuppressWarnings( "unchecked" )
    public boolean isMediaCacheDisabled()
    {
        boolean isMediaCacheDisabled = false;
        if ( headers != null && headers.containsKey( "X-VSERV-DISABLE-MEDIACACHE" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-DISABLE-MEDIACACHE" ) ) )
        {
            int disableMediaCache = Integer.parseInt( (String) headers.get( "X-VSERV-DISABLE-MEDIACACHE" ) );
            isMediaCacheDisabled = ( disableMediaCache == 1 );
        }
        return isMediaCacheDisabled;
    }

    /**
     * The match is exact and case-sensitive: Banner gives UX_BANNER, while banner or any other
     * non-empty value gives UX_INTERSTITIAL; -1 means the header is absent or empty.
     */
    @SuppressWarnings( "unchecked" )
    public int getZoneType()
    {
        int zoneType = -1;
        if ( headers != null && headers.containsKey( "X-VSERV-ZONE-TYPE" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-ZONE-TYPE" ) ) )
        {
            if ( ( (String) headers.get( "X-VSERV-ZONE-TYPE" ) ).equals( "Banner" ) )
            {
                zoneType = VmaxAdView.UX_BANNER;
            }
            else
            {
                zoneType = VmaxAdView.UX_INTERSTITIAL;
            }
        }
        return zoneType;
    }

    /**
     * Returns null rather than an empty string when the header is absent or empty, as
     * getMediationFallback, getMp and getReward do.
     */
    @SuppressWarnings( "unchecked" )
    public String getMediation()
    {
        String mediation = null;
        if ( headers != null && headers.containsKey( "X-VSERV-MEDIATION" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-MEDIATION" ) ) )
        {
            mediation = (String) headers.get( "X-VSERV-MEDIATION" );
        }
        return mediation;
    }

    @SuppressWarnings( "unchecked" )
    public String getMediationFallback()
    {
        String fallback = null;
        if ( headers != null && headers.containsKey( "X-VSERV-MEDIATION-FALLBACK" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-MEDIATION-FALLBACK" ) ) )
        {
            fallback = (String) headers.get( "X-VSERV-MEDIATION-FALLBACK" );
        }
        return fallback;
    }

    @SuppressWarnings( "unchecked" )
    public String getMp()
    {
        String mp = null;
        if ( headers != null && headers.containsKey( "X-VSERV-MP" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-MP" ) ) )
        {
            mp = (String) headers.get( "X-VSERV-MP" );
        }
        return mp;
    }

    /**
     * Returns the same map the constructor received, so changes made through it affect every
     * getter.
     */
    public Map getHeaders() {
        return this.headers;
    }

    @SuppressWarnings( "unchecked" )
    public String getReward()
    {
        String reward = null;
        if ( headers != null && headers.containsKey( "X-VSERV-REWARD" )
                && !TextUtils.isEmpty( (CharSequence) headers.get( "X-VSERV-REWARD" ) ) )
        {
            reward = (String) headers.get( "X-VSERV-REWARD" );
        }
        return reward;
    }

    /**
     * The native mediation configuration (JSON text), or null when absent or empty.
     */
    public String getNativeMediation()
    {
        return getValue( "X-VSERV-NATIVE-MEDIATION" );
    }

    /**
     * The custom ad to try first (JSON text naming an adapter class and its parameters), or null.
     */
    public String getCustomAdData()
    {
        return getValue( "X-VSERV-CUSTOM-AD" );
    }

    /**
     * The server parameters of the mediation partner, from a JSON object; null when absent or not
     * a JSON object.
     */
    public Map getMediationParams()
    {
        // An absent or empty header passes null to jsonToMap.
        return Utility.jsonToMap( getValue( "X-VSERV-MEDIATION-PARAMS" ) );
    }

    /**
     * True when the server says ads are blocked in the user's country (exactly 1).
     */
    public boolean isCountryBlocked()
    {
        // Compared as text, so 01 or a value with spaces does not count as blocked, in contrast
        // with the parsed comparison in isMediaCacheDisabled.
        return "1".equals( getValue( "X-VSERV-BLOCK-COUNTRY" ) );
    }

    /**
     * Returns null for a null map, a missing name or an empty value; a value that is not a String
     * makes the casts throw ClassCastException.
     */
    private String getValue( String name )
    {
        String value = null;
        if ( headers != null && headers.containsKey( name ) && !TextUtils.isEmpty( (CharSequence) headers.get( name ) ) )
        {
            value = (String) headers.get( name );
        }
        return value;
    }
}
