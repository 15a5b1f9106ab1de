/*
 * Logging hooks with empty bodies, so every call does nothing.
 */
package com.fennezo.editor.videostar_framework;

public class DebugLog {
    public static void logDebug(Object caller, String message){
    }

    public static void logError(Object caller, String message){
    }
}
