package com.mixpanel.android.b;

import android.app.Activity;

/**
 * Stand-in for the analytics service's user profile (an outside service). Nothing is sent.
 */
public class av {
    /** Identifies the user. */
    public void a(String distinctId) {
    }

    /** Sets a profile property. */
    public void a(String property, Object value) {
    }

    /** Adds to a counter. */
    public void a(String property, double value) {
    }

    /** Sets a profile property once. */
    public void b(String property, Object value) {
    }

    /** Registers for push messages with the sender id. */
    public void b(String senderId) {
    }

    /** Shows a pending in-app message in the activity. */
    public void b(Activity activity) {
    }
}
