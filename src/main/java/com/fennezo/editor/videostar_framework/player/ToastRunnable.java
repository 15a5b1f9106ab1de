/*
 * Shows a player error message as a short Toast, posted from the fragment's surface view.
 */
package com.fennezo.editor.videostar_framework.player;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final EffectsPlayerFragment fragment;
    final String message;

    ToastRunnable(EffectsPlayerFragment hostFragment, String errorMessage) {
        fragment = hostFragment;
        message = errorMessage;
    }

    @Override
    public void run() {
        // A fragment detached before this runs has no activity, and the message is then dropped.
        if (fragment.getActivity() != null)
            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
