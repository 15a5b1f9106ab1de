package com.obnevex.multimedia.utils;

/**
 * Stand-in for the engine's codec of hidden app data kept in preferences. The data it hides stays
 * hidden: this stand-in encodes and decodes nothing; encode answers no bytes and decode null.
 */
public class StringCodec {
    private static final StringCodec instance = new StringCodec();

    public static StringCodec getInstance() {
        return instance;
    }

    public byte[] encode(String text) {
        return new byte[0];
    }

    public String decode(byte[] data) {
        return null;
    }
}
