package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvero.android.ads.util.Utility;

/**
 * The native video player: one MediaPlayer drawn on this SurfaceView, in the style of the old
 * android.widget.VideoView. States (currentState/targetState): -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed.
 * Unlike the billboard players it prepares without a surface, so a native ad can be reported
 * ready before the app puts the view on screen; the surface is attached whenever it exists.
 */
public class VmaxNativeVastView extends SurfaceView implements SurfaceHolder.Callback {

	final String tag = "VmaxNativeVastView";
	Context context;
	MediaPlayer mediaPlayer;
	int currentState = 0;
	int targetState = 0;

	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnPreparedListener onPreparedListener;

	int currentBufferPercentage;
	boolean canPause;
	boolean canSeekBack;
	boolean canSeekForward;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	int seekWhenPrepared;
	SurfaceHolder surfaceHolder;

	private String videoPath;

	public VmaxNativeVastView(Context context) {
		super(context);
		this.context = context;
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	/**
	 * A listener returning true has handled the error; otherwise a dialog is shown while the view
	 * is in a window.
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	/** Sets the file path or URL to play and opens it at once. */
	public void setVideoPath(String path) {
		videoPath = path;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Releases any earlier player, then prepares videoPath asynchronously (state 1). A source that
	 * cannot be set goes to state -1 through the error listener.
	 */
	public void openVideo() {
		if (videoPath == null) {
			return;
		}
		releasePlayer();
		VastErrorListener errorListener = new VastErrorListener(this);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new VastPreparedListener(this));
			mediaPlayer.setOnVideoSizeChangedListener(new VastVideoSizeListener(this));
			mediaPlayer.setOnCompletionListener(new VastCompletionListener(this));
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnBufferingUpdateListener(new VastBufferingListener(this));
			currentBufferPercentage = 0;
			mediaPlayer.setDataSource(videoPath);
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
			currentState = 1;
		} catch (Exception e) {
			// IOException, IllegalArgumentException, IllegalStateException or SecurityException
			Log.w(tag, "Unable to open video: " + videoPath, e);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
	}

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}

	public void pause() {
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = 4;
		}
		targetState = 4;
	}

	/** Seeks now when prepared; otherwise the position is kept for VastPreparedListener. */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
		}
	}

	/** Keeps the video's aspect ratio inside the space offered. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = Utility.fitVideoSize(videoWidth, videoHeight, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer == null) {
			openVideo();
		} else {
			mediaPlayer.setDisplay(holder);
		}
	}

	/**
	 * No setFixedSize is made, so the surface rarely has the video's exact size: playback that
	 * was asked for starts here whatever the size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		if (mediaPlayer != null && targetState == 3) {
			if (seekWhenPrepared != 0) {
				seekTo(seekWhenPrepared);
			}
			start();
		}
	}

	/** The player is kept: it is paused (targetState unchanged) and detached from the surface. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			if (isPlaying()) {
				mediaPlayer.pause();
				currentState = 4;
			}
			mediaPlayer.setDisplay(null);
		}
	}
}
