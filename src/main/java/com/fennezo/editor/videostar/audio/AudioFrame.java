/*
 * Holds one queued block of samples and reshapes it in place inside a fixed buffer of 4096 floats.
 * set converts the input into samples. For blocks of 2048 to 4096 samples, modes 49 and 50 then
 * halve the block by averaging adjacent pairs, and mode 50 re-doubles a 1024-sample result by
 * interpolation. fillOutput runs after the echo stage: it widens mode-50 blocks by duplicating
 * each sample and writes 16-bit PCM. AudioFrameProcessor pools and reuses frames, so each set call
 * replaces what the frame held before.
 */
package com.fennezo.editor.videostar.audio;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

final class AudioFrame {
    float[] samples = new float[4096];
    int sampleCount;
    float[] secondSamples;
    boolean needsConversion;
    long timestamp;
    int filterId;
    int mode;
    int outLength;

    /**
     * Works from the end so that no unread source sample is overwritten: [a,b,c] becomes
     * [a,a,(a+b)/2,b,(b+c)/2,c], and 3 is returned as 6. Blocks longer than 1024 are returned
     * unchanged.
     */
    private static int upSample(float[] samples, int currentLength) {
        if (currentLength <= 1024) {
            int destPos = (currentLength - 1) * 2;
            int srcPos = currentLength - 1;
            try {
                while (srcPos > 0) {
                    samples[destPos + 1] = samples[srcPos];
                    samples[destPos] = (samples[srcPos] + samples[srcPos - 1]) / 2.0f;
                    srcPos--;
                    destPos -= 2;
                }
                // The loop never writes index 1, so it takes a copy of the first sample.
                samples[0] = samples[1] = samples[0];
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.e(AudioFrameProcessor.TAG, "upSample:" + samples.length + "/" + currentLength + ", index" + srcPos);
                ex.printStackTrace();
            }
            currentLength *= 2;
        }
        return currentLength;
    }

    private static int processSingleChannel(float[] samples, int sampleCount, int mode) {
        switch (mode) {
            case 50:
                return getStereoSamples(samples, sampleCount);
            default:
                return sampleCount;
        }
    }

    private static int processSamples(float[] samples, int sampleCount, int mode, int filterId) {
        switch (mode) {
            case 49:
                return downSample(samples, sampleCount);
            case 50:
                return upSample(samples, extractMonoSamples(samples, sampleCount));
            default:
                // For filter 105 in other modes, pairs in the first half of the block become their
                // average; the half length that comes back is ignored, and the count stays whole.
                if (filterId == 105) {
                    flattenStereo(samples, sampleCount);
                }
                return sampleCount;
        }
    }

    private static void toPcm16(float[] samples, int sampleCount, short[] output) {
        for (int i = 0; i < sampleCount; i++) {
            // Scales by 32768 and truncates toward zero before narrowing to short.
            output[i] = (short) ((int) (samples[i] * 32768.0f));
        }
    }

    /**
     * In mode 50 a block of n samples grows to 2n here, e.g. 2048 to 4096, which is the size of
     * the caller's output buffer.
     */
    final void fillOutput(short[] output) {
        if (this.needsConversion) {
            this.sampleCount = processSingleChannel(this.samples, this.sampleCount, this.mode);
        }
        toPcm16(this.samples, this.sampleCount, output);
    }

    /**
     * Same pair averaging as extractMonoSamples: sample i becomes the mean of samples 2i and 2i+1,
     * and the count halves, rounding down for odd input.
     */
    private static int downSample(float[] samples, int sampleCount) {
        int i = 0;
        int destSamples = 0;
        try {
            destSamples = sampleCount / 2;
            while (i < destSamples) {
                samples[i] = (samples[i * 2] + samples[(i * 2) + 1]) / 2.0f;
                i++;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(AudioFrameProcessor.TAG, "downSample:" + samples.length + "/" + destSamples + ", index" + i);
            ex.printStackTrace();
        }
        return destSamples;
    }

    private static int flattenStereo(float[] samples, int sampleCount) {
        int halfLength = sampleCount / 2;
        int i = 0;
        while (i < halfLength) {
            try {
                samples[i] = samples[i + 1] = (samples[i] + samples[i + 1]) / 2.0f;
                i += 2;
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.e(AudioFrameProcessor.TAG, "flattenStereo:" + samples.length + "/" + halfLength + ", index" + i);
                ex.printStackTrace();
                break;
            }
        }
        return halfLength;
    }

    private static int extractMonoSamples(float[] samples, int sampleCount) {
        int destLength = 0;
        int i = 0;
        int value = 0;
        try {
            destLength = sampleCount / 2;
            while (value < destLength) {
                samples[value] = (samples[i] + samples[i + 1]) / 2.0f;
                value++;
                i += 2;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(AudioFrameProcessor.TAG, "extractMonoSamples:" + samples.length + "/" + destLength + ", index" + value);
            ex.printStackTrace();
        }
        return destLength;
    }

    /**
     * Undoes pair averaging. It works backwards so that each sample k is copied into both 2k and
     * 2k+1 before its own slot is overwritten, and it returns twice the count.
     */
    private static int getStereoSamples(float[] samples, int sampleCount) {
        int readPos = (sampleCount - 1) * 2;
        int destPos = sampleCount - 1;
        while (destPos >= 0) {
            try {
                samples[readPos] = samples[readPos + 1] = samples[destPos];
                destPos--;
                readPos -= 2;
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.e(AudioFrameProcessor.TAG, "getStereoSamples:" + samples.length + "/" + sampleCount + ", index" + destPos);
                ex.printStackTrace();
                break;
            }
        }
        return sampleCount * 2;
    }

    void set(short[] inputSamples, short[] rightChannelSamples, long timestamp, int filterId, int mode) {
        try {
            // Reshaping happens only for inputs of 2048 to 4096 samples; other blocks keep the
            // count that the conversion returns.
            this.needsConversion = inputSamples.length <= this.samples.length && inputSamples.length >= this.samples.length / 2;
            this.filterId = filterId;
            this.mode = mode;
            this.sampleCount = AudioProcessor.a(inputSamples, this.samples);
            if (this.needsConversion) {
                this.sampleCount = processSamples(this.samples, inputSamples.length, this.mode, filterId);
            }
            if (rightChannelSamples != null) {
                // A second channel turns on the mode-50 widening in fillOutput even for blocks
                // outside the 2048 to 4096 range.
                this.needsConversion = true;
                if (this.secondSamples == null) {
                    this.secondSamples = new float[4096];
                }
                this.outLength = AudioProcessor.a(rightChannelSamples, this.secondSamples);
                if (this.mode == 50) {
                    this.outLength = extractMonoSamples(this.secondSamples, rightChannelSamples.length);
                }
            } else {
                // outLength 0 makes getSecondChannel return null, so the echo stage gets no second
                // channel.
                this.outLength = 0;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        this.timestamp = timestamp;
    }

    float[] getSecondChannel() {
        if (this.outLength == 0) {
            return null;
        }
        return this.secondSamples;
    }
}
