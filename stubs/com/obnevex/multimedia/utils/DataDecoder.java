package com.obnevex.multimedia.utils;

/**
 * Stand-in for the engine's codec of hidden app data. The data it hides stays hidden: this
 * stand-in decodes nothing, and decode answers null.
 */
public class DataDecoder {
    private static final DataDecoder instance = new DataDecoder();

    public static DataDecoder getInstance() {
        return instance;
    }

    public String decode(byte[] data) {
        return null;
    }
}
