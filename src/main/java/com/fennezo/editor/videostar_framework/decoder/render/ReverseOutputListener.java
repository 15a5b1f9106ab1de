/*
 * Gives the muxer a WriteAllowance that ignores its path argument.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

import com.obnevex.multimedia.muxer.WriteAllowance;

/**
 * Passed to the muxer; isWriteAllowed always answers false.
 */
class ReverseOutputListener implements WriteAllowance {
    final ReverseDecoder owner;

    ReverseOutputListener(ReverseDecoder owner) {
        this.owner = owner;
    }

    @Override
    public boolean isWriteAllowed(String muxerOutPath) {
        return false;
    }
}
