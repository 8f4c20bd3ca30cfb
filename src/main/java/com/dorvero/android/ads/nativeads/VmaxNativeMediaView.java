package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.vast.VmaxNativeVastView;

import java.util.HashMap;

/**
 * The media view of a native video ad: plays videoUrl in a VmaxNativeVastView inside itself.
 * The listener hears once, on a later turn of the main looper, onAttachSuccess(this) when the
 * video is prepared or onAttachFailed(videoUrl) when it cannot be played. Playback runs while
 * the view is in a window; the first start fires the VAST impression, "creativeView" and "start"
 * URLs, the end "complete", through the VastAdManager kept in VastCache under the ad spot id.
 */
public class VmaxNativeMediaView extends FrameLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private final String videoUrl;
	private final NativeViewListener listener;
	private final VmaxNativeVastView videoView;
	private VastAdManager vastManager;
	private boolean resultReported;
	private boolean startTracked;

	/** adView is not used: the tracking comes from the manager cached under adSpotId. */
	public VmaxNativeMediaView(Context context, String videoUrl, VmaxAdView adView, String adSpotId,
			NativeViewListener listener) {
		super(context);
		this.videoUrl = videoUrl;
		this.listener = listener;
		HashMap cache = VastCache.getInstance().getCache();
		if (cache != null && cache.get(adSpotId) instanceof VastAdManager) {
			vastManager = (VastAdManager) cache.get(adSpotId);
		}
		videoView = new VmaxNativeVastView(context);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Opened on a later turn, so the creator has stored this view before any result arrives
		// (an unusable source fails at once).
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				videoView.setVideoPath(VmaxNativeMediaView.this.videoUrl);
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The video size is known after this callback; lay the player out again for it.
		videoView.requestLayout();
		if (isAttachedToWindow()) {
			play();
		}
		if (!resultReported) {
			resultReported = true;
			listener.onAttachSuccess(this);
		}
	}

	/** Handled here, so the player shows no error dialog. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!resultReported) {
			resultReported = true;
			listener.onAttachFailed(videoUrl);
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (vastManager != null) {
			new TrackingSender().send(vastManager.getTrackingUrls("complete"));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		play();
	}

	@Override
	protected void onDetachedFromWindow() {
		videoView.pause();
		super.onDetachedFromWindow();
	}

	/** Starts (or asks the player to start once prepared); tracks the first real start. */
	private void play() {
		videoView.start();
		if (videoView.isPlaying() && !startTracked) {
			startTracked = true;
			if (vastManager != null) {
				vastManager.setVideoStarted(true);
				TrackingSender sender = new TrackingSender();
				sender.send(vastManager.getImpressionUrls());
				sender.send(vastManager.getTrackingUrls("creativeView"));
				sender.send(vastManager.getTrackingUrls("start"));
			}
		}
	}
}
