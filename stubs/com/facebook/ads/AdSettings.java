package com.facebook.ads;

/**
 * Stand-in for the ad network's settings (an outside service). No ad network is present; a test
 * device id is ignored.
 */
public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
