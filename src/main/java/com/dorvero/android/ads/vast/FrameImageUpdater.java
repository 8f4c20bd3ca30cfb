/*
 * Sets the frame overlay image to the landscape or portrait drawable from the activity's
 * orientation flags. Landscape wins if both flags are set, and neither flag leaves the image as it
 * was.
 */
package com.dorvero.android.ads.vast;

final class FrameImageUpdater implements Runnable{
	private VastBillBoardFrameActivity activity;
	FrameImageUpdater(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run()
	{
		if (activity.isLandscape) {
			activity.frameImage.setImageResource(activity.getResources()
					.getIdentifier("vmax_frame_land", "drawable", activity.getPackageName()));
		} else if (activity.isPortrait) {
			activity.frameImage.setImageResource(activity.getResources()
					.getIdentifier("vmax_frame_port", "drawable", activity.getPackageName()));
		}
	}
}
