/*
 * Runnable that TimelineFragment passes to runOnUiThread when frame generation fails, showing a
 * short toast; getActivity is read only when it runs.
 */
package com.fennezo.editor.videostar.thumbnails;

import android.widget.Toast;

class FrameErrorToast implements Runnable {
    final TimelineFragment fragment;
    FrameErrorToast(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.fragment.getActivity(), "frame generation error", Toast.LENGTH_SHORT).show();
    }
}
