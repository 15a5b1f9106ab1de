package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.audio.AudioSink;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar_framework.render.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * The preview engine under PlaybackManager: an audio thread (AudioExtractionThread) whose mix runs
 * through the effect renderer and comes back here to be played, and a video thread that decodes
 * the movie into the preview's SurfaceTexture. AvSyncController keeps the video on the audio
 * clock; PlaybackEventHandler joins the two threads' events into PlaybackCallback events.
 * setup must run before load; after release, setup may run again.
 */
final class PlaybackEngine implements AudioSink, SyncCallback, Runnable {
    private final Movie movie;
    private final PlaybackCallback listener;
    private final Object videoLock = new Object();
    private AvSyncController clock;
    private PlaybackEventHandler events;
    private AudioExtractionThread audioThread;
    private AudioPlayer player;
    private VideoEncoder video;
    private Surface surface;
    private Thread videoThread;
    private volatile boolean playing;
    private volatile boolean videoRunning;
    private volatile boolean videoPaused;
    private boolean pauseReported;
    private volatile long seekTarget = -1;
    private volatile long scrubTarget = -1;
    private long position;

    PlaybackEngine(Movie movie, PlaybackCallback listener) {
        this.movie = movie;
        this.listener = listener;
    }

    /**
     * Builds both threads without starting them. Without a usable audio session the video plays
     * on its own clock and the listener is told why.
     */
    void setup(HashMap<String, Object> settings, AudioRenderer renderer, HashMap<String, Object> filterParams,
               SurfaceTexture texture) {
        clock = new AvSyncController(this);
        events = new PlaybackEventHandler(listener, clock);
        player = new AudioPlayer();
        player.play();
        try {
            audioThread = new AudioExtractionThread(events, renderer, clock, settings, movie);
            audioThread.updateParams(filterParams);
            events.updateAudioGates(true);
        } catch (InvalidParameterException e) {
            audioThread = null;
            events.updateAudioGates(false);
            clock.disableAudio();
            listener.onErrorFromDecoder(e.getMessage());
        }
        surface = new Surface(texture);
        video = new VideoEncoder(movie, surface, events);
        events.updateVideoGates(true);
        videoPaused = true;
        pauseReported = false;
        scrubTarget = position;
        videoRunning = true;
        videoThread = new Thread(this, "vDec");
    }

    /**
     * Starts both threads paused; their pause reports complete the setup.
     */
    void load() {
        if (audioThread != null) {
            audioThread.start();
        }
        videoThread.start();
    }

    /**
     * The speed mode of the clocks: 0 slow, 1 normal, 2 fast.
     */
    void setSpeedMode(int speedMode) {
        clock.setSpeedMode(speedMode);
    }

    /**
     * Seeks both threads. The seek is reported once both have carried it out.
     */
    boolean seekTo(long time) {
        if (videoThread == null || !videoRunning) {
            return false;
        }
        synchronized (videoLock) {
            seekTarget = time;
            videoLock.notify();
        }
        if (audioThread != null) {
            audioThread.setSeekTime(time);
        }
        return true;
    }

    /**
     * Shows the frame at the time while paused, without moving the audio.
     */
    boolean scrubTo(long time) {
        if (videoThread == null || !videoRunning) {
            return false;
        }
        synchronized (videoLock) {
            scrubTarget = time;
            videoLock.notify();
        }
        return true;
    }

    void setPosition(long time) {
        position = time;
        if (clock != null) {
            clock.setTimestamp(time);
        }
    }

    long getPosition() {
        return clock != null ? clock.getTimestamp() : position;
    }

    void pause() {
        playing = false;
        player.pause();
        if (audioThread != null) {
            audioThread.requestPause();
        }
        synchronized (videoLock) {
            videoPaused = true;
            pauseReported = false;
        }
    }

    void resume() {
        playing = true;
        player.play();
        clock.restartVideo();
        if (audioThread != null) {
            audioThread.resume();
        }
        synchronized (videoLock) {
            videoPaused = false;
            videoLock.notify();
        }
    }

    /**
     * Stops both threads; each reports its release and the pair becomes onPlayerReleased.
     */
    void release() {
        playing = false;
        if (audioThread != null) {
            audioThread.stop();
            audioThread = null;
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        synchronized (videoLock) {
            videoRunning = false;
            videoLock.notify();
        }
        if (videoThread != null && videoThread.getState() == Thread.State.NEW) {
            video.release();
            surface.release();
        }
        videoThread = null;
        clock = null;
    }

    /**
     * Further end-of-stream reports are held back until the next seek, and both threads pause.
     */
    void handleEndOfStream() {
        events.markEndOfStream(true);
        pause();
    }

    void addAudioClip(File clip) {
        if (audioThread != null) {
            audioThread.setSource(clip);
        }
    }

    void removeAudioClip() {
        if (audioThread != null) {
            audioThread.requestRefresh();
        }
    }

    /**
     * Audio effect settings, applied at once.
     */
    void applySettings(HashMap<String, Object> settings) {
        if (audioThread != null) {
            audioThread.updateParams(settings);
        }
    }

    /**
     * Flavour settings (background track, mix); the audio thread reloads them between chunks.
     */
    void updateSettings(HashMap<String, Object> settings) {
        if (audioThread != null) {
            audioThread.setPendingParams(settings);
        }
    }

    /**
     * The mix of the movie's audio against the background, 0 to 100.
     */
    void setMixFactor(int mix) {
        if (audioThread != null) {
            audioThread.setMixFactor(mix);
        }
    }

    /**
     * The speed effect id (49 fast, 50 slow) that sets the audio chunk size.
     */
    void setSpeedEffect(int effectId) {
        if (audioThread != null) {
            audioThread.setSpeedEffect(effectId);
        }
    }

    /**
     * Processed audio from the effect renderer. It is played while playing and while the clock
     * lets it through; the clock takes its position from it.
     */
    @Override
    public void onAudio(byte[] audio, long presentationTimeUs, long sourceTimeUs) {
        AvSyncController sync = clock;
        AudioPlayer out = player;
        if (playing && sync != null && out != null && sync.shouldRenderFrame(presentationTimeUs, sourceTimeUs)) {
            out.write(audio, 0, audio.length);
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onResume() {
        listener.onBufferingStateChanged(false);
    }

    @Override
    public void onPause(long timestamp) {
        listener.onBufferingStateChanged(true);
    }

    /**
     * The video thread: seeks and single frames are served first, then paused it waits, else it
     * decodes the next frame.
     */
    @Override
    public void run() {
        AvSyncController sync = clock;
        PlaybackEventHandler events = this.events;
        VideoEncoder video = this.video;
        Surface surface = this.surface;
        boolean prepared = true;
        try {
            video.prepare();
        } catch (IOException | InvalidParameterException e) {
            e.printStackTrace();
            prepared = false;
            events.onErrorFromDecoder("Video extractor failed");
        }
        while (videoRunning) {
            if (seekTarget >= 0) {
                long target;
                synchronized (videoLock) {
                    target = seekTarget;
                    seekTarget = -1;
                    scrubTarget = -1;
                }
                if (prepared) {
                    sync.restartVideo();
                    video.seekTo(target);
                }
                events.onSeekComplete();
            } else if (scrubTarget >= 0) {
                long target;
                synchronized (videoLock) {
                    target = scrubTarget;
                    scrubTarget = -1;
                }
                if (prepared) {
                    video.seekTo(target);
                }
            } else if (videoPaused || !prepared) {
                boolean report;
                synchronized (videoLock) {
                    report = !pauseReported;
                    pauseReported = true;
                }
                if (report) {
                    events.onPauseComplete();
                }
                synchronized (videoLock) {
                    if (videoRunning && (videoPaused || !prepared) && seekTarget < 0 && scrubTarget < 0) {
                        try {
                            videoLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                video.extractFrame();
            }
        }
        video.release();
        surface.release();
    }
}
