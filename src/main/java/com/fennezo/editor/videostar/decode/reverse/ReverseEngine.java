package com.fennezo.editor.videostar.decode.reverse;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import com.fennezo.editor.videostar.decode.ErrorReporter;
import com.fennezo.editor.videostar.decode.VideoEncoder;
import com.fennezo.editor.videostar.thumbnails.EglFrameGrabber;
import com.fennezo.editor.videostar.transcode.FrameTimer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.obnevex.multimedia.core.Movie;
import com.obnevex.multimedia.muxer.MediaMuxer2;
import com.obnevex.multimedia.muxer.WriteAllowance;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Reverses a video. The source is decoded chunk by chunk starting from its end, the frames of
 * each chunk are rendered and captured, and then drawn to the encoder surface in reverse order.
 */
public class ReverseEngine implements WriteAllowance, ErrorReporter, Runnable {
    final ReverseCallback callback;
    private final Thread thread;
    static final String TAG = ReverseEngine.class.getSimpleName();

    private Movie movie;
    private MediaMuxer2 encoder;
    private VideoEncoder decoder;
    EglFrameGrabber renderer;
    private String sourcePath;

    private ErrorReporter frameListener;
    /**
     * The engine forwards decoder callbacks to one of these handlers through frameListener. Which
     * one is active depends on the phase: waiting for the first frame, skipping frames during a
     * seek, or capturing the frames of a chunk.
     */
    private final ErrorReporter reverseHandler = new ReverseFrameHandler(this);
    private final ErrorReporter seekHandler = new SeekFrameHandler(this);
    private final ErrorReporter idleHandler = new IdleFrameHandler(this);

    private FramePool frameQueue;
    private FrameTimer eglWriter;

    /**
     * chunkStart and chunkEnd bound the current chunk in microseconds: start inclusive, end
     * exclusive (see ReverseFrameHandler.shouldRenderFrame). lastPresentationUs is written from decoder
     * callbacks, and -1 means no frame has been seen since the last reset.
     */
    long chunkStart;
    long chunkEnd;
    volatile long lastPresentationUs;

    private long movieLength;
    volatile boolean running;
    boolean errorOccurred;
    private long pendingSeekUs = -1;
    /**
     * Output timestamp in microseconds. It starts one default frame duration below zero, so the
     * first written frame gets -50,000 + 50,000 = 0.
     */
    private long presentationTime = -50 * 1000L;
    private long previousTimestamp = -1;
    /**
     * A default of 50 ms (20 fps) is used until two captured frames give a real gap.
     */
    private long frameDurationUs = 50 * 1000L;
    private volatile boolean isLastChunk;

    public ReverseEngine(ReverseCallback callback) {
        this.callback = callback;
        this.thread = new Thread(this);
    }

    /**
     * Reads a numeric metadata value of the source video.
     *
     * @param key the metadata key that identifies the value.
     * @param defVal value returned when the source has no video track.
     * @return the metadata value
     */
    private long readMetadataLong(int key, long defVal) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);

            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // The video track must report the key as a number, or parseLong throws
            // NumberFormatException.
            if ("yes".equalsIgnoreCase(hasVideo)) {
                return Long.parseLong(retriever.extractMetadata(key));
            }
        } finally {
            releaseRetriever(retriever);
        }

        return defVal;
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(TAG, "releaseRetriever: " + e.getMessage());
        }
    }

    private static final int INFINITE_LOOP_BREAKING_THRESHOLD = 5;
    private int loopCounter = 0;

    /**
     * Stops the run loop on the sixth consecutive chunk in which the read loop made no iterations
     * or left no pending frame. A chunk with both resets the count.
     */
    private void checkForInfiniteLoop(int decodingIterations) {
        if (decodingIterations != 0 && frameQueue.pendingCount() >= 1) {
            loopCounter = 0;
        } else {
            loopCounter++;

            if (loopCounter > INFINITE_LOOP_BREAKING_THRESHOLD) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");

                running = false;
            }
        }
    }

    /**
     * Called from the decoder callback for each accepted frame. It captures the frame into a
     * pooled bitmap tagged with its source timestamp and queues it as pending. A failed wait is
     * only logged; the frame is still drawn and captured.
     */
    void renderFrame(long timestamp) {

        PooledFrame reverseFrame = frameQueue.obtain();

        // draw the decoded frame and keep a copy of it in the pooled frame
        renderer.makeCurrent();

        final boolean surfaceRendered = renderer.awaitFrame();

        if (!surfaceRendered) {
            Log.w(TAG, "postRender: awaitNewFrame failed");
        }

        renderer.drawFrame();

        reverseFrame.bitmap = renderer.captureBitmap();
        reverseFrame.timestamp = timestamp;

        frameQueue.addPending(reverseFrame);
    }

    /**
     * Initializes the frame renderer, the decoder, the writer for the encoder surface and the
     * frame pool, all sized to the (rotation corrected) video size.
     *
     * @throws java.io.IOException if the decoder can't be prepared
     */
    private void initDecoder() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation;
        int width;
        int height;
        try {
            retriever.setDataSource(sourcePath);
            // Rotation, width and height must all be present and numeric, or parseInt throws.
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            releaseRetriever(retriever);
        }

        // rotated videos report width and height before rotation
        if (rotation == 90 || rotation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }

        renderer = new EglFrameGrabber(width, height, 0.0F);

        final Surface decoderSurface = renderer.getSurface(); // the decoder renders its output to this surface
        decoder = new VideoEncoder(movie, decoderSurface, this);

        final Surface encoderSurface = encoder.getInputSurface(); // the encoder takes its input from this surface
        // The writer uses the same swapped size as the renderer, so captured bitmaps match the
        // encoder surface.
        eglWriter = new FrameTimer(encoderSurface);

        // Prepared only after both surfaces exist.
        decoder.prepare();

        frameQueue = new FramePool(width, height);
    }

    /**
     * Runs while the seek handler is active; it records timestamps but accepts nothing. The empty
     * loop returns once a timestamp is recorded or extractFrame returns true.
     */
    private void waitForFirstFrame() {
        lastPresentationUs = -1;

        // spin until the decoder reports the first frame
        while (lastPresentationUs < 0 && !decoder.extractFrame());
    }

    /**
     * Upper bound of decode steps per chunk. Exceeding it throws IndexOutOfBoundsException, which
     * run catches and treats as an error.
     */
    private static final int MAX_READ_ITERATIONS = 500;

    private void readChunk() {
        int readLoopIndex = 0;

        // keep decoding until the frames of the current chunk, between chunkStart and chunkEnd, are rendered
        while (lastPresentationUs < chunkEnd && running && !decoder.extractFrame()) {
            readLoopIndex++;

            if (readLoopIndex > MAX_READ_ITERATIONS) {
                throw new IndexOutOfBoundsException("readLoopIndex");
            }
        }

        // Zero iterations means lastPresentationUs had already reached chunkEnd, running was
        // false, or extractFrame returned true at once.
        checkForInfiniteLoop(readLoopIndex);
    }

    /**
     * Drains the pending frames to the encoder surface. Each frame with a positive timestamp moves
     * chunkStart and chunkEnd to it. The next chunk therefore ends at the oldest frame written
     * here, and that frame is excluded from it.
     */
    private void reverseChunk() {

        eglWriter.makeCurrent();

        while (running) {
            PooledFrame frame = frameQueue.pollPending();

            if (frame == null) {
                break;
            }

            if (previousTimestamp != -1) {
                // Frames come out newest first, so the previous timestamp is the larger one.
                // Example: 1,033,333 then 1,000,000 gives 33,333 us.
                frameDurationUs = previousTimestamp - frame.timestamp;
            }

            if (frame.timestamp > 0) {
                previousTimestamp = frame.timestamp;
                chunkStart = frame.timestamp;
                chunkEnd = frame.timestamp;
            } else {
                // A frame at timestamp 0 or below is written only in the last chunk, where it also
                // ends the run loop. In earlier chunks it is dropped.
                running = !isLastChunk;

                if (running) {
                    frameQueue.release(frame);
                    continue;
                }
            }

            int texture = GlUtils.createTextureFromBitmap(frame.bitmap);

            // The output spacing mirrors the source spacing. Microseconds here become nanoseconds
            // below.
            presentationTime += frameDurationUs;

            // Released only after its bitmap has been turned into a texture.
            frameQueue.release(frame);

            // draw the captured frame onto the encoder surface
            eglWriter.drawFrame(texture);

            GlUtils.deleteTexture(texture);

            // the pending frames come out newest first, so the output gets them in reverse order
            eglWriter.setPresentationTime(presentationTime * 1000L);
            eglWriter.swapBuffers();

            feedEncoder();
        }

        // Reset so the first frame of the next chunk reuses the last measured duration instead of
        // measuring across the chunk boundary.
        previousTimestamp = -1;
    }

    /**
     * Waits at most about 50 ms (10 x 5 ms). An interrupt is logged and does not end the loop.
     */
    private void feedEncoder() {
        // give the encoder up to ten short waits to take the frame
        for (int i = 0; i < 10 && !encoder.drain(false); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Log.w(TAG, "feedEncoder: thread interrupted");
            }
        }
    }

    /**
     * Progress grows as decoding moves toward the start. Example: 10,000,000 us long, last frame
     * at 7,500,000 us, gives 25. Nothing is reported until a timestamp is seen after the seek.
     */
    private void reportProgress() {
        if (lastPresentationUs >= 0) {
            final int progress = (int) ((float) (movieLength - lastPresentationUs) / movieLength * 100.0);
            callback.onProgress(progress);
        }
    }

    /**
     * The run then ends with onError rather than onCompletion. The interrupt cuts short a sleep in
     * progress on the run thread.
     */
    public void stop() {
        errorOccurred = true;
        running = false;
        thread.interrupt();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int preferredAngle) {
        renderer.setSize(width, height, preferredAngle);
    }

    /**
     * Starts reversing. The size, rotation and bit rate of the source are read, the encoder is
     * set up for the output file and the reverse thread is started.
     *
     * @param movie the movie to reverse
     * @param outputVideoPath the path to the output video file
     */
    public void startReverse(Movie movie, String outputVideoPath) throws IOException {
        Log.d(TAG, "start reverse: " + outputVideoPath);

        this.movie = movie;
        sourcePath = this.movie.getClip(0).getPath();

        // These defaults apply only when the source has no video track.
        int width = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int height = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        int rotation = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);

        if (rotation == 90 || rotation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }

        this.movieLength = movie.getDuration();

        // 8 * 1024 * 1024 = 8,388,608 bits per second.
        int bitRate = (int) readMetadataLong(MediaMetadataRetriever.METADATA_KEY_BITRATE, 8 * 1024 * 1024);
        encoder = new MediaMuxer2(new File(outputVideoPath), new ErrorListener(this), false, true);
        encoder.prepare(width, height, bitRate);

        // The seek handler stays active until run sees the first frame.
        frameListener = seekHandler;

        // Set before start, so the new thread sees these values.
        running = true;
        errorOccurred = false;
        thread.start();
    }

    /**
     * Decoder callbacks go to whichever handler frameListener points at. startReverse and run swap
     * it per phase.
     */
    @Override
    public void onErrorFromDecoder(String message) {
        frameListener.onErrorFromDecoder(message);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
        return frameListener.shouldRenderFrame(bufferInfo);
    }

    @Override
    public boolean isWriteAllowed(String message) {
        return false;
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo frameInfo) {
        frameListener.onSyncFrameAvailable(frameInfo);
    }

    @Override
    public void onSegmentEnd() {
        frameListener.onSegmentEnd();
    }

    @Override
    public void onReleaseDecoder() {
        frameListener.onReleaseDecoder();
    }

    /**
     * Body of the reverse {@link #thread} started by {@link #startReverse}.
     */
    @Override
    public void run() {
        try {
            initDecoder();
        } catch (IOException e) {
            e.printStackTrace();

            encoder.release();
            callback.onError(e.getMessage());
            return;
        }

        Log.d(TAG, "init done for movie length " + movieLength);

        // Start from the end. The first loop pass makes the chunk [movieLength - 500,000,
        // movieLength).
        chunkEnd = chunkStart = movieLength;

        waitForFirstFrame();

        frameListener = reverseHandler;
        isLastChunk = false;

        try {
            while (running) {
                // the chunk ends where the previous one started and starts half a second earlier;
                // once the start reaches 0 this is the last chunk
                chunkEnd = chunkStart;
                // Example: if reverseChunk leaves chunkStart at 700,000 us, the next chunk is
                // [200,000, 700,000). Then 200,000 <= 500,000, so [0, 200,000) is marked last.
                isLastChunk = chunkStart <= 500000L;
                chunkStart -= 500000L;

                if (chunkStart <= 0) {
                    chunkStart = 0;
                    isLastChunk = true;
                }

                // frames decoded while seeking are ignored
                frameListener = idleHandler;
                decoder.seekTo(chunkStart);
                frameListener = reverseHandler;

                // Reset after the seek, so readChunk and reportProgress see only frames decoded
                // from chunkStart on.
                lastPresentationUs = -1;
                pendingSeekUs = -1;

                // render the frames between chunkStart and chunkEnd
                readChunk();

                // write the rendered frames of the chunk to the encoder in reverse order
                reverseChunk();

                reportProgress();
            }

            // Reached only when running turns false without an exception.
            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | GlException | IndexOutOfBoundsException e) {
            errorOccurred = true;
            e.printStackTrace();
        }

        Log.d(TAG, "run: out of loop");

        // Cleanup runs after a normal end, stop or a caught exception. An IOException in
        // initDecoder returns before it.
        decoder.release();
        renderer.release();

        // finish the encoder
        encoder.drain(true);
        eglWriter.release();
        encoder.release();

        frameQueue.clear();

        // errorOccurred is set by stop, by any handler's onErrorFromDecoder and by the caught exceptions.
        // After a handler error, the callback receives onError twice: the decoder message and this
        // one.
        if (!errorOccurred) {
            callback.onCompletion();
        } else {
            callback.onError("Couldn't reverse the video");
        }
    }
}
