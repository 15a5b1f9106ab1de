package com.fennezo.editor.videostar.InApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.download.NetworkMonitor;

/**
 * Listens, while its screen is in front, for the network coming back and then fetches the store's
 * product information again, so prices and ownership reach whichever store view is listening.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final Activity activity;

    public ConnectivityReceiver(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        NetworkMonitor.getInstance().register(activity, this);
    }

    public void unregister() {
        NetworkMonitor.getInstance().unregister(activity, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("noConnectivity", false)) {
            GateKeepClass.getInstance(activity).fetchProductInfo();
        }
    }
}
