/*
 * Turns the system's legacy connectivity-change broadcast into the monitor's own availability
 * broadcast, so subscribers listen for a single action whatever the platform version.
 */
package com.fennezo.editor.videostar.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    ConnectivityBroadcastReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }


    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.e("NetworkChangeReceiver", "onReceive: ");
        // A missing extra reads as false, so a broadcast without it is treated as connected.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            // The monitor builds the intent, so the action name and the extra key are kept in one
            // place.
            context.sendBroadcast(monitor.createAvailabilityIntent(false));
            Log.e("NetworkChangeReceiver", "no network available");
        } else {
            // Some connectivity
            Log.e("NetworkChangeReceiver", "network available");
            context.sendBroadcast(monitor.createAvailabilityIntent(true));
        }
    }


}
