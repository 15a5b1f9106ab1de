/*
 * Answers the muxer's write permission checks by passing the same string to the encoder's
 * EncoderCallback.canWrite.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.muxer.WriteAllowance;

class WriteGuard implements WriteAllowance {
    final MovieEncoder owner;

    WriteGuard(MovieEncoder encoder) {
        owner = encoder;
    }

    @Override
    public boolean isWriteAllowed(String str) {
        return this.owner.callback.canWrite(str);
    }
}
