/*
 * Runs each encoder command on the encoder thread by mapping a message's number to one
 * MovieEncoder method, with the payload taken from obj, arg1 or arg2. Once the encoder has been
 * collected, messages are ignored, and numbers with no case do nothing. An exception from any
 * command is logged, so the looper keeps running and later messages are still handled.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.multimedia.core.AudioFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

class EncoderHandler extends Handler {
    /**
     * Weak so that queued messages don't keep a discarded encoder alive.
     */
    private WeakReference<MovieEncoder> mWeakEncoder;

    EncoderHandler(MovieEncoder encoder) {
        mWeakEncoder = new WeakReference<>(encoder);
    }

    @Override
    public void handleMessage(Message message) {
        int inputNumber = message.what;
        Object inputData = message.obj;
        try {
            MovieEncoder videoEncoder = mWeakEncoder.get();
            if (videoEncoder != null) {
                switch (inputNumber) {
                    case 0:
                        // Only the "Config" entry of the map sent by requestStart is read here.
                        EncodeConfig config = (EncodeConfig) ((HashMap) inputData).get("Config");
                        videoEncoder.startFromConfig(config);
                        break;
                    case 1:
                        videoEncoder.onAudioEnd();
                        break;
                    case 2:
                        // Rebuilds the 64-bit nanosecond time from arg1 (high word) and arg2 (low
                        // word); the mask stops a negative low word from sign-extending over the
                        // high word. For example, 3_000_000_000 arrives as arg1 0 and arg2
                        // -1294967296, and the mask brings it back to 3_000_000_000.
                        videoEncoder.renderFrame((long) message.arg1 << 32 | ((long) message.arg2 & 0xffffffffL));
                        break;
                    case 3:
                        videoEncoder.setInputTexture(message.arg1);
                        break;
                    case 4:
                        videoEncoder.initEgl((EGLContext) message.obj);
                        break;
                    case 5:
                        // Quitting ends Looper.loop() in MovieEncoder.run, which then clears the
                        // thread's state.
                        Looper.myLooper().quit();
                        break;
                    case 6:
                        videoEncoder.setFilter(((Integer) inputData).intValue());
                        break;
                    case 7:
                        AudioFrame audioFrame = (AudioFrame) inputData;
                        videoEncoder.writeAudio(audioFrame.data, audioFrame.timestamp);
                        break;
                    case 8:
                        videoEncoder.openMuxer((File) inputData);
                        break;
                    case 9:
                        videoEncoder.onVideoEnd();
                        break;
                    case 10:
                        videoEncoder.applyParams((HashMap) inputData);
                        break;
                    case 11:
                        videoEncoder.updateSurfaceImage();
                        break;
                    case 12:
                        videoEncoder.selectFilter((Integer) inputData);
                        break;
                    case 14:
                        videoEncoder.drawVideoFrame((long) message.arg1 << 32 | ((long) message.arg2 & 0xffffffffL));
                        break;
                    case 15:
                        videoEncoder.setOverlayMode((Integer) inputData);
                        break;
                    case 16:
                        videoEncoder.applyEffect((AudioFilter) inputData);
                        break;
                }
            }
        } catch (Exception e) {
            // Swallowing here keeps a single failed frame or command from killing the encoder
            // thread.
            Log.e("EncoderHandler", "Failed to handle encoder message " + inputNumber, e);
        }
    }
}
