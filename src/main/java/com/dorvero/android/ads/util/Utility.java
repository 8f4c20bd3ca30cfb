package com.dorvero.android.ads.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorvero.android.ads.request.headers.AdHeaders;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared across the SDK.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * The SDK's request headers, String names to String values: User-Agent, and X-VSERV-CONTEXT
     * once an ad response has set AdHeaders.vservContext. context may be null.
     */
    public static Map getRequestHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.length() == 0) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        headers.put("User-Agent", agent);
        String vservContext = AdHeaders.vservContext;
        if (vservContext != null) {
            headers.put("X-VSERV-CONTEXT", vservContext);
        }
        return headers;
    }

    public static boolean isICSandAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isKitkatandAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** dp to px, rounded, with the system display density (100 dp is 300 px at 3x). */
    public static int convertDpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** px to dp, rounded, with the system display density. */
    public static int convertPixelsToDp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** Screen height in px; never throws. */
    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Screen width in px; never throws. */
    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        try {
            return context.getResources().getDisplayMetrics();
        } catch (Exception e) {
            return Resources.getSystem().getDisplayMetrics();
        }
    }

    /**
     * The active network as an integer string: "1" Wi-Fi, "2" mobile, "3" any other type, "0" no
     * connected network (also when the state cannot be read).
     */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "0";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "1";
                case ConnectivityManager.TYPE_MOBILE:
                    return "2";
                default:
                    return "3";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Formats a duration in ms as "mm:ss", or "h:mm:ss" from one hour up, into formatBuilder
     * through formatter (a Formatter writing to that builder). Negative values count as 0.
     */
    public static String stringForTime(long timeMs, StringBuilder formatBuilder, Formatter formatter) {
        if (formatBuilder == null || formatter == null) {
            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The size a video view measures to: the space the measure specs offer, narrowed to the
     * video's aspect ratio once the video size is known. Returns {width, height}.
     */
    public static int[] fitVideoSize(int videoWidth, int videoHeight, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        return new int[] { width, height };
    }

    /** The values of a JSON object as Strings by key; null when json is null or not a JSON object. */
    public static Map jsonToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map map = new HashMap();
            for (Iterator keys = object.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
