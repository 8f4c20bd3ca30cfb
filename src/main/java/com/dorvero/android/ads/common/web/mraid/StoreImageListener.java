/*
 * Saves a downloaded image to the device's media store under the given title, with an empty
 * description.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dorvero.android.ads.request.ResponseListener;

import java.util.Map;

final class StoreImageListener implements ResponseListener {

  private MraidController controller;
  private String fileName;

  StoreImageListener(MraidController controller, String fileName) {
    this.controller = controller;
    this.fileName = fileName;
  }

  @Override
  public final void onResponse(Object response, Map headers) {
    // The response must be a Bitmap; any other type throws ClassCastException here.
    Bitmap bitmap = (Bitmap) response;
    MediaStore.Images.Media.insertImage(controller.adView.getContext().getContentResolver(), bitmap, fileName, "");
  }
}
