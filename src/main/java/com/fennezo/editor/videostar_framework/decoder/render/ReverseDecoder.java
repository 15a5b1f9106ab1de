/*
 * Writes a movie in reverse to a new file on its own thread, working backward from the end in
 * 500000 µs chunks. start reads size, rotation and bitrate from the first clip and prepares
 * MediaMuxer2; run then builds an off-screen decoder surface, a FramePlayer that decodes into it,
 * and an EGL surface on the muxer's input. For each chunk the player seeks to the chunk start,
 * decoded frames inside the chunk are captured as bitmaps into a FramePool, and processFrames
 * redraws them onto the muxer surface with new presentation times. Decoder events come in through
 * this class and go to whichever of three callbacks run has made active, so the current phase
 * decides how each frame is handled.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.muxer.MediaMuxer2;
import com.obnevex.multimedia.muxer.WriteAllowance;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.decoder.FramePlayer;
import com.fennezo.editor.videostar_framework.decoder.ReverseCallback;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class ReverseDecoder implements WriteAllowance, ReverseCallback, Runnable {
    private static final String TAG = ReverseDecoder.class.getSimpleName();
    /**
     * Created once in the constructor, and a Thread can be started only once, so each instance
     * performs one reversal.
     */
    private final Thread thread;
    final ReverseStatusListener listener;
    private MediaMuxer2 fileWriter;
    private String filePath;
    private EglWindowSurface renderer;
    private Movie source;
    private FramePlayer player;
    private long durationUs;
    OffscreenRenderer decoder;
    private FramePool frameQueue;
    private volatile boolean atLastChunk;
    /**
     * Receives every forwarded decoder event: passCallback until the first frame arrives,
     * nullCallback while seeking, and seekCallback while a chunk is collected.
     */
    private ReverseCallback activeCallback;
    /**
     * outputTimeUs starts one default interval (50000) below zero, so the first frame drawn is
     * stamped 0. A previousTimeUs of -1 means no frame has been drawn yet in the current chunk.
     */
    private long pendingTimeUs = -1, outputTimeUs = -50000, previousTimeUs = -1, frameIntervalUs = 50000;
    private final ReverseCallback seekCallback = new ReverseSeekCallback(this);
    private final ReverseCallback passCallback = new ReversePassCallback(this);
    private final ReverseCallback nullCallback = new ReverseNullCallback(this);
    /**
     * Set on any error or cancel; it decides whether run ends with onFinished or onError.
     */
    boolean failed;
    volatile boolean running;
    private int stallCount = 0;
    /**
     * Written by the callbacks from decoder events and polled by the busy-wait loops below.
     */
    volatile long currentTimeUs;
    /**
     * The half-open window [chunkStartUs, chunkEndUs) of source time being collected.
     */
    long chunkStartUs, chunkEndUs;

    public ReverseDecoder(ReverseStatusListener listener) {
        this.listener = listener;
        thread = new Thread(this);
    }

    /**
     * Returns def when the file reports no video track; otherwise it parses the key, so a missing
     * value throws NumberFormatException. The retriever is released in every case, and errors from
     * release are ignored.
     */
    private long readMetadataLong(int i, long def) {
        MediaMetadataRetriever videoInfo = new MediaMetadataRetriever();
        try {
            videoInfo.setDataSource(filePath);
            if ("yes".equalsIgnoreCase(videoInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)))
                return Long.parseLong(videoInfo.extractMetadata(i));
            return def;
        } finally {
            try {
                videoInfo.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counts chunks that made no progress: drainUntilChunkEnd never spun, or no frame was
     * captured. After 16 such chunks in a row running is cleared; any productive chunk resets the
     * count.
     */
    private void updateStall(int spins) {
        if (spins == 0 || frameQueue.getInUseCount() < 1) {
            stallCount++;
            if (stallCount > 15)
                running = false;
        } else
            stallCount = 0;
    }

    /**
     * The decoder's GL context must be current before waiting for and latching the frame. The
     * bitmap is stamped with its source time and pushed to the front of the pool.
     */
    void emitFrame(long time) {
        PooledFrame frame = frameQueue.obtain();
        decoder.makeCurrent();
        decoder.awaitFrame();
        decoder.updateTexImage();
        frame.bitmap = decoder.captureBitmap();
        frame.timestamp = time;
        frameQueue.pushFront(frame);
    }

    private void prepare() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation, width, height;
        try {
            retriever.setDataSource(filePath);
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            retriever.release();
        }
        // Swapping for 90 and 270 makes both surfaces use the upright frame size.
        if (rotation == 90 || rotation == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        decoder = new OffscreenRenderer(width, height, 0f);
        player = new FramePlayer(source, decoder.getSurface(), this);
        // Draws into the muxer's input surface, so fileWriter must already have been prepared in
        // start.
        renderer = new EglWindowSurface(fileWriter.getInputSurface(), width, height, 0);
        // The pool is created after the player starts. Frames rendered in between reach
        // passCallback, which never calls emitFrame.
        player.start();
        frameQueue = new FramePool(width, height);
    }

    private void waitForFirstFrame() {
        currentTimeUs = -1;
        // Spins until passCallback.acceptFrame records a time or the player finishes.
        while ((currentTimeUs < 0) && !player.isFinished()) {
        }
    }

    private void drainUntilChunkEnd() {
        int spins = 0;
        // spins stays 0 when the window end was already reached on entry, and updateStall counts
        // that as a stall.
        while (currentTimeUs < chunkEndUs && running && !player.isFinished())
            spins++;
        updateStall(spins);
    }

    private void processFrames() {
        renderer.makeCurrent();
        while (running) {
            PooledFrame frame = frameQueue.takeInUse();
            if (frame == null)
                break;
            // The interval is the previous timestamp minus this one, so it is positive when frames
            // come in descending order. The first frame of each chunk keeps the last interval.
            // Example: 2000000 then 1966667 gives 33333.
            if (previousTimeUs != -1)
                frameIntervalUs = previousTimeUs - frame.timestamp;
            // A frame at or before 0 is dropped unless this is the last chunk. In the last chunk
            // it is still drawn, and the cleared running ends the loop after it.
            if (frame.timestamp <= 0) {
                running = !atLastChunk;
                if (running) {
                    frameQueue.release(frame);
                    continue;
                }
            } else chunkEndUs = chunkStartUs = previousTimeUs = frame.timestamp;
            int texture = GlUtils.createTextureFromBitmap(frame.bitmap);
            outputTimeUs += frameIntervalUs;
            frameQueue.release(frame);
            renderer.drawFrame(texture);
            GlUtils.deleteTexture(texture);
            // The time is given in nanoseconds, hence the factor of 1000.
            renderer.setPresentationTime(outputTimeUs * 1000L);
            renderer.swapBuffers();
            pumpWriter();
        }
        previousTimeUs = -1;
    }

    private void pumpWriter() {
        // Gives the muxer up to 10 tries, about 50 ms at most, and stops at the first drain(false)
        // that returns true.
        for (int i = 0; i < 10; i++) {
            if (fileWriter.drain(false))
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void reportProgress() {
        // Counts time covered from the end. With durationUs 10000000 and currentTimeUs 7500000,
        // this reports 25.
        int percent = (int) (((float) (durationUs - currentTimeUs) / (float) durationUs) * 100.0);
        listener.onProgress(percent);
    }

    public void cancel() {
        failed = true;
        running = false;
        // The interrupt wakes run from its sleeps; run then releases everything and reports
        // onError because failed is set.
        thread.interrupt();
    }

    @Override
    public void configure(int width, int height, int rotation) {
        // Goes straight to the decoder rather than through activeCallback, so it works in every
        // phase.
        decoder.updateSize(width, height, rotation);
    }

    public void start(Movie movie, String desPath) {
        source = movie;
        filePath = source.getClip(0).getPath();
        int width = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int height = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        int rotation = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
        if (rotation == 90 || rotation == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        durationUs = movie.getDuration();
        int bitRate = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_BITRATE, 8388608);
        fileWriter = new MediaMuxer2(new File(desPath), new ReverseOutputListener(this), false, true);
        try {
            fileWriter.prepare(width, height, bitRate);
        } catch (IOException e) {
            listener.onError(e.getMessage());
            // On failure the thread is never started.
            return;
        }
        // Installed before the thread starts, so frames decoded during prepare only record their
        // time.
        activeCallback = passCallback;
        running = true;
        failed = false;
        thread.start();
    }

    @Override
    public void onError(String message) {
        // Each decoder event below is handed to activeCallback, so its effect depends on the phase
        // set in run.
        activeCallback.onError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        return activeCallback.acceptFrame(bufferInfo);
    }

    @Override
    public boolean isWriteAllowed(String path) {
        return false;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
        activeCallback.onFrameRendered(bufferInfo);
    }

    @Override
    public void onStreamEnd() {
        activeCallback.onStreamEnd();
    }

    @Override
    public void onDecoderReleased() {
        activeCallback.onDecoderReleased();
    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (IOException e) {
            // prepare can fail before the player exists, hence the null check.
            if (player != null)
                player.release();
            fileWriter.release();
            listener.onError(e.getMessage());
            return;
        }
        @SuppressWarnings("unused")
        long startTime = System.currentTimeMillis();
        // Both bounds start at the movie's end, so the first window covers its last 500000 µs.
        chunkStartUs = chunkEndUs = durationUs;
        waitForFirstFrame();
        activeCallback = seekCallback;
        atLastChunk = false;
        try {
            while (running) {
                chunkEndUs = chunkStartUs;
                // Tested before subtracting, so any start of 500000 or less makes this the last
                // chunk. Example: 200000 becomes -300000, is clamped to 0, and atLastChunk is
                // true.
                atLastChunk = chunkStartUs <= 500_000;
                chunkStartUs -= 500_000;
                if (chunkStartUs <= 0) {
                    chunkStartUs = 0;
                    atLastChunk = true;
                }
                // Decoder callbacks are ignored while seeking to the chunk start.
                activeCallback = nullCallback;
                player.seekTo(chunkStartUs);
                player.decodeFrom(chunkStartUs);
                // Restored after the seek, so the frames decoded from chunkStartUs onward are
                // filtered into the window.
                activeCallback = seekCallback;
                try {
                    //noinspection BusyWait
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                    // An interrupt leaves the loop only after running was cleared.
                    if (!running)
                        break;
                }
                // Reset so that drainUntilChunkEnd waits for times from this chunk's decoding.
                currentTimeUs = -1;
                pendingTimeUs = -1;
                drainUntilChunkEnd();
                processFrames();
                reportProgress();
            }
            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | GlException e) {
            // Any of these ends the work as a failure.
            failed = true;
        }
        player.release();
        decoder.release();
        // Runs after the player and decoder are released and before the muxer's input surface and
        // the muxer are released.
        fileWriter.drain(true);
        renderer.release();
        fileWriter.release();
        frameQueue.releaseAll();
        @SuppressWarnings("unused")
        long fileClosed = System.currentTimeMillis();
        if (!failed)
            listener.onFinished();
        else
            listener.onError("Couldn't reverse the video");
    }
}
