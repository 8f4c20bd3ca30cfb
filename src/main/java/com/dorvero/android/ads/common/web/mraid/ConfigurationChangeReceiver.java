/*
 * Listens for configuration-change broadcasts and sends the controller the new screen size,
 * converted to dp, as a size-change property. register remembers its context, so a second call is
 * ignored until unregister clears it, and onReceive does nothing while unregistered. When
 * Utility.isKitkatandAbove() is true the dispatch is posted to the ad view with a 200 ms delay;
 * otherwise it goes out at once. Exceptions in all three methods are swallowed.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import com.dorvero.android.ads.util.Utility;

public final class ConfigurationChangeReceiver extends BroadcastReceiver {

  private Context registeredContext;

  final MraidController controller;

  public ConfigurationChangeReceiver(MraidController controller) {
    this.controller = controller;
  }

  public final void register(Context context) {
    try {
      if (!isRegistered()) {
        // The context is stored before registerReceiver runs, so isRegistered is true even if that
        // call throws.
        registeredContext = context;
        context.registerReceiver(this,
            new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
      }
    } catch (Exception e) {
    }
  }

  public final boolean isRegistered() {
    return registeredContext != null;
  }

  public final void unregister() {
    try {
      if (isRegistered()) {
        registeredContext.unregisterReceiver(this);
        registeredContext = null;
      }
    } catch (Exception e) {
    }
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    try {
      if (isRegistered()) {
        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
          final Context currentContext = controller.adView.getContext();
          final DisplayMetrics metrics = currentContext.getResources().getDisplayMetrics();
          final float width = Utility.convertPixelsToDp(metrics.widthPixels);
          final float height = Utility.convertPixelsToDp(metrics.heightPixels);
          if (Utility.isKitkatandAbove()) {
            controller.adView.postDelayed(new OrientationChangeRunnable(this, width, height), 200);
          } else {
            controller.dispatch(SizeChangeProperty.of(width, height));
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
