package com.fennezo.editor.videostar.effects;

/**
 * Told when the user confirms one of DialogUtils' dialogs.
 */
public interface ConfirmCallback {
    void onPositiveClicked();
}
