package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Full-screen VAST video interstitial. Started by VmaxAdView with the Intent extras "adSpotId"
 * (its VastAdManager is taken from VastCache) and "videoUrl" (the media file path or URL).
 * It fires the impression and "creativeView"/"start" URLs when the video is ready, the quartiles
 * through VastVideoViewQuartileTask and "complete" at the end, counts down to the skip button,
 * and leaves through the exit dialog (or directly once the video is over) with
 * adController.dismiss().
 */
public class VastBillBoardActivity extends Activity {

	/** Seconds of video before the skip button appears. */
	private static final long SKIP_DELAY_MS = 5000L;

	VastAdManager adController;

	/** The player; `player` is the same view, dropped in cleanUp to stop the progress refresh. */
	VastVideoView videoPlayer;
	VastVideoView player;

	/** Skip countdown and quartile task; both are null before the video is ready and after it ends. */
	CountDownTimer countDownTimer;
	BackgroundTask progressTask;
	/** The same task as progressTask, kept here so that it is cancelled even after progressTask is dropped. */
	private BackgroundTask quartileTask;
	boolean videoStarted;

	boolean countdownRunning;
	TextView countdownText;
	View countdownLayout;
	View skipButton;
	int remainingTicks;
	private long countdownEndsAt;
	private long countdownLeft;

	boolean isMuted;
	ImageView muteButton;

	View progressView;
	ProgressBar progressBar;
	/** Played part in 1/1000 of the duration. */
	long progress;
	private ProgressHandler2 progressHandler;

	StringBuilder timeFormatBuilder;
	Formatter timeFormatter;
	/** Current position: the time label shows the duration less this, the time left. */
	int timeOffset;
	TextView timeText;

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
		adController = cache != null ? (VastAdManager) cache.get(adSpotId) : null;
		if (adController == null) {
			Log.e("vmax", "No VAST ad for ad spot " + adSpotId);
			finish();
			return;
		}
		adController.setActivity(this);
		if (TextUtils.isEmpty(videoUrl) && adController.getVastData() != null) {
			videoUrl = adController.getVastData().getVideoUrl(this);
		}
		if (TextUtils.isEmpty(videoUrl)) {
			Log.e("vmax", "No video to play for ad spot " + adSpotId);
			adController.notifyLoadFailed();
			finish();
			return;
		}
		timeFormatBuilder = new StringBuilder();
		timeFormatter = new Formatter(timeFormatBuilder, Locale.getDefault());
		progressHandler = new ProgressHandler2(this);
		buildLayout();

		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoPrepared();
			}
		});
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Also reached from the error dialog's OK, with the state still -1.
				endPlayback(videoPlayer.currentState == 5);
			}
		});
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				endPlayback(false);
				// false: VideoErrorListener still shows its dialog.
				return false;
			}
		});
		videoPlayer.setVideoPath(videoUrl);
		videoPlayer.start();
	}

	private void buildLayout() {
		int pad = Utility.convertDpToPixel(8);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		videoPlayer = new VastVideoView(this);
		player = videoPlayer;
		videoPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClicked();
			}
		});
		root.addView(videoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		LinearLayout countdown = new LinearLayout(this);
		countdown.setBackgroundColor(0x80000000);
		countdown.setPadding(pad, pad, pad, pad);
		TextView label = new TextView(this);
		label.setTextColor(Color.WHITE);
		label.setText("Skip in ");
		countdown.addView(label);
		countdownText = new TextView(this);
		countdownText.setTextColor(Color.WHITE);
		countdown.addView(countdownText);
		countdown.setVisibility(View.GONE);
		countdownLayout = countdown;
		root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		TextView skip = new TextView(this);
		skip.setText("Skip Ad");
		skip.setTextColor(Color.WHITE);
		skip.setBackgroundColor(0x80000000);
		skip.setPadding(pad, pad, pad, pad);
		skip.setVisibility(View.GONE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		skipButton = skip;
		root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setPadding(pad, pad, pad, pad);
		muteButton = new ImageView(this);
		muteButton.setImageResource(getResources().getIdentifier("vmax_unmute", "drawable", getPackageName()));
		muteButton.setOnClickListener(new BillboardMuteClickListener(this));
		bottom.addView(muteButton);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(1000);
		bottom.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		timeText = new TextView(this);
		timeText.setTextColor(Color.WHITE);
		timeText.setPadding(pad, 0, 0, 0);
		bottom.addView(timeText);
		bottom.setVisibility(View.INVISIBLE);
		progressView = bottom;
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setContentView(root);
	}

	/**
	 * The video is prepared and about to play. The first time: impression, "creativeView" and
	 * "start", the quartile task, the skip countdown and the progress refresh.
	 */
	private void onVideoPrepared() {
		if (videoStarted || playbackEnded) {
			return;
		}
		videoStarted = true;
		adController.setVideoStarted(true);
		new TrackingSender().send(adController.getImpressionUrls());
		trackEvent("creativeView");
		trackEvent("start");
		int duration = videoPlayer.getDuration();
		if (duration > 0) {
			quartileTask = new VastVideoViewQuartileTask().execute(videoPlayer, adController);
			progressTask = quartileTask;
		}
		startCountdown(duration > 0 ? Math.min(SKIP_DELAY_MS, duration) : SKIP_DELAY_MS);
		progressHandler.sendEmptyMessage(2);
	}

	/** Starts the skip countdown; while paused it only waits for resumePlayback to start it. */
	private void startCountdown(long millis) {
		remainingTicks = (int) ((millis + 999) / 1000);
		countdownRunning = true;
		countDownTimer = new BillboardCountDownTimer(this, millis, 1000);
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
	 * Shows the played part and the time left; returns the position in ms. While the video has
	 * not started yet (ProgressHandler2 then stops refreshing) it asks again a little later.
	 */
	int updateProgress() {
		VastVideoView view = player;
		if (view == null) {
			return 0;
		}
		int position = view.getCurrentPosition();
		int duration = view.getDuration();
		if (duration > 0) {
			progress = 1000L * position / duration;
			runOnUiThread(new BillboardProgressRunnable(this));
			timeOffset = position;
			runOnUiThread(new TimeTextUpdater(this, duration));
		}
		if (!playbackEnded && !paused && !view.isPlaying()) {
			progressHandler.removeMessages(2);
			progressHandler.sendEmptyMessageDelayed(2, 250);
		}
		return position;
	}

	/**
	 * The video is over: completed (fires "complete") or failed. Stops the tracking and the
	 * countdown and shows the skip button, which now leaves directly.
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
		skipButton.setVisibility(View.VISIBLE);
		if (completed) {
			trackEvent("complete");
			adController.notifyVideoView(true, 0, 0);
		}
	}

	/** Cancels the quartile task and the countdown and forgets them. */
	private void stopTracking() {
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
		String url = adController.getVideoUrl();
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
		player = null;
		if (videoPlayer != null) {
			videoPlayer.releaseMediaPlayer(true);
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
	 * While the ad runs (countdown or quartile task set) back and skip show the exit dialog.
	 * Once one of its buttons closed it, its cancel listener ends the ad. Otherwise (the video
	 * is over, or never started) the ad closes at once.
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

	private void showExitDialog() {
		pausePlayback();
		resumedFromDialog = false;
		final BillboardCancelListener cancelListener = new BillboardCancelListener(this);
		exitDialog = new AlertDialog.Builder(this)
				.setMessage("Do you want to skip this ad?")
				.setPositiveButton("Skip", new BillboardCloseClickListener(this))
				.setNegativeButton("Close", new BillboardNegativeClickListener(this))
				.setNeutralButton("Resume", new BillboardResumeClickListener(this))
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
		if (videoPlayer != null) {
			videoPlayer.suspend();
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
		if (videoPlayer == null || playbackEnded) {
			return;
		}
		videoPlayer.resume();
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
	 * Lifecycle resume, and the exit dialog's Resume button (BillboardResumeClickListener calls
	 * it directly once the dialog is closed). Playback stays paused while the dialog shows.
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
