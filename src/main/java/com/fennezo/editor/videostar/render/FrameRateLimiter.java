/*
 * Paces work against wall-clock time with a fixed interval. tryTick and consumeTicks both read and
 * write one last-tick time, so calling both on one instance shares that state.
 */
package com.fennezo.editor.videostar.render;

public class FrameRateLimiter {

    private static final String TAG = FrameRateLimiter.class.getSimpleName();

    private final long intervalMillis;
    private long lastTickMillis;

    private FrameRateLimiter(int targetFps) {
        // Uses integer division, so 30 fps gives 33 ms. A rate of 0 throws ArithmeticException.
        intervalMillis = 1000 / targetFps;
        // Starting at minus one interval makes the first tryTick succeed. The negative value also
        // makes the first consumeTicks call only record the time.
        lastTickMillis = -intervalMillis;
    }

    private FrameRateLimiter(long intervalMs) {
        intervalMillis = intervalMs;
        lastTickMillis = -intervalMillis;
    }

    public static FrameRateLimiter ofRate(int targetFps) {
        return new FrameRateLimiter(targetFps);
    }

    public static FrameRateLimiter ofInterval(long intervalMs) {
        return new FrameRateLimiter(intervalMs);
    }

    public int consumeTicks(boolean isPaused) {

        int processingFactor = 0;
        long now = System.currentTimeMillis();

        if (lastTickMillis < 0) {
            lastTickMillis = now;

        } else {
            long elapsed = now - lastTickMillis;

            if (elapsed >= intervalMillis) {
                // Counts whole intervals, rounded down: 100 ms at a 33 ms interval is 3.03, so 3.
                float normalizedElapsed = elapsed / (float) intervalMillis;
                processingFactor = (int) (normalizedElapsed);

                // While paused the start point stays put, so later calls count from the same time
                // and the result keeps growing.
                if (!isPaused) {
                    lastTickMillis = now;
                }
            }
        }

        return processingFactor;
    }

    public boolean tryTick() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTickMillis;

        if (elapsed < intervalMillis) {
            return false;
        }

        lastTickMillis = now;
        return true;
    }

}
