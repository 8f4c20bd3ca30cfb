package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

/**
 * Told once whether a native media view could play its video.
 */
public interface NativeViewListener {

	/** The video at url could not be opened or played. */
	void onAttachFailed(String url);

	/** The video is prepared; mediaView is the media view to lay out. */
	void onAttachSuccess(ViewGroup mediaView);
}
