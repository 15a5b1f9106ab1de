package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;

/**
 * MediaCodec helpers for the audio decoders.
 */
final class CodecUtil {
    private CodecUtil() {
    }

    /**
     * A decoder for the format's mime type, configured for byte-buffer output and not started.
     */
    static MediaCodec createDecoder(MediaFormat format) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        return codec;
    }

    /**
     * getInputBuffer(int) and getOutputBuffer(int) exist from Lollipop on.
     */
    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
