/*
 * Converts every input segment in turn into its own output file with AVC video and AAC audio. For
 * each segment it opens two extractors on the input and builds decoders and encoders from the
 * source formats, using fallback values for missing keys. It then creates a muxer and hands
 * everything to transcoder.transcodeLoop. All state lives on the shared VideoTranscoder: a Timer
 * started first drives ProgressTimerTask, which reads elapsedTime, lastSampleTime and
 * allSegmentsDone while this task updates them. Each segment's resources are released in a finally
 * block, and after the last segment, a failed segment or a failed release the listener gets
 * onConversionFinished.
 */
package com.fennezo.editor.videostar.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

class TranscodeTask implements Runnable {

    /**
     * Every field read or written below belongs to this object, and the timer thread reads the
     * same fields at the same time.
     */
    final VideoTranscoder transcoder;

    TranscodeTask(VideoTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void run() {
        // The timer starts before any segment is opened, so its first tick at delay 0 reports the
        // starting values; later ticks follow every 1000 ms on the Timer's own thread.
        transcoder.timer = new Timer();
        transcoder.timer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 1000);
        System.currentTimeMillis();


        // inputPaths sets the count, and targetWidths, targetHeights, enabledTracks,
        // secondaryPaths, rotations and durations are read with the same index, so each must be at
        // least as long.
        for (int i = 0; i < transcoder.inputPaths.length; i++) { // for each segments do...
            // Checked only between segments; returning here leaves the rest unprocessed and skips
            // the timer stop, listener call and release at the end.
            if(transcoder.cancelled) {
                return;
            }

            // Reset per segment so the finally block calls muxer.stop() only when the flag was set
            // during this segment; MediaMuxer throws if stopped before it was started.
            transcoder.muxerStarted = false;

            // Encoders are looked up again for every segment, and a missing AVC or AAC encoder
            // ends run before any codec is created.
            MediaCodecInfo videoEncoderInfo = VideoTranscoder.findEncoderByType("video/avc");
            if (videoEncoderInfo == null) {
                return;
            }
            MediaCodecInfo audioEncoderInfo = VideoTranscoder.findEncoderByType("audio/mp4a-latm");
            if (audioEncoderInfo == null) {
                return;
            }

            // Declared outside the try so the finally block can release whichever objects were
            // created before a failure; any still null are skipped.
            MediaExtractor videoExtractor = null, audioExtractor = null;
            OutputSurface outputSurface = null;
            MediaCodec videoDecoder = null, videoEncoder = null;
            MediaCodec audioDecoder = null, audioEncoder = null;
            MediaMuxer muxer = null;
            FrameTimer inputSurface = null;

            // Collects an error raised while releasing: the two extractor releases overwrite it,
            // and later releases keep the first one recorded. After the finally block it decides
            // whether the whole conversion aborts.
            Exception exception = null;

            try {
                // Two extractors on the same file let video and audio each keep their own selected
                // track and read position.
                videoExtractor = transcoder.createExtractor(transcoder.inputPaths[i]);
                audioExtractor = transcoder.createExtractor(transcoder.inputPaths[i]);

                MediaFormat videoFormat = null;
                MediaFormat audioFormat = null;

                // A negative index means no such track, so the format stays null, the matching
                // codecs are never built, and transcodeLoop receives null for them.
                int videoTrackIndex = transcoder.selectVideoTrack(videoExtractor);
                if (videoTrackIndex > -1) {
                    videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
                }

                int audioTrackIndex = transcoder.selectAudioTrack(audioExtractor);
                if (audioTrackIndex > -1) {
                    audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
                }

                // video codecs are only set up when the input has a video track
                if (videoFormat != null) {
                    // Output size comes from the per-segment targets, not from the source format.
                    int width = transcoder.targetWidths[i];
                    int height = transcoder.targetHeights[i];

                    int frameRate;
                    // Frame rate, I-frame interval and bitrate copy the source values when present
                    // and otherwise fall back to 30, 1 and 8388608.
                    if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }else {
                        frameRate = 30;
                    }

                    int iFrameInterval;
                    if (videoFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                        iFrameInterval = videoFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                    }else {
                        iFrameInterval = 1;
                    }

                    int bitrate;
                    if (videoFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    }else {
                        bitrate = 8388608;
                    }

                    MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(
                            "video/avc",
                            width,
                            height);
                    // COLOR_FormatSurface makes the encoder take frames from an input Surface
                    // instead of buffers; createEncoderWithSurface returns that Surface through
                    // surfaceRef.
                    outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                    outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                    outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

                    AtomicReference surfaceRef = new AtomicReference();
                    videoEncoder = transcoder.createEncoderWithSurface(videoEncoderInfo, outputVideoFormat, surfaceRef);

                    // The encoder's input Surface is wrapped and made current before the
                    // OutputSurface and decoder are created.
                    inputSurface = new FrameTimer((Surface) surfaceRef.get());
                    inputSurface.makeCurrent();

                    outputSurface = new OutputSurface();
                    try {
                        // Configured with a Surface, the decoder renders decoded frames into
                        // outputSurface instead of handing them back as buffers.
                        videoDecoder = transcoder.createDecoderWithSurface(videoFormat, outputSurface.getSurface());
                    } catch (Exception e) {
                        // A decoder that cannot be created ends the whole run: the listener gets
                        // failure with the current progress value and the timer stops. The return
                        // still passes through the finally block, which releases what exists, but
                        // transcoder.release() at the end is not reached.
                        if (transcoder.listener != null) {
                            transcoder.listener.onConversionFinished(false, transcoder.progress);
                        }
                        if (transcoder.timer != null) {
                            transcoder.timer.cancel();
                            transcoder.timer.purge();
                            transcoder.timer = null;
                        }
                        return;
                    }
                }


                if (audioFormat != null) {
                    int audioChannelCount;

                    int audioBitRate;
                    if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        audioBitRate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    }else {
                        // Bitrate and AAC profile fall back to 131072 and HE-AAC when the source
                        // format lacks them.
                        audioBitRate = 131072;
                    }

                    int aacProfile;
                    if (audioFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
                        aacProfile = audioFormat.getInteger(MediaFormat.KEY_AAC_PROFILE);
                    }else {
                        aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;
                    }

                    int sampleRate;
                    if(audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        audioChannelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }else {
                        audioChannelCount = 2; // default stereo channel = 2
                    }

                    // When enabledTracks[i] is set, the source rate is ignored and 44100 is used;
                    // otherwise the source rate is kept if present.
                    if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                            && !(transcoder.enabledTracks[i])) {
                        sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }else {
                        sampleRate = 44100; // default audio sampling rate = 44100
                    }

                    MediaFormat outputAudiioFormat = MediaFormat.createAudioFormat(
                            "audio/mp4a-latm", sampleRate, audioChannelCount);

                    outputAudiioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate);
                    outputAudiioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);

                    // The encoder is built from the new AAC format, while the decoder takes the
                    // source audio format unchanged.
                    audioEncoder = transcoder.createEncoder(audioEncoderInfo, outputAudiioFormat);
                    audioDecoder = transcoder.createDecoder(audioFormat);
                }

                // Each segment writes its own file at secondaryPaths[i]; the muxer is created even
                // when a segment has neither track.
                muxer = transcoder.createMuxer(transcoder.secondaryPaths[i]);

                transcoder.transcodeLoop(videoExtractor, audioExtractor, videoDecoder, videoEncoder, audioDecoder, audioEncoder, muxer, inputSurface, outputSurface, audioFormat, transcoder.rotations[i]);
                // Set only after the loop returns normally, so progress holds the index of the
                // last segment that succeeded, not a count: after segments 0 and 1 it is 1.
                transcoder.progress = i;
            } catch (Exception e) {
                // Setup or loop failures are printed and mark the run as unfinished, which ends
                // the loop below.
                transcoder.finished = false;
                e.printStackTrace();
            } finally {
                // Added whether or not the segment succeeded. With durations 3000 and 5000 and a
                // total of 8000, elapsedTime is 3000 during the second segment, so lastSampleTime
                // 2000 there gives 62.
                transcoder.elapsedTime += transcoder.durations[i];

                // Only after the last segment, and only while finished is still set, does the
                // timer see allSegmentsDone; its next tick then reports 100 and cancels itself.
                if(i == transcoder.inputPaths.length - 1 && transcoder.finished) {
                    transcoder.allSegmentsDone = true;
                    if(transcoder.listener != null) {
                        transcoder.listener.onProgress(100);
                    }
                }

                // Each release sits in its own try so one failure cannot skip the releases after
                // it.
                if (videoExtractor != null) {
                    try {
                        videoExtractor.release();
                    } catch (Exception e) {
                        exception = e;
                    }
                }

                if (audioExtractor != null) {
                    try {
                        audioExtractor.release();
                    } catch (Exception e) {
                        exception = e;
                    }
                }

                // The decoder, which renders into outputSurface, is stopped and released before
                // that surface is.
                if (videoDecoder != null) {
                    try {
                        videoDecoder.stop();
                        videoDecoder.release();
                    } catch (Exception e) {
                        exception = (exception == null) ? e : exception;
                    }
                }

                if (outputSurface != null) {
                    try {
                        outputSurface.release();
                    } catch (Exception e) {
                        exception = (exception == null) ? e : exception;
                    }
                }

                if (videoEncoder != null) {
                    try {
                        videoEncoder.stop();
                        videoEncoder.release();
                    } catch (Exception e) {
                        exception = (exception == null) ? e : exception;
                    }
                }

                if (audioDecoder != null) {
                    try {
                        audioDecoder.stop();
                        audioDecoder.release();
                    } catch (Exception e) {
                        Log.e(VideoTranscoder.TAG, "error while releasing audioDecoder", e);
                        exception = (exception == null) ? e : exception;
                    }
                }

                if (audioEncoder != null) {
                    try {
                        audioEncoder.stop();
                        audioEncoder.release();
                    } catch (Exception e) {
                        Log.e(VideoTranscoder.TAG, "error while releasing audioEncoder", e);
                        exception = (exception == null) ? e : exception;
                    }
                }

                // stop() runs only if muxerStarted was set; release() runs either way.
                if (muxer != null) {
                    try {
                        if (transcoder.muxerStarted) {
                            muxer.stop();
                        }
                        muxer.release();
                    } catch (Exception e) {
                        exception = (exception == null) ? e : exception;
                    }
                }

                if(inputSurface != null) {
                    try {
                        inputSurface.release();
                    }catch (Exception e) {
                        exception = (exception == null) ? e : exception;
                    }
                }

                // After any failure every output path is deleted, including files from segments
                // that already completed, so no partial set of outputs remains.
                if(!transcoder.finished) {
                    for(int j=0; j < transcoder.secondaryPaths.length; j++) {
                        File file = new File(transcoder.secondaryPaths[j]);
                        if(file.delete()) {
                            // deletion result is ignored
                        }
                    }
                }
            }

            // a failure while releasing resources ends the conversion as unsuccessful
            if (exception != null) {
                // This path reports failure, stops the timer, releases the transcoder and returns,
                // so the final onConversionFinished below is skipped.
                if (transcoder.listener != null) {
                    transcoder.listener.onConversionFinished(false, transcoder.progress);
                }
                if (transcoder.timer != null) {
                    transcoder.timer.cancel();
                    transcoder.timer.purge();
                    transcoder.timer = null;
                }
                exception.printStackTrace();
                transcoder.release();
                return;
            }

            // A failed segment stops the loop, and the code after it then reports finished as
            // false.
            if(!transcoder.finished) {
                break;
            }
        }

        // The timer may already be null here if its own 100 tick cancelled it.
        if (transcoder.timer != null) {
            transcoder.timer.cancel();
            transcoder.timer.purge();
            transcoder.timer = null;
        }

        if(transcoder.listener != null) {
            // completedCount receives progress, the index of the last successful segment.
            transcoder.listener.onConversionFinished(transcoder.finished, transcoder.progress);
        }

        transcoder.release();
    }
}
