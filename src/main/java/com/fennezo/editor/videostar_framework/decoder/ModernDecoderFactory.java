/*
 * Creates and configures a MediaCodec decoder on API 21 and up, with or without an output surface.
 * IOException and MediaCodec.CodecException become a plain IOException. Any other runtime
 * exception, such as one from a bad MIME type, is rethrown unchanged after the codec is released.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

class ModernDecoderFactory {

    public MediaCodec createDecoder(final MediaFormat format) throws IOException {
        MediaCodec decoder = null;
        try {
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            return decoder;

        } catch (IOException | MediaCodec.CodecException err) {
            // CodecException must stay in this earlier catch, because it extends
            // IllegalStateException and the RuntimeException branch would otherwise take it.
            if( decoder != null )
                decoder.release();
        } catch (RuntimeException err) {
            if( decoder != null )
                decoder.release();
            throw err;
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

        } catch (IOException | MediaCodec.CodecException err) {
            if( decoder != null )
                decoder.release();
            // The outcome is the same as createDecoder: every wrapped failure becomes this
            // IOException.
            throw new IOException("Couldn't create media decoder");
        } catch (RuntimeException err) {
            // Releasing before the rethrow means a codec whose configure failed does not keep its
            // resources.
            if( decoder != null )
                decoder.release();
            throw err;
        }
    }

}
