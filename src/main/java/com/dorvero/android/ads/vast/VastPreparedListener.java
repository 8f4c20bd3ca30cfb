/*
 * Once the player is prepared, sets the view's state to 2 and enables pause and seeking, then
 * forwards to the view's own listener. It then reads the video size, applies a pending seek, and
 * starts playback when targetState asks for it.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;
import android.util.Log;

final class VastPreparedListener implements MediaPlayer.OnPreparedListener {
	
	private VmaxNativeVastView videoView;

	VastPreparedListener(VmaxNativeVastView video) {
		videoView = video;
	}

	public final void onPrepared(MediaPlayer mp) {

        videoView.currentState = 2;
        Log.d(videoView.tag, "OnPreparedListener: ");

        videoView.canPause = videoView.canSeekBack = videoView.canSeekForward = true;

        if (videoView.onPreparedListener != null)
        {
          videoView.onPreparedListener.onPrepared(videoView.mediaPlayer);
        }

        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        // A nonzero seekWhenPrepared is applied before any start, so playback begins from that
        // position.
        int seekPosition = videoView.seekWhenPrepared;
        if (seekPosition != 0)
        {
          videoView.seekTo(seekPosition);
        }
        // With a known size, start waits until the surface matches it; for example, a 640x360
        // video on a 320x180 surface is not started here. A 0 size starts at once when targetState
        // is 3.
        if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0))
        {
          if ((videoView.surfaceWidth == videoView.videoWidth) && (videoView.surfaceHeight == videoView.videoHeight))
          {
            if (videoView.targetState == 3) {
              videoView.start();
            }
            else if ((!videoView.isPlaying()) && (seekPosition == 0) && (videoView.getCurrentPosition() > 0))
            {
              ;
            }
          }

        }
        else if (videoView.targetState == 3) {
          videoView.start();
        }
	}
}
