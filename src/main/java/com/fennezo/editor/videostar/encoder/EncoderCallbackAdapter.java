/*
 * Lets the muxer ask whether it may write to a path, answering through the encoder's listener.
 */
package com.fennezo.editor.videostar.encoder;

import com.obnevex.multimedia.muxer.WriteAllowance;

class EncoderCallbackAdapter implements WriteAllowance {
    /**
     * Package-private so it can reach MovieEncoder's errorListener.
     */
    final MovieEncoder encoder;

    EncoderCallbackAdapter(MovieEncoder movieEncoder) {
        this.encoder = movieEncoder;
    }

    @Override
    public boolean isWriteAllowed(String path) {
        return encoder.errorListener.checkPath(path);
    }
}
