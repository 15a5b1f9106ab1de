package com.obnevex.multimedia.audioprocessing;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * PCM conversions, resampling, the pitch shift and the mix of a second track in the engine's
 * audio processor.
 */
public class AudioProcessorTest {

    private static byte[] pcm(short... samples) {
        return AudioProcessor.a(samples, 0, samples.length, null);
    }

    private static short[] samples(byte[] pcm) {
        return AudioProcessor.bytesToShorts(pcm, new short[pcm.length / 2]);
    }

    @Test
    public void convertsBetweenShortsFloatsAndLittleEndianBytes() {
        short[] in = {0, 16384, -32768, 32767, -2};
        float[] floats = new float[8];
        assertEquals(5, AudioProcessor.a(in, floats));
        assertEquals(0.5f, floats[1], 0f);
        assertEquals(-1f, floats[2], 0f);
        // only as many as the output holds
        assertEquals(2, AudioProcessor.a(in, new float[2]));

        byte[] bytes = pcm(in);
        assertArrayEquals(new byte[]{0, 0, 0, 0x40, 0, (byte) 0x80, (byte) 0xFF, 0x7F, (byte) 0xFE, (byte) 0xFF}, bytes);
        assertArrayEquals(in, samples(bytes));
        // a scratch array of the right size is filled and returned; a slice starts at its offset
        byte[] scratch = new byte[4];
        assertSame(scratch, AudioProcessor.a(in, 3, 2, scratch));
        assertArrayEquals(new short[]{32767, -2}, samples(scratch));
        assertNull(AudioProcessor.bytesToShorts(null, new short[1]));

        // volume in percent, clipped at full scale
        assertArrayEquals(new short[]{0, 8192, -16384, 16383, -1}, samples(AudioProcessor.scaleVolume(pcm(in), 50)));
        assertArrayEquals(new short[]{32767, -32768}, samples(AudioProcessor.scaleVolume(pcm((short) 20000, (short) -20000), 200)));
    }

    @Test
    public void resamplesByLinearInterpolationKeepingTheChannels() {
        // mono 22050 -> 44100: twice the samples, the new ones halfway between
        byte[] up = AudioProcessor.resample(pcm((short) 0, (short) 100, (short) 200, (short) 300), 8, 16, 22050, 44100, true);
        assertArrayEquals(new short[]{0, 50, 100, 150, 200, 250, 300, 300}, samples(up));

        // stereo 48000 -> 24000: every other frame, left and right kept apart
        byte[] stereo = pcm((short) 1, (short) -1, (short) 2, (short) -2, (short) 3, (short) -3, (short) 4, (short) -4);
        assertArrayEquals(new short[]{1, -1, 3, -3}, samples(AudioProcessor.resample(stereo, stereo.length, 16, 48000, 24000, false)));

        // 44100 -> 44100 copies only the given length
        assertArrayEquals(new short[]{1, -1}, samples(AudioProcessor.resample(stereo, 4, 16, 44100, 44100, false)));

        // 4096 bytes of stereo at 32000 Hz make 5644 bytes at 44100 Hz
        assertEquals(1411 * 4, AudioProcessor.resample(new byte[4096], 4096, 16, 32000, 44100, false).length);
    }

    private static int crossings(float[] samples, int from, int to) {
        int count = 0;
        for (int i = from + 2; i < to; i += 2)
            if ((samples[i - 2] < 0) != (samples[i] < 0))
                count++;
        return count;
    }

    @Test
    public void shiftsThePitchOnlyWhenAskedAndMixesTheDelayLine() {
        // 441 Hz stereo at 44.1 kHz: 100 samples per period, 2 crossings per period per channel
        int frames = 22050;
        float[] tone = new float[frames * 2];
        for (int i = 0; i < frames; i++)
            tone[2 * i] = tone[2 * i + 1] = (float) (0.5 * Math.sin(2 * Math.PI * 441 * i / 44100.0));

        AudioProcessor processor = new AudioProcessor();
        processor.a(2f);
        float[] same = tone.clone();
        processor.a(same, null, null, same.length);
        assertArrayEquals(tone, same, 0f);

        processor.b(true);
        float[] chipmunk = tone.clone();
        for (int off = 0; off < chipmunk.length; off += 4096)
            processor.a(chipmunk, off, null, 0, null, Math.min(4096, chipmunk.length - off));
        int before = crossings(tone, 8192, tone.length);
        int after = crossings(chipmunk, 8192, chipmunk.length);
        assertTrue("crossings " + before + " -> " + after, after > before * 1.8 && after < before * 2.2);

        // with the delay mix on, the delay line is added from its read position, wrapping
        AudioProcessor echo = new AudioProcessor();
        echo.a(true);
        float[] in = {0.1f, 0.1f, 0.1f};
        echo.a(in, 0, new float[]{0.5f, 0f, 0.25f}, 2, null, 3);
        assertArrayEquals(new float[]{0.35f, 0.6f, 0.1f}, in, 1e-6f);
        // the sum is clipped to full scale
        float[] loud = {0.9f};
        echo.a(loud, new float[]{0.9f}, null, 1);
        assertEquals(1f, loud[0], 0f);

        // a second track (the music) is mixed into the processed samples, even with effects bypassed
        AudioProcessor mix = new AudioProcessor();
        mix.d(true);
        float[] voice = {0.1f, 0.2f, 0.9f};
        mix.a(voice, null, new float[]{0.3f, -0.5f, 0.9f}, 3);
        assertArrayEquals(new float[]{0.4f, -0.3f, 1f}, voice, 1e-6f);
    }
}
