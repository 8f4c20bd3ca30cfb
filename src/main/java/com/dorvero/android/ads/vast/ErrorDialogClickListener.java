/*
 * OK handler for the VideoErrorListener's dialog. It treats the error as the end of playback by
 * calling the video view's completionListener, when one is set, with its mediaPlayer.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	private VideoErrorListener owner;

	ErrorDialogClickListener(final VideoErrorListener errorListener) {
		owner = errorListener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		if (owner.videoView.completionListener != null) {
			owner.videoView.completionListener
					.onCompletion(owner.videoView.mediaPlayer);
		}
	}
}
