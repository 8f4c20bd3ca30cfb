/*
 * When the fragment's video finishes, notifies the ad controller of the view and dismisses it,
 * then reports VIDEO_COMPLETE with the final position and dismisses the fragment.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class IncontentCompletionListener implements MediaPlayer.OnCompletionListener {
	
	private IncontentDialogFragment fragment;
	
	IncontentCompletionListener(IncontentDialogFragment dialogFragment) {
		fragment = dialogFragment;
	
	}
	public final void onCompletion(MediaPlayer mediaplayer) {
      fragment.adController.notifyVideoView(true, 0, 0);
      fragment.adController.dismiss();
      fragment.dismissListener.handleDialogDissmiss("VIDEO_COMPLETE",  fragment.videoView.getCurrentPosition(), fragment.adInfo);
      fragment.dismiss();
	}
}
