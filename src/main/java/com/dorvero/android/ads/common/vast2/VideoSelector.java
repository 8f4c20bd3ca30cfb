/*
 * Chooses one video URL from the first ad's first creative, weighing bitrate against the
 * connection. getVideoUrl finds the highest-bitrate .mp4 and then asks pickBestFile for the lowest
 * one. It returns the first on Wi-Fi and the second otherwise, and any exception yields an empty
 * string.
 */
package com.dorvero.android.ads.common.vast2;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.util.Utility;

import java.util.List;

public final class VideoSelector {
	public List<AdBlock> ads;
	public String fallbackUrl = "";
	
	public final String getVideoUrl(Context context) {
		String url = "";
		
		try {
			Utility.getHeight(context);
			Utility.getWidth(context);
			
            // Only ads[0] and its first creative are looked at; an empty ads or creatives list
            // throws, which the catch below turns into "".
            if(this.ads!=null && this.ads.get(0)!=null && this.ads.get(0).inLine!=null && this.ads.get(0).inLine.creatives!=null && this.ads.get(0).inLine.creatives.get(0)!=null
            		 && this.ads.get(0).inLine.creatives.get(0).linear!=null && this.ads.get(0).inLine.creatives.get(0).linear.mediaFiles!=null)
            {
            	List<MediaFile> mediaFileList = this.ads.get(0).inLine.creatives.get(0).linear.mediaFiles;
            	// The scan starts from the first file even if it is not .mp4, so it stays the pick
            	// when no .mp4 beats its bitrate.
            	MediaFile videoMediaFile = mediaFileList.get(0);

                // highest bitrate mp4, used on Wifi
                for (MediaFile mediaFile:mediaFileList) {
                    // Example: .mp4 files at 500, 1200 and 300 give 1200 here; bitrate must parse
                    // as an integer or the whole call returns "".
                    if (mediaFile.url.contains(".mp4") && Integer.parseInt(videoMediaFile.bitrate) < Integer.parseInt(mediaFile.bitrate)) {
                                   videoMediaFile = mediaFile;
                    }
                }
                Log.d("FIRST", ""+videoMediaFile.bitrate);
                if (!(videoMediaFile.type 
                             .contains("video") || videoMediaFile.type
                             .contains("Video"))) {
                       videoMediaFile=new MediaFile();
                       videoMediaFile.url="";
                }
                
                // With the list above, starting from 1200 the scan moves to 500, then 300, so 300
                // is the low pick.
                MediaFile lowBitrateFile = pickBestFile(videoMediaFile);
            	Log.e("LOG VIDEO", "FIRST:"+videoMediaFile.bitrate+" Second:"+lowBitrateFile.bitrate); 
              	String connState = Utility.getNetworkState(context);
            	// A network state of "1" counts as Wi-Fi and gets the high-bitrate URL; every
            	// other value gets the low one.
            	if (Integer.parseInt(connState) == 1) {
                     Log.e("vmax", "Connection:"+ ((Integer.parseInt(connState) == 1) ? "Wifi" : "2G") + " URL:"+videoMediaFile.url);
                     url = videoMediaFile.url;
            	} else {
                     Log.e("vmax", "Connection:"+ ((Integer.parseInt(connState) == 1) ? "Wifi" : "2G") + " URL:"+lowBitrateFile.url);                     	
                     url = lowBitrateFile.url;
            	}
            }
		} catch(Exception e) {
		}
		
		return url;
	}

	// lowest bitrate mp4 not above the given file, used on slower connections
	private MediaFile pickBestFile(MediaFile videoMediaFile) {
		MediaFile lowest = videoMediaFile;
		List<MediaFile> mediaFileList = this.ads.get(0).inLine.creatives.get(0).linear.mediaFiles;
		for (MediaFile mediaFile : mediaFileList) {
    		if (mediaFile.url.contains(".mp4") && Integer.parseInt(lowest.bitrate) > Integer.parseInt(mediaFile.bitrate)) {
   				lowest = mediaFile;
    		}
		}
		Log.d("FIRST", ""+lowest.bitrate);
		return lowest;
	}

}
