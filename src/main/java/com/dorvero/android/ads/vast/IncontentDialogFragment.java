package com.dorvero.android.ads.vast;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.request.TrackingSender;

import java.util.Formatter;
import java.util.Locale;

/**
 * The full-screen view of an in-content VAST ad. It plays the ad's media from the position where
 * the inline player stopped, with the remaining time, the rest of the skip countdown and a collapse
 * button, sends the quartiles that playback passes while in full screen, and reports how it ended
 * to its dismiss listener:
 * <ul>
 * <li>COLLAPSE_RESUME_VIDEO: back, or the collapse button before the end (or a playback error, with
 * the start position);</li>
 * <li>COLLAPSE_VIDEO_COMPLETE: the collapse button at the end;</li>
 * <li>VIDEO_COMPLETE: the ad played out;</li>
 * <li>VIDEO_DISSMISSED_IN_FULLSCREEN: the skip button.</li>
 * </ul>
 * The opener sets dismissListener, adController, adInfo, videoUrl, startPosition and skipMillis
 * before show(). A copy re-created by the system has none of them and dismisses itself.
 */
public final class IncontentDialogFragment extends DialogFragment {

	/** Told how the full screen ended and where its playback was, in ms. */
	public interface DialogDismissListener {
		void handleDialogDissmiss(String event, int position, Object adInfo);
	}

	private static final String[] QUARTILES = { "firstQuartile", "midpoint", "thirdQuartile" };
	/** Where each quartile starts, as in VideoPlayerQuartileTask: from 25, above 50, above 75. */
	private static final int[] QUARTILE_PERCENTS = { 25, 51, 76 };

	DialogDismissListener dismissListener;
	VMAXVideoPlayer videoView;
	/** Handed back unchanged to the dismiss listener. */
	Object adInfo;
	VastAdManager adController;
	Context context;
	/** The ad's duration: a collapse at this position counts as the end. */
	int endPosition = -1;
	TextView adTimeText;
	StringBuilder formatBuilder = new StringBuilder();
	Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	volatile boolean isRunning;
	ProgressBar progressBar;
	TextView countdownText;
	View countdownView;
	View skipButton;
	long secondsRemaining;
	int remainingCount;
	int tickCount;
	String videoUrl;
	int startPosition;
	/** What is left of the skip countdown; 0 shows the skip button at once. */
	long skipMillis;

	private SkipCountdownTimer skipTimer;
	private IncontentTimeUpdateRunnable timeUpdater;
	private int quartilesSent;
	private boolean started;

	private final VMAXVideoPlayer.PlayerCallback playerCallback = new VMAXVideoPlayer.PlayerCallback() {
		public void onPlay() {
			if (!started) {
				started = true;
				endPosition = videoView.getDuration();
				if (endPosition > 0) {
					quartilesSent = quartilesAt(startPosition);
				}
				new IncontentRemainingTimeRunnable(timeUpdater).run();
				new IncontentTimerStarter(IncontentDialogFragment.this).run();
			}
		}

		public void onPause() {
		}

		public void onResume() {
		}

		public void onError() {
			dismissListener.handleDialogDissmiss("COLLAPSE_RESUME_VIDEO", startPosition, adInfo);
			dismiss();
		}

		public void onCompleted() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (dismissListener == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		IncontentBackDialog dialog = new IncontentBackDialog(this, context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VMAXVideoPlayer(context);
		videoView.setOnClickListener(new IncontentClickListener(this));
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		adTimeText = VmaxVastInlineVideo.label(context, "");
		root.addView(adTimeText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

		LinearLayout controls = new LinearLayout(context);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		progressBar = VmaxVastInlineVideo.countdownBar(context);
		countdownText = VmaxVastInlineVideo.label(context, "");
		countdownView = VmaxVastInlineVideo.countdown(context, progressBar, countdownText);
		controls.addView(countdownView);
		skipButton = VmaxVastInlineVideo.label(context, "Skip Ad");
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(new IncontentFullscreenDismissListener(this));
		controls.addView(skipButton);
		View collapseButton = VmaxVastInlineVideo.label(context, "Exit full screen");
		collapseButton.setOnClickListener(new IncontentCollapseClickListener(this));
		controls.addView(collapseButton);
		root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
		dialog.setContentView(root);

		// The remaining time is refreshed once a second from sendTrackRequest. The runnable's own
		// loop is not run: it posts without pause and would flood the main queue.
		timeUpdater = new IncontentTimeUpdateRunnable(this);
		videoView.setOnCompletionListener(new IncontentCompletionListener(this));
		videoView.addPlayerCallback(playerCallback);
		videoView.setVideoPath(videoUrl);
		videoView.seekTo(startPosition);
		videoView.play();
		isRunning = true;
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null && isRunning) {
			videoView.play();
		}
	}

	/** Quartiles passed since the last tick go out before the player stops. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (isRunning) {
			isRunning = false;
			trackQuartiles();
		}
		if (skipTimer != null) {
			skipTimer.cancel();
			skipTimer = null;
		}
		if (videoView != null) {
			videoView.removePlayerCallback(playerCallback);
			videoView.stopPlayback();
		}
		super.onDismiss(dialog);
	}

	void onAdClicked() {
		new TrackingSender().send(adController.getClickTrackingUrls());
	}

	/** Runs the rest of the skip countdown, or shows the skip button when none is left. */
	void setTimer() {
		if (skipMillis > 0) {
			remainingCount = (int) (skipMillis / 1000L);
			tickCount = (int) ((VmaxVastInlineVideo.SKIP_MILLIS - skipMillis) / 1000L);
			skipTimer = new SkipCountdownTimer(this, skipMillis, 1000L);
			skipTimer.start();
		} else {
			countdownView.setVisibility(View.GONE);
			skipButton.setVisibility(View.VISIBLE);
		}
	}

	/** Called every second by IncontentTrackingTimer: refreshes the remaining time and sends the quartiles. */
	void sendTrackRequest(int secondsLeft, int totalSeconds) {
		if (!isRunning || totalSeconds <= 0) {
			return;
		}
		new IncontentRemainingTimeRunnable(timeUpdater).run();
		trackQuartiles();
	}

	/**
	 * Sends each quartile that playback passed since the full screen opened. The tracking timer
	 * counts from the full duration whatever the start position, so the progress is read from the
	 * player.
	 */
	private void trackQuartiles() {
		if (endPosition <= 0) {
			return;
		}
		int reached = quartilesAt(videoView.getCurrentPosition());
		while (quartilesSent < reached) {
			new TrackingSender().send(adController.getTrackingUrls(QUARTILES[quartilesSent++]));
		}
	}

	/** How many quartiles start at or before position. */
	private int quartilesAt(int position) {
		int percent = VmaxVastInlineVideo.percentOf(position, endPosition);
		int count = 0;
		while (count < QUARTILE_PERCENTS.length && percent >= QUARTILE_PERCENTS[count]) {
			count++;
		}
		return count;
	}
}
