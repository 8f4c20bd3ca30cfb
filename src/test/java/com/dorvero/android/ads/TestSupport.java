package com.dorvero.android.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/** Shared test helpers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper and sleeps until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stand-in ad server on an ephemeral 127.0.0.1 port, serving folder. Call stop() after. */
    public static AdServer server(File folder) {
        try {
            return new AdServer(folder, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
