package com.fennezo.editor.videostar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits in the tests for what the app's own threads report through the main looper. */
public final class MainLooper {

    /**
     * Runs the main looper in steps of stepMs, its clock moving on with the wait, until the
     * condition holds; fails after 10 seconds.
     */
    public static void waitUntil(String what, long stepMs, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(what + " never happened");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(10);
        }
    }
}
