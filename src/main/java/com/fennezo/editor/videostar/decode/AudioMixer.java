/*
 * Produces one block of mixed PCM per process() call. It waits for a timeline chunk, adds a
 * background or clip chunk when one is active, and weights the two by mixFactor. It then hands
 * them to the AudioRenderer with the timeline position and reports that position to the
 * AvSyncController. configure must run before process or seekTo, because it creates the
 * SegmentPlayer and the background decoder. The speed effect changes how chunks combine: at 2048
 * two timeline chunks form one block, and at 8192 every other call is skipped and two background
 * or clip chunks are joined.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.encoder.AudioRenderer;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * Mixes three sources into one renderer call per process(): the timeline (segmentPlayer to
 * primaryData), an optional background file (backgroundDecoder to secondaryData, through
 * secondarySink) and an optional clip (clipDecoder to clipData). The sinks set dataReady, and the
 * drain loops spin on it.
 */
class AudioMixer {
    private static final String TAG = AudioMixer.class.getSimpleName();
    final AudioExtractorListener callback;
    final AudioRenderer renderer;
    /**
     * scratchA holds one chunk while the next is fetched; scratchB holds two chunks joined end to
     * end.
     */
    private final byte[] scratchA = new byte[4096];
    private final byte[] scratchB = new byte[8192];
    private final AudioExtractorListener primarySink = new PrimarySink(this);
    private final AudioExtractorListener secondarySink = new SecondarySink(this);
    private final AudioExtractorListener clipSink = new ClipSink(this);
    byte[] primaryData, secondaryData, clipData;
    AudioDecoder clipDecoder;
    volatile boolean dataReady;
    /**
     * Timestamp of the last timeline chunk, passed to the renderer and the sync controller.
     */
    volatile long positionUs;
    private SegmentPlayer segmentPlayer;
    private AudioDecoder backgroundDecoder;
    /**
     * Background start offset in µs; the config gives milliseconds, so 1500 becomes 1,500,000.
     */
    private long trackStartUs;
    private short[] primaryShorts = new short[2048], secondaryShorts = new short[2048];
    /**
     * chunkSize stays 0 until setSpeedEffect, so neither joining path runs before it; mixFactor is
     * the background's share out of 100.
     */
    private int chunkSize, mixFactor = 50;
    private boolean hasAudioFile, toggle = false;
    private long durationUs;
    private final AvSyncController mixerCallback;

    /**
     * config must hold SEEK_VALUE as an Integer; track_start_position is optional and defaults to
     * 0.
     */
    AudioMixer(AudioExtractorListener stub, AudioRenderer renderer, AvSyncController io,
               HashMap<String, Object> config) {
        callback = stub;
        mixFactor = (Integer) config.get("SEEK_VALUE");
        this.renderer = renderer;
        hasAudioFile = false;
        mixerCallback = io;
        try {
            trackStartUs = ((Integer) config.get("track_start_position"))
                    * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }
    }

    /**
     * Timeline samples are scaled with 100 - mixFactor; for example, mixFactor 30 passes 70.
     */
    private void renderSamples(short[] samples) {
        // Rebuilt whenever the chunk length changes, for example when two joined chunks double it.
        if (primaryShorts.length != primaryData.length / 2) {
            Log.i(TAG, "readSampleFromFile: mPrimaryData size changed " + primaryShorts.length);
            primaryShorts = new short[primaryData.length / 2];
        }
        short[] channelAdjusted = AppUtils.applyVolume(
                AppUtils.bytesToShorts(primaryData, primaryShorts), 100 - mixFactor);
        renderer.onPcm(channelAdjusted, positionUs, samples);
        mixerCallback.syncAudioFrame(positionUs);
    }

    /**
     * An Integer of -1 means no background. Any other Integer is a raw resource copied to
     * bgTrack.mp4. A String is used as a path. Other types or a missing key leave hasAudioFile
     * unchanged and return null. A failed copy clears hasAudioFile and returns null.
     */
    private File resolveAudioFile(HashMap<String, Object> config) {
        File audio = null;
        if (config.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int flavour = (Integer) config.get("FLAVOUR_AUDIO_PATH");
            // audio is NONE
            if (flavour == -1) {
                hasAudioFile = false;
            }
            // audio is flavour
            else {
                hasAudioFile = true;
                try {
                    //Make path to extract audio
                    audio = new File(AudioClipsManager.getBasePath() + AudioClipsManager.VIZTUNES_DIR,
                            "bgTrack" + ".mp4");
                    // The resource is always written to the same file name, so each call
                    // overwrites the previous copy.
                    AppUtils.copyRawResource(audio, flavour);
                } catch (IOException e) {
                    e.printStackTrace();
                    hasAudioFile = false;
                    audio = null;
                }
            }
        } else if (config.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (config.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                hasAudioFile = true;
                String path = config.get("FLAVOUR_AUDIO_PATH").toString();
                audio = new File(path);
            } else {
                hasAudioFile = false;
            }
        }
        return audio;
    }

    /**
     * Blocks until the background decoder delivers a chunk. At end of stream it seeks to
     * trackStartUs and continues, so the track loops from its start position.
     */
    private void drainBackground() {
        // secondaryData is cleared first, so only a chunk delivered during this call counts.
        dataReady = false;
        secondaryData = null;
        while (!dataReady) {
            if (backgroundDecoder.extract()) {
                backgroundDecoder.seekTo(trackStartUs);
            }
        }
    }

    /**
     * Returns at once when no clip is set. When the clip ends it is stopped and dropped, and
     * clipData keeps the chunk it last held.
     */
    private void drainClip() {
        dataReady = false;
        if (clipDecoder != null) {
            while (!dataReady) {
                if (clipDecoder.extract()) {
                    Log.i(TAG, "Finished playing audio clip");
                    clipDecoder.stop();
                    clipDecoder = null;
                    return;
                }
            }
        }
    }

    /**
     * readNext returning true means the timeline ended, and the exception ends process() without
     * rendering. PrimarySink sets dataReady at end of stream so this loop can exit.
     */
    private void drainTimeline() {
        dataReady = false;
        while (!dataReady) {
            if (segmentPlayer.readNext()) {
                throw new IllegalStateException("eof");
            }
        }
    }

    /**
     * Only at chunkSize 8192 do calls alternate render, skip, render; the first call renders
     * because toggle starts false.
     */
    private boolean toggleSkip() {
        boolean skip;
        if (chunkSize == 8192) {
            if (toggle) {
                skip = true;
                toggle = false;
            } else {
                toggle = true;
                skip = false;
            }
        } else {
            skip = false;
        }
        return skip;
    }

    public void release() {
        mixerCallback.resetAudioState();
    }

    void setMixFactor(int factor) {
        mixFactor = factor;
    }

    public void seekTo(long timeUs) {
        // The background position wraps at durationUs and is shifted by trackStartUs: with
        // durationUs 30,000,000, a seek to 70,000,000 moves it to 10,000,000 + trackStartUs. A
        // durationUs of 0 throws ArithmeticException, which is logged, and the background stays
        // where it was.
        segmentPlayer.seekTo(timeUs);
        if (backgroundDecoder != null) {
            try {
                long backgroundTime = timeUs % durationUs;
                backgroundDecoder.seekTo(backgroundTime + trackStartUs);
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * durationUs is set to the file's length minus trackStartUs, which seekTo uses for wrapping;
     * the background decoder delivers on track index 1.
     */
    void configure(Movie timeline, HashMap<String, Object> audioConfig) {
        segmentPlayer = new SegmentPlayer(timeline, primarySink);
        File audio = resolveAudioFile(audioConfig);
        if (hasAudioFile) {
            backgroundDecoder = new AudioDecoder(secondarySink, 1);
            try {
                backgroundDecoder.setDataSource(audio);
                durationUs = EffectsPlayer.getDuration(audio.getAbsolutePath()) - trackStartUs;
            } catch (InvalidParameterException e) {
                backgroundDecoder.close();
                backgroundDecoder = null;
                hasAudioFile = false;
                e.printStackTrace();
            }
        }
        segmentPlayer.start();
    }

    /**
     * Any previous clip decoder is stopped before the new one replaces it; an
     * InvalidParameterException from setup is logged and the new decoder is kept.
     */
    void setClip(File audio) {
        if (clipDecoder != null) {
            clipDecoder.stop();
        }
        clipDecoder = new AudioDecoder(clipSink);
        try {
            clipDecoder.setDataSource(audio);
        } catch (InvalidParameterException e) {
            Log.e(TAG, "Failed to create audio clip extractor");
            e.printStackTrace();
        }
    }

    void applyConfig(HashMap<String, Object> config) {
        renderer.applyAudioEffect(config);
    }

    void stopPlayback() {
        renderer.flush();
    }

    /**
     * Unlike the constructor, both keys are optional here: trackStartUs falls back to 0 and
     * mixFactor to 50. Clip and background are discarded, and a new background decoder, when the
     * config names one, starts at trackStartUs.
     */
    void reload(HashMap<String, Object> config) {
        try {
            trackStartUs = ((Integer) config.get("track_start_position"))
                    * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }

        try {
            mixFactor = (Integer) config.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            mixFactor = 50;
        }

        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }

        File audio = resolveAudioFile(config);
        if (audio != null) {
            if (backgroundDecoder != null) {
                backgroundDecoder.stop();
                backgroundDecoder.close();
            }
            // This decoder delivers on track index 0, unlike the one made in configure.
            backgroundDecoder = new AudioDecoder(secondarySink);
            try {
                backgroundDecoder.setDataSource(audio);
                durationUs = EffectsPlayer.getDuration(audio.getAbsolutePath()) - trackStartUs;
                backgroundDecoder.seekTo(trackStartUs);
            } catch (InvalidParameterException e) {
                backgroundDecoder.close();
                backgroundDecoder = null;
                hasAudioFile = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Effect 49 gives 2048, 50 gives 8192 and any other id 4096.
     */
    void setSpeedEffect(int effectId) {
        try {
            switch (effectId) {
                case 49:
                    chunkSize = 2048;
                    break;
                case 50:
                    chunkSize = 8192;
                    break;
                default:
                    chunkSize = 4096;
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void clearClip() {
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }

    void process() {
        // A local copy lets a clip override the background level for this call only.
        int mix = mixFactor;
        try {
            if (toggleSkip()) return;
            drainTimeline();

            // Two timeline chunks are joined into scratchB, for example two 4096-byte chunks into
            // 8192 bytes; copies that would overrun the scratch buffers are caught and logged.
            if (chunkSize == 2048) {
                int firstLen = primaryData.length;

                // Store the current frame in a temp buffer
                try {
                    System.arraycopy(primaryData, 0, scratchA, 0, firstLen);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                drainTimeline();
                // getting new data for processing
                try {
                    System.arraycopy(scratchA, 0, scratchB, 0, firstLen);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    System.arraycopy(primaryData, 0, scratchB, firstLen,
                            primaryData.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // primaryData now points at scratchB; the next PrimarySink delivery replaces the
                // reference rather than writing into scratchB.
                primaryData = scratchB;
            }

            if (hasAudioFile) {
                drainBackground();
                if (clipDecoder != null) {
                    drainClip();
                    secondaryData = clipData;
                    // While a clip plays, it replaces the background and is mixed at a fixed 50
                    // instead of mixFactor.
                    mix = 50;
                }

                // Two secondary chunks are joined the same way; because of toggleSkip, only every
                // other call reaches here.
                if (chunkSize == 8192) {
                    int firstLength = secondaryData.length;

                    // Store the current frame in a temp buffer
                    System.arraycopy(secondaryData, 0, scratchA, 0, firstLength);

                    // getting new data for processing
                    drainBackground();
                    if (clipDecoder != null) {
                        drainClip();
                        secondaryData = clipData;
                    }

                    System.arraycopy(scratchA, 0, scratchB, 0, firstLength);
                    System.arraycopy(secondaryData, 0, scratchB, firstLength, secondaryData.length);
                    secondaryData = scratchB;
                }


                if (secondaryShorts.length != secondaryData.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " +
                            secondaryShorts.length);
                    secondaryShorts = new short[secondaryData.length / 2];
                }

                short[] adjustedVolume = AppUtils.applyVolume(
                                AppUtils.bytesToShorts(secondaryData, secondaryShorts),
                                mix);

                // render audio
                renderSamples(adjustedVolume);
            } else /* no audio file */ {
                if (clipDecoder != null) {
                    drainClip();

                    if (chunkSize == 8192) {
                        int len = clipData.length;

                        // Store the current frame in a temp buffer
                        System.arraycopy(clipData, 0, scratchA, 0, len);

                        // getting new data for processing
                        drainClip();

                        // A fresh array sized to both clip chunks is used here instead of
                        // scratchB.
                        byte[] mData = new byte[clipData.length + len];
                        System.arraycopy(scratchA, 0, mData, 0, len);
                        System.arraycopy(clipData, 0, mData, len, clipData.length);
                        clipData = mData;
                    }

                    if (secondaryShorts.length != clipData.length / 2) {
                        Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " +
                                secondaryShorts.length);
                        secondaryShorts = new short[clipData.length / 2];
                    }

                    short[] adjustedVolume = AppUtils.applyVolume(
                            AppUtils.bytesToShorts(clipData, secondaryShorts),
                            50);

                    renderSamples(adjustedVolume);
                } else {
                    // Timeline only, with no secondary samples.
                    renderSamples(null);
                }
            }

        } catch (IllegalStateException | NullPointerException e) {
            // Timeline end and missing data end the call here without rendering.
            e.printStackTrace();
        }
    }

    /**
     * Each decoder is stopped and dropped; the renderer is left as it is.
     */
    void stopAll() {
        if (segmentPlayer != null) segmentPlayer.stopDecoder();
        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }
}
