package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.Locale;

/**
 * Plays an in-content VAST ad on a VMAXVideoPlayer and then the content on the same player.
 * <p>
 * The ad's overlay is built in code and laid over the player in the container: the remaining ad
 * time (top left), and at the bottom right the skip countdown, which turns into the skip button
 * after {@link #SKIP_MILLIS}, and a full-screen button. A tap elsewhere on the overlay opens the
 * click-through. Quartiles go out through VideoPlayerQuartileTask, "complete" once at the end. The
 * full screen is an IncontentDialogFragment that plays on from the same position and reports back
 * through {@link #handleDialogDissmiss}.
 * <p>
 * When the ad ends (played out, skipped, failed) the content URL, if any, plays, and the listener
 * (if any) hears onVideoView (played out only) and onAdDismissed. The manager's own notices
 * (notifyVideoView, dismiss, notifyAdExpanded ...) reach a VmaxAdView only if it was loaded with
 * one.
 */
public final class VmaxVastInlineVideo implements IncontentDialogFragment.DialogDismissListener, View.OnClickListener {

	/** The ad can be skipped after 10 s: the countdown bar grows by 10 a second up to 100. */
	static final long SKIP_MILLIS = 10000L;

	VMAXVideoPlayer videoPlayer;
	VastAdManager adController;
	ViewGroup container;
	/** The overlay root, added to the container over the player. */
	View adView;
	View adOverlay;
	View adControls;
	View adTimeLayout;
	TextView adTimeText;
	View skipButton;
	View expandButton;
	ProgressBar progressBar;
	TextView countdownText;
	View countdownLayout;
	Handler progressHandler;
	CountDownTimer countDownTimer;
	boolean countdownRunning;
	long remainingSeconds;
	long tickCount;
	int remainingTicks;
	/** Ad position in ms at the last progress update. */
	int elapsedTime;
	StringBuilder formatBuilder = new StringBuilder();
	Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	boolean contentStarted;
	boolean videoCompleted;
	boolean playbackStopped;
	boolean playbackFinished;
	boolean adFinished;
	boolean videoStarted;
	/** Position at the last pause(). */
	int pausedPosition;
	/** "do_video_paused" + "video_paused_position": where the ad resumes when it is opened again. */
	Bundle videoState = new Bundle();
	IncontentDialogFragment fullscreen;

	private final Context context;
	private final VmaxCustomAdListener listener;
	private final String adUrl;
	private final String contentUrl;
	private final InlinePlayerCallback adCallback = new InlinePlayerCallback(this);
	private final ContentPlayerCallback contentCallback = new ContentPlayerCallback(this);
	private VideoPlayerQuartileTask quartileTask;
	/** The quartile task (re)starts once the ad's percentage is above this. */
	private int quartileStartAfter = -1;
	private int adDuration;
	private boolean adEnded;
	private boolean paused;
	private boolean destroyed;

	/**
	 * adController: the loaded VAST manager; adUrl: its media file URL; contentUrl: played after the
	 * ad (may be null); listener: may be null. The full-screen button needs an Activity context.
	 */
	public VmaxVastInlineVideo(Context context, VMAXVideoPlayer player, ViewGroup container, VastAdManager adController,
			String adUrl, String contentUrl, VmaxCustomAdListener listener) {
		this.context = context;
		this.videoPlayer = player;
		this.container = container;
		this.adController = adController;
		this.adUrl = adUrl;
		this.contentUrl = contentUrl;
		this.listener = listener;

		FrameLayout root = new FrameLayout(context);
		root.setOnClickListener(new InlineClickListener(this, context));
		adView = root;
		FrameLayout overlay = new FrameLayout(context);
		overlay.setVisibility(View.GONE);
		root.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		adOverlay = overlay;

		adTimeText = label(context, "");
		LinearLayout timeLayout = new LinearLayout(context);
		timeLayout.addView(adTimeText);
		overlay.addView(timeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		adTimeLayout = timeLayout;

		LinearLayout controls = new LinearLayout(context);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		controls.setVisibility(View.GONE);
		progressBar = countdownBar(context);
		countdownText = label(context, "");
		countdownLayout = countdown(context, progressBar, countdownText);
		controls.addView(countdownLayout);
		skipButton = label(context, "Skip Ad");
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(this);
		controls.addView(skipButton);
		if (context instanceof Activity) {
			expandButton = label(context, "Full screen");
			expandButton.setOnClickListener(this);
			controls.addView(expandButton);
		}
		overlay.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
		adControls = controls;
	}

	/** Lays the overlay over the player and starts the ad. */
	public void play() {
		container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressHandler = new InlineHandler(this);
		videoPlayer.addPlayerCallback(adCallback);
		videoPlayer.setVideoPath(adUrl);
		videoPlayer.play();
	}

	/** Pauses the ad or the content (the activity's onPause). */
	public void pause() {
		if (destroyed || fullscreen != null || !videoPlayer.isPlaying()) {
			return;
		}
		paused = true;
		pausedPosition = videoPlayer.getCurrentPosition();
		if (!adEnded) {
			videoState.putBoolean("do_video_paused", true);
			videoState.putInt("video_paused_position", pausedPosition);
			holdAd(pausedPosition);
		}
		videoPlayer.pause();
	}

	/** Resumes what pause() paused; the skip countdown goes on from the paused position. */
	public void resume() {
		if (destroyed || !paused) {
			return;
		}
		paused = false;
		if (!adEnded) {
			if (countdownRunning) {
				startCountdown(SKIP_MILLIS - pausedPosition);
			}
			show(0);
		}
		videoPlayer.play();
	}

	/** Ends everything the ad holds. A content already playing goes on. Safe to call twice. */
	public void destroy() {
		if (destroyed) {
			return;
		}
		destroyed = true;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (fullscreen != null) {
			fullscreen.dismissAllowingStateLoss();
			fullscreen = null;
		}
		videoPlayer.removePlayerCallback(adCallback);
		videoPlayer.removePlayerCallback(contentCallback);
		if (!adEnded) {
			adEnded = true;
			stopPlayback();
		}
		removeOverlay();
	}

	@Override
	public void onClick(View v) {
		if (v == skipButton) {
			adController.onAdSkipped(0);
			adOverlay.setVisibility(View.GONE);
			stopPlayback();
			finishAd();
		} else if (v == expandButton) {
			expand();
		}
	}

	/**
	 * Shows the controls and runs the progress loop (InlineHandler, message 2). The first call,
	 * when the ad starts, also sends the impression, creativeView and start URLs and starts the
	 * skip countdown. The timeout is not used: the controls stay until the ad ends.
	 */
	void show(int timeout) {
		adControls.setVisibility(View.VISIBLE);
		if (!videoStarted) {
			videoStarted = true;
			new TrackingSender().send(adController.getImpressionUrls());
			trackEvent("creativeView");
			trackEvent("start");
			if (listener != null) {
				listener.onAdShown();
			}
			startCountdown(SKIP_MILLIS);
		}
		if (progressHandler != null) {
			progressHandler.removeMessages(2);
			progressHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Called every second while the ad plays: refreshes the ad time and starts the quartile task
	 * when due. Returns the position in ms.
	 */
	int updateProgress() {
		int position = videoPlayer.getCurrentPosition();
		int duration = videoPlayer.getDuration();
		if (duration > 0 && !adEnded && videoPlayer.isPlaying()) {
			adDuration = duration;
			elapsedTime = position;
			new InlineAdTimeRunnable(this, duration).run();
			if (quartileTask == null && percentOf(position, duration) > quartileStartAfter) {
				quartileTask = new VideoPlayerQuartileTask();
				quartileTask.execute(videoPlayer, adController);
			}
		}
		return position;
	}

	void onAdClicked() {
		new TrackingSender().send(adController.getClickTrackingUrls());
		if (listener != null) {
			listener.onAdClicked();
		}
	}

	/** Stops the ad's playback; a completion that still comes is ignored. */
	void stopPlayback() {
		playbackStopped = true;
		cancelQuartileTask();
		videoPlayer.stopPlayback();
	}

	/** Ends the ad once: the content (if any) plays, then the listener is told. */
	void finishAd() {
		if (adEnded) {
			return;
		}
		adEnded = true;
		cancelQuartileTask();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (progressHandler != null) {
			progressHandler.removeMessages(2);
		}
		videoPlayer.removePlayerCallback(adCallback);
		if (!TextUtils.isEmpty(contentUrl)) {
			// ContentPlayerCallback takes the overlay away once the content plays.
			videoPlayer.addPlayerCallback(contentCallback);
			videoPlayer.setVideoPath(contentUrl);
			videoPlayer.play();
		} else {
			removeOverlay();
		}
		if (listener != null) {
			if (playbackFinished) {
				listener.onVideoView(true, 0, 0);
			}
			listener.onAdDismissed();
		}
	}

	void trackEvent(String event) {
		new TrackingSender().send(adController.getTrackingUrls(event));
	}

	/**
	 * The full screen ended. COLLAPSE_RESUME_VIDEO: the ad opens again inline at position.
	 * VIDEO_COMPLETE / COLLAPSE_VIDEO_COMPLETE: it played out ("complete" is sent here).
	 * VIDEO_DISSMISSED_IN_FULLSCREEN: it was skipped in full screen.
	 */
	@Override
	public void handleDialogDissmiss(String event, int position, Object adInfo) {
		fullscreen = null;
		if (destroyed || adEnded) {
			return;
		}
		adController.notifyAdCollapsed();
		if (listener != null) {
			listener.onAdCollapsed();
		}
		if ("COLLAPSE_RESUME_VIDEO".equals(event)) {
			playbackStopped = false;
			videoState.putBoolean("do_video_paused", true);
			videoState.putInt("video_paused_position", position);
			holdAd(position);
			if (countdownRunning) {
				startCountdown(SKIP_MILLIS - position);
			}
			// InlinePlayerCallback.onPlay seeks to the saved position.
			videoPlayer.setVideoPath(adUrl);
			videoPlayer.play();
		} else if ("VIDEO_DISSMISSED_IN_FULLSCREEN".equals(event)) {
			adController.onAdSkipped(0);
			finishAd();
		} else {
			playbackFinished = true;
			trackEvent("complete");
			adController.setVideoStarted(videoStarted);
			finishAd();
		}
	}

	/** Stops the inline ad and goes on playing it in an IncontentDialogFragment. */
	private void expand() {
		if (fullscreen != null || adEnded || !videoPlayer.isPlaying()) {
			return;
		}
		int position = videoPlayer.getCurrentPosition();
		holdAd(position);
		stopPlayback();
		IncontentDialogFragment fragment = new IncontentDialogFragment();
		fragment.dismissListener = this;
		fragment.adController = adController;
		fragment.adInfo = adUrl;
		fragment.videoUrl = adUrl;
		fragment.startPosition = position;
		fragment.skipMillis = countdownRunning ? SKIP_MILLIS - position : 0;
		fullscreen = fragment;
		fragment.show(((Activity) context).getFragmentManager(), "vmax_incontent");
		adController.notifyAdExpanded();
		if (listener != null) {
			listener.onAdExpand();
		}
	}

	/**
	 * Holds the ad's timers at position: the countdown and the progress loop stop, and the quartile
	 * task stops until the next quartile range, so that a range it already reported is not
	 * reported again when it restarts.
	 */
	private void holdAd(int position) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (progressHandler != null) {
			progressHandler.removeMessages(2);
		}
		cancelQuartileTask();
		int percent = percentOf(position, adDuration);
		quartileStartAfter = percent < 25 ? -1 : percent <= 50 ? 50 : percent <= 75 ? 75 : 100;
	}

	private void startCountdown(long millis) {
		countdownRunning = true;
		tickCount = (SKIP_MILLIS - millis) / 1000L;
		remainingTicks = (int) (millis / 1000L);
		countDownTimer = new InlineCountDownTimer(this, millis, 1000L);
		if (millis > 0) {
			countDownTimer.start();
		} else {
			countDownTimer.onFinish();
			countDownTimer = null;
		}
	}

	/** The percentage of duration at position, as VideoPlayerQuartileTask computes it. */
	static int percentOf(int position, int duration) {
		return duration <= 0 ? 0 : (int) ((position / 1000.0F) / (duration / 1000.0F) * 100.0F);
	}

	private void cancelQuartileTask() {
		if (quartileTask != null) {
			quartileTask.cancel(true);
			quartileTask = null;
		}
	}

	private void removeOverlay() {
		if (progressHandler != null) {
			progressHandler.removeMessages(2);
			progressHandler = null;
		}
		container.removeView(adView);
	}

	/** A white label on a dark background, as the overlays use. */
	static TextView label(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0x99000000);
		int pad = Utility.convertDpToPixel(6);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	/** The skip countdown's 0..100 bar. */
	static ProgressBar countdownBar(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		return bar;
	}

	/** The countdown seconds over their bar. */
	static View countdown(Context context, ProgressBar bar, TextView text) {
		FrameLayout layout = new FrameLayout(context);
		layout.addView(bar, new FrameLayout.LayoutParams(Utility.convertDpToPixel(48),
				FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}
}
