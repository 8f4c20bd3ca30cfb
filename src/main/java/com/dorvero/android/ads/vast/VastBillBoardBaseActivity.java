package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.BackgroundTask;

import java.util.HashMap;

/**
 * What VastBillBoardActivity and VastBillBoardFrameActivity share. Started with the Intent
 * extras "adSpotId" (its VastAdManager is taken from VastCache) and "videoUrl" (the media file
 * path or URL), it fires the impression and "creativeView"/"start" URLs when the video is ready,
 * the quartiles through the subclass's quartile task and "complete" at the end, counts down to
 * the skip (close) button, and leaves through the exit dialog (or directly once the video is
 * over) with adController.dismiss(). Each subclass builds its views and player and keeps the
 * countdown, progress and formatter fields its helpers read by name.
 */
abstract class VastBillBoardBaseActivity extends Activity {

	/** Milliseconds of video before the skip (close) button appears. */
	private static final long SKIP_DELAY_MS = 5000L;

	VastAdManager adController;

	/** The subclass's player, as createViews() returned it. */
	private VastPlayerView playerView;

	/** Countdown and quartile task; both are null before the video is ready and after it ends. */
	CountDownTimer countDownTimer;
	BackgroundTask progressTask;
	/** The same task as progressTask, kept here so that it is cancelled even after progressTask is dropped. */
	private BackgroundTask quartileTask;
	boolean videoStarted;

	boolean countdownRunning;
	TextView countdownText;
	View countdownLayout;
	private long countdownEndsAt;
	private long countdownLeft;

	boolean isMuted;
	ImageView muteButton;

	ProgressBar progressBar;
	/** Message 2 shows and refreshes the progress, message 1 hides it; set by createViews(). */
	Handler progressHandler;

	/** Current position: the time label shows the duration less this, the time left. */
	int timeOffset;
	TextView timeText;

	private AlertDialog exitDialog;
	private boolean resumedFromDialog;
	private boolean paused;
	boolean playbackEnded;

	/** Creates the time formatters, progressHandler and the views; returns the player. */
	abstract VastPlayerView createViews();

	/** Starts the quartile task on the player. */
	abstract BackgroundTask startQuartileTask();

	/** Sets the countdown's seconds for millis and returns its timer, not started yet. */
	abstract CountDownTimer newCountdownTimer(long millis);

	/** Stores the played part and position (of duration ms) and shows them on the UI thread. */
	abstract void showProgress(int position, int duration);

	/** The skip (close) button: it leaves through onBackPressed once the countdown is over. */
	abstract View exitButton();

	/** Shows the exit dialog, through showExitDialog(...) with the subclass's listeners. */
	abstract void showExitDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String adSpotId = getIntent().getStringExtra("adSpotId");
		String videoUrl = getIntent().getStringExtra("videoUrl");
		HashMap cache = VastCache.getInstance().getCache();
		adController = cache != null ? (VastAdManager) cache.get(adSpotId) : null;
		if (adController == null) {
			Log.e("vmax", "No VAST ad for ad spot " + adSpotId);
			finish();
			return;
		}
		adController.setActivity(this);
		if (TextUtils.isEmpty(videoUrl)) {
			Log.e("vmax", "No video to play for ad spot " + adSpotId);
			adController.notifyLoadFailed();
			finish();
			return;
		}
		playerView = createViews();
		playerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClicked();
			}
		});
		exitButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoPrepared();
			}
		});
		playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Also reached from the error dialog's OK, with the state still -1.
				endPlayback(playerView.currentState == 5);
			}
		});
		playerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onVideoError();
				// false: the player's own error listener still shows its dialog.
				return false;
			}
		});
		playerView.setVideoPath(videoUrl);
		playerView.start();
	}

	/**
	 * The video is prepared and about to play. The first time: impression, "creativeView" and
	 * "start", the quartile task, the countdown and the progress refresh.
	 */
	void onVideoPrepared() {
		if (videoStarted || playbackEnded) {
			return;
		}
		videoStarted = true;
		adController.setVideoStarted(true);
		new TrackingSender().send(adController.getImpressionUrls());
		trackEvent("creativeView");
		trackEvent("start");
		int duration = playerView.getDuration();
		if (duration > 0) {
			quartileTask = startQuartileTask();
			progressTask = quartileTask;
		}
		startCountdown(duration > 0 ? Math.min(SKIP_DELAY_MS, duration) : SKIP_DELAY_MS);
		progressHandler.sendEmptyMessage(2);
	}

	/** The player failed: the video is over, without "complete". */
	void onVideoError() {
		endPlayback(false);
	}

	/** Starts the countdown; while paused it only waits for resumePlayback to start it. */
	private void startCountdown(long millis) {
		countDownTimer = newCountdownTimer(millis);
		countdownRunning = true;
		if (paused) {
			countdownLeft = millis;
			return;
		}
		countdownEndsAt = SystemClock.elapsedRealtime() + millis;
		countDownTimer.start();
	}

	/** Sends the VAST tracking URLs of one event. */
	void trackEvent(String event) {
		new TrackingSender().send(adController.getTrackingUrls(event));
	}

	/**
	 * Shows the played part and the time left of view; returns the position in ms (0 without a
	 * view). While the video has not started yet (the progress handler then stops refreshing) it
	 * asks again a little later.
	 */
	int refreshProgress(VastPlayerView view) {
		if (view == null) {
			return 0;
		}
		int position = view.getCurrentPosition();
		int duration = view.getDuration();
		if (duration > 0) {
			showProgress(position, duration);
		}
		if (!playbackEnded && !paused && !view.isPlaying()) {
			progressHandler.removeMessages(2);
			progressHandler.sendEmptyMessageDelayed(2, 250);
		}
		return position;
	}

	/**
	 * The video is over: completed (fires "complete") or failed. Stops the tracking and the
	 * countdown and shows the skip (close) button, which now leaves directly.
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
		exitButton().setVisibility(View.VISIBLE);
		if (completed) {
			trackEvent("complete");
			adController.notifyVideoView(true, 0, 0);
		}
	}

	/** Cancels the quartile task and the countdown and forgets them. */
	void stopTracking() {
		if (quartileTask != null) {
			quartileTask.cancel(true);
			quartileTask = null;
		}
		progressTask = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countdownRunning = false;
	}

	/** Click-through: the click-tracking URLs, the listener, then the browser. */
	private void onAdClicked() {
		new TrackingSender().send(adController.getClickTrackingUrls());
		adController.notifyAdInteracted();
		String url = adController.getClickThroughUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
			adController.notifyWillLeaveApp();
		} catch (ActivityNotFoundException e) {
			Log.e("vmax", "No activity for click-through " + url);
		}
	}

	/** Releases the player, the countdown, the progress refresh and the quartile task. */
	void cleanUp() {
		stopTracking();
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
		if (playerView != null) {
			playerView.releaseMediaPlayer(true);
		}
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	/** The ad is over for good: tells the manager, releases everything and finishes. */
	private void closeAd() {
		adController.dismiss();
		cleanUp();
		finish();
	}

	/**
	 * While the ad runs (countdown or quartile task set) back and the skip (close) button show
	 * the exit dialog. Once one of its buttons closed it, its cancel listener ends the ad.
	 * Otherwise (the video is over, or never started) the ad closes at once.
	 */
	@Override
	public void onBackPressed() {
		if (adController == null) {
			finish();
			return;
		}
		if (exitDialog != null) {
			if (!exitDialog.isShowing()) {
				exitDialog = null;
			}
			return;
		}
		if (countDownTimer != null || progressTask != null) {
			showExitDialog();
			return;
		}
		closeAd();
	}

	/**
	 * Pauses and shows the exit dialog: Skip, Close and Resume, and cancelListener, which ends
	 * the ad once Skip or Close cancelled the dialog.
	 */
	void showExitDialog(DialogInterface.OnClickListener skip, DialogInterface.OnClickListener close,
			DialogInterface.OnClickListener resume, final DialogInterface.OnCancelListener cancelListener) {
		pausePlayback();
		resumedFromDialog = false;
		exitDialog = new AlertDialog.Builder(this)
				.setMessage("Do you want to skip this ad?")
				.setPositiveButton("Skip", skip)
				.setNegativeButton("Close", close)
				.setNeutralButton("Resume", resume)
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
		if (playerView != null) {
			playerView.suspend();
		}
		if (countDownTimer != null && countdownRunning) {
			countDownTimer.cancel();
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
		if (playerView == null || playbackEnded) {
			return;
		}
		playerView.resume();
		if (countDownTimer != null && countdownRunning) {
			startCountdown(countdownLeft);
		}
		progressHandler.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
	}

	/**
	 * Lifecycle resume, and the exit dialog's Resume button (BillboardResumeClickListener and
	 * ResumeOnClickListener call it directly once the dialog is closed). Playback stays paused
	 * while the dialog shows.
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
		cleanUp();
		super.onDestroy();
	}
}
