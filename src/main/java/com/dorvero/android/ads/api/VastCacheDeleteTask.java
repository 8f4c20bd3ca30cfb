/*
 * VastMediaTask whose result step only logs when the background call returned the string "true";
 * any other result is dropped silently.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

final class VastCacheDeleteTask extends VastMediaTask {

    VastCacheDeleteTask(VmaxAdView view) {

        super(view);
    }

    @Override
    protected final void onPostExecute(Object result) {

        String deleted = (String) result;

        if (deleted.equals("true")) {
            Log.d("vmax", "Vast media cache deleted");
        }
    }
}
