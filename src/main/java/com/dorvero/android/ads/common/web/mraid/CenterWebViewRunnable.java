/*
 * Gives the controller's web view a fixed size, given in dp and converted to pixels, and centers
 * it with FrameLayout gravity when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorvero.android.ads.util.Utility;

final class CenterWebViewRunnable implements Runnable {

  private MraidController controller;
  private int width;
  private int height;

  CenterWebViewRunnable(MraidController controller, int width, int height) {
    this.controller = controller;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    // The size is captured at construction, so later changes to the controller's width and height
    // do not reach this view.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utility.convertDpToPixel(width),
        Utility.convertDpToPixel(height));
    layoutParams.gravity = Gravity.CENTER;
    controller.webView.setLayoutParams(layoutParams);
  }
}
