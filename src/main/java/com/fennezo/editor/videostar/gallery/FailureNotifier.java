/*
 * Runnable that ServerImageTask posts to the main looper when no bitmap was loaded. It reports the
 * failure to the callback as progress -2.
 */
package com.fennezo.editor.videostar.gallery;

class FailureNotifier implements Runnable {
    final ServerImageTask task;

    FailureNotifier(ServerImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onProgress(-2);
    }
}
