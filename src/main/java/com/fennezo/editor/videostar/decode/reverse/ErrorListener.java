/*
 * Write-permission hook that ReverseEngine hands to the muxer. It logs each message as an error
 * and always refuses by returning false.
 */
package com.fennezo.editor.videostar.decode.reverse;

import android.util.Log;

import com.obnevex.multimedia.muxer.WriteAllowance;

class ErrorListener implements WriteAllowance {

    final ReverseEngine engine;

    ErrorListener(ReverseEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean isWriteAllowed(final String message) {
        Log.e(ReverseEngine.TAG, "onErrorOccurred: " + message);
        return false;
    }
}
