/*
 * Posted onto the theme grid by ThemeGridFragment.updateItem(int), it looks up the flavour's
 * visible holder when it runs and resets that holder's progress to 0.
 */
package com.fennezo.editor.videostar.fragments;

import com.fennezo.editor.videostar.adapters.ThemeViewHolder;

class ItemUpdateRunnable implements Runnable {
    final ThemeGridFragment outer;
    final int identifier;

    ItemUpdateRunnable(ThemeGridFragment fragment, int identifier) {
        this.outer = fragment;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        ThemeViewHolder viewHolder = this.outer.getItem(this.identifier);
        if (viewHolder != null) {
            viewHolder.updateProgress(0);
        }
    }
}
