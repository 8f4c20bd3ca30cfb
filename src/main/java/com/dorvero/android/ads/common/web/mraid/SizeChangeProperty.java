/*
 * Serializes a size change as a script fragment. The factory truncates both floats to integers, so
 * of(411.4f, 683.9f) renders sizeChange: { width: 411, height: 683 }.
 */
package com.dorvero.android.ads.common.web.mraid;

final class SizeChangeProperty extends MraidProperty {

  private final int width;
  private final int height;

  private SizeChangeProperty(float changeWidth, float changeHeight) {
    this.width = (int) changeWidth;
    this.height = (int) changeHeight;
  }

  public static SizeChangeProperty of(float newWidth, float newHeight) {
    return new SizeChangeProperty(newWidth, newHeight);
  }

  @Override
  public final String toScript() {
    return "sizeChange: { width: " + width + ", height: " + height + " }";
  }

}
