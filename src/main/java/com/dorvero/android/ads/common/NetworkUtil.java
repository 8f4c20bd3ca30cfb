package com.dorvero.android.ads.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when there is a connected active network. Without ACCESS_NETWORK_STATE the state cannot
     * be read; then it answers true, so a click-through is still tried.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }
}
