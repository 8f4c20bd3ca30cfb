/*
 * Hands TrackingSender three entries and checks that each real URL is requested exactly once. The
 * first is padded with spaces and newlines, the second is plain and the third is blank.
 */
package com.dorvero.android.ads.request;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.dorvero.android.ads.TestSupport;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingSenderTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firesEachTrimmedUrlOnce() throws Exception {
        Files.writeString(tmp.newFile("a").toPath(), "");
        Files.writeString(tmp.newFile("b").toPath(), "");
        AdServer server = TestSupport.server(tmp.getRoot());
        try {
            // The blank entry must not stop a and b from being sent, and the padded one must reach
            // the server trimmed.
            new TrackingSender().send(Arrays.asList("\n " + server.url("a") + " \n", server.url("b"), " "));
            waitFor(() -> server.hits("a") == 1 && server.hits("b") == 1);
            // Sleeps a little after both hits so that a repeated request would be counted before
            // the assertions.
            Thread.sleep(300);
            assertEquals(1, server.hits("a"));
            assertEquals(1, server.hits("b"));
        } finally {
            server.stop();
        }
    }
}
