/*
 * Flips the effects panel between shown and hidden on each click.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class ToggleEffectsListener implements View.OnClickListener {

    final VZTestEditActivity activity;
    final View effectsLayout;

    ToggleEffectsListener(VZTestEditActivity activity, View effectsLayout) {
        this.activity = activity;
        this.effectsLayout = effectsLayout;
    }

    @Override
    public void onClick(View v) {
        // Only VISIBLE counts as shown, so an INVISIBLE panel becomes VISIBLE. Hiding uses GONE,
        // so the panel gives up its layout space.
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            effectsLayout.setVisibility(View.GONE);
        } else {
            effectsLayout.setVisibility(View.VISIBLE);
        }
    }
}
