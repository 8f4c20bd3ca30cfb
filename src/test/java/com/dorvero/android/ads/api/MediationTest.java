/*
 * Covers ads that VmaxAdView hands to an adapter class named in a response header instead of
 * rendering itself, reward video's pre-popup and no-fill dialogs, and the Wallet.
 * stubs.StandInAdapter is named by X-VSERV-MEDIATION and acts on the JSON it gets: "result":"fail"
 * makes it fail, and "format":"banner" with "text" gives a TextView banner. A custom ad in
 * X-VSERV-CUSTOM-AD is tried before the partner, and no fill is reported only when both fail.
 * Reward tests register the spot with RewardVideoCollection first, so loadAd shows a dialog before
 * the ad is presented.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.mediation.partners.GoogleIMA;
import com.dorvero.android.ads.reward.RewardVideoCollection;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.wallet.Wallet;
import com.dorvero.android.ads.wallet.WalletElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Mediated banners and interstitials through the stand-in adapter, reward video and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest extends ServedAdFixture {

    /**
     * Ends in a newline so further header lines can follow it.
     */
    private static final String PARTNER = "X-VSERV-MEDIATION: stubs.StandInAdapter\n";

    private VmaxAdView view(String spot, int uxType, String headers) throws Exception {
        // Mediated ads need no response body; everything the adapter uses comes in the headers.
        return view(spot, uxType, "", headers);
    }

    @Test
    public void mediatedBannerIsShown() throws Exception {
        VmaxAdView adView = view("banner", VmaxAdView.UX_BANNER, "X-VSERV-ZONE-TYPE: Banner\n" + PARTNER
                + "X-VSERV-MEDIATION-PARAMS: {\"format\":\"banner\",\"text\":\"Partner ad\"}\n");
        adView.loadAd();
        TestSupport.waitFor(() -> adView.getChildCount() == 1);
        // The banner's child is the TextView the adapter built from the "text" parameter.
        assertEquals("Partner ad", ((TextView) adView.getChildAt(0)).getText().toString());
        assertEquals("[present]", listener.calls.toString());
    }

    @Test
    public void mediatedInterstitialIsCachedThenShown() throws Exception {
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL, "X-VSERV-ZONE-TYPE: Interstitial\n" + PARTNER
                + "X-VSERV-MEDIATION-PARAMS: {}\n");
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        // With the ad cached, showAd reports present at once, so no wait is needed before the
        // check.
        adView.showAd();
        assertEquals("[cached, present]", listener.calls.toString());

        // loadAd on the same view caches and shows in one step, adding one present; the view's own
        // popup stays hidden because the adapter shows the ad.
        adView.loadAd();
        TestSupport.waitFor(() -> listener.calls.size() == 3);
        assertEquals("present", listener.calls.get(2));
        assertFalse(adView.popupWindow.isShowing());

        // The body and the "inter.headers" file are rewritten so the next response is an HTML
        // interstitial with no mediation header; the same view then shows it in its popup with the
        // WebView inside popupLayout.
        write("page.html", "<html></html>");
        write("inter", server.url("page.html"));
        write("inter.headers", "X-VSERV-ZONE-TYPE: Interstitial\n");
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.size() == 4);
        adView.showAd();
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        assertEquals(adView.popupLayout, adView.webView.getParent());
    }

    @Test
    public void failuresGoFromTheCustomAdToThePartnerToNoFill() throws Exception {
        // The custom ad names the same adapter but fails; loadAd then falls back to the partner
        // header, which shows "Partner ad".
        String custom = "X-VSERV-CUSTOM-AD: {\"className\":\"stubs.StandInAdapter\",\"params\":{\"result\":\"fail\"}}\n";
        VmaxAdView adView = view("banner", VmaxAdView.UX_BANNER, "X-VSERV-ZONE-TYPE: Banner\n" + custom + PARTNER
                + "X-VSERV-MEDIATION-PARAMS: {\"format\":\"banner\",\"text\":\"Partner ad\"}\n");
        adView.loadAd();
        TestSupport.waitFor(() -> adView.getChildCount() == 1);
        assertEquals("Partner ad", ((TextView) adView.getChildAt(0)).getText().toString());

        listener.calls.clear();
        // The returned view is not used: this call only rewrites what the spot serves, so the
        // earlier adView reloads with a partner that also fails, giving no fill.
        view("banner", VmaxAdView.UX_BANNER, "X-VSERV-ZONE-TYPE: Banner\n" + custom + PARTNER
                + "X-VSERV-MEDIATION-PARAMS: {\"result\":\"fail\"}\n");
        adView.loadAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:No ad in inventory]", listener.calls.toString());
    }

    /** loadAd of a reward spot whose partner answers from params. */
    private VmaxAdView loadRewardAd(String spot, String params) throws Exception {
        // The reward header marks the spot as a reward ad; params decide whether the partner
        // fills.
        VmaxAdView adView = view(spot, VmaxAdView.UX_INTERSTITIAL, "X-VSERV-ZONE-TYPE: Interstitial\n" + PARTNER
                + "X-VSERV-REWARD: 10 coins\nX-VSERV-MEDIATION-PARAMS: " + params + "\n");
        adView.loadAd();
        return adView;
    }

    @Test
    public void rewardAdShowsItsPrePopupAndOkStartsIt() throws Exception {
        // Registering the spot with a WalletElement makes loadAd show a dialog titled preTitle;
        // nothing is reported until OK, after which present arrives.
        RewardVideoCollection.getInstance(activity).addRewardVideoElement("reward", new WalletElement(activity, "coins"));
        loadRewardAd("reward", "{}");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RewardVideoDelegate.preTitle, org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("[]", listener.calls.toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> listener.calls.contains("present"));
    }

    @Test
    public void theAppsLocalExtrasReachTheAdapter() throws Exception {
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL, "X-VSERV-ZONE-TYPE: Interstitial\n"
                + "X-VSERV-MEDIATION: " + GoogleIMA.class.getName() + "\nX-VSERV-MEDIATION-PARAMS: {}\n");
        Map local = new HashMap();
        // A bare RelativeLayout with no player inside is given as the video container.
        local.put("videoContainer", new RelativeLayout(activity));
        // Extras assigned to the fetcher are passed on to the adapter when the ad is requested.
        adView.adFetcher.mediationExtras = local;
        adView.cacheAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        // A container without a player is refused before GoogleIMA would take the Activity's content.
        assertEquals("[loadFailed:No ad in inventory]", listener.calls.toString());
        assertSame(adView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void anAppDelegateThatDeclinesThePrePopupStartsTheVideoAtOnce() throws Exception {
        // A delegate whose handleShowPrePopup returns false skips the dialog: present is reported
        // at once and no AlertDialog is ever shown.
        RewardVideoCollection.getInstance(activity).addRewardVideoElement("declined", new WalletElement(activity, "coins"))
                .setDelegate(new RewardVideoDelegate() {
                    @Override
                    public boolean handleShowPrePopup(String message, String title) {
                        return false;
                    }
                });
        loadRewardAd("declined", "{}");
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[present]", listener.calls.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelOfTheRewardPrePopupClosesTheLoadingScreen() throws Exception {
        RewardVideoCollection.getInstance(activity).addRewardVideoElement("reward", new WalletElement(activity, "coins"));
        VmaxAdView adView = loadRewardAd("reward", "{}");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button of the pre-popup closes the loading screen and records only dismiss,
        // with no present.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !adView.popupWindow.isShowing());
        assertEquals("[dismiss]", listener.calls.toString());
    }

    @Test
    public void rewardAdWithoutFillShowsTheNoFillPopup() throws Exception {
        RewardVideoCollection.getInstance(activity).addRewardVideoElement("reward", new WalletElement(activity, "coins"));
        // With "result":"fail" the partner gives no fill; for a reward spot a dialog titled
        // noFillTitle appears besides the loadFailed call.
        loadRewardAd("reward", "{\"result\":\"fail\"}");
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:No ad in inventory]", listener.calls.toString());
        assertEquals(RewardVideoDelegate.noFillTitle,
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void walletKeepsGoodKeysAndRefusesEmptyOnes() {
        // addWalletElement returns the element that getWalletElement later finds by the same key,
        // as the same instance; an empty key yields null instead of an element.
        WalletElement coins = Wallet.getInstance(activity).addWalletElement("coins");
        assertSame(coins, Wallet.getInstance(activity).getWalletElement("coins"));
        assertNull(Wallet.getInstance(activity).addWalletElement(""));
    }
}
