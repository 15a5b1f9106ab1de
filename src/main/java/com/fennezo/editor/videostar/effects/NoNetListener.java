package com.fennezo.editor.videostar.effects;

/**
 * Told when the user acknowledges DialogUtils' no-network dialog.
 */
public interface NoNetListener {
    void onNoNetAvailable();
}
