package com.dorvero.android.ads.vast;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.Locale;

/**
 * VAST video interstitial inside a frame image (vmax_frame_land / vmax_frame_port). Started by
 * VmaxAdView for a frame ad with the Intent extras "adSpotId" (its VastAdManager is taken from
 * VastCache) and "videoUrl". The video is scaled to the screen's shorter side less the frame
 * margins, the frame (adView) is sized around it, and the close button appears in the frame's
 * corner after the countdown. Tracking as in VastBillBoardActivity (both through
 * VastBillBoardBaseActivity); leaving goes through the exit dialog (DialogCancelClickListener,
 * ExitDialogClickListener, ResumeOnClickListener, ExitOnCancelListener) or, once the video is
 * over, straight to adController.dismiss().
 */
public class VastBillBoardFrameActivity extends VastBillBoardBaseActivity {

	/** The ad's manager (adController) as the exit dialog's listeners reach it. */
	AdController controller;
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

	int remainingSeconds;

	/** Played part in 1/1000 of the duration. */
	long progressValue;

	/** The formatter pair for Utility.stringForTime. */
	StringBuilder timeFormatBuilder;
	Formatter timeFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = adController;
	}

	@Override
	VastPlayerView createViews() {
		timeFormatBuilder = new StringBuilder();
		timeFormatter = new Formatter(timeFormatBuilder, Locale.getDefault());
		progressHandler = new ProgressHandler(this);
		readScreen();
		buildLayout();
		return videoView;
	}

	/** The error also paints the video's place black. */
	@Override
	void onVideoError() {
		super.onVideoError();
		runOnUiThread(new CenterLayoutBlackBackground(this));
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
		root.addView(videoView);
		// Black until the video plays.
		new CenterLayoutBlackBackground(this).run();

		setContentView(root);
	}

	/**
	 * Every time the video is prepared the frame is laid out once the view has its scaled size
	 * (FramePreparedListener computes it after this callback); the first time also the tracking.
	 */
	@Override
	void onVideoPrepared() {
		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				layoutFrame();
			}
		});
		super.onVideoPrepared();
	}

	@Override
	BackgroundTask startQuartileTask() {
		return new VastVideoViewFrameQuartileTask().execute(videoView, adController);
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

	/** The countdown to the close button, in remainingSeconds. */
	@Override
	CountDownTimer newCountdownTimer(long millis) {
		remainingSeconds = (int) ((millis + 999) / 1000);
		return new FrameCountdownTimer(this, millis, 1000);
	}

	void setCountdownRunning(boolean running) {
		countdownRunning = running;
	}

	/** ProgressHandler's refresh, on videoView. */
	int updateProgress() {
		return refreshProgress(videoView);
	}

	@Override
	void showProgress(int position, int duration) {
		progressValue = 1000L * position / duration;
		runOnUiThread(new ProgressUpdateRunnable(this));
		timeOffset = position;
		runOnUiThread(new TimeTextUpdateRunnable(this, duration));
	}

	@Override
	View exitButton() {
		return closeButton;
	}

	@Override
	void showExitDialog() {
		showExitDialog(new ExitDialogClickListener(this), new DialogCancelClickListener(this),
				new ResumeOnClickListener(this), new ExitOnCancelListener(this));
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

	/** cleanUp() under the name ExitOnCancelListener calls. */
	void releaseResources() {
		cleanUp();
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
			new CenterLayoutRunnable(this).run();
			layoutFrame();
		}
	}
}
