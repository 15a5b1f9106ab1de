/*
 * Routes a share intent to the app picked in a chooser and counts the share before launching it.
 * Unlike ShareAppSelectListener, it closes no dialog, sets launch flags by API level and reports
 * analytics through the application context.
 */
package com.fennezo.editor.videostar.effects;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.fennezo.editor.videostar.adapters.OnAppSelectedListener;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;

/**
 * A listener to be invoked by a share intent chooser when an application
 * to share with is selected.
 * Sets the selected application as the component of the Intent, counts the
 * share as an analytics event, and initiates the intent.
 */
final class ShareIntentSelectListener implements OnAppSelectedListener {
    final Context ctx;
    final Intent intent;

    ShareIntentSelectListener(Context ctx, Intent intent) {
        this.ctx = ctx;
        this.intent = intent;
    }

    /**
     * The second argument is the shared file's path, used only to get the duration sent to
     * analytics.
     */
    @Override
    public void onSelectingApp(ResolveInfo packageInfo, String filePath) {
        ActivityInfo activityInfo = packageInfo.activityInfo;
        PackageManager packageManager = this.ctx.getPackageManager();
        ComponentName mComponentName = new ComponentName(
                activityInfo.applicationInfo.packageName, activityInfo.name);
        // Below API 21 the shared app's activity is cleared when its task is reset; from API 21 it
        // opens as its own document in the recents list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        intent.setComponent(mComponentName);

        ApplicationInfo appInfo = null;
        try {
            // Only needed for the label; if the package cannot be found the name stays (unknown).
            appInfo = packageManager.getApplicationInfo(mComponentName.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { /* ignored */ }

        // Integer division: for example a getDuration result of 7,900,000 becomes 7.
        long duration = EffectsPlayer.getDuration(filePath) / 1000000;
        String appName = "(unknown)";
        if (appInfo != null) {
            appName = (String) packageManager.getApplicationLabel(appInfo);
        }
        // The application context is passed so AnalyticsManager is not handed the caller's
        // context.
        AnalyticsManager.getInstance(this.ctx.getApplicationContext()).countVideoShared(
                appName, duration, "My Videos");

        // Launched with the component and flags set above, after the share is counted.
        this.ctx.startActivity(intent);
    }
}
