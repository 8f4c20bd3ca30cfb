/*
 * Dispatches a size-change property through the receiver's controller with the width and height
 * captured at construction, and logs them, when run.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.util.Log;

final class OrientationChangeRunnable implements Runnable {

  private ConfigurationChangeReceiver receiver;
  private float width;
  private float height;

  OrientationChangeRunnable(ConfigurationChangeReceiver receiver, float width, float height) {
    this.receiver = receiver;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    // The size is the one read when the broadcast arrived.
    receiver.controller.dispatch(SizeChangeProperty.of(width, height));
    Log.d("kitkat", "onreceive onrientation change wifth :" + width + "  height :" + height);
  }
}
