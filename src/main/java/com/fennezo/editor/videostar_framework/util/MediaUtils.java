/*
 * Static media helpers for reading a file's duration, converting pitch cents to a rate, building
 * default render parameters, and converting and scaling 16-bit PCM samples.
 */
package com.fennezo.editor.videostar_framework.util;

import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class MediaUtils {

    public static final String TAG = MediaUtils.class.getSimpleName();

    /**
     * Metadata gives milliseconds, which are scaled here to microseconds: "2500" becomes 2500000.
     * Any failure yields 0, including a missing duration, since parseLong of null throws
     * NumberFormatException.
     */
    public static long getDurationUs(String filePath) {

        long duration = 0;
        try {

            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String sDuration;
            try {
                retriever.setDataSource(filePath);
                sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }

            try {
                duration = Long.parseLong(sDuration);
            } catch (NumberFormatException ignore) {
            }

            duration *= 1000;

        } catch (Exception e) {
        }

        return duration;
    }

    public static float centsToRatio(int cents){

        // Hundredths of an octave to a rate factor: 100 gives 2.0, -100 gives 0.5, 45 gives about 1.37.
        return (float)Math.pow(2.0, (cents/100.0f));
    }

    /**
     * Returns the flavour map of id 0 (no theme) from FilterPresets with {@code EXTERNAL_MUSIC}
     * cleared and {@code SEEK_VALUE} set to 50.
     */
    public static HashMap<String, Object> createDefaultParams() {
        HashMap<String, Object> params = FilterPresets.getFlavourById(0);
        params.put("EXTERNAL_MUSIC", null);
        params.put("SEEK_VALUE", 50);
        return params;
    }

    /**
     * Reads outBuffer.length little-endian samples, so buffer needs at least twice that many bytes
     * or BufferUnderflowException is thrown; extra bytes are ignored. Returns outBuffer itself, or
     * null for a null buffer.
     */
    public static short[] bytesToShorts(byte[] buffer, short[] outBuffer) {
        short[] converted;
        if (buffer != null) {
            ByteBuffer.wrap(buffer)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(outBuffer);
            converted = outBuffer;
        } else {
            converted = null;
        }
        return converted;
    }

    /**
     * Scales interleaved stereo pairs in place by volume percent, so 50 halves each sample, and an
     * odd length throws on the last pair. Results are narrowed back to short: a sample of 20000 at
     * volume 200 becomes 40000, which is stored as -25536.
     */
    public static short[] applyVolume(short[] frame, int volume) {
        float gain = volume / 100.0f;
        int len = frame.length;
        for (int i = 0; i < len; i += 2) {
            frame[i] *= gain;
            frame[i+1] *= gain;
        }
        return frame;
    }

    public static int[] codes = new int[]{107, 108, 111, 118, 117, 110, 109, 112, 115, 116, 113, 114};

}
