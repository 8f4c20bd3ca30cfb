/*
 * A dialog whose back press reports COLLAPSE_RESUME_VIDEO, with the video's current position and
 * ad info, to the fragment's dismiss listener before the dialog dismisses itself.
 */
package com.dorvero.android.ads.vast;

import android.app.Dialog;
import android.content.Context;

final class IncontentBackDialog extends Dialog{

	private IncontentDialogFragment fragment;
	
	IncontentBackDialog(IncontentDialogFragment dialogFragment, Context context, int themeResId) {
		super(context, themeResId);	
		fragment = dialogFragment;
	}

	public final void onBackPressed() {
		fragment.dismissListener.handleDialogDissmiss("COLLAPSE_RESUME_VIDEO", fragment.videoView.getCurrentPosition(), fragment.adInfo);
	    dismiss();
	}

}
