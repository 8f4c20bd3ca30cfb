package com.dorvero.android.ads.vast;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.Locale;

/**
 * Full-screen VAST video interstitial. Started by VmaxAdView with the Intent extras "adSpotId"
 * (its VastAdManager is taken from VastCache) and "videoUrl" (the media file path or URL).
 * It fires the impression and "creativeView"/"start" URLs when the video is ready, the quartiles
 * through VastVideoViewQuartileTask and "complete" at the end, counts down to the skip button,
 * and leaves through the exit dialog (or directly once the video is over) with
 * adController.dismiss(). The playback, tracking and exit dialog are VastBillBoardBaseActivity's.
 */
public class VastBillBoardActivity extends VastBillBoardBaseActivity {

	/** The player; `player` is the same view, dropped in cleanUp to stop the progress refresh. */
	VastVideoView videoPlayer;
	VastVideoView player;

	View skipButton;
	int remainingTicks;

	View progressView;
	/** Played part in 1/1000 of the duration. */
	long progress;

	StringBuilder timeFormatBuilder;
	Formatter timeFormatter;

	@Override
	VastPlayerView createViews() {
		timeFormatBuilder = new StringBuilder();
		timeFormatter = new Formatter(timeFormatBuilder, Locale.getDefault());
		progressHandler = new BillboardProgressHandler(this);
		buildLayout();
		return videoPlayer;
	}

	private void buildLayout() {
		int pad = Utility.convertDpToPixel(8);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		videoPlayer = new VastVideoView(this);
		player = videoPlayer;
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

	@Override
	BackgroundTask startQuartileTask() {
		return new VastVideoViewQuartileTask().execute(videoPlayer, adController);
	}

	/** The skip countdown, in remainingTicks. */
	@Override
	CountDownTimer newCountdownTimer(long millis) {
		remainingTicks = (int) ((millis + 999) / 1000);
		return new BillboardCountDownTimer(this, millis, 1000);
	}

	/** BillboardProgressHandler's refresh, on `player`: 0 once cleanUp dropped it. */
	int updateProgress() {
		return refreshProgress(player);
	}

	@Override
	void showProgress(int position, int duration) {
		progress = 1000L * position / duration;
		runOnUiThread(new BillboardProgressRunnable(this));
		timeOffset = position;
		runOnUiThread(new TimeTextUpdater(this, duration));
	}

	@Override
	View exitButton() {
		return skipButton;
	}

	@Override
	void showExitDialog() {
		showExitDialog(new BillboardSkipClickListener(this), new BillboardNegativeClickListener(this),
				new BillboardResumeClickListener(this), new BillboardCancelListener(this));
	}

	/** Also drops `player`, which ends the progress refresh. */
	@Override
	void cleanUp() {
		player = null;
		super.cleanUp();
	}
}
