package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The state machine shared by the billboard players VastVideoView and VastVideoViewFrame, in the
 * style of the old android.widget.VideoView. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed, 6 suspended, 7 waiting to resume (a surface is needed first).
 * Each subclass registers its own helper listeners on a new player (addPlayerListeners,
 * newErrorListener) and its own SurfaceHolder.Callback; the helpers write these fields directly.
 */
abstract class VastPlayerView extends SurfaceView {

	final String tag;

	volatile MediaPlayer mediaPlayer;
	volatile int currentState = 0;
	int targetState = 0;
	/** The state to return to from suspend (6), and the position it was suspended at. */
	private int stateWhenSuspended = 0;
	private int positionWhenSuspended = 0;

	/** Path or URL of the media file, given to MediaPlayer.setDataSource(String). */
	private String videoPath;
	private float volume = 1.0f;

	SurfaceHolder surfaceHolder;
	int surfaceWidth;
	int surfaceHeight;
	/** Duration read from the prepared player; lastDuration keeps it while the player is gone. */
	volatile int duration = -1;
	volatile int lastDuration = -1;
	int seekWhenPrepared;
	int bufferPercentage;

	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnPreparedListener preparedListener;

	VastPlayerView(Context context, String tag) {
		super(context);
		this.tag = tag;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The error listener of a new player; openVideo() also reports its own failures to it. */
	abstract MediaPlayer.OnErrorListener newErrorListener();

	/** Registers the prepared, video size, completion and buffering listeners on a new player. */
	abstract void addPlayerListeners(MediaPlayer mp);

	public void setVideoPath(String path) {
		videoPath = path;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Creates the player once both the path and the surface are there; before that it does
	 * nothing, and the surface callback calls it again when the surface is created.
	 */
	void openVideo() {
		if (videoPath == null || surfaceHolder == null) {
			return;
		}
		// The target state is kept: a start() requested earlier still applies.
		releaseMediaPlayer(false);
		MediaPlayer.OnErrorListener onError = newErrorListener();
		try {
			MediaPlayer mp = new MediaPlayer();
			addPlayerListeners(mp);
			mp.setOnErrorListener(onError);
			duration = -1;
			bufferPercentage = 0;
			mediaPlayer = mp;
			mp.setDataSource(videoPath);
			mp.setDisplay(surfaceHolder);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setScreenOnWhilePlaying(true);
			mp.setVolume(volume, volume);
			mp.prepareAsync();
			currentState = 1;
		} catch (Exception ex) {
			Log.w(tag, "Unable to open content: " + videoPath, ex);
			// Reported like a player error: state -1, then the client listener or the dialog.
			onError.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Resets and releases the player. clearTargetState also forgets a requested start.
	 */
	void releaseMediaPlayer(boolean clearTargetState) {
		MediaPlayer mp = mediaPlayer;
		if (mp != null) {
			mediaPlayer = null;
			mp.reset();
			mp.release();
			currentState = 0;
			if (clearTargetState) {
				targetState = 0;
			}
		}
	}

	private boolean isInPlaybackState() {
		int state = currentState;
		return mediaPlayer != null && state != -1 && state != 0 && state != 1;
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

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	/**
	 * Pauses the player and remembers its state and position (6). If the surface goes meanwhile,
	 * VastVideoView keeps the player (VideoSurfaceCallback reattaches it), while
	 * FrameSurfaceCallback releases it and resume() reopens the video at that position.
	 * Before the video is prepared it only keeps the prepared video from starting.
	 */
	void suspend() {
		if (isInPlaybackState()) {
			if (currentState == 6) {
				return;
			}
			stateWhenSuspended = currentState;
			positionWhenSuspended = getCurrentPosition();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			currentState = 6;
			targetState = 6;
		} else if (targetState == 3) {
			stateWhenSuspended = 3;
			positionWhenSuspended = 0;
			targetState = 6;
		}
	}

	/**
	 * Undoes suspend(). Without a surface it waits (7) for the surface callback to call it again;
	 * if the player was released or reopened meanwhile, it plays on from the suspended position.
	 */
	void resume() {
		int wanted = stateWhenSuspended;
		if (currentState == 6 && mediaPlayer != null) {
			if (surfaceHolder == null) {
				targetState = 7;
				return;
			}
			stateWhenSuspended = 0;
			if (wanted == 3) {
				start();
			} else {
				currentState = wanted;
				targetState = wanted;
			}
		} else if (wanted != 0) {
			// The suspended player is gone, or a new surface reopened the video: carry on at
			// the suspended position.
			stateWhenSuspended = 0;
			if (wanted == 3) {
				targetState = 3;
			}
			if (mediaPlayer == null) {
				seekWhenPrepared = positionWhenSuspended;
				openVideo();
				return;
			}
			seekTo(positionWhenSuspended);
			if (wanted == 3 && isInPlaybackState()) {
				start();
			}
		}
	}

	public boolean isPlaying() {
		MediaPlayer mp = mediaPlayer;
		try {
			return mp != null && isInPlaybackState() && mp.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Position in ms; 0 when there is no prepared player. Safe from a worker thread. */
	public int getCurrentPosition() {
		MediaPlayer mp = mediaPlayer;
		if (mp != null && isInPlaybackState()) {
			try {
				return mp.getCurrentPosition();
			} catch (IllegalStateException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Duration in ms, read once from the prepared player (refresh reads it again); -1 when
	 * there is no prepared player.
	 */
	int getDurationFromPlayer(boolean refresh) {
		MediaPlayer mp = mediaPlayer;
		if (mp != null && isInPlaybackState()) {
			if (duration > 0 && !refresh) {
				return duration;
			}
			try {
				duration = mp.getDuration();
			} catch (IllegalStateException e) {
				duration = -1;
			}
			return duration;
		}
		duration = -1;
		return duration;
	}

	/** Duration in ms; while the player is gone, the last one known (-1 before any). */
	public int getDuration() {
		if (isInPlaybackState()) {
			return getDurationFromPlayer(false);
		}
		return lastDuration;
	}

	/** Sets both channels; the volume also applies to a player opened later. */
	public void setVolume(float volume) {
		this.volume = volume;
		MediaPlayer mp = mediaPlayer;
		if (mp != null) {
			mp.setVolume(volume, volume);
		}
	}
}
