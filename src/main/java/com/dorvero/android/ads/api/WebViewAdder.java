package com.dorvero.android.ads.api;

import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Adds a web view to the front of a layout.
 */
final class WebViewAdder implements Runnable {

    /** The layout. */
    private RelativeLayout layout;

    /** The web view. */
    private WebView webView;

    /**
     * Instantiates a new web view adder.
     *
     * @param view
     *            the view
     * @param layout
     *            the layout
     * @param webView
     *            the web view
     */
    WebViewAdder(VmaxAdView view, RelativeLayout layout, WebView webView) {

        // The view parameter is not stored; only the layout and the web view are kept for run().
        this.layout = layout;
        this.webView = webView;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

        // Index 0 makes the web view the first child, so it is drawn beneath every sibling already
        // in the layout.
        this.layout.addView(this.webView, 0);

    }
}
