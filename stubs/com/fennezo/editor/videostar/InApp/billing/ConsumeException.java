package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing: thrown for a consume that fails.
 */
public class ConsumeException extends Exception {
    public ConsumeException(String message) {
        super(message);
    }
}
