/*
 * Handles the back key. Frame ads close only while the close button is shown and other ads only
 * while the overlay is shown; either way a dismissal is announced first unless the ad is already
 * dismissed.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class FrameBackKeyListener implements View.OnKeyListener {

  private MraidController controller;

  FrameBackKeyListener(MraidController controller) {
    this.controller = controller;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    // The back key's down event is consumed in every branch, while any other key or action is
    // logged and returns false.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

      if (controller.adView.isFrameAd()) {
        if (controller.closeButton != null && controller.closeButton.getVisibility() == View.VISIBLE) {
          if (!controller.isDismissed) {
            controller.adView.willDismissAd();
          }
          controller.closeAd();
        }
      } else {
        if (controller.overlayView.getVisibility() == View.VISIBLE) {
          if (!controller.isDismissed) {
            controller.adView.willDismissAd();
          }
          controller.closeAd();
        }
      }
      return true;
    } else {
      Log.i("vmax", "dismiss");
      return false;
    }
  }

}
