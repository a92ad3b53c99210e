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
