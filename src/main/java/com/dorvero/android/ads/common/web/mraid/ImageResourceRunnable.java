/*
 * Loads a named drawable into the controller's image view and moves it to the given point plus the
 * controller's offsets. It then sizes the view to the controller's dp width and height and centers
 * it.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorvero.android.ads.util.Utility;

final class ImageResourceRunnable implements Runnable {

  private MraidController controller;
  private String resourceName;
  private int positionX;
  private int positionY;

  ImageResourceRunnable(MraidController controller, String resourceName, int positionX, int positionY) {
    this.controller = controller;
    this.resourceName = resourceName;
    this.positionX = positionX;
    this.positionY = positionY;
  }

  @Override
  public final void run() {
    try {
      // A failed lookup or load is logged and skipped, so positioning and sizing still happen.
      controller.imageView.setImageResource(controller.adView.getContext().getResources()
          .getIdentifier(resourceName,
              "drawable", controller.adView.getContext().getPackageName()));
    } catch (Exception e) {
      Log.i("vmax", "res excep : " + e);
      e.printStackTrace();
    }

    // The offsets are added once, whatever the position: with offsetX 10, x 700 gives 710.
    controller.imageView = controller.adjustImageView(controller.imageView, positionX + controller.offsetX,
        positionY + controller.offsetY);

    int width = Utility.convertDpToPixel(controller.width);
    int height = Utility.convertDpToPixel(controller.height);

    // These params are set after adjustImageView returns, so they replace whatever layout params
    // the view held at that point.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
    layoutParams.gravity = Gravity.CENTER;
    controller.imageView.setLayoutParams(layoutParams);
  }
}
