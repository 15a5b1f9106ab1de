package com.fennezo.editor.videostar_framework.utils;

import android.content.Context;

import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

/**
 * Starts the framework for the application: its files folder and preferences (PrefsHelper) and
 * the context raw resources are read through (ResourceFiles).
 */
public class FrameworkContext {

    public static void init(Context context) {
        new PrefsHelper().init(context);
        ResourceFiles.setContext(context);
    }
}
