/*
 * Handles a tap on the in-content ad. The click is always reported, and the click-through URL
 * opens in a browser only when it is non-empty and the network is available.
 */
package com.dorvero.android.ads.vast;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dorvero.android.ads.common.NetworkUtil;

final class IncontentClickListener implements View.OnClickListener {

	private IncontentDialogFragment fragment;
	
	IncontentClickListener(IncontentDialogFragment dialogFragment) {
		fragment = dialogFragment;
	}


	public final void onClick(View v) {
	    fragment.onAdClicked();
	    String url = null;
		// Any exception from getClickThroughUrl is logged and treated like an empty URL.
		try {
			url = fragment.adController.getClickThroughUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    if (!TextUtils.isEmpty(url))
	    {
	      if (NetworkUtil.isNetworkAvailable(fragment.context))
	      {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	        browserIntent.setData(Uri.parse(url));
	        fragment.context.startActivity(browserIntent);
	        // The interaction and leave-app notices are sent only after the browser intent starts;
	        // with an empty URL or no network, only the click is reported.
	        fragment.adController.notifyAdInteracted();
	        fragment.adController.notifyWillLeaveApp();
	      }
	    }
	}
}
