package com.obnevex.multimedia.audioprocessing;

/**
 * The engine's voice effects and PCM helpers. An instance processes float samples in [-1, 1] in
 * blocks, keeping its state from block to block: it can mix in a delayed copy (echo), shift the
 * pitch (baby, chipmunk, scary, and the correction of fast and slow motion) and ring-modulate the
 * voice (scary); a second track (the music) is mixed into the result. Stereo samples are
 * interleaved; each of the two interleaved streams keeps its own pitch state. The static methods
 * convert 16-bit little-endian PCM and resample it.
 */
public class AudioProcessor {
    /** Length of the pitch shifter's window in samples per channel. */
    private static final int WINDOW = 2048;
    /** Phase step of the ring modulator: about 40 Hz at 44.1 kHz stereo. */
    private static final double MODULATION_STEP = 2 * Math.PI * 40 / 88200;

    private boolean mixDelay;
    private float pitchRatio;
    private boolean shiftPitch;
    private boolean modulate;
    private boolean bypass;
    private final PitchShifter primaryShifter = new PitchShifter();
    private final PitchShifter secondShifter = new PitchShifter();
    private double primaryPhase;
    private double secondPhase;

    /** Whether the delayed block passed to a(float[], int, float[], int, float[], int) is mixed in. */
    public void a(boolean mixDelay) {
        this.mixDelay = mixDelay;
    }

    /** The pitch ratio: 2 is an octave up, 0.5 an octave down; 0 or 1 leave the pitch. */
    public void a(float pitchRatio) {
        this.pitchRatio = pitchRatio;
    }

    /** Whether the pitch is shifted by the ratio. */
    public void b(boolean shiftPitch) {
        this.shiftPitch = shiftPitch;
    }

    /** Whether the voice is ring-modulated (the scary voice). */
    public void c(boolean modulate) {
        this.modulate = modulate;
    }

    /** Whether every effect is bypassed; the other settings are kept. */
    public void d(boolean bypass) {
        this.bypass = bypass;
    }

    /**
     * Processes count samples of in in place, and of second (may be null) as far as it reaches,
     * then mixes second into in, clipped at full scale. With the delay mix on, aux (may be null)
     * is added to in first.
     */
    public void a(float[] in, float[] aux, float[] second, int count) {
        if (aux != null && mixDelay && !bypass)
            for (int i = 0; i < count && i < aux.length; i++)
                in[i] += aux[i];
        processBoth(in, 0, second, count);
    }

    /**
     * Like a(float[], float[], float[], int) for count samples of in from offset, with the delay
     * line read from delayPos on (wrapping at its end).
     */
    public void a(float[] in, int offset, float[] delay, int delayPos, float[] second, int count) {
        if (mixDelay && !bypass && delay != null && delay.length > 0)
            for (int i = 0; i < count; i++)
                in[offset + i] += delay[(delayPos + i) % delay.length];
        processBoth(in, offset, second, count);
    }

    private void processBoth(float[] in, int offset, float[] second, int count) {
        if (!bypass) {
            primaryPhase = process(in, offset, count, primaryShifter, primaryPhase);
            if (second != null)
                secondPhase = process(second, 0, Math.min(count, second.length), secondShifter, secondPhase);
        }
        if (second != null)
            for (int i = 0; i < count && i < second.length; i++)
                in[offset + i] = Math.max(-1f, Math.min(1f, in[offset + i] + second[i]));
    }

    private double process(float[] samples, int offset, int count, PitchShifter shifter, double phase) {
        boolean pitch = shiftPitch && pitchRatio > 0 && pitchRatio != 1f;
        for (int i = offset; i < offset + count; i++) {
            float x = samples[i];
            if (pitch)
                x = shifter.next(x, pitchRatio);
            if (modulate) {
                x = 0.5f * x + 0.5f * x * (float) Math.sin(phase);
                phase += MODULATION_STEP;
                if (phase > 2 * Math.PI)
                    phase -= 2 * Math.PI;
            }
            samples[i] = Math.max(-1f, Math.min(1f, x));
        }
        return phase;
    }

    /**
     * Delay-line pitch shifter over two interleaved channels: two read taps half a window apart
     * move through the recent input at the pitch ratio and are cross-faded so that each tap is
     * silent where it jumps back.
     */
    private static final class PitchShifter {
        private final float[][] ring = new float[2][WINDOW * 2];
        private final int[] write = new int[2];
        private final float[] delay = new float[2];
        private int channel;

        float next(float x, float ratio) {
            int ch = channel;
            channel ^= 1;
            float[] buf = ring[ch];
            buf[write[ch]] = x;
            write[ch] = (write[ch] + 1) % buf.length;

            float d = delay[ch] + 1f - ratio;
            while (d < 0)
                d += WINDOW;
            while (d >= WINDOW)
                d -= WINDOW;
            delay[ch] = d;
            float d2 = d + WINDOW / 2f;
            if (d2 >= WINDOW)
                d2 -= WINDOW;

            float gain = 1f - Math.abs(2f * d / WINDOW - 1f);
            return read(buf, write[ch], d) * gain + read(buf, write[ch], d2) * (1f - gain);
        }

        /** The sample delay samples before the newest one, linearly interpolated. */
        private static float read(float[] buf, int write, float delay) {
            float pos = write - 1 - delay;
            while (pos < 0)
                pos += buf.length;
            int i0 = (int) pos;
            float frac = pos - i0;
            int i1 = (i0 + 1) % buf.length;
            return buf[i0] * (1f - frac) + buf[i1] * frac;
        }
    }

    // ---- PCM conversions ----

    /** 16-bit samples to floats in [-1, 1); returns how many were converted. */
    public static int a(short[] in, float[] out) {
        int count = Math.min(in.length, out.length);
        for (int i = 0; i < count; i++)
            out[i] = in[i] / 32768f;
        return count;
    }

    /**
     * count samples of in from offset as 16-bit little-endian bytes. out is filled and returned
     * when it has exactly the room needed, else a new array is.
     */
    public static byte[] a(short[] in, int offset, int count, byte[] out) {
        byte[] bytes = out != null && out.length == count * 2 ? out : new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = in[offset + i];
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        return bytes;
    }

    /**
     * 16-bit little-endian bytes to samples, filling out as far as the bytes reach; returns out,
     * or null for null bytes.
     */
    public static short[] bytesToShorts(byte[] in, short[] out) {
        if (in == null)
            return null;
        int count = Math.min(out.length, in.length / 2);
        for (int i = 0; i < count; i++)
            out[i] = (short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
        return out;
    }

    /** Scales 16-bit little-endian PCM in place by percent / 100, clipping at full scale; returns pcm. */
    public static byte[] scaleVolume(byte[] pcm, int percent) {
        if (pcm == null || percent == 100)
            return pcm;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s * percent / 100));
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Resamples the first length bytes of 16-bit little-endian PCM (one channel when mono, else
     * two interleaved) from inRate to outRate by linear interpolation; the channel count stays.
     * Other sample sizes, or equal rates, give a copy.
     */
    public static byte[] resample(byte[] data, int length, int bits, int inRate, int outRate, boolean mono) {
        int channels = mono ? 1 : 2;
        int frameBytes = 2 * channels;
        int frames = length / frameBytes;
        if (bits != 16 || inRate == outRate || inRate <= 0 || outRate <= 0 || frames == 0) {
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            return copy;
        }
        int outFrames = (int) ((long) frames * outRate / inRate);
        byte[] out = new byte[outFrames * frameBytes];
        for (int j = 0; j < outFrames; j++) {
            double pos = (double) j * inRate / outRate;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, frames - 1);
            double frac = pos - i0;
            for (int c = 0; c < channels; c++) {
                int s0 = sampleAt(data, (i0 * channels + c) * 2);
                int s1 = sampleAt(data, (i1 * channels + c) * 2);
                int s = (int) Math.round(s0 + (s1 - s0) * frac);
                int o = (j * channels + c) * 2;
                out[o] = (byte) s;
                out[o + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }

    private static int sampleAt(byte[] data, int index) {
        return (short) ((data[index] & 0xFF) | (data[index + 1] << 8));
    }
}
