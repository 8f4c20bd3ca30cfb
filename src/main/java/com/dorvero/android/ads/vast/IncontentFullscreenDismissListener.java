/*
 * On click, reports VIDEO_DISSMISSED_IN_FULLSCREEN with the video's current position and ad info
 * to the dismiss listener, then dismisses the fragment.
 */
package com.dorvero.android.ads.vast;

import android.view.View;

final class IncontentFullscreenDismissListener implements View.OnClickListener {
	
	private IncontentDialogFragment fragment;
	
	IncontentFullscreenDismissListener(IncontentDialogFragment dialogFragment) {
		fragment = dialogFragment;
	}
	
	public final void onClick(View view) {
        fragment.dismissListener.handleDialogDissmiss("VIDEO_DISSMISSED_IN_FULLSCREEN",  fragment.videoView.getCurrentPosition(), fragment.adInfo);
        fragment.dismiss();
	}

}
