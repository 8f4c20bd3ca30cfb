/*
 * On collapse, reports either COLLAPSE_VIDEO_COMPLETE or COLLAPSE_RESUME_VIDEO to the dismiss
 * listener with the current position, then dismisses the fragment.
 */
package com.dorvero.android.ads.vast;

import android.view.View;

final class IncontentCollapseClickListener implements View.OnClickListener {

	private IncontentDialogFragment fragment;
	
	IncontentCollapseClickListener(IncontentDialogFragment dialogFragment) {
		fragment = dialogFragment;
	}


	public final void onClick(View v) {
        // Only an exact match counts as complete: with endPosition 30000 and the player at 29980,
        // the resume case is chosen.
        if (fragment.endPosition == fragment.videoView.getCurrentPosition())
        {
          fragment.dismissListener.handleDialogDissmiss("COLLAPSE_VIDEO_COMPLETE",  fragment.videoView.getCurrentPosition(), fragment.adInfo);
          fragment.dismiss();
        }
        else
        {
          fragment.dismissListener.handleDialogDissmiss("COLLAPSE_RESUME_VIDEO", fragment.videoView.getCurrentPosition(), fragment.adInfo);
          fragment.dismiss();
        }
	}

}
