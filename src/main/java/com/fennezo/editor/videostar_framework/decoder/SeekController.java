/*
 * Plays a Movie's clips in order through one AudioDecoder, with a TrackNavigator mapping timeline
 * times to files and in-file offsets. start() opens the first track. seek() asks the navigator
 * where a time falls, then either seeks the open decoder or switches files through handleSeek.
 * Decoder events pass through SeekDecoderListener to outputListener, and that listener mutes
 * position and end callbacks while locked or seeking is set. TrackPlayer polls hasData(), which
 * calls decoder.start() on every call.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.core.Movie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SeekController {
    private static final String TAG = SeekController.class.getSimpleName();
    final TrackNavigator timeline;
    final DecoderListener2 outputListener;
    private final AudioDecoder decoder;
    /**
     * This fair lock is held across the file switch in handleSeek and is taken briefly in hasData.
     */
    private final Lock lock = new ReentrantLock(true);
    private final DecoderListener2 listener = new SeekDecoderListener(this);
    private final int lastIndex;
    long currentPosition;
    long adjustedPosition;
    boolean ready;
    boolean locked;
    boolean seeking;

    SeekController(Movie movie, DecoderListener2 listener) {
        this.lastIndex = movie.getClipCount() - 1;
        this.outputListener = listener;
        this.locked = false;
        this.timeline = new TrackNavigator(movie);
        this.decoder = new AudioDecoder(this.listener, 0);
    }

    /**
     * Code 2 keeps the current file and seeks within it using the navigator's pending offset. Any
     * other code reopens a file, and a failed open clears ready and reports the end to
     * outputListener.
     */
    void handleSeek(int code) {
        if (code == 2) {
            this.timeline.nextTrack();
            this.timeline.switchToNext();
            this.decoder.seekTo(this.timeline.consumeSeekOffset());
        } else {
            // Another file is needed: reopen the decoder while seeks are locked out
            try {
                this.lock.lock();
                this.locked = true;
                this.decoder.stop();
                TrackNavigator.sleepMinimal();
                this.timeline.switchToNext();
                this.timeline.nextTrack();

                try {
                    // The position is reset so that hasData does not compare a position from the
                    // previous file against the new window.
                    this.currentPosition = 0;
                    this.decoder.open(new File(this.timeline.nextTrack().getPath()));
                    this.decoder.seekTo(this.timeline.consumeSeekOffset());
                } catch (IOException | InvalidParameterException exception) {
                    this.ready = false;
                    this.outputListener.onEnd();
                }
            } finally {
                lock.unlock();
                this.locked = false;
            }
        }
    }

    void start() throws IOException {
        decoder.open(new File(this.timeline.nextTrack().getPath()));
        decoder.seekTo(this.timeline.switchToNext().getClipStartTime());
        this.ready = true;
    }

    /**
     * A seek is ignored while a file switch holds locked. seeking stays true for the whole call,
     * which silences the listener's position and end callbacks.
     */
    public void seek(long time) {
        this.currentPosition = 0;
        if (!this.locked) {
            int code;
            this.seeking = true;
            code = this.timeline.seekTo(time);

            if (code == 1) {
                this.decoder.seekTo(this.timeline.consumeSeekOffset());
                this.seeking = false;
            } else {
                handleSeek(code);
                this.seeking = false;
            }
        }
    }

    boolean hasData() {
        boolean locked;

        this.decoder.start();

        try {
            this.lock.lock();
            locked = this.locked;
        } finally {
            this.lock.unlock();
        }

        if (this.currentPosition >= this.timeline.windowEnd) {
            this.listener.onEnd();
        }

        return !this.ready;
    }

    void release() {
        decoder.stop();
    }
}
