package com.fennezo.editor.videostar.effects;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * A scan-completed listener for a MediaScannerConnection that does nothing.
 */
final class EmptyScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Both the path and the Uri are discarded; nothing is told when the scan ends.
     */
    @Override
    public void onScanCompleted(String s, Uri uri) {
    }
}
