package stubs;

import android.content.Context;
import android.widget.TextView;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * A stand-in mediation partner, not a partner SDK: it answers from its server extras, so the
 * library's own mediation path runs. "result": "fail" makes it fail; a banner ("format": "banner")
 * is a TextView showing "text"; an interstitial is loaded and shown at once; a native ad is the
 * extras themselves as JSON (image URLs under imageIcon, imageMain...).
 */
public class StandInAdapter extends VmaxCustomAd {

    private VmaxCustomAdListener listener;

    @Override
    public void loadAd(Context context, VmaxCustomAdListener listener, Map localExtras, Map serverExtras) {
        this.listener = listener;
        if (serverExtras == null || "fail".equals(serverExtras.get("result"))) {
            listener.onAdFailed(1);
        } else if ("banner".equals(serverExtras.get("format"))) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(serverExtras.get("text")));
            listener.onAdLoaded(view);
        } else {
            listener.onAdLoaded();
        }
    }

    @Override
    public void loadNativeAd(Context context, VmaxCustomNativeAdListener listener, Map localExtras, Map serverExtras) {
        if (serverExtras == null || "fail".equals(serverExtras.get("result"))) {
            listener.onAdFailed("No fill from the stand-in partner");
        } else {
            listener.onAdLoaded(new Object[] { new JSONObject(serverExtras) });
        }
    }

    @Override
    public void showAd() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void onInvalidate() {
        listener = null;
    }
}
