/*
 * Drives the inline ad from player events. onPlay restores a saved paused position and shows the
 * overlay and controls, and onError hides the overlay and ends the ad. onCompleted records
 * completion and closes out the countdown.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;
import android.view.View;

import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;

final class InlinePlayerCallback implements VMAXVideoPlayer.PlayerCallback {
	
	private VmaxVastInlineVideo video;
	
	InlinePlayerCallback(VmaxVastInlineVideo ownerVideo) {
		video = ownerVideo;
	}

	public final void onPlay() {
        Log.i("vmax", "Inline onPlay");
        if (video.videoCompleted)
        {
          video.videoCompleted = false; 
        }

        // When a pause was saved, playback seeks to video_paused_position before playing; both
        // branches call show with the same value.
        if (video.videoState.containsKey("do_video_paused"))
        {
            int position = video.videoState.getInt("video_paused_position");
            video.videoPlayer.seekTo(position);
            video.videoPlayer.play();
          video.show(36000000);
        }
        else
        {
          Log.i("vmax", "onPrepared 1");
          video.show(36000000);
        }
        // The overlay and controls appear on every play.
        video.adOverlay.setVisibility(View.VISIBLE);
        video.adControls.setVisibility(View.VISIBLE);
	}

	public final void onPause() {
        Log.i("vmax", "Inline onPause");
	}

	public final void onResume() {
        Log.i("vmax", "Inline onResume");
	}

	public final void onError() {
        Log.i("vmax", "Inline onError");
          // The overlay is hidden before playback stops and the ad finishes.
          video.adOverlay.setVisibility(View.GONE);
          video.countdownRunning = false;
          video.stopPlayback();
          video.finishAd();
	}

	public final void onCompleted() {
        Log.i("vmax", "Inline onCompleted");

        // The whole block is skipped when playback was stopped, so a stopped ad never reports
        // completion here.
        if (!video.playbackStopped)
        {

          video.playbackFinished = true;
          // The complete event, view notice, finishAd and controller dismiss run only while
          // videoCompleted is still false.
          if (!video.videoCompleted)
          {
            video.trackEvent("complete");
            video.adController.notifyVideoView(true, 0, 0);
            video.finishAd();
            video.adController.dismiss();
          }
          video.adFinished = true;
          video.countdownRunning = false;
          video.pausedPosition = 0;

          video.videoState.putBoolean("video_play_completed", video.videoCompleted);
          video.adController.setVideoStarted(video.videoStarted);

          // onFinish is called directly to reveal the skip button and hide the countdown before
          // the timer is cancelled and cleared.
          if (video.countDownTimer != null)
          {
            video.countDownTimer.onFinish();
            video.countDownTimer.cancel();
            video.countDownTimer = null;
          }
        }
	}
}
