/*
 * Sizes the controller's container to the controller's width and height, converted from dp to
 * pixels, and centers it in its RelativeLayout parent when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.widget.RelativeLayout;

import com.dorvero.android.ads.util.Utility;

final class CenterContainerRunnable implements Runnable {

  private MraidController controller;

  CenterContainerRunnable(MraidController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    // The size is read from the controller when this runs, not when it is built.
    int width = Utility.convertDpToPixel(controller.width);
    int height = Utility.convertDpToPixel(controller.height);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    controller.container.setLayoutParams(params);
  }
}
