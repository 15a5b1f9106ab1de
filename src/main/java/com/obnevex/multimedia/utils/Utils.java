package com.obnevex.multimedia.utils;

/**
 * The engine's expiry check. The tree holds no date or key that could pass it, so it answers
 * expired; the home screen then shows the expiry screen.
 */
public class Utils {

    public boolean isExpired() {
        return true;
    }
}
