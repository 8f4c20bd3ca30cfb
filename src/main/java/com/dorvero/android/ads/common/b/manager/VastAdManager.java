/*
 * Gathers tracking, ad id, impression, click-tracking and click-through data from parsed VAST
 * responses, and follows wrapper chains before reporting to the listener. initAndLoad sets the
 * RequestLoader, the listener and the view, then loadVast starts a VastXmlTask whose result comes
 * back in onVastLoaded. When the first ad is a wrapper, its adTagUri is fetched and
 * VastLoadCallback parses the reply with null params, which re-enters onVastLoaded, so each level
 * appends to the same lists. reset empties them, and the notify methods forward player events to
 * the view if one is set.
 */
package com.dorvero.android.ads.common.b.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.common.Callbacks;
import com.dorvero.android.ads.common.vast.VastXmlTask;
import com.dorvero.android.ads.common.vast2.ClickTracking;
import com.dorvero.android.ads.common.vast2.Tracking;
import com.dorvero.android.ads.common.vast2.VideoClicks;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.request.RequestLoader;
import com.dorvero.android.ads.reward.RewardVideo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VastAdManager extends AdController implements AdController.VastListener {

	private List trackings;
	private List adIds;
	private Activity activity;
	private VastXmlTask xmlTask;
	private VmaxAdView adView;
	
	private List clickTrackingUrls;
	private List impressionUrls;
	private String clickThroughUrl;
	private boolean videoStarted = false;
	
	{
		trackings=new ArrayList();
		adIds=new ArrayList();
		clickTrackingUrls=new ArrayList();
		impressionUrls = new ArrayList();
	}

	/**
	 * Filters the collected Tracking entries by exact, case-sensitive event name into a new list,
	 * which is empty when nothing matches. If an entry's event is null, the exception is caught
	 * and the URLs gathered before that entry are returned.
	 */
	public List getTrackingUrls(String eventName) {
		List trackingUrls=new ArrayList();
		try {
			Iterator itr = this.trackings.iterator();
			while (true) {
				if (!itr.hasNext()) {
					break;
				}
				Tracking tracking = (Tracking) itr.next();
				if (tracking.event.equals(eventName)) {
					trackingUrls.add(tracking.url);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return trackingUrls;
	}
	
	public void setActivity(Activity act) {
		this.activity = act;
	}

	@Override
	public void onVastLoaded(VideoSelector data, Map params) {
				
		// Each block below has its own try, so a missing part, such as no creatives or an empty
		// ads list, skips only that block. Only ads.get(0) is read, and where creatives are used,
		// only its first creative.
		try {
			List trackingEvents = null;
			if (null != data.ads.get(0).wrapper) {
				trackingEvents = data.ads.get(0).wrapper.creatives.get(0).linear.trackingEvents;
			} else {
				trackingEvents = data.ads.get(0).inLine.creatives.get(0).linear.trackingEvents;
			}			
			// Appended, not replaced: for a wrapper whose target is inline, events from both
			// levels end up in trackings, so getTrackingUrls returns both URLs for the same event.
			trackings.addAll(trackingEvents);
			
		} catch (Exception e) {
			e.printStackTrace();
			}
		
		try {
			String adId = null;
			if (null != data.ads.get(0).wrapper) {
				adId = data.ads.get(0).wrapper.adId;
			} else {
				adId = data.ads.get(0).inLine.adId;
			}
			// Added even when null, so adIds gets one entry per parsed level.
			adIds.add(adId);		

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String clickThroughUrl = null;
			if (null != data.ads.get(0).wrapper
					&& null != data.ads.get(0).wrapper.creatives
					&& null != data.ads.get(0).wrapper.creatives.get(0)
					&& null != data.ads.get(0).wrapper.creatives.get(0).linear
					&& null != data.ads.get(0).wrapper.creatives.get(0).linear.videoClicks) {
				clickThroughUrl = data.ads.get(0).wrapper.creatives.get(0).linear.videoClicks.clickThrough;
			} else if (null != data.ads.get(0).inLine
					&& null != data.ads.get(0).inLine.creatives
					&& null != data.ads.get(0).inLine.creatives.get(0)
					&& null != data.ads.get(0).inLine.creatives.get(0).linear
					&& null != data.ads.get(0).inLine.creatives.get(0).linear.videoClicks
					) {
				clickThroughUrl = data.ads.get(0).inLine.creatives.get(0).linear.videoClicks.clickThrough;
			}
			
			// Only a non-empty value overwrites, so the last level that has one wins. A wrapper's
			// click-through is replaced by its inline target's, but kept if the target has none.
			if (!TextUtils.isEmpty(clickThroughUrl)) {
				this.clickThroughUrl = clickThroughUrl.replace("\n", "");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			VideoClicks videoClicks = null;
			if (null != data.ads.get(0).wrapper) {
				videoClicks = data.ads.get(0).wrapper.creatives.get(0)
						.linear.videoClicks;
			} else {
				videoClicks = data.ads.get(0).inLine.creatives.get(0)
						.linear.videoClicks;
			}
			List clickTrackingList = new ArrayList();
			if (null != videoClicks) {
				for (Iterator iter = videoClicks.clickTrackings.iterator(); iter
						.hasNext();) {
					ClickTracking clickTracking = (ClickTracking) iter.next();
					clickTrackingList.add(clickTracking.url);
				}
				clickTrackingUrls.addAll(clickTrackingList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// One impression per level, in order of preference: the wrapper's when a wrapper exists,
		// otherwise the InLine's. If that is empty, the VAST-level Impression is used, then the
		// Ad-level one.
		try {
			String impressionUrl = null;
			if (null != data.ads.get(0).wrapper) {
				impressionUrl = data.ads.get(0).wrapper.impression;
			} else if(data != null){
				if(null != data.ads.get(0).inLine){
				impressionUrl = data.ads.get(0).inLine.impression;
				}
			}
			
			if(!TextUtils.isEmpty(impressionUrl)){
				impressionUrls.add(impressionUrl);
				}
				
			else if(!TextUtils.isEmpty(data.fallbackUrl)){
				impressionUrls.add(data.fallbackUrl);
				}
			
			else if(!TextUtils.isEmpty(data.ads.get(0).impression)){
				impressionUrls.add(data.ads.get(0).impression);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// VastLoadCallback passes null params, so this runs only for the document given to
		// initAndLoad, and only if its params are non-null.
		if (null != params) {
			this.loadVast(params);
		}
		// A wrapper points to another VAST document, which is fetched and parsed in turn.
		if(data!=null && data.ads!=null && !data.ads.isEmpty() && data.ads.get(0)!=null && data.ads.get(0).wrapper!=null){
			// requestLoader and adListener come from initAndLoad, which must run first. adListener
			// is not called at this level; it waits for a response whose first ad has no wrapper.
			requestLoader.load(new VastLoadCallback(this), new NoOpCallback(this), data.ads.get(0).wrapper.adTagUri);
		}
		else{
			// Also reached when parsing failed and data is null; setVastData and onResult then
			// both get null.
			this.setVastData(data);
			adListener.onResult(data);
		}
		
		
	}
	
	/**
	 * Each call replaces xmlTask, so dismiss cancels only the most recent parse.
	 */
	public void loadVast(String xml, Map params) {
		xmlTask = new VastXmlTask(this, params);
		xmlTask.execute(new String[] { xml });
	}

	public void initAndLoad(String xml, Map loadParams, Callbacks.ResultCallback listener, VmaxAdView adView) {
		this.requestLoader = new RequestLoader();
		this.adListener = listener;
		this.adView = adView;
		loadVast(xml, loadParams);
	}
	
	public void setVideoStarted(boolean started){
		this.videoStarted = started;
	}
	
	public void notifyVideoView(boolean videoStarted, int currentPosition, int seekPosition) {
		if (this.adView != null) {
			this.adView.vmax_onVideoView(videoStarted, currentPosition, seekPosition);
		}
	}
	public void notifyLoadFailed() {
		if (this.adView != null) {
			this.adView.didFailedToLoadAd("Video Ad Error");
		}
	}
	
	public void notifyAdExpanded() {
		if (this.adView != null) {
			this.adView.onAdExpandVmax();
		}
	}
	
	public void notifyAdCollapsed() {
		if (this.adView != null) {
			this.adView.onAdCollapsedVmax();
		}
		
	}
	
	public void notifyWillLeaveApp() {
		if (this.adView != null) {
			this.adView.willLeaveApp();
		}
	}
	public void notifyAdInteracted() {
		if (this.adView != null) {
			this.adView.didInteractWithAd();
		}
	}
	
	public Activity getActivity() {
		return this.activity;
	}
	
	public void dismiss() {
		if (xmlTask != null)
			xmlTask.cancel(true);
		if (adView != null)
			adView.willDismissAd();
	}

	/**
	 * Clears the collected lists and the click-through URL between ads. adListener is left as it is.
	 */
	public void reset() {
		// With adView null, the notify methods and dismissDummyPopup do nothing, and
		// getRewardedVideo returns null, until initAndLoad sets a view again.
		adView = null;
		clickThroughUrl = null;
		trackings.clear();
		adIds.clear();
		clickTrackingUrls.clear();
		impressionUrls.clear();
		videoStarted = false;
		resetState();
	}
	
	public void dismissDummyPopup() {
		if(this.adView != null){
			this.adView.dismissDummyPopupImmediat();
			adView.setPrevOrientation();
		}
	}
	
	public RewardVideo getRewardedVideo() {
		RewardVideo rewardVideo = null;
		if (this.adView != null) {
			rewardVideo = this.adView.getRewardedVideo();
		}
		return rewardVideo;
	}

	public boolean isVideoStarted() {
		return videoStarted;
	}

	/**
	 * @return the adIds
	 */
	public List getAdIds() {
		// Returns the live list, not a copy; reset clears it in place, so a reference kept by a
		// caller is emptied too.
		return adIds;
	}

	/**
	 * @return the impressionUrls
	 */
	public List getImpressionUrls() {
		return impressionUrls;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public List getClickTrackingUrls() {
		return clickTrackingUrls;
	}

}
