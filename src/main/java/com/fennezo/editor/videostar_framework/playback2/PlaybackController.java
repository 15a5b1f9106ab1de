/*
 * Wraps a ReverseDecoder. load builds a one-clip movie from the input video and starts the
 * decoder, and the decoder's callbacks become EffectFilter codes for one ErrorListener. The
 * unsuported and cancelled flags carry state between calls. onFinished drops the movie, output
 * path and worker, so the next load builds a new worker.
 */
package com.fennezo.editor.videostar_framework.playback2;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.media.MediaTypeResolver;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.decoder.MediaSupportChecker;
import com.fennezo.editor.videostar_framework.decoder.render.ReverseDecoder;
import com.fennezo.editor.videostar_framework.decoder.render.ReverseStatusListener;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.callback.ErrorListener;
import com.fennezo.editor.videostar_framework.callback.PlaybackCallback;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.io.File;

public class PlaybackController implements ReverseStatusListener, PlaybackCallback {
    private ReverseDecoder worker;
    private Movie movie;
    private String outputPath;
    private static final String TAG = PlaybackController.class.getSimpleName();
    private ErrorListener listener;
    /**
     * unsuported is set by load for an unsupported input and cleared by a supported one.
     */
    private boolean unsuported = false, cancelled = false;

    public PlaybackController() {
        worker = new ReverseDecoder(this);
    }

    @Override
    public void onFinished() {
        // Completion is reported through the listener's onError, using VZNoError.
        movie = null;
        outputPath = null;
        worker = null;
        if(listener != null)
            listener.onError(EffectFilter.VZNoError);
    }

    @Override
    public void onProgress(int progress) {
        if(listener != null)
            listener.onProgress(progress);
    }

    @Override
    public void setListener(ErrorListener listener) {
        this.listener = listener;
        // A listener attached after load rejected the file still receives the unsupported code.
        if(unsuported) {
            if(this.listener != null) {
                this.listener.onError(EffectFilter.VZUnsupportedFileError);
            }
        }
    }

    @Override
    public void onError(String message) {
        // The message is dropped. The code is VZCancelledOperation if cancel ran since the last
        // supported load, and VZUnknownError otherwise.
        if(listener != null)
            if(cancelled)
                listener.onError(EffectFilter.VZCancelledOperation);
            else listener.onError(EffectFilter.VZUnknownError);
    }

    @Override
    public void load(String videoPath, String outputPath) {
        // A missing file throws code 3 before any state changes.
        if(!(new File(videoPath)).exists()) {
            throw new ErrorCodeException(3);
        }
        if(!MediaSupportChecker.isVideoSupported(videoPath, null, MediaTypeResolver.resolve(null))) {
            // Unsupported input: report it and release the worker
            unsuported = true;
            if (listener != null) {
                listener.onError(EffectFilter.VZUnsupportedFileError);
            }
            movie = null;
            this.outputPath = null;
            worker = null;
        } else {
            // The movie holds a single clip at position 0 that spans the file's whole duration in
            // microseconds.
            movie = new Movie();
            long duration = MediaUtils.getDurationUs(videoPath);
            Clip clip = new Clip(videoPath, duration);
            movie.addClip(clip, 0);
            this.outputPath = outputPath;
            unsuported = false;
            cancelled = false;
            // worker is null after onFinished or after an unsupported load.
            if(worker == null)
                worker = new ReverseDecoder(this);
            worker.start(movie, this.outputPath);
        }
    }

    @Override
    public void cancel() {
        // cancel after an unsupported load throws code 0 instead of reporting.
        if(unsuported) {
            throw new ErrorCodeException(0);
        }
        cancelled = true;
        // With no worker, as after onFinished, the cancel is reported straight to the listener.
        if(worker == null)  {
            if(listener != null) {
                listener.onError(EffectFilter.VZCancelledOperation);
            }
        } else
            worker.cancel();
    }
}
