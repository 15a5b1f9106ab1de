/*
 * Holds one block of audio for the worker thread. load converts the incoming shorts into the float
 * primary buffer and, for filter ids 49 and 50, resamples it in place; AudioEffectProcessor then
 * works on getInput and getSecondary, and fillOutput stretches filter 50 back out and writes
 * 16-bit samples. length is the live sample count and changes in both load and fillOutput, so
 * readers must take it after fillOutput. Chunks are pooled and reloaded, and load overwrites every
 * field except the lazily created secondary buffer.
 */
package com.fennezo.editor.videostar_framework.audio;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

final class AudioChunk {
    /**
     * Both buffers hold 4096 floats; OUTPUT_ARRAY_SIZE, 2048, is also the largest piece
     * AudioWorker emits at once.
     */
    final static int INPUT_ARRAY_SIZE = 4096;
    final static int OUTPUT_ARRAY_SIZE = INPUT_ARRAY_SIZE / 2;

    private float[] primaryBuffer;
    private float[] secondaryBuffer;
    int length;
    private int secondaryLength;
    long timestamp;
    int filterId;
    /**
     * Set by load when the input holds 2048 to 4096 samples or a second input is given; it gates
     * the in-place resampling in both load and fillOutput.
     */
    private boolean needsProcessing;

    AudioChunk() {
        primaryBuffer = new float[INPUT_ARRAY_SIZE];
    }

    float[] getInput() {
        return primaryBuffer;
    }

    /**
     * Doubles a block of at most 1024 samples in place, keeping each original at odd index 2i+1
     * and putting the average of samples i and i-1 at 2i. It works from the top down so that no
     * source index is overwritten before it is read. For example, 1024 samples in give 2048 out,
     * while anything over 1024, such as the 2048 left after halving a 4096-sample input, is
     * returned unchanged.
     */
    private static int interpolateUp(float[] buff, int inLength) {
        if (inLength > OUTPUT_ARRAY_SIZE / 2) {
            return inLength;
        }
        int i = inLength - 1;
        try {
            while (i > 0) {
                buff[(i * 2) + 1] = buff[i];
                buff[i * 2] = (buff[i] + buff[i - 1]) / 2;
                i--;
            }
            // Index 0 has no left neighbour, so slots 0 and 1 both take the first sample.
            buff[0] = buff[1] = buff[0];
        } catch (ArrayIndexOutOfBoundsException ignored) {}
        return inLength * 2;
    }

    /**
     * Filter 49 halves the length by averaging pairs. Filter 50 halves and then runs
     * interpolateUp, which restores the length only when the half is at most 1024, for example
     * 2048 to 1024 to 2048; a 4096 input stays at 2048.
     */
    private static int applyMode(float[] buff, int filterId, int inputLength) {
        int retLen = inputLength;
        switch (filterId) {
            case 49:
                retLen = downmix(buff, retLen);
                break;
            case 50:
                retLen = halve(buff, retLen);
                retLen = interpolateUp(buff, retLen);
                break;
            default:
                break;
        }
        return retLen;
    }

    /**
     * Scales each float by 32768 and truncates toward zero into a short.
     */
    private static void toShort(float[] inBuffer, int length, short[] outBuffer) {
        for (int i = 0; i < length; i++) {
            outBuffer[i] = (short) (inBuffer[i] * 32768.0f);
        }
    }

    /**
     * Runs after AudioEffectProcessor.process. For filter 50 with needsProcessing set, it doubles
     * length by repeating each sample before conversion, so AudioWorker must read length after
     * this call.
     */
    final void fillOutput(short[] out) {
        int len;
        if (needsProcessing) {
            length = applyMode2(primaryBuffer, length, filterId);
        }
        len = length;
        toShort(primaryBuffer, len, out);
    }

    /**
     * Front-to-back in place is sound because writing buff[i] only touches an index already read,
     * since the sources sit at 2i and 2i+1.
     */
    private static int downmix(float[] buff, int inLength) {
        try {
            inLength /= 2;
            for (int i = 0; i < inLength; i++) {
                int x = 2 * i;
                // Average each pair of samples
                buff[i] = ((buff[x] + buff[x + 1]) / 2);
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return inLength;
    }

    private static int applyMode2(float[] buff, int inLength, int mode) {
        int retLen = inLength;
        switch (mode) {
            case 50:
                retLen = duplicate(buff, retLen);
                break;
            default:
                break;
        }
        return retLen;
    }

    private static int halve(float[] buff, int inLength) {
        try {
            inLength /= 2;
            for (int i = 0; i < inLength; i++) {
                int x = 2 * i;
                // Average each pair of samples
                buff[i] = ((buff[x] + buff[x + 1]) / 2);
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return inLength;
    }

    /**
     * Writes each sample twice, from the top down so that buff[i] is read before anything lands on
     * it; 2048 samples fill all 4096 slots.
     */
    private static int duplicate(float[] buff, int inLength) {
        int i = inLength - 1;
        try {
            while (i >= 0) {
                buff[2 * i + 1] = buff[2 * i] = buff[i];
                i--;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        return inLength * 2;
    }

    void load(short[] inBuffer, short[] inBuffer2, long timeStamp, int filterId) {
        // The range test uses the raw input length, 2048 to 4096 inclusive. Blocks outside it skip
        // the resampling for filters 49 and 50, though a second input still turns it on for
        // fillOutput.
        needsProcessing = inBuffer.length <= INPUT_ARRAY_SIZE && inBuffer.length >= INPUT_ARRAY_SIZE / 2;
        this.filterId = filterId;
        length = AudioProcessor.a(inBuffer, primaryBuffer);
        if (needsProcessing) {
            // applyMode is given inBuffer.length, not the count returned on the line above.
            length = applyMode(primaryBuffer, this.filterId, inBuffer.length);
        }
        if (inBuffer2 != null) {
            needsProcessing = true;
            if (secondaryBuffer == null) {
                secondaryBuffer = new float[INPUT_ARRAY_SIZE];
            }
            // The second block is halved only for filter 50, and getSecondary hides it whenever
            // the stored length is 0.
            secondaryLength = AudioProcessor.a(inBuffer2, secondaryBuffer);
            if (filterId == 50) {
                secondaryLength = halve(secondaryBuffer, inBuffer2.length);
            }
        } else {
            secondaryLength = 0;
        }
        timestamp = timeStamp;
    }

    float[] getSecondary() {
        return (secondaryLength == 0 ? null : secondaryBuffer);
    }
}
