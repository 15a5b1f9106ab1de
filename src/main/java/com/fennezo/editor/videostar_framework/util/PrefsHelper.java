/*
 * Holds process-wide static state set by the instance method init: the app files directory, the
 * package name and a private SharedPreferences file. Until init has run, the boolean accessors and
 * getFilesDir throw ErrorCodeException(2). The enabled flag is separate and needs no init.
 */
package com.fennezo.editor.videostar_framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;

public class PrefsHelper {
    private static String packageName = null;
    private static String filesDir = null;

    public static int getIdOf(MediaResource resource) {
        return resource.getResourceId();
    }

    /**
     * Keys are the prefix followed directly by the resource's file name, with no separator.
     */
    public static String buildKey(String prefix, MediaResource resource) {
        return prefix + resource.getFileName();
    }

    private static SharedPreferences prefs = null;

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getBoolean already sees the value.
     */
    public static void saveBoolean(String key, boolean value) {
        if (prefs == null) {
            throw new ErrorCodeException(2);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        PrefsHelper.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A key that was never saved reads as false.
     */
    public static boolean getBoolean(String key) {
        if (prefs == null) {
            throw new ErrorCodeException(2);
        }

        return prefs.getBoolean(key, false);
    }

    public static String getFilesDir() {
        if (filesDir == null) {
            throw new ErrorCodeException(2);
        }
        return filesDir;
    }

    public void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("vizmato_prefs", Context.MODE_PRIVATE);
    }
}
