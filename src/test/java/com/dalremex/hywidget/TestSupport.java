package com.dalremex.hywidget;

import android.os.Looper;

import java.net.URI;

import app.watch.widget.net.ApiConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command.
 */
public class TestSupport {
    /**
     * The port of the server that ApiConstants points at.
     */
    public static int serverPort() {
        return URI.create(ApiConstants.BASE_URL).getPort();
    }

    /**
     * Runs the loopers as runFor does until the condition holds; fails after ten seconds.
     */
    public static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            runFor(50);
        }
        org.junit.Assert.assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Lets the main looper and the background threads (network, Glide) run for about ms.
     */
    public static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
