/*
 * Picks a decoder factory by API level: below Lollipop (API 21) the legacy one, otherwise the
 * modern one, which catches MediaCodec.CodecException, a type added in API 21.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

class DecoderFactory {

    /**
     * A fresh factory object is made on each call, so no state carries over between calls.
     */
    static MediaCodec createDecoder(MediaFormat format) throws IOException {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new LegacyDecoderFactory().createDecoder(format) : new ModernDecoderFactory().createDecoder(format);
    }

    static MediaCodec createDecoderWithSurface(MediaFormat format, Surface surface) throws IOException {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new LegacyDecoderFactory().createDecoderWithSurface(format, surface) : new ModernDecoderFactory().createDecoderWithSurface(format, surface);
    }

}
