package com.fennezo.editor.videostar_framework.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.fennezo.editor.videostar.audio2.AudioSink;
import com.fennezo.editor.videostar.decode.AudioDecoder;
import com.fennezo.editor.videostar.decode.AudioExtractorListener;
import com.fennezo.editor.videostar.decode.MovieGenerator;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.io.File;
import java.util.HashMap;

/**
 * The microphone side of a recording: 16-bit mono PCM at 44100 Hz read from AudioRecord on its own
 * thread, in chunks of 1024 samples, made stereo (the encoder's layout) and handed with their
 * presentation time in microseconds to the AudioSink, which runs them through the effect chain
 * into the encoder. With the flavour's track (a theme's or picked music), each chunk goes with a
 * chunk of the track, decoded from its start position and looped from there, the microphone at
 * 100 - SEEK_VALUE and the track at SEEK_VALUE percent, as the editor mixes them. Time spent
 * paused is not counted, so the audio stays in step with the paused video. While the fast-forward
 * action (49) is selected, every other chunk is dropped, as the encoder drops every other video
 * frame.
 */
class VideoRecorder implements Runnable, AudioExtractorListener {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 44100;
    private static final int CHUNK_SAMPLES = 1024;

    private final AudioSink sink;
    private final HashMap<String, Object> flavour;
    private byte[] trackChunk;
    private final Object pauseLock = new Object();
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile int filterIndex;

    /**
     * The flavour's audio effects are applied downstream, by the sink's receiver; its track is
     * mixed in here.
     */
    VideoRecorder(AudioSink sink, HashMap<String, Object> flavour) {
        this.sink = sink;
        this.flavour = flavour;
    }

    /**
     * The instant audio action now selected, by filter id.
     */
    void setFilterIndex(int index) {
        filterIndex = index;
    }

    void start() {
        running = true;
        paused = false;
        thread = new Thread(this, "aRec");
        thread.start();
    }

    void pause() {
        paused = true;
    }

    void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notify();
        }
    }

    /**
     * Stops the thread and waits for it; the sink hears onPcmEnd once the microphone is closed.
     */
    void release() {
        running = false;
        resume();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK_SAMPLES * 4));
            record.startRecording();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            // No microphone, or no permission to use it: the video is recorded without sound.
            if (record != null) {
                record.release();
            }
            sink.onPcmEnd();
            return;
        }

        File trackFile = MovieGenerator.getBackgroundAudioFile(flavour);
        AudioDecoder track = null;
        long trackStartUs = 0;
        int seekValue = 50;
        if (trackFile != null) {
            track = new AudioDecoder(this, 1);
            track.setDataSource(trackFile);
            try {
                trackStartUs = (Integer) flavour.get("track_start_position") * 1000L;
            } catch (NullPointerException e) {
                trackStartUs = 0;
            }
            if (flavour.get("SEEK_VALUE") != null) {
                seekValue = (Integer) flavour.get("SEEK_VALUE");
            }
            track.seekTo(trackStartUs);
        }

        long samplesRead = 0;
        boolean skip = false;
        try {
            while (running) {
                if (paused) {
                    record.stop();
                    synchronized (pauseLock) {
                        while (paused && running) {
                            try {
                                pauseLock.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    if (!running) {
                        break;
                    }
                    record.startRecording();
                }

                short[] mono = new short[CHUNK_SAMPLES];
                int read = record.read(mono, 0, CHUNK_SAMPLES);
                if (read <= 0) {
                    continue;
                }
                long ptsUs = samplesRead * 1000000L / SAMPLE_RATE;
                samplesRead += read;
                short[] chunk = new short[read * 2];
                for (int i = 0; i < read; i++) {
                    chunk[2 * i] = chunk[2 * i + 1] = mono[i];
                }
                if (track != null) {
                    // A chunk of the track for each chunk of the microphone, so both keep time. A
                    // track that ends again at once after the rewind gives none.
                    trackChunk = null;
                    boolean rewound = false;
                    while (trackChunk == null && running) {
                        if (track.extract()) {
                            if (rewound) {
                                break;
                            }
                            track.seekTo(trackStartUs);
                            rewound = true;
                        }
                    }
                }
                if (filterIndex == 49) {
                    skip = !skip;
                    if (skip) {
                        continue;
                    }
                }
                if (trackChunk != null) {
                    sink.onPcmBytes(AppUtils.applyVolume(chunk, 100 - seekValue), ptsUs,
                            AudioProcessor.scaleVolume(trackChunk, seekValue));
                } else {
                    sink.onPcm(chunk, ptsUs, null);
                }
            }
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            if (track != null) {
                track.stop();
                track.close();
            }
            sink.onPcmEnd();
        }
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int offset, int size, long presentationTimeUs, int flags) {
        trackChunk = buffer;
    }

    @Override
    public void onFlushed() {
    }

    @Override
    public void onEndOfStream() {
    }

    @Override
    public void onBufferReleased(int index) {
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }
}
