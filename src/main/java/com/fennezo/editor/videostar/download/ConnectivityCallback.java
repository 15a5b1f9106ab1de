/*
 * Network callback used on newer platform versions. It rebroadcasts each network gained or lost as
 * the monitor's availability intent through the stored context.
 */
package com.fennezo.editor.videostar.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    final NetworkMonitor monitor;
    final Context appContext;

    ConnectivityCallback(NetworkMonitor monitor, Context appContext) {
        this.monitor = monitor;
        this.appContext = appContext;
    }

    @Override
    public void onAvailable(Network network) {
        appContext.sendBroadcast(monitor.createAvailabilityIntent(true));
        Log.e("NetworkChangeReceiver", " network available");
    }

    @Override
    public void onLost(Network network) {
        Log.e("NetworkChangeReceiver", "network not available");
        appContext.sendBroadcast(monitor.createAvailabilityIntent(false));
    }

}
