/*
 * Serializes the viewable flag as an unquoted script boolean, giving viewable: true or viewable:
 * false.
 */
package com.dorvero.android.ads.common.web.mraid;

final class ViewableProperty extends MraidProperty {

  private final boolean viewable;

  ViewableProperty(boolean viewable) {
    this.viewable = viewable;
  }

  @Override
  public final String toScript() {
    return "viewable: " + (viewable ? "true" : "false");
  }

}
