package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the ad service's start-up call (an outside service). No ad service is present, so
 * nothing starts and the listener is not called.
 */
public class App {
    public static void start(Activity activity, String team, RequestListener listener) {
    }
}
