package com.mixpanel.android.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the analytics service's push-message receiver (an outside service). It handles no
 * message itself.
 */
public class q extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
