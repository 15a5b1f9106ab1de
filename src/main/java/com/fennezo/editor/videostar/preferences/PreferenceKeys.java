package com.fennezo.editor.videostar.preferences;

/**
 * Keys of the app's preference files.
 */
public class PreferenceKeys {
    /**
     * The first-launch flag, spelled as it is stored on disk.
     */
    public static final String KEY_FIRST_LAUNCH = "first_lauch";
}
