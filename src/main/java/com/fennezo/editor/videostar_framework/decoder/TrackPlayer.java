/*
 * Mixes the movie's timeline audio with an optional music track or extra file and passes the
 * result to a FilterRenderer. SeekController decodes the timeline audio, and PrimaryListener
 * stores each chunk in primaryBuffer. seekDecoder fills secondaryBuffer through SecondaryListener,
 * and extraDecoder fills tertiaryBuffer through FallbackListener. All three listeners raise the
 * one volatile dataReady flag, and decodeFrame busy-waits on it for each source in turn. It then
 * converts the bytes to shorts, scales the volume and hands both sample arrays to processAudio.
 * start() creates seekController, so it must run before seekTo.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

class TrackPlayer {
    private static final String TAG = TrackPlayer.class.getSimpleName();

    private final PrimaryListener primaryListenerHook = new PrimaryListener(this);
    final DecoderListener2 listener;
    private final SecondaryListener secondaryListenerHook = new SecondaryListener(this);
    private final FallbackListener fallbackListenerHook = new FallbackListener(this);
    /**
     * Holds the first chunk of a two-chunk frame while the next chunk is awaited, because the
     * listener replaces the buffer reference.
     */
    private final byte[] scratchBuffer = new byte[4096];
    /**
     * Receives two consecutive chunks joined end to end and then becomes primaryBuffer or
     * secondaryBuffer, so later joins write into this same array.
     */
    private final byte[] mixBuffer = new byte[8192];
    private final AvSyncClock progressCallback;
    final FilterRenderer output;
    /**
     * Mix level: primary samples get 100 minus this value and the music track gets the value
     * itself. For example, 30 gives primary 70 and music 30. The extra file is always mixed at 50.
     */
    private int seekValue;
    /**
     * Holds the music duration minus startOffset. seekTo uses it as the modulus, so music
     * positions wrap around.
     */
    private long trackLength;
    private long startOffset;
    /**
     * No samples are delivered while presentationTime is below this value. The initial -1 lets
     * everything through until the first seekTo.
     */
    private long seekTarget;
    volatile long presentationTime;
    private boolean skipToggle;
    /**
     * Selects the frame layout: 2048 joins two primary chunks, 8192 joins two music or extra
     * chunks and skips every second call, and anything else uses single chunks. It stays 0 until
     * applyConfig runs.
     */
    private int bufferSize;
    /**
     * Set by resolveFile when a music path was found; decodeFrame then reads seekDecoder's output.
     */
    private boolean useExternal;
    // In-memory buffers
    byte[] primaryBuffer;
    byte[] secondaryBuffer;
    byte[] tertiaryBuffer;

    // Decoders
    private AudioDecoder seekDecoder;
    private SeekController seekController;
    AudioDecoder extraDecoder;
    /**
     * Handshake flag: each wait loop clears it and spins, and a listener sets it after storing its
     * buffer. All three listeners write this same flag.
     */
    volatile boolean dataReady;

    /**
     * These reusable short arrays are reallocated to half the byte length whenever the chunk size
     * changes.
     */
    private short[] sampleBufferA = new short[2048];
    private short[] sampleBufferB = new short[2048];

    /**
     * configMap must hold SEEK_VALUE, because casting a missing value to int throws here. A
     * missing track_start_position falls back to 0 instead.
     */
    TrackPlayer(DecoderListener2 listener, FilterRenderer renderer, AvSyncClock progressCallback, HashMap<String, Object> configMap) {
        this.skipToggle = false;
        this.seekValue = 50;
        this.listener = listener;
        this.seekValue = (int) configMap.get("SEEK_VALUE");
        this.output = renderer;
        this.useExternal = false;
        this.progressCallback = progressCallback;
        this.seekTarget = -1;
        try {
            // The value is multiplied by 1000 as a long, so 2,500 gives 2,500,000.
            this.startOffset = ((int) configMap.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            this.startOffset = 0;
        }
    }

    /**
     * An explicit EXTERNAL_MUSIC path takes precedence, otherwise a resource is looked up for the
     * code. If neither yields a path, the method returns null and useExternal stays false.
     */
    private File resolveFile(HashMap<String, Object> configMap, int i) {
        File file = null;
        this.useExternal = false;
        if (configMap.get("EXTERNAL_MUSIC") != null) {
            this.useExternal = true;
            file = new File(configMap.get("EXTERNAL_MUSIC").toString());
        } else {
            final String resource = resolveFilePath(i, configMap);
            if (resource != null) {
                file = new File(resource);
                this.useExternal = true;
            }
        }
        return file;
    }

    /**
     * A sound effect for the code wins. Failing that, the theme audio for FLAVOUR_ID is used, and
     * each is resolved against its own base directory.
     */
    private String resolveFilePath(int code, HashMap<String, Object> configMap) {
        MediaResource resource = EffectCodeMapper.toSoundEffect(code);
        String audio = ResourceFiles.getAudioClipsPath();
        if (resource == null) {
            resource = EffectCodeMapper.toThemeAudio((Integer) configMap.get("FLAVOUR_ID"));
            audio = ResourceFiles.getThemesPath();
        }
        return resource != null ? ResourceFiles.resolvePath(audio, resource) : null;
    }

    /**
     * Scales primaryBuffer to 100 minus seekValue and passes it to processAudio together with the
     * mix-in samples (possibly null) and presentationTime, then lets the sync clock check that
     * time. The parameter shadows the field of the same name.
     */
    private void deliverSamples(final short[] sampleBufferB) {
        if (this.presentationTime >= this.seekTarget) {
            // For example, a 4096-byte chunk fits the initial 2048 shorts, while an 8192-byte
            // joined chunk reallocates to 4096.
            if (sampleBufferA.length != primaryBuffer.length / 2) {
                sampleBufferA = new short[primaryBuffer.length / 2];
            }
            this.output.processAudio(
                    MediaUtils.applyVolume(MediaUtils.bytesToShorts(this.primaryBuffer, sampleBufferA), 100 - this.seekValue),
                    this.presentationTime, sampleBufferB
            );
            this.progressCallback.isInSync(this.presentationTime);
        }
    }

    private void updateBufferSize(HashMap<String, Object> configMap) {
        try {
            // Unboxing a missing FILTER_ID throws the NullPointerException that is caught below.
            switch ((int) configMap.get("FILTER_ID")) {
                case 49:
                    this.bufferSize = 2048;
                    break;
                case 50:
                    this.bufferSize = 8192;
                    break;
                default:
                    this.bufferSize = 4096;
                    break;
            }
        } catch (NullPointerException e) {
            // Without a filter id the current size is kept
        }
    }

    /**
     * The renderer's chain id serves as the sound effect code.
     */
    private File getTrackFile(HashMap<String, Object> configMap) {
        return resolveFile(configMap, output.getChainId());
    }

    /**
     * Clears secondaryBuffer and spins until a listener raises dataReady. Whenever
     * seekDecoder.start() returns true, the music is sent back to startOffset.
     */
    private void loadExternalBuffer() {
        dataReady = false;
        secondaryBuffer = null;
        while (!dataReady) {
            if (seekDecoder.start()) {
                seekDecoder.seekTo(startOffset);
            }
        }
    }

    /**
     * Returns only once some listener has set dataReady.
     */
    private void waitForDecoder() {
        dataReady = false;
        while (!dataReady) {
            extraDecoder.start();
        }
    }

    /**
     * Polls seekController until a chunk arrives. hasData() returning true, or an
     * IllegalStateException, is treated as the end: the listener's onEnd fires and the method
     * returns with primaryBuffer unchanged.
     */
    private void waitForSeekController() {
        dataReady = false;
        while (true) {
            if (dataReady) {
                return;
            }
            try {
                if (seekController.hasData()) {
                    listener.onEnd();
                    return;
                }
            } catch (IllegalStateException e) {
                listener.onEnd();
                return;
            }
        }
    }

    // With the largest buffer size two decoded buffers form one frame, so every second call is skipped
    private boolean shouldSkipFrame() {
        boolean skip = true;
        // With 8192 the calls return false, true, false, true, so every second decodeFrame does
        // nothing.
        if (this.bufferSize == 8192) {
            if (this.skipToggle) {
                this.skipToggle = false;
                return skip;
            }
            this.skipToggle = true;
        }
        return false;
    }

    /**
     * Restarts the sync clock before playback.
     */
    public void onStart() {
        this.progressCallback.resetClock();
    }

    /**
     * seekTarget holds output back until the timeline reaches the time, and the music follows,
     * wrapped by trackLength. For example, with trackLength 30,000,000, startOffset 2,000,000 and
     * time 65,000,000, the music seeks to 5,000,000 + 2,000,000 = 7,000,000.
     */
    public void seekTo(long time) {
        this.seekTarget = time;
        this.seekController.seek(time);
        if (this.seekDecoder != null) {
            try {
                seekDecoder.seekTo((time % trackLength) + startOffset);
            } catch (ArithmeticException e) {
            }
        }
    }

    /**
     * Creates the timeline controller around PrimaryListener, then opens the music file if one
     * resolves. Errors while opening either source are ignored and leave that decoder unopened.
     */
    void start(Movie movie, HashMap<String, Object> configMap) {
        seekController = new SeekController(movie, this.primaryListenerHook);
        File file = getTrackFile(configMap);
        if (this.useExternal) {
            this.seekDecoder = new AudioDecoder(this.secondaryListenerHook, 1);
            try {
                seekDecoder.open(file);
                trackLength = VideoPlayer.getFileDuration(file.getAbsolutePath()) - startOffset;
            } catch (IOException | InvalidParameterException ex) {
            }
        }
        try {
            this.seekController.start();
        } catch (IOException ex) {
        }
    }

    /**
     * Any previous extraDecoder is stopped first. If the open fails, the new decoder still stays
     * assigned.
     */
    void openFile(File file) {
        if (extraDecoder != null)
            extraDecoder.stop();
        extraDecoder = new AudioDecoder(fallbackListenerHook);
        try {
            extraDecoder.open(file);
        } catch (IOException | InvalidParameterException ex) {
        }
    }

    /**
     * The frame layout and the renderer's filter are both taken from the same configMap.
     */
    void applyConfig(HashMap<String, Object> configMap) {
        updateBufferSize(configMap);
        output.changeFilter(configMap);
    }

    public void onEnd() {
        output.prepare();
    }

    /**
     * Re-reads the start offset and volume, defaulting to 0 and 50, then stops both auxiliary
     * decoders and reopens the music at startOffset. The timeline controller is kept as it is.
     */
    void reconfigure(HashMap<String, Object> configMap) throws IOException {
        try {
            this.startOffset = ((int) configMap.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            this.startOffset = 0;
        }

        try {
            this.seekValue = (int) configMap.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            this.seekValue = 50;
        }

        // extraDecoder is dropped here, so a file given to openFile has to be opened again after
        // reconfiguring.
        if (this.extraDecoder != null) {
            this.extraDecoder.stop();
            this.extraDecoder = null;
        }

        if (this.seekDecoder != null) {
            this.seekDecoder.stop();
            this.seekDecoder = null;
        }

        File file = getTrackFile(configMap);
        if (file != null) {
            this.seekDecoder = new AudioDecoder(this.secondaryListenerHook);
            try {
                this.seekDecoder.open(file);
                trackLength = VideoPlayer.getFileDuration(file.getAbsolutePath()) - startOffset;
                this.seekDecoder.seekTo(startOffset);
            } catch (IOException | InvalidParameterException e) {
                this.seekDecoder.close();
                this.seekDecoder = null;
            }
        }
    }

    /**
     * After this, decodeFrame mixes only the timeline and the music track.
     */
    void releaseDecoder() {
        if (extraDecoder != null) {
            extraDecoder.stop();
            extraDecoder = null;
        }
    }

    /**
     * Builds one frame. It first waits for a timeline chunk, two of them when bufferSize is 2048.
     * With music, the music chunk is mixed in, or the extra file's chunk when one is open, while
     * the music still advances. Without music, the extra file alone is mixed in, and with neither,
     * null is passed. An IllegalStateException or NullPointerException from any step drops the
     * frame.
     */
    void decodeFrame() {
        short[] samples;
        int volume = seekValue;
        try {
            if (!shouldSkipFrame()) {
                waitForSeekController();

                if (bufferSize == 2048) {
                    // The first chunk is copied aside because the next PrimaryListener callback
                    // replaces primaryBuffer. Two 4096-byte chunks fill all 8192 bytes of
                    // mixBuffer.
                    final int size = primaryBuffer.length;
                    System.arraycopy(primaryBuffer, 0, scratchBuffer, 0, size);
                    waitForSeekController();
                    System.arraycopy(scratchBuffer, 0, mixBuffer, 0, size);
                    System.arraycopy(primaryBuffer, 0, mixBuffer, size, primaryBuffer.length);
                    // primaryBuffer now refers to mixBuffer. The next callback replaces the
                    // reference rather than writing into it.
                    primaryBuffer = mixBuffer;
                }

                if (useExternal) {
                    loadExternalBuffer();
                    if (extraDecoder != null) {
                        waitForDecoder();
                        secondaryBuffer = tertiaryBuffer;
                        volume = 50;
                    }

                    // Only one of the 2048 and 8192 branches runs for a given bufferSize, so the
                    // primary and music joins do not share mixBuffer within one frame.
                    if (bufferSize == 8192) {
                        final int size = secondaryBuffer.length;
                        System.arraycopy(secondaryBuffer, 0, scratchBuffer, 0, size);
                        loadExternalBuffer();
                        if (extraDecoder != null) {
                            waitForDecoder();
                            secondaryBuffer = tertiaryBuffer;
                        }
                        System.arraycopy(scratchBuffer, 0, mixBuffer, 0, size);
                        System.arraycopy(secondaryBuffer, 0, mixBuffer, size, secondaryBuffer.length);
                        secondaryBuffer = mixBuffer;
                    }

                    if (sampleBufferB.length != secondaryBuffer.length / 2) {
                        sampleBufferB = new short[secondaryBuffer.length / 2];
                    }

                    samples = MediaUtils.applyVolume(MediaUtils.bytesToShorts(secondaryBuffer, sampleBufferB), volume);
                } else if (extraDecoder != null) {
                    waitForDecoder();
                    if (bufferSize == 8192) {
                        final int size = tertiaryBuffer.length;
                        System.arraycopy(tertiaryBuffer, 0, scratchBuffer, 0, size);
                        waitForDecoder();
                        // Here a fresh array is allocated, so tertiaryBuffer does not refer to
                        // mixBuffer.
                        byte[] combinedBuffer = new byte[tertiaryBuffer.length + size];
                        System.arraycopy(scratchBuffer, 0, combinedBuffer, 0, size);
                        System.arraycopy(tertiaryBuffer, 0, combinedBuffer, size, tertiaryBuffer.length);
                        tertiaryBuffer = combinedBuffer;
                    }

                    if (sampleBufferB.length != tertiaryBuffer.length / 2) {
                        sampleBufferB = new short[tertiaryBuffer.length / 2];
                    }
                    samples = MediaUtils.applyVolume(MediaUtils.bytesToShorts(tertiaryBuffer, sampleBufferB), 50);
                } else {
                    samples = null;
                }

                // The samples still reach the renderer only once presentationTime reaches
                // seekTarget.
                deliverSamples(samples);
            }
        } catch (IllegalStateException | NullPointerException ignored) {
        }
    }

    /**
     * The null checks let this run even when start was never called.
     */
    void close() {
        if (seekController != null)
            seekController.release();

        if (seekDecoder != null) {
            seekDecoder.stop();
            seekDecoder = null;
        }

        if (extraDecoder != null) {
            extraDecoder.stop();
            extraDecoder = null;
        }
    }
}
