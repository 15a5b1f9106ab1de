/*
 * Broadcast receiver for the app a user picked in a share chooser. It reads the chosen component
 * from the intent extras and resolves that package's application label, falling back to
 * "(unknown)" when the package is not found.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareReceiver extends BroadcastReceiver
{

  public ShareReceiver()
  {
  }

  @Override public void onReceive(Context context, Intent intent)
  {
    // Expects EXTRA_CHOSEN_COMPONENT to hold a ComponentName, which is how the chooser reports the
    // pick.
    ComponentName name = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
    String packageName = name.getPackageName();

    // Get the name of the application from its package name:
    PackageManager pm = context.getPackageManager();
    ApplicationInfo ai;
    try
    {
      ai = pm.getApplicationInfo(name.getPackageName(), 0);
    }
    catch (final PackageManager.NameNotFoundException e)
    {
      ai = null;
    }
    final String applicationName = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
  }
}
