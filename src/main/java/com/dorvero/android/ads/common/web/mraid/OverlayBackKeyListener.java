/*
 * Handles the back key while the overlay is shown. Banner ads report a collapse and other types a
 * dismissal, unless the ad is already dismissed, and the ad is then closed.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.view.KeyEvent;
import android.view.View;

import com.dorvero.android.ads.api.VmaxAdView;

final class OverlayBackKeyListener implements View.OnKeyListener {

  private MraidController controller;

  OverlayBackKeyListener(MraidController controller) {
    this.controller = controller;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    // A back-key down event is consumed even when the overlay is hidden; other keys return false.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (controller.overlayView.getVisibility() == View.VISIBLE) {
        if (!controller.isDismissed && controller.adView.getUxType() != VmaxAdView.UX_BANNER) {
          controller.adView.willDismissAd();
        } else if (!controller.isDismissed && controller.adView.getUxType() == VmaxAdView.UX_BANNER) {
          controller.adView.onAdCollapsedVmax();
        }
        controller.closeAd();
      }
      return true;
    } else {
      return false;
    }
  }

}
