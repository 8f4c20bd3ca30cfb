/*
 * Reacts to the content player on a VmaxVastInlineVideo. The first onPlay removes the ad view,
 * skip button, ad time layout and pending progress messages, and onCompleted marks the video
 * completed. The other callbacks only log.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;
import android.view.View;

import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;

final class ContentPlayerCallback implements VMAXVideoPlayer.PlayerCallback {
	
	private VmaxVastInlineVideo video;
	
	ContentPlayerCallback(VmaxVastInlineVideo ownerVideo) {
		video = ownerVideo;
	}

	public final void onPlay() {
        // contentStarted makes the teardown run once, so later onPlay calls do nothing.
        if (!video.contentStarted)
        {
          video.contentStarted = true;
          if (video.adView != null)
          {
            video.adView.setVisibility(View.GONE);
          }
          if (video.skipButton != null)
          {
            video.skipButton.setVisibility(View.GONE);
          }
          video.adTimeLayout.setVisibility(View.GONE);
          
          if (video.progressHandler != null)
          {
            // Clears queued messages whose what is 2 and drops the handler, so no further progress
            // update is scheduled through it.
            video.progressHandler.removeMessages(2);
            video.progressHandler = null;
          }
          video.container.removeView(video.adView);
          
          Log.i("vmax", "vmax onPlay");
        }
	}

	public final void onPause() {
        Log.i("vmax", "vmax content onPause");
	}

	public final void onResume() {
        Log.i("vmax", "vmax content onResume");
	}

	public final void onError() {
        Log.i("vmax", "vmax content onError");
	}

	public final void onCompleted() {
        video.videoCompleted = true;
        Log.i("vmax", "vmax content oncompleted");
	}

}
