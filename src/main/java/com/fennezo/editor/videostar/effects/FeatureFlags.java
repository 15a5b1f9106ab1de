package com.fennezo.editor.videostar.effects;

/**
 * Mutable statics shared by the whole process. They return to true in every new process.
 */
public class FeatureFlags {
	// feature toggles
    public static boolean primaryFeatureEnabled = true;
    public static boolean secondaryFeatureEnabled = true;
}
