/*
 * Applies the voice effect chosen by a filter id to float blocks in place through an
 * AudioProcessor, optionally passing them through an echo delay line. applyParams maps the id and
 * pitch settings onto processor switches and onto this class's echo fields, and process then runs
 * once per block using those fields. Delay-line state persists between process calls and is
 * rebuilt on first use with echo on or when the sampleRate argument changes. AudioWorker calls
 * both methods from its processing thread.
 */
package com.fennezo.editor.videostar_framework.audio;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.util.HashMap;

public class AudioEffectProcessor {
    private static final String logTag = AudioEffectProcessor.class.getSimpleName();
    /**
     * Sized like a chunk buffer, so process needs limit to be at most 4096 samples.
     */
    private final float[] scratch = new float[AudioChunk.INPUT_ARRAY_SIZE];
    private final AudioProcessor processor;
    private boolean reverbEnabled;
    private boolean modulate;
    private boolean echoEnabled;
    /**
     * delaySeconds and mixGain stay zero until filter 106 or 105 sets them; with a zero delay the
     * line is exactly one block long.
     */
    private float delaySeconds;
    private float mixGain;
    private int lastSampleRate;
    /**
     * Ring buffer of scaled past blocks. readPos and writePos advance by limit and wrap at
     * bufferLength, and delayFilled turns true after the first full lap.
     */
    private float[] delayBuffer;
    private int readPos;
    private int bufferLength;
    private int writePos;
    private boolean delayFilled;

    public AudioEffectProcessor() {
        processor = new AudioProcessor();
    }

    /**
     * Copies count samples from in starting at inPos into out starting at outPos, each multiplied
     * by mixGain; out needs room for count entries past outPos.
     */
    private void copyScaled(float mixGain, int count, float[] in, float[] out, int inPos, int outPos) {
        for (int i = inPos; i < count + inPos; i++) {
            out[outPos] = in[i] * mixGain;
            outPos++;
        }
    }

    /**
     * params must hold FILTER_ID and PITCH_VALUE, plus APPLY_PITCH or ECHO for the ids that read
     * them, because casting a missing entry to int or boolean throws. Ids 102, 101, 49 and 50
     * leave modulate, delaySeconds and mixGain as an earlier call set them, and 104 changes only
     * one processor switch, so results depend on call order.
     */
    public void applyParams(HashMap<String, Object> params) {
        int filterId = (int) params.get("FILTER_ID");
        int pitchCents = ((int) params.get("PITCH_VALUE"));
        // Pitch arrives in cents and is converted to a ratio once; only the ids that pass it to
        // the processor use it.
        float ratio = MediaUtils.centsToRatio(pitchCents);
        switch (filterId) {
            default:
                processor.a(false);
                processor.a(0f);
                processor.c(false);
                processor.b(false);
                modulate = false;
                reverbEnabled = false;
                echoEnabled = false;
                break;
            case 106:
                processor.a(true);
                processor.a(ratio);
                processor.c(false);
                processor.b((boolean) params.get("APPLY_PITCH"));
                modulate = false;
                delaySeconds = 0.2f;
                mixGain = 0.4f;
                reverbEnabled = false;
                echoEnabled = (boolean) params.get("ECHO");
                break;
            case 105:
                processor.a(false);
                processor.a(ratio);
                processor.c(false);
                processor.b((boolean) params.get("APPLY_PITCH"));

                modulate = true;
                mixGain = 0.5f;
                delaySeconds = 0.1f;
                reverbEnabled = true;
                echoEnabled = (boolean) params.get("ECHO");
                break;
            case 100:
                processor.a(false);
                processor.a(0f);
                processor.c(false);
                processor.b(false);

                modulate = false;
                reverbEnabled = false;
                echoEnabled = false;
                break;
            case 102:
                processor.a(false);
                processor.a(ratio);
                processor.c(false);
                processor.b((boolean) params.get("APPLY_PITCH"));
                reverbEnabled = true;
                echoEnabled = (boolean) params.get("ECHO");
                break;
            case 101:
                processor.a(false);
                processor.a(ratio);
                processor.c(false);
                processor.b(true);
                reverbEnabled = true;
                echoEnabled = (boolean) params.get("ECHO");
                break;
            case 104:
                processor.d(false);
                break;
            case 49:
                processor.a(false);
                processor.a(ratio);
                processor.c(false);
                processor.b(true);
                reverbEnabled = true;
                echoEnabled = (boolean) params.get("ECHO");
                break;
            case 50:
                processor.a(false);
                processor.a(ratio);
                processor.c(false);
                processor.b((boolean) params.get("APPLY_PITCH"));
                reverbEnabled = true;
                echoEnabled = (boolean) params.get("ECHO");
                break;
        }
    }


    /**
     * Works on buff in place for limit samples. While echo is on, the first bufferLength/limit
     * calls only record scaled input into the delay line and run the main call without it. After
     * that, each call records a new block at writePos and mixes in the stored block at readPos.
     */
    public void process(float[] buff, int sampleRate, int limit, float[] buff2) {
        // Any change of the sampleRate value, including the first call compared with the initial
        // 0, forces a new delay line.
        if(lastSampleRate != sampleRate) {
            delayBuffer = null;
        }
        if(echoEnabled) {
            if(delayBuffer == null) {
                // Delay line length, rounded down to a multiple of the chunk size.
                int wantedLength = (int) Math.floor(44100 * delaySeconds);
                int divisibleLength = wantedLength % limit;
                if (divisibleLength > 0) {
                    wantedLength -= divisibleLength;
                }
                bufferLength = (wantedLength < limit ? limit : wantedLength);
                delayBuffer = new float[bufferLength];
                readPos = 0;
                writePos = 0;
                delayFilled = false;
            }
            // Once the line is full, the processor call receives a scratch copy of the block and
            // the delay line at writePos, and the scaled copy then replaces that slot, so buff is
            // not changed by this step.
            if (delayFilled) {
                processor.a(true);
                processor.b(false);
                processor.c(false);
                System.arraycopy(buff, 0, scratch, 0, limit);
                processor.a(scratch, 0, delayBuffer, writePos, null, limit);
                copyScaled(mixGain, limit, scratch, delayBuffer, 0, writePos);
            } else{
                copyScaled(mixGain, limit, buff, delayBuffer, 0, writePos);
            }

            writePos += limit;
            if (writePos >= bufferLength) {
                writePos = 0;
                delayFilled = true;
            }
        }

        if (delayFilled && echoEnabled) {
            // These switch calls replace the ones set for the delay-line step, taking
            // reverbEnabled and modulate from applyParams before the main call.
            processor.a(true);
            processor.b(reverbEnabled);
            processor.c(modulate);
            processor.a(buff, 0, delayBuffer, readPos, buff2, limit);
            readPos += limit;
            if (readPos >= bufferLength) {
                readPos = 0;
            }
        } else {
            // With no filled delay line the block goes through without a delay argument, which
            // covers both echo off and the filling phase.
            processor.a(buff, null, buff2, limit);
        }

        lastSampleRate = sampleRate;
    }
}
