package com.dorvero.android.ads.common;

import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.request.RequestLoader;
import com.dorvero.android.ads.request.TrackingSender;

import java.util.List;
import java.util.Map;

/**
 * Base of the VAST ad managers: holds the parsed VAST document and the callback told when the
 * wrapper chain ends, and gives the players their close/skip/dismiss actions.
 */
public abstract class AdController {

    /** Fetches the next document of a wrapper chain. */
    protected RequestLoader requestLoader;

    /** Told once with the final VideoSelector, or null when parsing failed. */
    protected Callbacks.ResultCallback adListener;

    private VideoSelector vastData;

    /**
     * Called once, for the first document of a chain, with the ad's VAST params. Makes sure a
     * RequestLoader is there before a wrapper is followed.
     */
    protected void loadVast(Map params) {
        if (requestLoader == null) {
            requestLoader = new RequestLoader();
        }
    }

    /** Keeps the document the chain ended on (null when parsing failed). */
    protected void setVastData(VideoSelector data) {
        this.vastData = data;
    }

    /** The document the chain ended on; its getVideoUrl(Context) is the media file to play. */
    public VideoSelector getVastData() {
        return vastData;
    }

    /** Forgets the parsed document. */
    protected void resetState() {
        vastData = null;
    }

    public abstract void dismiss();

    /** The tracking URLs gathered for a VAST event name ("start", "firstQuartile", ...). */
    public abstract List getTrackingUrls(String event);

    /** The user closed the ad: fires the "close" tracking URLs. */
    public void notifyAdClosed() {
        new TrackingSender().send(getTrackingUrls("close"));
    }

    /** The user confirmed closing in the exit dialog. */
    public void onCancelClicked() {
        notifyAdClosed();
    }

    /** The player went away. */
    public void onDismissed() {
        dismiss();
    }

    /** The user skipped the ad at adIndex: fires the "skip" tracking URLs. */
    public void onAdSkipped(int adIndex) {
        new TrackingSender().send(getTrackingUrls("skip"));
    }

    /** Receives one parsed VAST document (null when parsing failed) and the params it came with. */
    public interface VastListener {
        void onVastLoaded(VideoSelector data, Map params);
    }
}
