/*
 * Key listener for the popup that cancels the pending ad request on the view owned by its
 * AdTimeoutTimer when the back key is pressed.
 */
package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

    private AdTimeoutTimer timeoutTimer;

    BackKeyListener(AdTimeoutTimer timeoutTimer) {

        this.timeoutTimer = timeoutTimer;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-down half acts, so one press cancels once instead of also firing on
            // key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("vmax", "enable back key of dummy popoup skip");
                this.timeoutTimer.adView.cancelAdRequest();
            }
        }
        // The event is never consumed, so other key handling still receives it.
        return false;
    }
}
