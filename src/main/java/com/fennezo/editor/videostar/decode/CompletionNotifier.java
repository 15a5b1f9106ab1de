/*
 * Carries the output path and URI onto the main thread, where MovieGenerator posts it, and hands
 * them to the generation listener's completion callback.
 */
package com.fennezo.editor.videostar.decode;

import android.net.Uri;

class CompletionNotifier implements Runnable {
    final MovieGenerator generator;
    final String path;
    final Uri uri;

    CompletionNotifier(MovieGenerator movieGenerator, String path, Uri uri) {
        this.generator = movieGenerator;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.generator.listener.onMovieGenerationComplete(this.path, this.uri);
    }
}
