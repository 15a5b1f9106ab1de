/*
 * Groups the views of one grid card so they can be found once and reused. The protected
 * constructor only records the owning RotatableGridAdapter. Every view field stays null until
 * other code assigns it.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.customui.DeterminateCircularProgressBar;

public class CardViews {
    public View itemView;

    public FrameLayout layout;

    public ImageView thumbnail,

    overlay, icon;
    public TextView caption;

    View view;

    ProgressBar progress;

    DeterminateCircularProgressBar circularProgress;

    final RotatableGridAdapter owner;

    protected CardViews(RotatableGridAdapter owner) {
        this.owner = owner;
    }
}
