/*
 * Publishes network availability as one app-level broadcast action and lets a component subscribe
 * to it. register adds the caller's receiver for that action and then hooks the system: the legacy
 * connectivity broadcast before Lollipop, or a network callback from Lollipop on. Both hooks turn
 * events into createAvailabilityIntent. unregister relies on an earlier register on the same
 * instance, because the manager and callback are only set during register.
 */
package com.fennezo.editor.videostar.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Singleton which gets notified whenever the network connectivity changes.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;
    /**
     * Created with the instance but only registered on platforms before Lollipop.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityBroadcastReceiver(this);
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * @return new availability intent
     */
    @NonNull
    final Intent createAvailabilityIntent(boolean isAvailable) {
        Intent intent = new Intent("com.foo.NETWORK_AVAILABILITY_ACTION");
        // The extra carries the inverse of availability, matching the system's no-connectivity
        // flag.
        intent.putExtra("noConnectivity", !isAvailable);
        return intent;
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void register(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.foo.NETWORK_AVAILABILITY_ACTION");
        context.registerReceiver(broadcastReceiver, intentFilter);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, intent);
        } else {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Each register call creates a new callback and replaces the one held for unregister.
            networkCallback = new ConnectivityCallback(this, context);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    public void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unregisterReceiver(connectivityReceiver);
        } else {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        context.unregisterReceiver(broadcastReceiver);
    }

}
