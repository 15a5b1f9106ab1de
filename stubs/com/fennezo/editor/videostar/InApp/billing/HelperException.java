package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing: thrown for a billing request the helper cannot start.
 */
public class HelperException extends Exception {
}
