package com.google;

import android.app.Activity;

/**
 * Stand-in for the ad service's receiver start-up (an outside service). Nothing is started.
 */
public class GReceiver {
    public static void start(Activity activity) {
    }
}
