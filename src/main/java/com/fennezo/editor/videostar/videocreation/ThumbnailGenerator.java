/*
 * Turns a video file into single thumbnail bitmaps taken at chosen times. prepare opens the file
 * with a MediaExtractor, selects its first video track and starts a MediaCodec decoder whose
 * output surface belongs to an EglFrameGrabber sized from a dimension resource. extractFrame then
 * seeks, feeds compressed samples to the decoder and captures the first rendered frame to a file
 * in outputDir, and release tears the three objects down. prepare must succeed before
 * extractFrame. Exceptions in either method go to the FrameCallback given to prepare instead of
 * being thrown, while timeouts and a sample from another track make extractFrame return null
 * without telling the callback.
 */
package com.fennezo.editor.videostar.videocreation;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.thumbnails.EglFrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class ThumbnailGenerator {
    private static final String logTag = ThumbnailGenerator.class.getSimpleName();
    private final String outputDir;
    /**
     * Reused by every dequeueOutputBuffer call and read only right after a valid output index
     * comes back.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Index of the selected video track, set by prepare; extractFrame gives up when a read sample
     * belongs to any other track.
     */
    private int trackIndex;
    private MediaCodec decoder = null;
    private EglFrameGrabber frameGrabber = null;
    private FrameCallback callback = null;
    private MediaExtractor extractor = null;

    public ThumbnailGenerator(String outDir) {
        outputDir = outDir;
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
     * none.
     */
    private int findVideoTrack(MediaExtractor ex) {
        int result = -1;
        int trackCount = ex.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = ex.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Seeks to the nearest sync sample, then alternates between feeding one sample and polling for
     * output, each with a 15 ms dequeue timeout, until a non-empty frame renders. The first such
     * frame is kept whatever its time, so the picture can come from a time other than
     * presentationTimeUs. The one-second wall-clock budget is checked only when no buffer is
     * available; running past it flushes the decoder and returns null.
     */
    public Bitmap extractFrame(long presentationTimeUs) {

        Bitmap thumbnail = null;
        boolean inputDone = false;
        try {
            long startTime = System.currentTimeMillis();
            extractor.seekTo(presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            int queuedSamplesCount = 0;

            while (true) {
                long currentTime = System.currentTimeMillis();
                // Once end of stream has been queued, input is skipped and the loop only drains
                // output.
                if (!inputDone) {
                    int packetInputBufferIndex = decoder.dequeueInputBuffer(15000L);
                    if (packetInputBufferIndex >= 0) { //queue input, if index valid
                        ByteBuffer inputBuffer;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            inputBuffer = decoder.getInputBuffer(packetInputBufferIndex);
                        } else {
                            inputBuffer = decoder.getInputBuffers()[packetInputBufferIndex];
                        }

                        if (inputBuffer != null) {
                            int packetSize = extractor.readSampleData(inputBuffer, 0);
                            // A negative size means the extractor has no more samples, so an empty
                            // end-of-stream buffer is queued instead.
                            if (packetSize < 0) {
                                decoder.queueInputBuffer(packetInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                if(extractor.getSampleTrackIndex() != trackIndex) {
                                    return null;
                                }
                                long presentationTimeUs1 = extractor.getSampleTime();
                                decoder.queueInputBuffer(packetInputBufferIndex, 0, packetSize, presentationTimeUs1, 0);
                                // advance moves the extractor on, so the next pass reads a new
                                // sample.
                                extractor.advance();
                                ++queuedSamplesCount;
                            }
                        } else {
                            if(currentTime - startTime >= 1000L){
                                decoder.flush();
                                return null;
                            }
                            continue;
                        }
                    } else if(currentTime - startTime >= 1000L){ //no input buffer is available yet
                        decoder.flush();
                        return null;
                    }
                }

                int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 15000L);
                if (outputBufIndex >= 0) {
                    // Empty buffers and the end-of-stream marker are released without rendering;
                    // only a real frame is sent to the grabber's surface.
                    boolean doRender = (bufferInfo.size != 0) && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                    decoder.releaseOutputBuffer(outputBufIndex, doRender);
                    if (doRender) {
                        // The grabber calls come after the release with render set to true,
                        // because that release is what delivers the frame to the grabber's
                        // surface.
                        if (!frameGrabber.awaitFrame()) {
                            return null;
                        }
                        frameGrabber.drawFrame();
                        // The file name is built from presentationTimeUs, so extracting the same
                        // time twice writes to the same path.
                        File file = new File(outputDir, "thm"+presentationTimeUs+".jgp");
                        thumbnail = frameGrabber.captureFrame(file.getPath());
                        // Flushing discards frames still held by the decoder, so the next call's
                        // seek starts from an empty pipeline.
                        decoder.flush();
                        break;
                    }
                } else if(currentTime - startTime >= 1000L) {
                    decoder.flush();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFrameGenerationError();
            thumbnail = null;
        }

        return thumbnail;
    }


    /**
     * Frees the frame grabber, then the decoder, then the extractor, each only once. Repeated calls
     * skip the fields that are already null.
     */
    public void release(){
        if(frameGrabber != null) {
            frameGrabber.release();
            frameGrabber = null;
        }

        if(decoder != null) {
            final MediaCodec decoderCache = decoder;
            try {
                decoderCache.stop();
                decoderCache.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            decoder = null;
        }

        if(extractor != null) {
            extractor.release();
            extractor  = null;
        }

        // The callback hears releaseExtractor after the three resources are freed and is then
        // dropped, so a second release does not notify it again.
        if(callback != null)
            callback.releaseExtractor();
        callback = null;
    }

    public void reset(){

    }

    /**
     * Sets up the extractor, frame grabber and decoder for one file and keeps callback for later
     * error reports. Exceptions are caught and passed to callback.onFrameGenerationError, and any
     * fields created before the failure stay set for release to free.
     */
    public void prepare(String videoPath, FrameCallback callback){
        int defaultSize = (int) DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.timeline_video_width);

        this.callback = callback;
        try {
            final File inputFile = new File(videoPath);
            if (!inputFile.canRead()) {
                throw new FileNotFoundException("Unable to read " + inputFile);
            }

            extractor = new MediaExtractor();
            extractor.setDataSource(inputFile.toString());
            int videoTrackIndex = findVideoTrack(extractor);
            if (videoTrackIndex < 0) {
                throw new InvalidParameterException("No video track found in " + inputFile);
            }
            extractor.selectTrack(videoTrackIndex);
            trackIndex = videoTrackIndex;

            MediaFormat format = extractor.getTrackFormat(videoTrackIndex);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int rotation;
            try {
                retriever.setDataSource(videoPath);

                // A missing rotation entry makes parseInt throw a NumberFormatException, which
                // reaches the outer catch as a preparation error.
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } finally {
                retriever.release();
            }
            // For 90 or 270 degrees the track's width and height are swapped so the thumbnail
            // keeps the displayed orientation; a 1920x1080 track rotated 90 gives adjustedWidth
            // 1080 and adjustedHeight 1920.
            int adjustedHeight = (rotation != 90 && rotation != 270) ? format.getInteger(MediaFormat.KEY_HEIGHT) : format.getInteger(MediaFormat.KEY_WIDTH);
            int adjustedWidth = (rotation != 90 && rotation != 270) ?  format.getInteger(MediaFormat.KEY_WIDTH) : format.getInteger(MediaFormat.KEY_HEIGHT);
            float rotationInRadians = 0f;
            // Below Lollipop the grabber gets an explicit rotation, with opposite signs for 90 and
            // 270; on later versions it always gets 0.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (rotation == 90) {
                    rotationInRadians = -1.570795F;
                } else if (rotation == 270) {
                    rotationInRadians = 1.570795F;
                }
            }

            // The width is fixed at defaultSize and the height is scaled to keep the aspect ratio
            // with integer division; with the example above and a defaultSize of 100,
            // 1920*100/1080 gives 177.
            int defaultHeight = (adjustedHeight * defaultSize / adjustedWidth);
            frameGrabber = new EglFrameGrabber(defaultSize, defaultHeight, rotationInRadians);

            decoder = android.media.MediaCodec.createDecoderByType(format.getString(android.media.MediaFormat.KEY_MIME));

            try {
                // The decoder renders into the grabber's surface, which is how rendered output in
                // extractFrame reaches frameGrabber.
                decoder.configure(format, frameGrabber.getSurface(), null, 0);
            }
            catch (Exception e) {
                throw e;
            }

            CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

            decoder.start();
        } catch (Exception e) {
            if(callback != null)
                callback.onFrameGenerationError();
        }
    }
}
