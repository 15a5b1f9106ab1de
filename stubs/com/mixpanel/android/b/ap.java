package com.mixpanel.android.b;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the analytics service's tracker (an outside service). Nothing is sent: events are
 * dropped.
 */
public class ap {
    private final av people = new av();

    /** The tracker for the project token. */
    public static ap a(Context context, String token) {
        return new ap();
    }

    /** Tracks an event without properties. */
    public void a(String event) {
    }

    /** Tracks an event with properties. */
    public void a(String event, JSONObject properties) {
    }

    /** The user's distinct id; the stand-in has none. */
    public String b() {
        return null;
    }

    /** The user profile. */
    public av c() {
        return people;
    }
}
