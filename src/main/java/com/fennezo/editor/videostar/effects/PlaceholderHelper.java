/*
 * Provides an initialize method that takes a Context and does no work.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;

public class PlaceholderHelper {

    public static void initialize(Context context) {
    }

}
