package com.obnevex.multimedia.utils;

/**
 * Stand-in for the engine's codec of hidden app data. The data it hides stays hidden: this
 * stand-in decodes nothing, and decode answers null.
 */
public class Util {
    private static final Util instance = new Util();

    public static Util getInstance() {
        return instance;
    }

    public String decode(byte[] data) {
        return null;
    }
}
