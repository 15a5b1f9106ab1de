/*
 * Rate limiter over wall-clock milliseconds, built from frames per second or from a direct
 * interval. tick reports whether at least one interval has passed since the last accepted tick.
 * missedTicks reports how many whole intervals have passed. Both update the same timestamp, so
 * mixing them on one instance shares the timing.
 */
package com.fennezo.editor.videostar_framework.renderer;

public class Throttle {
    private static final String TAG = Throttle.class.getSimpleName();
    private final long intervalMillis;
    private long lastTickMillis;

    private Throttle(int fps) {
        // Integer division: 20 fps gives 50 ms and 30 fps gives 33 ms; fps 0 throws
        // ArithmeticException.
        intervalMillis = 1000L/fps;
        // Starting at minus the interval makes the first tick succeed at once, since the current
        // time minus a negative value is always at least the interval.
        lastTickMillis = - intervalMillis;
    }

    private Throttle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        lastTickMillis = - this.intervalMillis;
    }

    public static Throttle ofFps(int fps) {
        return new Throttle(fps);
    }

    public static Throttle ofInterval(long intervalMillis) {
        return new Throttle(intervalMillis);
    }

    public boolean tick() {
        boolean hasTicked = false;
        long t = System.currentTimeMillis();
        if((t - lastTickMillis) >= intervalMillis) {
            hasTicked = true;
            lastTickMillis = t;
        }
        return hasTicked;
    }

    public int missedTicks() {
        int missed = 0;
        long t = System.currentTimeMillis();
        // The first call only records the time and returns 0.
        if(lastTickMillis < 0) {
            lastTickMillis = t;
        }
        else if((t - lastTickMillis) >= intervalMillis) {
            // Counts whole intervals that have elapsed; for example, 175 ms elapsed at a 50 ms
            // interval gives 3.
            missed = (int) (((float)(t - lastTickMillis))/((float)intervalMillis));
            lastTickMillis = t;
        }
        return missed;
    }

}
