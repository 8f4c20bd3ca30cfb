package com.dorvero.android.ads.reward;

/**
 * Decides whether the library shows the reward video popups; true lets it show them. The texts
 * are the ones the popups show.
 */
public class RewardVideoDelegate {

	public static String preMessage = "Watch a video to earn your reward.";
	public static String preTitle = "Reward";
	public static String noFillMessage = "No reward video is available right now.";
	public static String noFillTitle = "No video";

	public boolean handleShowPrePopup(String message, String title) {
		return true;
	}

	public boolean handleNoFillPopup(String message, String title) {
		return true;
	}
}
