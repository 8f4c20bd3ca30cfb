/*
 * Serializes an ad state as a script fragment holding the state constant's lowercase name in
 * quotes; instances are made only through the of factory.
 */
package com.dorvero.android.ads.common.web.mraid;

import com.dorvero.android.ads.api.VmaxAdView;

final class StateProperty extends MraidProperty {

  private final VmaxAdView.AdState state;

  private StateProperty(VmaxAdView.AdState state) {
    this.state = state;
  }

  public static StateProperty of(VmaxAdView.AdState state) {
    return new StateProperty(state);
  }

  @Override
  public final String toScript() {
    return "state: '" + state.toString().toLowerCase() + "'";
  }

}
