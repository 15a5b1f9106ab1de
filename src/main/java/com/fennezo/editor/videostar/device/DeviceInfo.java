package com.fennezo.editor.videostar.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device: the text the feedback mails carry, and whether it is fast enough for the
 * high-resolution videos.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return "\nDevice : " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version : " + version;
    }

    /**
     * Four or more cores count as high end.
     */
    public static boolean isHighEndDevice() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }
}
