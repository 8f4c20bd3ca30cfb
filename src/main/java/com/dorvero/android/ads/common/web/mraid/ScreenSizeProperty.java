/*
 * Serializes a screen size as a script fragment, truncating both dimensions to integers toward
 * zero, so 360.9 becomes 360.
 */
package com.dorvero.android.ads.common.web.mraid;

final class ScreenSizeProperty extends MraidProperty {

  private final int width;
  private final int height;

  ScreenSizeProperty(float screenWidth, float screenHeight) {
    this.width = (int) screenWidth;
    this.height = (int) screenHeight;
  }

  @Override
  public final String toScript() {
    return "screenSize: { width: " + width + ", height: " + height + " }";
  }

}
