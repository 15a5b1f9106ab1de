package com.facebook;

/**
 * Stand-in for the ad service's start-up listener type (an outside service).
 */
public interface RequestListener {
    void onFinish(int code, String message);
}
