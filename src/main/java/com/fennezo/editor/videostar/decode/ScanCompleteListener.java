package com.fennezo.editor.videostar.decode;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands the media scanner's result for the saved movie on to the encoder's callback.
 */
class ScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    final MovieEncoder encoder;

    ScanCompleteListener(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        encoder.callback.onMovieComplete(path, uri);
    }
}
