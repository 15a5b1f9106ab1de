package com.fennezo.editor.videostar.decode.reverse;

import android.util.Log;

/**
 * Encoder errors are only logged here; the engine's flags stay as they are.
 */
class ErrorListener implements com.obnevex.multimedia.b.g {

    final ReverseEngine engine;

    ErrorListener(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean a_(final String message) {
        Log.e(ReverseEngine.TAG, "onErrorOccurred: " + message);
        return false;
    }
}
