package com.fennezo.editor.videostar.effects;

/**
 * Statics shared by the whole process. The feature toggles are mutable and return to true in every
 * new process; the purchase gate's values are constants.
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
