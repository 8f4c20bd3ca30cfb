/*
 * A background task that polls a VastVideoView's position and sends the firstQuartile, midpoint
 * and thirdQuartile tracking URLs from a VastAdManager. params[0] must be the view and params[1]
 * the manager. Polling stops once thirdQuartile is sent or the task is cancelled.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.BackgroundTask;

final class VastVideoViewQuartileTask extends BackgroundTask{	
	
	private VastAdManager tracker;
	
	private void trackEvent(String eventName) {
	    new TrackingSender().send(tracker.getTrackingUrls(eventName));
	  }

	@Override
	protected final Object doInBackground(Object[] params) {
		VastVideoView videoPlayer;		
		  boolean firstQuartileNotified = false;
		  boolean midPointNotified = false;
		videoPlayer = (VastVideoView)params[0];
		tracker = (VastAdManager)params[1];
		int totalDuration = videoPlayer.getDuration();
		float videoDuration = totalDuration / 1000.0F; 
		Log.d("vmax",("VIDEO DURIATION TOTAL:" + videoDuration + "\n"));
		while (true)        
		{
			int percentageElapsed = 0;
			while (isCancelled())
			{
				return null;
			}
			int currentPosition = videoPlayer.getCurrentPosition();
			float elapsedTime = (float)(currentPosition / 1000.0);
			// The percent of duration is truncated: with a 20000 ms video, 5000 gives 25, 10200
			// gives 51 and 15200 gives 76.
			percentageElapsed = (int)((elapsedTime/videoDuration) * 100.0F);          
			// Values from 25 to 50 inclusive go to firstQuartile, 51 to 75 to midpoint, and 76 to
			// 100 to thirdQuartile; anything under 25 or over 100 polls again. A zero duration
			// gives NaN or infinity, which casts to 0 or Integer.MAX_VALUE, so no event fires.
			if ((percentageElapsed < 25) || (percentageElapsed > 50))             
			{
				if ((percentageElapsed >= 50) && (percentageElapsed <= 75))                 
				{
					if (!midPointNotified) // midpoint                
					{                    
						trackEvent("midpoint");
						midPointNotified = true;
						Log.d("vmax", ("ELAPSED MID POINT NOTIFIED " + percentageElapsed));
					}                 
					continue;
				}
				if ((percentageElapsed >= 75) && (percentageElapsed <= 100)) // tilrd quater                
				{
					trackEvent("thirdQuartile");
					Log.d("vmax", ("ELAPSED THIRD QUATER NOTIFIED " + percentageElapsed));
					break;
				}
				continue;
			}
			else
			{
				// firstQuartileNotified only guards firstQuartile so it is sent once.
				if (!firstQuartileNotified) 
				{
					trackEvent("firstQuartile");
					firstQuartileNotified = true;
					Log.d("vmax", ("ELAPSED QUATER NOTIFIED " + percentageElapsed));
				}                 
				continue;
			}
		}
		return null;
	}
}
