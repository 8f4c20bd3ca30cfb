package com.dorvero.android.ads.common.web.mraid;

import android.util.Log;
import android.view.Gravity;

final class ShowPopupRunnable implements Runnable {

  private MraidController controller;
  private int x;
  private int y;

  ShowPopupRunnable(MraidController controller, int x, int y) {
    this.controller = controller;
    this.x = x;
    this.y = y;
  }

  @Override
  public final void run() {
    try {
      // The offsets from center are in pixels. If showing fails, the ad is dismissed instead.
      controller.popupWindow.showAtLocation(controller.parentView, Gravity.CENTER, x, y);
    } catch (Exception e) {
      Log.i("vmax", "WeakReference " + "showAtLocation ." + e.getMessage());
      controller.adView.willDismissAd();
    }
  }
}
