/*
 * Creates and configures a MediaCodec decoder for a track format. Any of the listed failures
 * becomes a single IOException, and a codec that was already created is released first.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

class LegacyDecoderFactory {

    /**
     * The codec is configured without a surface, so decoded output goes to buffers. A null format,
     * or one with no MIME type, ends in the same IOException.
     */
    public MediaCodec createDecoder(final MediaFormat format) throws IOException {
        MediaCodec decoder = null;
        try {
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            return decoder;

        } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException err) {
            // Releasing here matters when createDecoderByType succeeded but configure threw, since
            // no caller ever receives that codec.
            if( decoder != null )
                decoder.release();
        }
        throw new IOException("Couldn't create media decoder");
    }

    public MediaCodec createDecoderWithSurface(final MediaFormat format, final Surface surface) throws IOException {
        MediaCodec decoder = null;
        try {
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, surface, null, 0);
            return decoder;

        } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException err) {
            if( decoder != null )
                decoder.release();
        }
        throw new IOException("Couldn't create media decoder");
    }

}
