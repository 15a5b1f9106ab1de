package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the ad service's configuration entry point (an outside service). No ad service is
 * present: a load answers the listener with an error at once, a show shows nothing.
 */
public class AdConfig {
    private static AdsListener listener;

    public static void setAdListener(AdsListener adsListener) {
        listener = adsListener;
    }

    public static void loadAds(String idName, Activity activity) {
        noAd(idName);
    }

    public static void showAds(String idName, Activity activity) {
    }

    public static void loadAndShowAds(String idName, Activity activity) {
        noAd(idName);
    }

    public static void showBanner(Activity activity, int idBanner) {
    }

    public static void loadExitAds(Activity activity) {
    }

    public static void showExitAds(Activity activity) {
    }

    private static void noAd(String idName) {
        if (listener != null)
            listener.onError(idName, "no ad service");
    }
}
