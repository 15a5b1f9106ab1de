package com.fennezo.editor.videostar.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnevex.multimedia.core.AudioFilter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Runs MovieEncoder's work on its looper thread: 0 configures the encoder from the "Config" entry,
 * 1 ends the video, 5 quits the looper, 6 sets the instant action, 11 latches the decoded frame,
 * 14 renders the frame whose time is split over arg1 (high) and arg2 (low), 15 sets the text
 * overlay mode and 16 the text overlay. Messages for a collected encoder are dropped.
 */
class EncoderHandler extends Handler {
    private final WeakReference<MovieEncoder> encoderRef;

    EncoderHandler(MovieEncoder encoder) {
        encoderRef = new WeakReference<>(encoder);
    }

    @Override
    public void handleMessage(Message message) {
        MovieEncoder encoder = encoderRef.get();
        if (encoder == null) {
            return;
        }
        switch (message.what) {
            case 0:
                encoder.setupConfig((EncoderConfig) ((HashMap) message.obj).get("Config"));
                break;
            case 1:
                encoder.onVideoEnd();
                break;
            case 5:
                Looper.myLooper().quit();
                break;
            case 6:
                encoder.setFilterMode((Integer) message.obj);
                break;
            case 11:
                encoder.updateTexImage();
                break;
            case 14:
                encoder.renderFrame(((long) message.arg1 << 32) | ((long) message.arg2 & 0xffffffffL));
                break;
            case 15:
                encoder.setParameter((Integer) message.obj);
                break;
            case 16:
                encoder.feedAudio((AudioFilter) message.obj);
                break;
        }
    }
}
