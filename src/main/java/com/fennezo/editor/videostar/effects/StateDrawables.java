package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds StateListDrawables from resource ids. A StateListDrawable uses the first entry whose
 * state set matches, so the order of addState calls decides which image wins.
 */
public class StateDrawables {
    /**
     * Creates a state drawable by referencing different resources to use with each drawable
     *
     * @param pContext The context that you are in
     * @param pFrom    The resource to use when there isn't a selected state
     * @param pTo      The resource to use when there is a selected state
     *
     * @return The state drawable.
     */
    public static StateListDrawable createSelectorDrawable(final Context pContext,
                                                           final int pFrom,
                                                           final int pTo) {
        final StateListDrawable drawable = new StateListDrawable();
        final Resources resources = pContext.getResources();
        // Selected comes first and not-selected second. Together they match every state, so the
        // drawable always shows one of the two images.
        drawable.addState(new int[]{android.R.attr.state_selected}, AppUtils.loadDrawable(pContext, pTo, resources));
        drawable.addState(new int[]{-android.R.attr.state_selected}, AppUtils.loadDrawable(pContext, pFrom, resources));
        return drawable;
    }

    /**
     * Creates a state drawable by referencing different resources to use with each drawable
     *
     * @param pContext The context that you are in
     * @param pFrom    The resource to use when there isn't a selected state
     * @param pTo      The resource to use when there is a selected state
     * @param pPressed The resource to use when there is a pressed state
     *
     * @return The state drawable.
     */
    public static StateListDrawable createTriStateDrawable(final Context pContext,
                                                           final int pFrom,
                                                           final int pPressed,
                                                           final int pTo) {
        final StateListDrawable drawable = new StateListDrawable();
        final Resources resources = pContext.getResources();
        // Pressed is added before the selection entries, so a pressed view shows pPressed whether
        // or not it is selected.
        drawable.addState(new int[]{android.R.attr.state_pressed}, AppUtils.loadDrawable(pContext, pPressed, resources));
        drawable.addState(new int[]{android.R.attr.state_selected}, AppUtils.loadDrawable(pContext, pTo, resources));
        drawable.addState(new int[]{-android.R.attr.state_selected}, AppUtils.loadDrawable(pContext, pFrom, resources));
        return drawable;
    }
}
