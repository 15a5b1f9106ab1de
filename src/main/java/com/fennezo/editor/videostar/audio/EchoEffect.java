/*
 * Applies a filter preset and an optional echo to each block. configure maps FILTER_ID,
 * PITCH_VALUE, ECHO and APPLY_PITCH onto the AudioProcessor settings and this class's flags, then
 * adjusts the pitch value for modes 49 and 50. process sends each block through the processor on
 * its own, or together with a ring buffer of earlier blocks once that buffer is full. The buffer
 * is rebuilt whenever the incoming filter id changes.
 */
package com.fennezo.editor.videostar.audio;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.HashMap;

class EchoEffect {
    private final float[] tempBuffer = new float[4096];
    /**
     * Ring buffer of delaySamples floats. writePos and readPos both step by the block size, wrap
     * to 0, and stay equal once the buffer is full.
     */
    private float[] echoBuffer;
    /**
     * Set after the first full pass of writes; until then, blocks go out without the buffer.
     */
    private boolean bufferFilled;
    private int writePos;
    private int readPos;
    private int delaySamples;
    private final AudioProcessor processor = new AudioProcessor();
    private boolean applyPitch;
    private float echoGain;
    private float delaySeconds;
    private boolean echoEnabled;
    private boolean pitchCorrected;
    private int lastFilterId;
    private static final String TAG = EchoEffect.class.getSimpleName();

    /**
     * Writes sampleCount values times gain from samples[inputPos] onward into output[outputPos]
     * onward; at an out-of-range index it stops and leaves the rest unwritten.
     */
    private void scaleCopy(float gain, int sampleCount, float[] samples, float[] output, int inputPos, int outputPos) {
        int i = inputPos;
        while (i < sampleCount + inputPos) {
            try {
                output[outputPos] = samples[i] * gain;
                outputPos++;
                i++;
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    private void applyPreset(HashMap<String, Object> baseParams) {
        int filterId = ((Integer) baseParams.get("FILTER_ID")).intValue();
        float gain = AppUtils.percentToGain(((Integer) baseParams.get("PITCH_VALUE")).intValue());
        // Only filters 105 and 106 set echoGain and delaySeconds; other ids keep earlier values.
        // Id 104 changes one processor setting and leaves every flag as it was. Ids 101, 102, 105
        // and 106 need a Boolean ECHO entry, and all of them except 101 also need APPLY_PITCH.
        switch (filterId) {
            case 100:
                this.processor.a(false);
                this.processor.a(0.0f);
                this.processor.c(false);
                this.processor.b(false);
                this.pitchCorrected = false;
                this.applyPitch = false;
                this.echoEnabled = false;
                return;
            case 101:
                this.processor.a(false);
                this.processor.a(gain);
                this.processor.c(false);
                this.processor.b(true);
                this.applyPitch = true;
                this.echoEnabled = ((Boolean) baseParams.get("ECHO")).booleanValue();
                return;
            case 102:
                this.processor.a(false);
                this.processor.a(gain);
                this.processor.c(false);
                this.processor.b(((Boolean) baseParams.get("APPLY_PITCH")).booleanValue());
                this.applyPitch = true;
                this.echoEnabled = ((Boolean) baseParams.get("ECHO")).booleanValue();
                return;
            case 104:
                this.processor.d(false);
                return;
            case 105:
                this.processor.a(false);
                this.processor.a(gain);
                this.processor.c(false);
                this.processor.b(((Boolean) baseParams.get("APPLY_PITCH")).booleanValue());
                this.pitchCorrected = true;
                this.echoGain = 0.5f;
                this.delaySeconds = 0.1f;
                this.applyPitch = true;
                this.echoEnabled = ((Boolean) baseParams.get("ECHO")).booleanValue();
                return;
            case 106:
                this.processor.a(true);
                this.processor.a(gain);
                this.processor.c(false);
                this.processor.b(((Boolean) baseParams.get("APPLY_PITCH")).booleanValue());
                this.pitchCorrected = false;
                this.delaySeconds = 0.2f;
                this.echoGain = 0.4f;
                this.applyPitch = false;
                this.echoEnabled = ((Boolean) baseParams.get("ECHO")).booleanValue();
                return;
            default:
                this.processor.a(false);
                this.processor.a(0.0f);
                this.processor.c(false);
                this.processor.b(false);
                this.pitchCorrected = false;
                this.applyPitch = false;
                this.echoEnabled = false;
                return;
        }
    }

    void configure(HashMap<String, Object> baseParams, int mode) {
        // The float that applyPreset passes to processor.a is replaced below in every mode.
        float pitchGain = AppUtils.percentToGain(((Integer) baseParams.get("PITCH_VALUE")).intValue());
        applyPreset(baseParams);
        // Mode 49 halves the gain and mode 50 doubles it, with a gain of 0 becoming 0.5 or 2
        // instead. Both modes turn the pitch settings on, whatever the preset chose.
        if (mode == 49) {
            if (pitchGain == 0.0d) {
                pitchGain = 0.5f;
            } else {
                pitchGain *= 0.5f;
            }
            this.processor.a(pitchGain);
            this.processor.b(true);
            this.applyPitch = true;
        } else if (mode == 50) {
            if (pitchGain == 0.0d) {
                pitchGain = 2.0f;
            } else {
                pitchGain *= 2.0f;
            }
            this.processor.a(pitchGain);
            this.applyPitch = true;
            this.processor.b(true);
        } else {
            this.processor.a(1.0f * pitchGain);
        }
    }

    void process(float[] inputSamples, int filterId, int sampleCount, float[] rightChannelSamples) {
        // A new filter id drops the ring buffer, so it is rebuilt with the current delay and must
        // fill again before it is used.
        if (this.lastFilterId != filterId) {
            this.echoBuffer = null;
        }
        int i;
        if (this.echoEnabled) {
            if (this.echoBuffer == null) {
                // delay length rounded down to a whole number of frames, at least one frame
                this.delaySamples = (int) Math.floor(44100.0f * this.delaySeconds);
                // Example: 0.1 s gives 4410 samples. With 2048-sample blocks the remainder of 314
                // is removed, giving 4096, which is exactly two blocks, so writes and reads wrap
                // cleanly to 0.
                int remainder = this.delaySamples % sampleCount;
                if (remainder > 0) {
                    this.delaySamples -= remainder;
                }
                if (this.delaySamples < sampleCount) {
                    this.delaySamples = sampleCount;
                }
                this.echoBuffer = new float[this.delaySamples];
                this.readPos = 0;
                this.writePos = 0;
                this.bufferFilled = false;
            }
            // Once the buffer is full, a copy of the block goes to the processor together with the
            // buffer region at writePos. That copy, times echoGain, then overwrites the region,
            // and the input block itself stays untouched.
            if (this.bufferFilled) {
                this.processor.a(true);
                this.processor.b(false);
                this.processor.c(false);
                System.arraycopy(inputSamples, 0, this.tempBuffer, 0, sampleCount);
                this.processor.a(this.tempBuffer, 0, this.echoBuffer, this.writePos, null, sampleCount);
                i = this.writePos;
                float f = this.echoGain;
                scaleCopy(f, sampleCount, this.tempBuffer, this.echoBuffer, 0, i);
            } else {
                scaleCopy(this.echoGain, sampleCount, inputSamples, this.echoBuffer, 0, this.writePos);
            }
            this.writePos += sampleCount;
            if (this.writePos >= this.delaySamples) {
                this.writePos = 0;
                this.bufferFilled = true;
            }
        }
        // The write step above changed the processor flags, so before reading at readPos they are
        // set again from the preset.
        if (!this.bufferFilled || !this.echoEnabled) {
            this.processor.a(inputSamples, null, rightChannelSamples, sampleCount);
        } else {
            this.processor.a(true);
            this.processor.b(this.applyPitch);
            this.processor.c(this.pitchCorrected);
            this.processor.a(inputSamples, 0, this.echoBuffer, this.readPos, rightChannelSamples, sampleCount);
            this.readPos += sampleCount;
            if (this.readPos >= this.delaySamples) {
                this.readPos = 0;
            }
        }
        this.lastFilterId = filterId;
    }
}
