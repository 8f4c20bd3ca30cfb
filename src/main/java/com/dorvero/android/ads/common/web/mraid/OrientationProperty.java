package com.dorvero.android.ads.common.web.mraid;

final class OrientationProperty extends MraidProperty {

  private final String forceOrientation;

  private final String allowOrientationChange;

  OrientationProperty(boolean allowOrientationChange, String forceOrientation) {
    this.forceOrientation = forceOrientation;
    // The flag is stored as its script literal, "true" or "false". forceOrientation is quoted.
    this.allowOrientationChange = allowOrientationChange ? "true" : "false";
  }

  @Override
  public final String toScript() {
    return "orientationProperties: { allowOrientationChange: " + allowOrientationChange + ", forceOrientation: '"
        + forceOrientation + "' }";
  }

}
