/*
 * Passes audio from a decoder on to two destinations. Encoded audio frames go straight to the
 * MovieEncoder, while PCM callbacks go to an optional AudioRenderer set through setReceiver.
 * onFinished pauses recording on the encoder, and onPcmEnd releases the receiver. Byte sample
 * arrays are converted into a short buffer that is kept between calls.
 */
package com.fennezo.editor.videostar.audio2;

import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar.encoder.MovieEncoder;
import com.fennezo.editor.videostar.encoder.PcmSink;

public class AudioSink implements com.fennezo.editor.videostar.audio.AudioSink, PcmSink {

    private final MovieEncoder audioOutput;
    /**
     * Null until setReceiver is called. Every PCM path checks it and drops the data while it is
     * null.
     */
    private AudioRenderer pcmReceiver;
    /**
     * Starts at 2048 shorts, which matches 4096 sample bytes. onPcmBytes replaces it whenever a
     * call brings a different byte count.
     */
    private short[] pcmBuffer = new short[4096/2];

    public AudioSink(MovieEncoder audioOutput) {
        this.audioOutput = audioOutput;
    }

    @Override
    public void onFinished() {
        audioOutput.pauseRecording();
    }

    public void setReceiver(AudioRenderer receiver) {
        this.pcmReceiver = receiver;
    }

    @Override
    public void onAudio(byte[] audio, long pts, long sampleRate) {
        audioOutput.writeAudioFrame(audio, pts);
    }

    @Override
    public void onPcmBytes(short[] pcm, long pts, byte[] samples) {
        if (pcmReceiver != null) {
            if (samples != null) {
                // Replaced when its byte size differs. Example: 8192 sample bytes give a
                // 4096-short buffer. The bytes are read into it, and the receiver gets it.
                if (pcmBuffer.length * 2 != samples.length)
                    pcmBuffer = new short[samples.length/2];

                pcmReceiver.onPcm(pcm, pts, AppUtils.bytesToShorts(samples, pcmBuffer));
            } else {
                // A null samples array is passed on as null instead of being converted.
                pcmReceiver.onPcm(pcm, pts, null);
            }
        }
    }

    @Override
    public void onPcm(short[] pcm, long pts, short[] discard) {
        if (pcmReceiver != null) {
            pcmReceiver.onPcm(pcm, pts, discard);
        }
    }

    public void reset() {
    }

    @Override
    public void onPcmEnd() {
        if (pcmReceiver != null) {
            pcmReceiver.release();
        }
    }
}
