/*
 * Makes the overlay visible and sends its clicks to the controller when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.widget.FrameLayout;

final class ShowOverlayRunnable implements Runnable {

  private MraidController controller;

  ShowOverlayRunnable(MraidController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    // The listener is attached before the overlay is shown, so clicks reach the controller as soon
    // as it appears.
    controller.overlayView.setOnClickListener(controller);
    controller.overlayView.setVisibility(FrameLayout.VISIBLE);
  }
}
