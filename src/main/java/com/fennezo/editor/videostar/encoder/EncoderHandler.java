/*
 * Runs on the encoder thread's looper. Message 0 quits that looper, which ends the thread's loop.
 * Message 1 makes the encoder finish its stop.
 */
package com.fennezo.editor.videostar.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class EncoderHandler extends Handler {
    private static final int END_ENCODING_MESSAGE = 0;
    private static final int STOP_ENCODING_MESSAGE = 1;
    private final String tag = EncoderHandler.class.getSimpleName();
    private WeakReference<MovieEncoder> movieEncoder;

    public EncoderHandler(MovieEncoder encoder) {
        movieEncoder = new WeakReference<>(encoder);
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        MovieEncoder encoder = movieEncoder.get();
        if (what == END_ENCODING_MESSAGE) {
            // myLooper is the looper of the thread handling this message, which is the thread
            // whose looper MovieEncoder.run prepared.
            Looper.myLooper().quit();
        } else if (what == STOP_ENCODING_MESSAGE) {
            encoder.onStopMessage();
        }
    }

}
