package com.fennezo.editor.videostar.activity;

import android.content.Intent;
import android.view.View;

/**
 * The camera button opens the camera screen from the library, revealed from the button's centre;
 * a saved clip then finishes that screen back here.
 */
class LibraryActivity$4 implements View.OnClickListener {
    final LibraryActivity activity;

    LibraryActivity$4(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        Intent intent = new Intent(activity, DZVideoEditingActivity.class);
        intent.putExtra("parent_context", "library_screen");
        intent.putExtra("xvalue", (float) (location[0] + (v.getWidth() / 2)));
        intent.putExtra("yvalue", (float) (location[1] + (v.getHeight() / 2)));
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
