/*
 * Converts video files by decoding each input's video track onto a surface, redrawing every frame
 * into an encoder's input surface, and re-encoding the audio buffers by copying bytes, with both
 * encoded streams written into an MP4 muxer. The constructor checks the inputs and records each
 * input's rotation and duration (in microseconds) plus their sum, and start runs a TranscodeTask
 * over this instance on a new thread. The fields cancelled, finished and muxerStarted are shared
 * between that thread and callers such as cancel. Within transcodeLoop the muxer is started only
 * after the encoder output formats are known, and the codec factory methods rethrow any failure
 * unchecked through sneakyThrow.
 */
package com.fennezo.editor.videostar.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

public class VideoTranscoder {
    static final String TAG = VideoTranscoder.class.getSimpleName();
    /**
     * Each dequeue call waits at most 10000 µs, which is 10 ms. One pass of transcodeLoop makes up
     * to seven dequeue calls, so it can block for up to about 70 ms.
     */
    private static final long TIMEOUT_USEC = 10000;
    ConversionListener listener;

    /**
     * Only read here when cancel reports it to the listener.
     */
    int progress = 0;
    long[] durations;
    /**
     * Overwritten by both the video and the audio feed steps, so it holds whichever sample time
     * was read last. At end of stream that value is what getSampleTime returns there.
     */
    long lastSampleTime = 0, elapsedTime = 0;
    String[] inputPaths, secondaryPaths;
    int[] rotations, targetWidths, targetHeights;
    boolean[] enabledTracks;
    Timer timer;
    /**
     * cancelled is polled by the transcode loop's condition, so setting it from another thread
     * stops the loop after its current pass.
     */
    boolean finished = false, allSegmentsDone = false, cancelled = false;
    /**
     * Set when an input file is missing or the path arrays differ in length. It turns start and
     * cancel into no-ops.
     */
    private boolean invalid = false;
    /**
     * Sum of the per-input durations in microseconds, for example 5000000 + 3000000 = 8000000 for
     * inputs of 5 s and 3 s.
     */
    long totalDuration = 0;
    boolean muxerStarted = false;

    private Thread conversionThread;

    /**
     * inputs and secondaryInputs must be non-null because their lengths are read. On an early
     * return, listener and enabledTracks are never assigned, but invalid blocks start and cancel
     * in that case.
     */
    public VideoTranscoder(String[] inputs, String[] secondaryInputs, int[] widths, int[] heights, boolean[] tracks, final ConversionListener listener) {
        this.inputPaths = inputs;

        // Both arrays are sized by the number of main inputs. widths and heights are stored below
        // without any length check against them.
        durations = new long[this.inputPaths.length];
        rotations = new int[this.inputPaths.length];

        this.targetWidths = widths;
        this.targetHeights = heights;

        /**
         * Do the following checks:
         * Check to see files exists
         * Ensure secondary Input Paths matches Main Video Paths
         */
        for (int i = 0; i < this.inputPaths.length; i++) {
            File fileCheck = new File(this.inputPaths[i]);
            // The first missing file ends the loop. Entries after it keep duration 0 and rotation
            // 0, and totalDuration holds only the inputs checked so far.
            if (!fileCheck.exists()) {
                invalid = true;
                return;
            }

            // Both helpers fall back to 0 when metadata cannot be read, so an unreadable file
            // still passes this check.
            rotations[i] = readRotation(this.inputPaths[i]);
            durations[i] = getDurationUs(this.inputPaths[i]);
            totalDuration += durations[i];
        }

        this.secondaryPaths = secondaryInputs;
        // Each main input needs exactly one secondary entry. The check runs only after every main
        // file has been probed.
        if (this.secondaryPaths.length != this.inputPaths.length) {
            invalid = true;
            return;
        }

        this.listener = listener;
        this.enabledTracks = tracks;
    }

    /**
     * Selects the first track whose MIME type starts with "video/" and returns its index, or -1
     * when there is none. Selecting it makes readSampleData on this extractor return that track's
     * samples.
     */
    int selectVideoTrack(MediaExtractor extractor) {

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            if (isVideoFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Buffer-input encoder: it is configured with no surface and started right away. Any
     * exception, including the checked IOException from createByCodecName, is rethrown unchecked.
     */
    MediaCodec createEncoder(MediaCodecInfo codecInfo, MediaFormat format) {
        try {
            MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            return encoder;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * MediaCodec allows createInputSurface only between configure and start, which fixes the order
     * of these steps. The surface reaches the caller through the AtomicReference because the
     * return value is the codec.
     */
    final MediaCodec createEncoderWithSurface(MediaCodecInfo codecInfo, MediaFormat format, AtomicReference<Surface> surfaceReference) {
        try {
            MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surfaceReference.set(encoder.createInputSurface());
            encoder.start();
            return encoder;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decoded frames go to the given surface and appear there only when releaseOutputBuffer is
     * called with render set to true.
     */
    MediaCodec createDecoderWithSurface(MediaFormat format, Surface surface) {
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType(getMimeType(format));
            decoder.configure(format, surface, null, 0);
            decoder.start();
            return decoder;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills a 4x4 rotation about the Z axis by rotation radians, in the same index layout as
     * setIdentityMatrix. For example, rotation 0 gives the identity, while π/2 gives c ≈ 0 and s ≈
     * 1, so element 1 becomes 1 and element 4 becomes -1.
     */
    private void setRotationMatrix(float rotation, float[] matrix) {
        float[] idMatrix = new float[16];
        setIdentityMatrix(idMatrix);
        float c = (float) Math.cos(rotation);
        float s = (float) Math.sin(rotation);
        matrix[0] = c;
        matrix[1] = s;
        matrix[2] = 0f;
        matrix[3] = 0f;
        matrix[4] = -s;
        matrix[5] = c;
        matrix[6] = 0f;
        matrix[7] = 0f;
        matrix[8] = 0f;
        matrix[9] = 0f;
        matrix[10] = 1f;
        matrix[11] = 0f;
        matrix[12] = 0f;
        matrix[13] = 0f;
        matrix[14] = 0f;
        matrix[15] = 1f;
    }

    /**
     * Runs one segment through all codecs. Each pass takes at most one step per stage: feed video
     * decoder, feed audio decoder, draw a decoded frame into the encoder surface, hold one decoded
     * audio buffer, copy it into the audio encoder, drain both encoders into the muxer, and start
     * the muxer once formats are known. It returns when both outputs reach end of stream or
     * cancelled is set, and it does not release the codecs, extractors or muxer.
     */
    final void transcodeLoop(MediaExtractor mainVideoExtractor, MediaExtractor mainAudioExtractor, MediaCodec mainDecoder,
                             MediaCodec encoder, MediaCodec mainAudioDecoder, MediaCodec audioEncoder, MediaMuxer muxer,
                             FrameTimer inputSurface, OutputSurface outputSurface, MediaFormat logFormat, int rotation) {
        ByteBuffer[] mainDecoderInputBuffers = null;
        ByteBuffer[] encoderOutputBuffers = null;

        // At or below LOLLIPOP the codecs expose only whole buffer arrays, fetched once here and
        // indexed by buffer index afterwards.
        if (!supportsInputBufferApi()) {
            mainDecoderInputBuffers = mainDecoder.getInputBuffers();
            encoderOutputBuffers = encoder.getOutputBuffers();
        }

        MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();

        ByteBuffer[] mainAudioDecoderInputBuffers = null, mainAudioDecoderOutputBuffers = null;
        ByteBuffer[] audioEncoderInputBuffers = null;
        ByteBuffer[] audioEncoderOutputBuffers = null;
        if (!supportsInputBufferApi()) {
            if (mainAudioDecoder != null && audioEncoder != null) {
                mainAudioDecoderInputBuffers = mainAudioDecoder.getInputBuffers();
                mainAudioDecoderOutputBuffers = mainAudioDecoder.getOutputBuffers();
                audioEncoderInputBuffers = audioEncoder.getInputBuffers();
                audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
            }
        }

        MediaCodec.BufferInfo audioDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioEncoderOutputBufferInfo = new MediaCodec.BufferInfo();

        boolean mainVideoExtractorDone = false, mainAudioExtractorDone = false;
        boolean mainVideoDecoderDone = false, mainAudioDecoderDone = false;
        // Without both audio codecs, every audio stage starts out finished, so the loop's exit
        // depends on video alone.
        if (mainAudioDecoder == null || audioEncoder == null) {
            mainAudioExtractorDone = true;
            mainAudioDecoderDone = true;
        }

        // video encoder done
        boolean outputDone = false, audioOutputDone = false;
        if (mainAudioDecoder == null || audioEncoder == null) {
            audioOutputDone = true;
        }

        // -1 means no decoded audio buffer is held. Otherwise this is a decoder output index whose
        // data has not yet been copied into the audio encoder.
        int pendingAudioDecoderOutputBufferIndex = -1;

        int decoderCount = 0;
        int decoderOutputCount = 0;
        int videoEncoderOutputBufferCount = 0;

        boolean muxing = false;

        float[] transformMatrix = new float[16];

        // The rotation is applied by drawing only below LOLLIPOP. For example, rotation 90 gives
        // angle -1.570795 (about -π/2), and any value other than 90, 180 or 270 leaves angle 0 and
        // an identity matrix.
        boolean rotate = needsRotationFix();
        if (rotate) {
            float angle = 0f;
            if (rotation == 90) {
                angle = -1.570795f;
            } else if (rotation == 270) {
                angle = 1.570795f;
            } else if (rotation == 180) {
                angle = 3.14159f;
            }
            setRotationMatrix(angle, transformMatrix);
        }

        // Presentation time of the last audio sample sent to the muxer, in microseconds. The value
        // 0 means none recorded yet.
        long lastAudioMux = 0;

        int videoTrackId = -1, audioTrackId = -1;
        MediaFormat videoOutputFormat = null, audioOutputFormat = null;
        while (!(outputDone && audioOutputDone) && !cancelled) {

            // Decoding pauses once the encoder's format is known but the muxer is not yet started.
            // This keeps encoded samples from arriving before a track index exists for
            // writeSampleData.
            if (!mainVideoExtractorDone && (videoOutputFormat == null || muxing)) { // video track
                int decoderInputBufferIndex = mainDecoder.dequeueInputBuffer(TIMEOUT_USEC);

                // Any result other than INFO_TRY_AGAIN_LATER is taken as a valid input buffer
                // index.
                if (decoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer decoderInputBuffer = supportsInputBufferApi()
                            ? mainDecoder.getInputBuffer(decoderInputBufferIndex)
                            : mainDecoderInputBuffers[decoderInputBufferIndex];

                    // readSampleData returns a negative size once the selected track has no more
                    // samples.
                    int chunkSize = mainVideoExtractor.readSampleData(decoderInputBuffer, 0);
                    long sampleTime = lastSampleTime = mainVideoExtractor.getSampleTime();

                    if (chunkSize >= 0) {
                        mainDecoder.queueInputBuffer(decoderInputBufferIndex, 0, chunkSize, sampleTime, mainVideoExtractor.getSampleFlags());
                    }

                    // When no further sample can be read, an empty end-of-stream buffer is
                    // queued to the decoder.
                    if (!mainVideoDecoderDone) {
                        // extractorDone becomes true only when chunkSize < 0. This means the
                        // dequeued index is queued exactly once, either with sample data above or
                        // as the end-of-stream marker below.
                        mainVideoExtractor.advance();
                        mainVideoExtractorDone = chunkSize < 0;
                    }

                    if (mainVideoExtractorDone) {
                        mainDecoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }

                    decoderCount++;
                }
            }

            // Mirrors the video feed step for the audio extractor and decoder, including queuing
            // the same dequeued index once as end-of-stream.
            if (audioEncoder != null) { // audio track
                if (!mainAudioExtractorDone && (audioOutputFormat == null || muxing)) {
                    if (mainAudioDecoder != null) {
                        int decoderInputBufferIndex = mainAudioDecoder.dequeueInputBuffer(TIMEOUT_USEC);

                        if (decoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            ByteBuffer decoderInputBuffer = supportsInputBufferApi()
                                    ? mainAudioDecoder.getInputBuffer(decoderInputBufferIndex)
                                    : mainAudioDecoderInputBuffers[decoderInputBufferIndex];

                            int chunkSize = mainAudioExtractor.readSampleData(decoderInputBuffer, 0);
                            long sampleTime = lastSampleTime = mainAudioExtractor.getSampleTime();

                            if (chunkSize >= 0) {
                                mainAudioDecoder.queueInputBuffer(decoderInputBufferIndex, 0, chunkSize, sampleTime, mainAudioExtractor.getSampleFlags());
                            }

                            if (!mainAudioDecoderDone) {
                                mainAudioExtractor.advance();
                                mainAudioExtractorDone = chunkSize < 0;
                            }

                            if (mainAudioExtractorDone)
                                mainAudioDecoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
            }
            // Renders each non-empty decoded frame to the decoder's surface, waits for it on
            // outputSurface, and redraws it into the encoder's input surface. Drawing and swapping
            // in that order hands one frame per decoded buffer to the encoder.
            if (!mainVideoDecoderDone && (videoOutputFormat == null || muxing)) { // video output
                int decoderOutputBufferIndex = mainDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, TIMEOUT_USEC);

                if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The returned format is discarded because frames leave through the surface,
                    // not through byte buffers.
                    mainDecoder.getOutputFormat();
                } else if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mainDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                } else {
                    boolean render = videoDecoderOutputBufferInfo.size != 0;
                    mainDecoder.releaseOutputBuffer(decoderOutputBufferIndex, render);

                    if (render) {
                        outputSurface.awaitNewImage();

                        if (rotate) {
                            outputSurface.drawImage(transformMatrix);
                        } else {
                            outputSurface.drawImage();
                        }

                        // The decoder timestamp is in microseconds and the surface expects
                        // nanoseconds, so 33366 µs becomes 33366000 ns.
                        inputSurface.setPresentationTime(videoDecoderOutputBufferInfo.presentationTimeUs * 1000);
                        inputSurface.swapBuffers();
                    }

                    if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mainVideoDecoderDone = true;
                        // A surface-input encoder cannot receive an end-of-stream buffer, so it is
                        // signalled this way. Its output later carries the end-of-stream flag that
                        // sets outputDone.
                        encoder.signalEndOfInputStream();
                    }

                    decoderOutputCount++;
                }
            }

            // Only one decoded audio buffer is held at a time. No new one is dequeued until the
            // copy step below frees it, so audioDecoderOutputBufferInfo still describes the held
            // buffer when that copy runs.
            if (audioEncoder != null && !mainAudioDecoderDone && pendingAudioDecoderOutputBufferIndex == -1
                    && (audioOutputFormat == null || muxing)) {
                int decoderOutputBufferIndex = mainAudioDecoder.dequeueOutputBuffer(audioDecoderOutputBufferInfo, TIMEOUT_USEC);

                if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mainAudioDecoder.getOutputFormat();
                } else if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mainAudioDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                } else {
                    // The buffer is kept unreleased. Its bytes stay valid until the copy step
                    // releases it.
                    pendingAudioDecoderOutputBufferIndex = decoderOutputBufferIndex;
                }
            }

            // Copies the held decoded bytes into an encoder input buffer and passes the decoder's
            // flags through, so an end-of-stream flag reaches the audio encoder.
            if (audioEncoder != null && mainAudioDecoder != null && pendingAudioDecoderOutputBufferIndex != -1) {
                int encoderInputBufferIndex = audioEncoder.dequeueInputBuffer(TIMEOUT_USEC);

                if (encoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer encoderInputBuffer = supportsInputBufferApi()
                            ? audioEncoder.getInputBuffer(encoderInputBufferIndex)
                            : audioEncoderInputBuffers[encoderInputBufferIndex];

                    int size = audioDecoderOutputBufferInfo.size;
                    long presentationTime = audioDecoderOutputBufferInfo.presentationTimeUs;

                    if (size >= 0) {
                        // duplicate gives an independent position and limit, so narrowing the view
                        // below leaves the codec's own buffer object unchanged.
                        ByteBuffer decoderOutputBuffer = supportsInputBufferApi()
                                ? mainAudioDecoder.getOutputBuffer(pendingAudioDecoderOutputBufferIndex).duplicate()
                                : mainAudioDecoderOutputBuffers[pendingAudioDecoderOutputBufferIndex].duplicate();

                        decoderOutputBuffer.position(audioDecoderOutputBufferInfo.offset);
                        // The view covers exactly the valid bytes: offset 0 and size 4096 give
                        // position 0 and limit 4096.
                        decoderOutputBuffer.limit(audioDecoderOutputBufferInfo.offset + size);

                        encoderInputBuffer.position(0);
                        encoderInputBuffer.put(decoderOutputBuffer);

                        audioEncoder.queueInputBuffer(encoderInputBufferIndex, 0, size, presentationTime, audioDecoderOutputBufferInfo.flags);
                    }

                    // Released only after a successful dequeue of an encoder input. If none was
                    // free, the buffer stays held and the copy is retried on the next pass.
                    mainAudioDecoder.releaseOutputBuffer(pendingAudioDecoderOutputBufferIndex, false);
                    pendingAudioDecoderOutputBufferIndex = -1;
                    if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        mainAudioDecoderDone = true;
                }
            }

            // Drains the video encoder into the muxer. The first INFO_OUTPUT_FORMAT_CHANGED
            // supplies the format that the muxer start step adds as a track.
            if (!outputDone && (videoOutputFormat == null || muxing)) { // video encoder output
                int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, TIMEOUT_USEC);

                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (!supportsInputBufferApi()) encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (videoTrackId >= 0) {
                        Log.e(TAG, "video encoder changed its output format again?");
                    }

                    videoOutputFormat = encoder.getOutputFormat();
                } else {
                    ByteBuffer encoderOutputBuffer = supportsInputBufferApi()
                            ? encoder.getOutputBuffer(encoderOutputBufferIndex)
                            : encoderOutputBuffers[encoderOutputBufferIndex];

                    // Codec-config buffers are dropped because MediaMuxer takes codec-specific
                    // data from the output format passed to addTrack.
                    if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    } else {
                        if (videoEncoderOutputBufferInfo.size != 0) {
                            muxer.writeSampleData(videoTrackId, encoderOutputBuffer, videoEncoderOutputBufferInfo);
                        }

                        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            outputDone = true;

                        encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        videoEncoderOutputBufferCount++;

                        // finished follows the end-of-stream flag of whichever encoder wrote a
                        // sample most recently, since the audio drain assigns it too.
                        finished = outputDone;
                    }
                }
            }

            // Drains the audio encoder into the muxer, forcing timestamps to increase before each
            // write.
            if (audioEncoder != null && !audioOutputDone && (audioOutputFormat == null || muxing)) { // audio mux
                int encoderOutputBufferIndex = audioEncoder.dequeueOutputBuffer(audioEncoderOutputBufferInfo, TIMEOUT_USEC);

                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (!supportsInputBufferApi())
                        audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (audioTrackId >= 0) {
                        Log.e(TAG, "audio encoder changed its output format again?");
                    }

                    audioOutputFormat = audioEncoder.getOutputFormat();
                } else {
                    ByteBuffer encoderOutputBuffer = supportsInputBufferApi()
                            ? audioEncoder.getOutputBuffer(encoderOutputBufferIndex)
                            : audioEncoderOutputBuffers[encoderOutputBufferIndex];

                    if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        audioEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    } else {
                        if (lastAudioMux == 0) {
                            lastAudioMux = audioEncoderOutputBufferInfo.presentationTimeUs;
                        } else {
                            // A timestamp earlier than the previous one is moved to one
                            // microsecond after it. For example, last 46000 and new 45000 give
                            // 46001, which becomes the new lastAudioMux.
                            if (lastAudioMux > audioEncoderOutputBufferInfo.presentationTimeUs) {
                                audioEncoderOutputBufferInfo.presentationTimeUs = ++lastAudioMux;
                            }
                            lastAudioMux = audioEncoderOutputBufferInfo.presentationTimeUs;
                        }
                        if (audioEncoderOutputBufferInfo.size != 0) {
                            muxer.writeSampleData(audioTrackId, encoderOutputBuffer, audioEncoderOutputBufferInfo);
                        }
                        if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            audioOutputDone = true;

                        audioEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);

                        finished = audioOutputDone;
                    }
                }
            }

            // Starts the muxer once the video format is known and the audio format is known too,
            // unless an audio codec is absent. Tracks are added video first, and the track indices
            // are used by every later writeSampleData call.
            if (!muxing && (videoOutputFormat != null)
                    && (audioEncoder == null || mainAudioDecoder == null || audioOutputFormat != null)) {
                videoTrackId = muxer.addTrack(videoOutputFormat);

                if (audioOutputFormat != null) audioTrackId = muxer.addTrack(audioOutputFormat);

                muxer.start();
                muxerStarted = true;
                muxing = true;
            }
        }
    }

    /**
     * Writes the 4x4 identity: ones at indices 0, 5, 10 and 15 and zeros elsewhere.
     */
    private void setIdentityMatrix(float[] matrix) {
        matrix[0] = 1f;
        matrix[1] = 0f;
        matrix[2] = 0f;
        matrix[3] = 0f;
        matrix[4] = 0f;
        matrix[5] = 1f;
        matrix[6] = 0f;
        matrix[7] = 0f;
        matrix[8] = 0f;
        matrix[9] = 0f;
        matrix[10] = 1f;
        matrix[11] = 0f;
        matrix[12] = 0f;
        matrix[13] = 0f;
        matrix[14] = 0f;
        matrix[15] = 1f;
    }

    private static boolean isVideoFormat(MediaFormat format) {
        return getMimeType(format).startsWith("video/");
    }

    /**
     * Selects the first track whose MIME type starts with "audio/" and returns its index, or -1
     * when there is none.
     */
    int selectAudioTrack(MediaExtractor extractor) {

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            if (isAudioFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static boolean isAudioFormat(MediaFormat format) {
        return getMimeType(format).startsWith("audio/");
    }

    /**
     * Returns the first encoder, in MediaCodecList order, that lists the MIME type (compared
     * without regard to case), or null when none does.
     */
    static MediaCodecInfo findEncoderByType(String mime) {
        for (int i = 0, n = MediaCodecList.getCodecCount(); i < n; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) continue;
            String[] types = codec.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) return codec;
            }
        }
        return null;
    }

    private static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Configured without a surface, so its output is read as byte buffers, which is how the audio
     * path consumes decoded data.
     */
    MediaCodec createDecoder(MediaFormat format) {
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType(getMimeType(format));
            decoder.configure(format, null, null, 0);
            decoder.start();
            return decoder;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    MediaExtractor createExtractor(String inputPath) {
        try {
            MediaExtractor extractor = new MediaExtractor();

            File inputFile = new File(inputPath);
            FileInputStream fis = new FileInputStream(inputFile);
            try {
                // The whole file is given as the source, with offset 0 and the file's full length.
                // MediaExtractor lets the caller close the descriptor once this call returns,
                // which the finally block does.
                extractor.setDataSource(fis.getFD(), 0, inputFile.length());
            } finally {
                fis.close();
            }

            return extractor;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Output is MP4. Tracks are added and the muxer started later, inside transcodeLoop.
     */
    final MediaMuxer createMuxer(String outFile) {
        try {
            return new MediaMuxer(outFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * True only above LOLLIPOP. When true, per-index getInputBuffer and getOutputBuffer are used
     * instead of the buffer arrays.
     */
    private boolean supportsInputBufferApi() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the rotation in degrees from the file's metadata, or 0 when the key is absent (a
     * null string) or not a number, or when the source cannot be opened.
     */
    private int readRotation(String path) {
        int rotation = 0;

        try {
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            try {
                metadata.setDataSource(path);
                rotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                metadata.release();
            }
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * True only below LOLLIPOP. In that case transcodeLoop rotates frames itself while drawing.
     */
    private boolean needsRotationFix() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns microseconds: the metadata duration is in milliseconds and is
     * multiplied by 1000, so 5000 becomes 5000000. Returns 0 when the value is missing or
     * unreadable.
     */
    public long getDurationUs(String path) {
        long duration = 0;

        try {
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            String duration_str;
            try {
                metadata.setDataSource(path);
                duration_str = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                metadata.release();
            }

            try {
                // A missing key leaves duration_str null, and Long.parseLong then throws
                // NumberFormatException, so duration stays 0.
                duration = Long.parseLong(duration_str) * 1000;
            } catch (NumberFormatException ignored) {
            }
        } catch (Exception ignored) {
        }

        return duration;
    }

    /**
     * Sets cancelled so a running loop stops after its current pass. When no thread has been
     * started, the listener is told at once with false and the current progress, and everything is
     * released.
     */
    public void cancel() {
        if (!invalid) {
            cancelled = true;
            if (conversionThread == null) {
                if (listener != null) listener.onConversionFinished(false, progress);
                release();
            }

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Drops references and stops the timer. Setting conversionThread to null does not interrupt a
     * thread already running.
     */
    public void release() {
        listener = null;
        conversionThread = null;
        inputPaths = null;
        secondaryPaths = null;
        durations = null;
        rotations = null;

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Clears the state flags before each run, and each call starts a new thread running a
     * TranscodeTask that holds this instance.
     */
    public void start() {
        if (!invalid) {
            cancelled = false;
            finished = false;
            allSegmentsDone = false;
            lastSampleTime = 0;
            elapsedTime = 0;

            conversionThread = new Thread(new TranscodeTask(this));
            conversionThread.start();
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure removes the cast, so checked throwables pass without being
        // declared. The RuntimeException return type lets callers write throw sneakyThrow(t), so
        // the compiler sees that branch end.
        throw (T) thrown;
    }
}
