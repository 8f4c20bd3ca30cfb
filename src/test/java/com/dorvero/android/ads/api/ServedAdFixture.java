package com.dorvero.android.ads.api;

import android.app.Activity;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.AdServer;

/** An activity, a listener, and the stand-in ad server on a temporary folder that tests fill. */
abstract class ServedAdFixture {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AdServer server;
    Activity activity;
    final RecordingListener listener = new RecordingListener();

    @Before
    public void startServer() {
        server = TestSupport.server(folder.getRoot());
        AdRequest.serverUrl = server.url("ad");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves body and headers for spot and gives the app's ad view for it, in the activity. */
    VmaxAdView view(String spot, int uxType, String body, String headers) throws Exception {
        write(spot, body);
        write(spot + ".headers", headers);
        VmaxAdView adView = new VmaxAdView(activity, spot, uxType);
        activity.setContentView(adView);
        adView.setAdListener(listener);
        return adView;
    }
}
