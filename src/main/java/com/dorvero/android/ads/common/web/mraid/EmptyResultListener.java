/*
 * A result listener that ignores every result; the controller passed to it is not kept.
 */
package com.dorvero.android.ads.common.web.mraid;

import com.dorvero.android.ads.request.ResultListener;

final class EmptyResultListener implements ResultListener {

  EmptyResultListener(MraidController controller) {
  }

  @Override
  public final void onResult(Object status) {
  }
}
