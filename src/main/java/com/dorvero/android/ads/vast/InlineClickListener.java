/*
 * Handles taps on the inline ad until the video completes. Each tap reports the click, then opens
 * the click-through URL in a browser when it is non-empty and the network is available.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dorvero.android.ads.common.NetworkUtil;

final class InlineClickListener implements View.OnClickListener {
	
	private VmaxVastInlineVideo video;
	
	private Context context;
	
	InlineClickListener(VmaxVastInlineVideo ownerVideo, Context ownerContext) {
		video = ownerVideo;
		context = ownerContext;
	}

	public final void onClick(View v) {
        // Once videoCompleted is set, taps do nothing; InlinePlayerCallback.onPlay clears the flag
        // again.
        if (!video.videoCompleted)
        {
          video.onAdClicked();
          String url = null;
			// Any exception from getClickThroughUrl is logged and treated like an empty URL.
			try {
				url = video.adController.getClickThroughUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
          if (!TextUtils.isEmpty(url))
          {
            if (NetworkUtil.isNetworkAvailable(context))
            {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(url));
              context.startActivity(intent);
              // The interaction and leave-app notices follow a launched browser only; otherwise,
              // only the click is recorded.
              video.adController.notifyAdInteracted();
              video.adController.notifyWillLeaveApp();
            }
          }
        }
	}

}
