package com.facebook;

/**
 * Stand-in for the ad service's listener type (an outside service): told when an ad loaded,
 * failed or was closed.
 */
public interface AdsListener {
    void onLoaded(String idName);

    void onError(String idName, String message);

    void onDismissed(String idName);
}
