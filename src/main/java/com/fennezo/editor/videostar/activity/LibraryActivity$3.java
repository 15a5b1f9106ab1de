package com.fennezo.editor.videostar.activity;

import android.view.View;

/**
 * The toolbar's back arrow acts as the back key.
 */
class LibraryActivity$3 implements View.OnClickListener {
    final LibraryActivity activity;

    LibraryActivity$3(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
