package com.dorvero.android.ads.vast;

import android.os.Handler;
import android.os.Message;

final class InlineHandler extends Handler{
	
	private VmaxVastInlineVideo video;
	
	InlineHandler(VmaxVastInlineVideo inlineVideo) {		
		video = inlineVideo;
	}

	public final void handleMessage(Message msg) {
	    switch (msg.what)
	      {
	      // Repeats the progress update at the next whole second. Position 2350 waits 650 until
	      // 3000.
	      case 2:
	        int pos = video.updateProgress();
	        // A fresh message is taken when a player exists; otherwise a copy of the handled message
	        // is sent, as the handled one is still in use.
	        sendMessageDelayed(video.videoPlayer != null ? obtainMessage(2) : Message.obtain(msg), 1000 - pos % 1000);
	        break;
	      }
	}

}
