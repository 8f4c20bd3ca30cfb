package com.dorvero.android.ads.common.web.mraid;

/**
 * One MRAID property, written as the script pair "name: value" that
 * {@link MraidController#dispatch(MraidProperty)} hands to the page's mraid.fireChangeEvent.
 */
abstract class MraidProperty {

  public abstract String toScript();

  @Override
  public String toString() {
    return toScript();
  }
}
