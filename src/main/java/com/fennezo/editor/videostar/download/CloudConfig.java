/*
 * Holds two encoded cloud key pairs and the static cache that credential classes fill when they
 * decode the first pair. initialize resets state, and configure runs setup, turning on logging
 * first in debug mode.
 */
package com.fennezo.editor.videostar.download;

import android.content.Context;

public class CloudConfig {
    private static final String logTag = CloudConfig.class.getSimpleName();

    /**
     * Null until a credential reader first decodes the key; after that it is filled once and
     * reused.
     */
    static String cachedAccessKeyId = null;
    static String cachedSecretKey = null;

    static final byte[] encryptedAccessKeyA = {

    };

    static final byte[] encryptedSecretKeyA = {

    };

    static final byte[] encryptedAccessKeyB = {

    };

    static final byte[] encryptedSecretKeyB = {

    };


    private static void enableLogging() {

    }

    private static void clearCache() {

    }

    public static void reset() {

    }

    public static void setup() {

    }

    public static void initialize(Context context) {
        reset();
    }

    public static void configure(Context context, boolean debug) {
        if(debug) {
            enableLogging();
            setup();
        } else {
            setup();
        }
    }

}
