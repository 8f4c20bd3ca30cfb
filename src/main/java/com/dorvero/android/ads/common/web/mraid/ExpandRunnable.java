/*
 * Sends the controller a size-change property for the given width and height, truncated to whole
 * numbers, and logs it when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.util.Log;

final class ExpandRunnable implements Runnable {

  private MraidController controller;
  private float width;
  private float height;

  ExpandRunnable(MraidController controller, float width, float height) {
    this.controller = controller;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    controller.dispatch(SizeChangeProperty.of(width, height));
    // A second, equal property is built only for the log line.
    Log.d("kitkat", "expand in 500ms " + SizeChangeProperty.of(width, height).toString());
  }

}
