package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * SurfaceView player of VastBillBoardFrameActivity: VastVideoView's state machine (-1 error,
 * 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 suspended, 7 waiting to
 * resume), but the video is scaled to the screen's shorter side less 2 * dpMargin (mVideoWidth,
 * mVideoHeight), and the player is released with the surface. Its helpers
 * (FramePreparedListener, FrameVideoSizeListener, FrameCompletionListener, FrameErrorListener,
 * FrameBufferingUpdateListener, FrameSurfaceCallback) write its fields directly.
 * VastVideoViewFrameQuartileTask reads getDuration() and getCurrentPosition() from a worker thread.
 */
public class VastVideoViewFrame extends VastPlayerView {

	/** The owning Activity: dialog owner and display metrics. */
	Context activity;
	Context appContext;
	/** Frame margin in dp around the video: 35 on screens up to 480 px, else 50. */
	int dpMargin = 35;

	/** The scaled video size, set by FramePreparedListener and FrameVideoSizeListener. */
	int mVideoWidth;
	int mVideoHeight;

	MediaPlayer.OnBufferingUpdateListener bufferingListener;

	public VastVideoViewFrame(Context context) {
		super(context, "VastVideoViewFrame");
		this.activity = context;
		this.appContext = context.getApplicationContext();
		getHolder().addCallback(new FrameSurfaceCallback(this));
	}

	@Override
	MediaPlayer.OnErrorListener newErrorListener() {
		return new FrameErrorListener(this);
	}

	@Override
	void addPlayerListeners(MediaPlayer mp) {
		mp.setOnPreparedListener(new FramePreparedListener(this));
		mp.setOnVideoSizeChangedListener(new FrameVideoSizeListener(this));
		mp.setOnCompletionListener(new FrameCompletionListener(this));
		mp.setOnBufferingUpdateListener(new FrameBufferingUpdateListener(this));
	}
}
