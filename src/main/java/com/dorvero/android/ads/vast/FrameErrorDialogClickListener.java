/*
 * OK handler for the dialog shown by FrameErrorListener. It treats the error as the end of
 * playback by calling the frame's completionListener, when one is set, with the frame's
 * mediaPlayer.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class FrameErrorDialogClickListener implements
		DialogInterface.OnClickListener {
	private FrameErrorListener owner;

	FrameErrorDialogClickListener(final FrameErrorListener errorListener) {
		owner = errorListener;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		if (owner.frameView.completionListener != null) {
			owner.frameView.completionListener
					.onCompletion(owner.frameView.mediaPlayer);
		}
	}
}
