/*
 * Picks the close button image by screen width and by which frame drawables the ad view has. It
 * then pins the button to the top-right of its frame and sets up the web view, all when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.view.Gravity;
import android.widget.FrameLayout;

final class CloseButtonRunnable implements Runnable {

  private MraidController controller;
  private int screenWidth;

  CloseButtonRunnable(MraidController controller, int screenWidth) {
    this.controller = controller;
    this.screenWidth = screenWidth;
  }

  @Override
  public final void run() {
    // A width of 600 or more uses the large frame image and anything smaller uses the small one.
    // Either falls back to the plain close drawable when its frame flag is false.
    if (screenWidth >= 600)
    {
      if (controller.adView.isCloseFramePresent) {
        // Drawables are looked up by name in the app's own package, and getIdentifier returns 0
        // when the name is not there.
        controller.closeButton.setImageResource(controller.adView.getContext().getResources()
            .getIdentifier("vmax_close_frame",
                "drawable", controller.adView.getContext().getPackageName()));
      } else {
        controller.closeButton.setImageResource(controller.adView.getContext().getResources()
            .getIdentifier("vmax_close_advertisement",
                "drawable", controller.adView.getContext().getPackageName()));
      }

    } else {
      if (controller.adView.isCloseSmallFramePresent) {
        controller.closeButton.setImageResource(controller.adView.getContext().getResources()
            .getIdentifier(
                "vmax_close_small_frame",
                "drawable", controller.adView.getContext().getPackageName()));
      } else {
        controller.closeButton.setImageResource(controller.adView.getContext().getResources()
            .getIdentifier("vmax_close_advertisement",
                "drawable", controller.adView.getContext().getPackageName()));
      }
    }

    FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    closeButtonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    controller.closeButton.setLayoutParams(closeButtonLayoutParams);
    // setupWebView is called on every run, after the button has its image and placement.
    controller.setupWebView(controller.webView);
  }
}
