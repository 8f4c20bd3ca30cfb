package com.dorvero.android.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

	@Test
	public void exposesTextImagesAndMediaViewOfItsJson() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ImageView icon = new ImageView(ctx);
		VmaxNativeMediaView media = new VmaxNativeMediaView(ctx, "http://127.0.0.1/v.mp4", null, "spot",
				new VmaxNativeMediaViewTest.Result());
		JSONObject json = new JSONObject("{\"title\":\"Shoes\",\"rating\":4.5,\"imageIcon\":\"http://x/i.png\"}");
		json.put("imageIcon_imageView", icon);
		json.put("mediaView", media);

		NativeAd ad = new NativeAd(json, ctx);

		assertEquals("Shoes", ad.getString("title"));
		assertEquals("4.5", ad.getString("rating"));
		assertNull(ad.getString("mediaView"));
		assertNull(ad.getString("cta"));
		assertSame(icon, ad.getImageView("imageIcon"));
		assertNull(ad.getImageView("imageMain"));
		assertSame(media, ad.getMediaView());
		assertNull(new NativeAd(null, ctx).getMediaView());
	}
}
