/*
 * A background task that polls a VMAXVideoPlayer's position and sends the firstQuartile, midpoint
 * and thirdQuartile tracking URLs from a VastAdManager. params[0] must be the player and params[1]
 * the manager. It returns once thirdQuartile is sent or the task is cancelled.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.request.TrackingSender;
import com.dorvero.android.ads.util.BackgroundTask;

final class VideoPlayerQuartileTask extends BackgroundTask{	
	
	private VastAdManager tracker;
	
	private void trackEvent(String eventName) {
	    new TrackingSender().send(tracker.getTrackingUrls(eventName));
	  }

	@Override
	protected final Object doInBackground(Object[] params) {
		 boolean firstQuartileNotified = false;
		 VMAXVideoPlayer videoPlayer = (VMAXVideoPlayer)params[0];
		 tracker = (VastAdManager)params[1];
		 boolean midPointNotified = false;
		 int totalDuration = videoPlayer.getDuration();
		 float videoDuration = totalDuration / 1000.0F;
		 while (true)        
		 {
			 if (isCancelled())
			 {
				 return null;
			 }
			 int currentPosition = videoPlayer.getCurrentPosition();
			 float elapsedTime = (float)(currentPosition / 1000.0);
			 // The percent of duration is truncated: with a 20000 ms video, 5000 gives 25, 10200
			 // gives 51 and 15200 gives 76.
			 int percentageElapsedtime =  (int)((elapsedTime/videoDuration) * 100.0F);
			 // Values from 25 to 50 inclusive go to firstQuartile, 51 to 75 to midpoint, and 76 to
			 // 100 to thirdQuartile; values outside these ranges fall through and poll again. A
			 // zero duration yields 0 or Integer.MAX_VALUE here, so no event fires.
			 if ((percentageElapsedtime < 25) || (percentageElapsedtime > 50))    
			 {
				 if ((percentageElapsedtime >= 50) && (percentageElapsedtime <= 75))             
				 {
					 if (!midPointNotified) // midpoint            
					 {
						 trackEvent("midpoint");          
						 midPointNotified = true;
						 Log.d("vmax", "ELAPSED MID POINT NOTIFIED " + percentageElapsedtime);
					 }             
					 continue;
				 }
				 if ((percentageElapsedtime >= 75) && (percentageElapsedtime <= 100)) // thirdquarter            
				 {
					 trackEvent("thirdQuartile");   
					 Log.d("vmax", "ELAPSED THIRD QUATER NOTIFIED " + percentageElapsedtime);
					 return null; 
				 }
			 }
			 else
			 {
				 if (!firstQuartileNotified) 
				 {
					 trackEvent("firstQuartile");
					 firstQuartileNotified = true;
					 Log.d("vmax", "ELAPSED QUATER NOTIFIED " + percentageElapsedtime);
				 }             
				 continue;
			 }
		 }
	  }
}
