/*
 * Handles the error dialog's OK button by forwarding to the video view's completion listener, if
 * one is set, so a failed video is still reported through the completion path.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class VastErrorDialogClickListener implements DialogInterface.OnClickListener {
	
	private VastErrorListener errorListener;
	
	VastErrorDialogClickListener(VastErrorListener listener) {
		errorListener = listener;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
        if (errorListener.videoView.onCompletionListener != null)
        {
          errorListener.videoView.onCompletionListener.onCompletion(errorListener.videoView.mediaPlayer);
        }
	}

}
