package com.fennezo.editor.videostar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.DialogUtils;

/**
 * Hears NetworkMonitor's availability broadcasts: back online, the Recommended list is asked for
 * again; offline while a recommended video downloads, the user is told, and the download closes
 * when the notice is acknowledged.
 */
class LibraryActivity$18 extends BroadcastReceiver {
    final LibraryActivity activity;

    LibraryActivity$18(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("noConnectivity", false)) {
            activity.updateRecommendedVideos();
        } else if (activity.mAsyncTask != null) {
            DialogUtils.showNoNetDialog(activity, activity.getString(R.string.no_internet_connection),
                    activity.getString(R.string.no_internet_connection_des), activity);
        }
    }
}
