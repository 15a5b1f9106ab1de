package com.fennezo.editor.videostar.effects;

/**
 * Mutable statics shared by the whole process. They return to true in every new process.
 */
public class FeatureFlags {
	// feature toggles
    public static boolean primaryFeatureEnabled = true;
    public static boolean secondaryFeatureEnabled = true;

    // purchase gate, constant: purchases are required and the store shows
    public static final boolean inAppEnabled = true;
    public static final boolean storeEnabled = true;
    public static final boolean hiphopPurchaseRequired = true;
}
