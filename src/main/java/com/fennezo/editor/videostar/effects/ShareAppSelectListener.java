/*
 * When the user picks an app in the share chooser, closes the chooser, points the stored share
 * intent at the chosen activity, records the share with AnalyticsManager, then starts the intent.
 * All fields are fixed at construction, so one instance serves one chooser dialog, one intent and
 * one shared file.
 */
package com.fennezo.editor.videostar.effects;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fennezo.editor.videostar.adapters.OnAppSelectedListener;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;

/**
 * A listener to be called when an item in the share chooser dialog is selected.
 */
final class ShareAppSelectListener implements OnAppSelectedListener {
    final Dialog chooserDialog;
    final Context context;
    final Intent intent;
    final String filePath;

    ShareAppSelectListener(Dialog shareChooserDialog, Context ctx, Intent intent, String filePath) {
        this.chooserDialog = shareChooserDialog;
        this.context = ctx;
        this.intent = intent;
        this.filePath = filePath;
    }

    @Override
    public void onSelectingApp(ResolveInfo packageInfo, String packageName) {
        // The chooser is dismissed before the chosen app is launched.
        chooserDialog.dismiss();
        ActivityInfo activityInfo = packageInfo.activityInfo;
        PackageManager packageManager = this.context.getPackageManager();
        // The component names the resolved activity, so the intent goes straight to the chosen app
        // rather than through another chooser.
        ComponentName mComponentName = new ComponentName(
                activityInfo.applicationInfo.packageName, activityInfo.name);
        intent.setComponent(mComponentName);

        ApplicationInfo appInfo = null;
        try {
            // Only needed for the label; if the package cannot be found the name stays (unknown).
            appInfo = packageManager.getApplicationInfo(mComponentName.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { /* ignored */ }

        // Integer division: for example a getDuration result of 12,500,000 becomes 12.
        long duration = EffectsPlayer.getDuration(filePath) / 1000000;
        String appName = "(unknown)";
        if (appInfo != null) {
            appName = (String) packageManager.getApplicationLabel(appInfo);
        }
        // Uses the given context directly and tags every share with the fixed source My Videos.
        AnalyticsManager.getInstance(this.context).countVideoShared(appName, duration,
                "My Videos");

        // Launched last, after the chooser has closed and the share has been counted.
        this.context.startActivity(intent);
    }
}
