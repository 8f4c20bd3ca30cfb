package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The video player that an in-content ad and the content after it play on. It can be inflated
 * from XML (layout vmax_fragment_video) or given by the app in localExtras "videoPlayer".
 * <p>
 * It keeps its own MediaPlayer on the VideoView's surface instead of VideoView's hidden one, so
 * that its owners learn every step through {@link PlayerCallback}: onPlay when playback starts
 * from the beginning of a video (or after a completion), onResume when it goes on after pause(),
 * onPause, onCompleted and onError. Callbacks run on the main thread. getDuration() and
 * getCurrentPosition() may also be read from a worker thread (the quartile task).
 */
public class VMAXVideoPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	/** What the player tells its owners as playback goes. */
	public interface PlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onError();

		void onCompleted();
	}

	private static final int STOPPED = 0;
	private static final int PAUSED = 1;
	private static final int PLAYING = 2;

	private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();

	// Read from worker threads.
	private volatile MediaPlayer mediaPlayer;
	private volatile boolean prepared;
	private volatile int state = STOPPED;

	private boolean playWhenPrepared;
	private int seekWhenPrepared;
	private int videoWidth;
	private int videoHeight;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer.OnCompletionListener completionListener;

	public VMAXVideoPlayer(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VMAXVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void addPlayerCallback(PlayerCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removePlayerCallback(PlayerCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Drops the current video and prepares this one; it plays once play() is called (before or
	 * after it is prepared). A video that cannot be opened reports onError.
	 */
	@Override
	public void setVideoURI(Uri uri) {
		releasePlayer();
		MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			player.setDataSource(getContext(), uri);
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("vmax", "VMAXVideoPlayer cannot open " + uri, e);
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** Starts or resumes playback; before the video is prepared it starts once prepared. */
	public void play() {
		MediaPlayer player = mediaPlayer;
		if (player == null) {
			return;
		}
		if (!prepared) {
			playWhenPrepared = true;
			return;
		}
		if (state == PLAYING) {
			return;
		}
		boolean resumed = state == PAUSED;
		player.start();
		state = PLAYING;
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
			if (resumed) {
				callback.onResume();
			} else {
				callback.onPlay();
			}
		}
	}

	@Override
	public void start() {
		play();
	}

	@Override
	public void pause() {
		playWhenPrepared = false;
		if (state != PLAYING) {
			return;
		}
		mediaPlayer.pause();
		state = PAUSED;
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
			callback.onPause();
		}
	}

	/** Stops and releases the video; no callback is told. */
	@Override
	public void stopPlayback() {
		releasePlayer();
	}

	/** Before the video is prepared, the position is kept and applied once it is. */
	@Override
	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return state == PLAYING;
	}

	/** The duration in ms, or -1 while no video is prepared. */
	@Override
	public int getDuration() {
		MediaPlayer player = mediaPlayer;
		if (player == null || !prepared) {
			return -1;
		}
		try {
			return player.getDuration();
		} catch (IllegalStateException e) {
			// released by the main thread meanwhile
			return -1;
		}
	}

	/** The position in ms, or 0 while no video is prepared. */
	@Override
	public int getCurrentPosition() {
		MediaPlayer player = mediaPlayer;
		if (player == null || !prepared) {
			return 0;
		}
		try {
			return player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/** Told when a video plays to its end, before the callbacks' onCompleted. */
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	private void releasePlayer() {
		MediaPlayer player = mediaPlayer;
		mediaPlayer = null;
		prepared = false;
		state = STOPPED;
		playWhenPrepared = false;
		seekWhenPrepared = 0;
		if (player != null) {
			player.release();
		}
	}

	// Events of a player that was since replaced or released are ignored.

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != mediaPlayer) {
			return;
		}
		prepared = true;
		if (seekWhenPrepared != 0) {
			mp.seekTo(seekWhenPrepared);
			seekWhenPrepared = 0;
		}
		if (playWhenPrepared) {
			playWhenPrepared = false;
			play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != mediaPlayer) {
			return;
		}
		state = STOPPED;
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
			callback.onCompleted();
		}
	}

	/** The failed player is released; returning true keeps MediaPlayer from also completing. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp != mediaPlayer) {
			return true;
		}
		Log.e("vmax", "VMAXVideoPlayer error " + what + "/" + extra);
		releasePlayer();
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
			callback.onError();
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/** The player is kept (paused or playing) without a display until a surface comes back. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	/** Fits the video's aspect ratio inside the space given, as VideoView does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = Utility.fitVideoSize(videoWidth, videoHeight, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}
}
