package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorvero.android.ads.util.Utility;

/**
 * Full-screen SurfaceView player of VastBillBoardActivity, in the style of the old
 * android.widget.VideoView; the state machine is VastPlayerView's (-1 error, 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 suspended, 7 waiting to resume).
 * Its helpers (VideoPreparedListener, VideoSizeListener, VideoCompletionListener,
 * VideoErrorListener, BufferingUpdateListener, VideoSurfaceCallback) write its fields directly.
 * VastVideoViewQuartileTask reads getDuration() and getCurrentPosition() from a worker thread.
 */
public class VastVideoView extends VastPlayerView {

	Context context;

	int videoWidth;
	int videoHeight;

	public VastVideoView(Context context) {
		super(context, "VastVideoView");
		this.context = context;
		getHolder().addCallback(new VideoSurfaceCallback(this));
	}

	@Override
	MediaPlayer.OnErrorListener newErrorListener() {
		return new VideoErrorListener(this);
	}

	@Override
	void addPlayerListeners(MediaPlayer mp) {
		mp.setOnPreparedListener(new VideoPreparedListener(this));
		mp.setOnVideoSizeChangedListener(new VideoSizeListener(this));
		mp.setOnCompletionListener(new VideoCompletionListener(this));
		mp.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
	}

	/**
	 * Fits the raw video size into the space given, keeping its aspect ratio.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = Utility.fitVideoSize(videoWidth, videoHeight, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}
}
