/*
 * Runnable that asks one view for a new layout pass when run, so the request can be posted to run
 * later.
 */
package com.fennezo.editor.videostar.customui;

import android.view.View;

class ViewLayoutRequester implements Runnable {

    final CustomFrameLayout layout;
    final View view;

    ViewLayoutRequester(CustomFrameLayout layout, View view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }

}
