package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * VAST video interstitial inside a frame image (vmax_frame_land / vmax_frame_port). Started by
 * VmaxAdView for a frame ad with the Intent extras "adSpotId" (its VastAdManager is taken from
 * VastCache) and "videoUrl". The video is scaled to the screen's shorter side less the frame
 * margins, the frame (adView) is sized around it, and the close button appears in the frame's
 * corner after the countdown. Tracking as in VastBillBoardActivity; leaving goes through the exit
 * dialog (DialogCancelClickListener, ExitDialogClickListener, ResumeOnClickListener,
 * ExitOnCancelListener) or, once the video is over, straight to controller.onDismissed().
 */
public class VastBillBoardFrameActivity extends Activity {

	/** Milliseconds of video before the close button appears. */
	private static final long SKIP_DELAY_MS = 5000L;

	/** The ad's manager; adManager is the same object, for tracking and the quartile task. */
	AdController controller;
	private VastAdManager adManager;
	/** Index of the ad being played; one ad per response, so 0. */
	int currentAdIndex = 0;

	/** The player; `player` is the same view (mute). */
	VastVideoViewFrame videoView;
	VastVideoViewFrame player;

	/** The frame around the video, sized by SizedLayoutRunnable once the video is prepared. */
	View adView;
	ImageView frameImage;
	boolean isLandscape;
	boolean isPortrait;
	int dpMargin = 35;
	int layoutWidth;
	int layoutHeight;
	int screenWidth;
	private int screenHeight;

	ImageView closeButton;
	boolean useCloseFrame;
	boolean useSmallCloseFrame;

	private CountDownTimer countdownTimer;
	private boolean countdownRunning;
	private long countdownEndsAt;
	private long countdownLeft;
	TextView countdownText;
	View countdownLayout;
	int remainingSeconds;

	boolean isMuted;
	ImageView muteButton;

	ProgressBar progressBar;
	/** Played part in 1/1000 of the duration. */
	long progressValue;
	private ProgressHandler progressHandler;

	TextView timeText;
	/** Current position: the time label shows the duration less this, the time left. */
	int timeOffset;
	/** The formatter pair for Utility.stringForTime. */
	StringBuilder unitPrimary;
	Formatter unitSecondary;

	private BackgroundTask quartileTask;
	private boolean videoStarted;
	private AlertDialog exitDialog;
	private boolean resumedFromDialog;
	private boolean paused;
	private boolean playbackEnded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String adSpotId = getIntent().getStringExtra("adSpotId");
		String videoUrl = getIntent().getStringExtra("videoUrl");
		HashMap cache = VastCache.getInstance().getCache();
		adManager = cache != null ? (VastAdManager) cache.get(adSpotId) : null;
		if (adManager == null) {
			Log.e("vmax", "No VAST ad for ad spot " + adSpotId);
			finish();
			return;
		}
		controller = adManager;
		adManager.setActivity(this);
		if (TextUtils.isEmpty(videoUrl) && adManager.getVastData() != null) {
			videoUrl = adManager.getVastData().getVideoUrl(this);
		}
		if (TextUtils.isEmpty(videoUrl)) {
			Log.e("vmax", "No video to play for ad spot " + adSpotId);
			adManager.notifyLoadFailed();
			finish();
			return;
		}
		unitPrimary = new StringBuilder();
		unitSecondary = new Formatter(unitPrimary, Locale.getDefault());
		progressHandler = new ProgressHandler(this);
		readScreen();
		buildLayout();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoPrepared();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Also reached from the error dialog's OK, with the state still -1.
				endPlayback(videoView.currentState == 5);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				endPlayback(false);
				runOnUiThread(new CenterLayoutBlackBackgroundAlt(VastBillBoardFrameActivity.this));
				// false: FrameErrorListener still shows its dialog.
				return false;
			}
		});
		videoView.setVideoPath(videoUrl);
		videoView.start();
	}

	/** Screen size in px and the orientation flags for the frame image. */
	private void readScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		isPortrait = !isLandscape;
	}

	private void buildLayout() {
		int pad = Utility.convertDpToPixel(4);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		// The frame: image, countdown, close button and controls, around the video's place.
		FrameLayout frame = new FrameLayout(this);
		frame.setVisibility(View.INVISIBLE);
		adView = frame;
		frameImage = new ImageView(this);
		frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
		frame.addView(frameImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		new FrameImageUpdater(this).run();

		LinearLayout countdown = new LinearLayout(this);
		countdown.setPadding(pad, pad, pad, pad);
		countdownText = new TextView(this);
		countdownText.setTextColor(Color.WHITE);
		countdown.addView(countdownText);
		countdown.setVisibility(View.GONE);
		countdownLayout = countdown;
		frame.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		closeButton = new ImageView(this);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		useCloseFrame = getResources().getIdentifier("vmax_close_frame", "drawable", getPackageName()) != 0;
		useSmallCloseFrame = getResources().getIdentifier("vmax_close_small_frame", "drawable", getPackageName()) != 0;
		new CloseImageUpdater(this).run();
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		frame.addView(closeButton);
		new CloseButtonPlacer(this).run();

		LinearLayout bottom = new LinearLayout(this);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setPadding(pad, pad, pad, pad);
		muteButton = new ImageView(this);
		muteButton.setImageResource(getResources().getIdentifier("vmax_unmute", "drawable", getPackageName()));
		muteButton.setOnClickListener(new MuteClickListener(this));
		bottom.addView(muteButton);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(1000);
		progressBar.setVisibility(View.INVISIBLE);
		bottom.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		timeText = new TextView(this);
		timeText.setTextColor(Color.WHITE);
		timeText.setPadding(pad, 0, 0, 0);
		bottom.addView(timeText);
		frame.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// The video is the frame's sibling: a surface inside an invisible parent is never created.
		videoView = new VastVideoViewFrame(this);
		player = videoView;
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClicked();
			}
		});
		root.addView(videoView);
		// Black until the video plays.
		new CenterLayoutBlackBackground(this).run();

		setContentView(root);
	}

	/**
	 * The video is prepared and about to play. Every time: the frame is laid out once the view
	 * has its scaled size (FramePreparedListener computes it after this callback). The first time
	 * also: impression, "creativeView" and "start", the quartile task, the countdown and the
	 * progress refresh.
	 */
	private void onVideoPrepared() {
		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				layoutFrame();
			}
		});
		if (videoStarted || playbackEnded) {
			return;
		}
		videoStarted = true;
		adManager.setVideoStarted(true);
		new TrackingSender().send(adManager.getImpressionUrls());
		trackEvent("creativeView");
		trackEvent("start");
		int duration = videoView.getDuration();
		if (duration > 0) {
			quartileTask = new VastVideoViewFrameQuartileTask().execute(videoView, adManager);
		}
		startCountdown(duration > 0 ? Math.min(SKIP_DELAY_MS, duration) : SKIP_DELAY_MS);
		progressHandler.sendEmptyMessage(2);
	}

	/** Sizes the frame around the scaled video and centres the video in it. */
	private void layoutFrame() {
		if (videoView == null || videoView.mVideoWidth <= 0 || videoView.mVideoHeight <= 0) {
			return;
		}
		dpMargin = videoView.dpMargin;
		new SizedLayoutRunnable(this, videoView.mVideoWidth, videoView.mVideoHeight).run();
		new FrameImageUpdater(this).run();
		new CenterLayoutRunnable(this).run();
		if (!playbackEnded) {
			videoView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Clamps the requested frame size to the parent of view (or the screen before layout) and
	 * writes layoutWidth/layoutHeight; an unknown size gives the whole parent.
	 */
	void setAndValidateLayoutDimensions(View view, int width, int height) {
		View parent = (View) view.getParent();
		int maxWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : screenWidth;
		int maxHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight() : screenHeight;
		layoutWidth = Math.min(width, maxWidth);
		layoutHeight = Math.min(height, maxHeight);
		if (layoutWidth <= 0 || layoutHeight <= 0) {
			layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	/** Starts the countdown to the close button; while paused it waits for resumePlayback. */
	private void startCountdown(long millis) {
		remainingSeconds = (int) ((millis + 999) / 1000);
		countdownRunning = true;
		countdownTimer = new FrameCountdownTimer(this, millis, 1000);
		if (paused) {
			countdownLeft = millis;
			return;
		}
		countdownEndsAt = SystemClock.elapsedRealtime() + millis;
		countdownTimer.start();
	}

	void setCountdownRunning(boolean running) {
		countdownRunning = running;
	}

	/** Sends the VAST tracking URLs of one event. */
	void trackEvent(String event) {
		new TrackingSender().send(adManager.getTrackingUrls(event));
	}

	/**
	 * Shows the played part and the time left; returns the position in ms. While the video has
	 * not started yet (ProgressHandler then stops refreshing) it asks again a little later.
	 */
	int setProgress() {
		VastVideoViewFrame view = videoView;
		if (view == null) {
			return 0;
		}
		int position = view.getCurrentPosition();
		int duration = view.getDuration();
		if (duration > 0) {
			progressValue = 1000L * position / duration;
			runOnUiThread(new ProgressUpdateRunnable(this));
			timeOffset = position;
			runOnUiThread(new TimeTextUpdateRunnable(this, duration));
		}
		if (!playbackEnded && !paused && !view.isPlaying()) {
			progressHandler.removeMessages(2);
			progressHandler.sendEmptyMessageDelayed(2, 250);
		}
		return position;
	}

	/**
	 * The video is over: completed (fires "complete") or failed. Stops the tracking and the
	 * countdown and shows the close button, which now leaves directly.
	 */
	private void endPlayback(boolean completed) {
		if (playbackEnded) {
			return;
		}
		playbackEnded = true;
		stopTracking();
		progressHandler.removeMessages(2);
		progressHandler.sendEmptyMessage(1);
		countdownText.setVisibility(View.GONE);
		countdownLayout.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		if (completed) {
			trackEvent("complete");
			adManager.notifyVideoView(true, 0, 0);
		}
	}

	/** Cancels the quartile task and the countdown and forgets them. */
	private void stopTracking() {
		if (quartileTask != null) {
			quartileTask.cancel(true);
			quartileTask = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownRunning = false;
	}

	/**
	 * Shows endCard in the frame in the video's place. The exit dialog passes null: this ad has
	 * no end card, and the view is left as it is.
	 */
	void showEndCard(View endCard) {
		if (endCard == null || adView == null) {
			return;
		}
		videoView.setVisibility(View.GONE);
		((FrameLayout) adView).addView(endCard, 1, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The ad is being left (the exit dialog's skip passes null): stops the tracking, the
	 * countdown and the progress refresh; a named event is also sent as VAST tracking.
	 */
	void handleEvent(String event) {
		stopTracking();
		progressHandler.removeMessages(2);
		if (event != null) {
			trackEvent(event);
		}
	}

	/** Click-through: the click-tracking URLs, the listener, then the browser. */
	private void onAdClicked() {
		new TrackingSender().send(adManager.getClickTrackingUrls());
		adManager.notifyAdInteracted();
		String url = adManager.getVideoUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
			adManager.notifyWillLeaveApp();
		} catch (ActivityNotFoundException e) {
			Log.e("vmax", "No activity for click-through " + url);
		}
	}

	/** Releases the player, the countdown, the progress refresh and the quartile task. */
	void releaseResources() {
		stopTracking();
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
		if (videoView != null) {
			videoView.releaseMediaPlayer(true);
		}
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	/**
	 * While the ad runs (countdown or quartile task set) back and the close button show the exit
	 * dialog. Once one of its buttons closed it, its cancel listener ends the ad. Otherwise (the
	 * video is over, or never started) the ad closes at once.
	 */
	@Override
	public void onBackPressed() {
		if (controller == null) {
			finish();
			return;
		}
		if (exitDialog != null) {
			if (!exitDialog.isShowing()) {
				exitDialog = null;
			}
			return;
		}
		if (countdownTimer != null || quartileTask != null) {
			showExitDialog();
			return;
		}
		controller.onDismissed();
		releaseResources();
		finish();
	}

	private void showExitDialog() {
		pausePlayback();
		resumedFromDialog = false;
		final ExitOnCancelListener cancelListener = new ExitOnCancelListener(this);
		exitDialog = new AlertDialog.Builder(this)
				.setMessage("Do you want to skip this ad?")
				.setPositiveButton("Skip", new ExitDialogClickListener(this))
				.setNegativeButton("Close", new DialogCancelClickListener(this))
				.setNeutralButton("Resume", new ResumeOnClickListener(this))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Resume cancels the dialog too; only the other ways out end the ad.
						if (resumedFromDialog) {
							resumedFromDialog = false;
							return;
						}
						exitDialog = null;
						cancelListener.onCancel(dialog);
					}
				})
				.setCancelable(false)
				.show();
	}

	private void pausePlayback() {
		if (paused) {
			return;
		}
		paused = true;
		if (videoView != null) {
			videoView.suspend();
		}
		if (countdownTimer != null && countdownRunning) {
			countdownTimer.cancel();
			countdownLeft = Math.max(0, countdownEndsAt - SystemClock.elapsedRealtime());
		}
		if (progressHandler != null) {
			progressHandler.removeMessages(2);
		}
	}

	private void resumePlayback() {
		if (!paused) {
			return;
		}
		paused = false;
		if (videoView == null || playbackEnded) {
			return;
		}
		videoView.resume();
		if (countdownTimer != null && countdownRunning) {
			startCountdown(countdownLeft);
		}
		progressHandler.sendEmptyMessage(2);
	}

	/** Re-sizes the video and the frame for the new orientation. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoView == null) {
			return;
		}
		readScreen();
		new FrameImageUpdater(this).run();
		new CloseImageUpdater(this).run();
		MediaPlayer mp = videoView.mediaPlayer;
		if (mp != null && videoView.mVideoWidth > 0) {
			new FrameVideoSizeListener(videoView).onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
			new CenterLayoutAltRunnable(this).run();
			layoutFrame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
	}

	/**
	 * Lifecycle resume, and the exit dialog's Resume button (ResumeOnClickListener calls it
	 * directly once the dialog is closed). Playback stays paused while the dialog shows.
	 */
	@Override
	protected void onResume() {
		if (exitDialog != null && !exitDialog.isShowing()) {
			resumedFromDialog = true;
			exitDialog = null;
			resumePlayback();
			return;
		}
		super.onResume();
		if (exitDialog == null) {
			resumePlayback();
		}
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}
}
