/*
 * Decodes the first audio track of a file with MediaCodec and hands the PCM to an
 * AudioExtractorListener in chunks of chunkSize bytes, each with a running timestamp. Each
 * extract() call runs decodeStep. That step first sends a whole chunk left in pendingBytes;
 * otherwise it feeds one extractor sample and takes at most one decoder output. Output goes to
 * drainOutput and, unless it is exactly one unconverted chunk, on to queueDecoded, which resamples
 * to 44100 Hz, splits the data and keeps the remainder in pendingBytes. setDataSource must come
 * first; when it finds no audio track or fails, codec stays null and seeks, chunk sizes and decode
 * steps go to a FallbackDecoder.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDecoder {
    private static final String TAG = AudioDecoder.class.getSimpleName();
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    private AudioExtractorListener callback;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean running = false;
    private boolean upmixMono = false;
    private boolean needsConversion = false;
    /**
     * Bytes taken per chunk before any upmix; applyFormat and setChunkSize halve it for mono
     * input, and decodeStep resizes chunkBuffer to match on its next call.
     */
    private int chunkSize = 4096;
    private int stallCount = 0;
    /**
     * Grows to the largest output buffer seen and is reused, so only its first bufferInfo.size
     * bytes belong to the current buffer.
     */
    private byte[] outputScratch = new byte[4096];
    /**
     * Decoded bytes not yet delivered; null means nothing is left over, and setDataSource, seekTo
     * and a format change all drop it.
     */
    private byte[] pendingBytes;
    private byte[] chunkBuffer = new byte[4096];
    private int trackIndex, sampleRate;
    /**
     * inputEos means the end-of-stream flag was queued to the codec, outputEos makes extract()
     * stop decoding, and outputPending means an output was dequeued since the last flush, which
     * flushCodec checks.
     */
    private boolean inputEos, outputEos, outputPending;
    /**
     * Timestamp of the next delivered chunk; -1 makes the next delivery take the caller's
     * timestamp as its start.
     */
    private long ptsUs;
    private FallbackDecoder fallback;
    /**
     * Timestamp of the last chunk taken from codec output, advanced per chunk by drainPending;
     * seekTo sets it one step before the target.
     */
    private long lastTimestamp;

    AudioDecoder(AudioExtractorListener stub) {
        this(stub, 0);
    }

    public AudioDecoder(AudioExtractorListener stub, int index) {
        this.chunkSize = 4096;
        callback = stub;
        trackIndex = index;
    }

    /**
     * Scans tracks in order and returns the index of the first whose mime type starts with audio/,
     * or -1 when none does.
     */
    private static int findAudioTrack(MediaExtractor extractor) {
        int n = extractor.getTrackCount();
        for (int i = 0; i < n; i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String string = mediaFormat.getString("mime");
            if (string.startsWith("audio/")) return i;
        }
        return -1;
    }

    private void pushSamples(long pts, byte[] samples) {
        deliverSamples(pts, samples, 0, samples.length);
    }

    /**
     * The timestamp argument matters only while ptsUs is -1, that is, for the first chunk after
     * setDataSource or seekTo. After that every chunk gets ptsUs, which grows by a fixed 23219 µs
     * whatever the chunk size: a first chunk at 1,000,000 is followed by 1,023,219 and 1,046,438.
     */
    private void deliverSamples(long timestamp, byte[] data, int offset, int length) {
        if (ptsUs == -1L) {
            ptsUs = timestamp;
        }
        callback.onSampleAvailable(data, offset, length, ptsUs, trackIndex);
        ptsUs += 23219L;
    }

    /**
     * Any sample rate but 44100 turns conversion on, and any channel count but 2 is treated as
     * mono, which also turns it on.
     */
    private void applyFormat(MediaFormat format) {
        sampleRate = format.getInteger("sample-rate");
        pendingBytes = null;
        if (sampleRate != 44100) {
            needsConversion = true;
        } else {
            needsConversion = false;
        }
        int inputChannels;
        if (format.getInteger("channel-count") != 2) {
            inputChannels = 1;
        } else {
            inputChannels = 2;
        }
        if (inputChannels != 2) {
            needsConversion = true;
            // After toStereo doubles the mono chunk, the listener still gets the same byte count:
            // 4096 becomes 2048 mono bytes, then 4096 stereo bytes. The value is halved only when
            // moving from stereo to mono.
            if (!upmixMono) chunkSize /= 2;
            upmixMono = true;
        } else {
            upmixMono = false;
        }
    }

    /**
     * Adds one decoder output to the pending data and pushes at most one chunk per call. When
     * there is not enough for a chunk, it calls decodeStep again to pull more output. An end of
     * stream found there is thrown as IllegalStateException, on which drainOutput ends at once.
     */
    private void queueDecoded(byte[] data, int length, long timestamp) {
        // Convert the decoded output to match the track's output parameters (44100Hz, 16 bit)
        if (needsConversion) {
            // The converted array replaces data, so the code below works from data.length rather
            // than length.
            data = AudioProcessor.resample(data, length, 16, sampleRate,
                    44100, upmixMono);
        } else {
            // just fix the buffer size
            byte[] temp = new byte[length];
            System.arraycopy(data, 0, temp, 0, length);
            data = temp;
        }

        if (pendingBytes == null) {
            // we have no leftover data from last frame
            // does this frame have enough data to push to the listener?
            if (data.length >= chunkSize) {
                System.arraycopy(data, 0, chunkBuffer, 0, chunkSize);
                // The rest waits in pendingBytes; for example, 6000 decoded bytes with a chunkSize
                // of 4096 send 4096 and keep 1904.
                pendingBytes = new byte[data.length - chunkSize];
                System.arraycopy(data, chunkSize, pendingBytes, 0, pendingBytes.length);
                lastTimestamp = timestamp;
                if (upmixMono) {
                    byte[] stereo = toStereo(chunkBuffer);
                    pushSamples(timestamp, stereo);
                } else {
                    pushSamples(timestamp, chunkBuffer);
                }
            } else {
                pendingBytes = new byte[data.length];
                System.arraycopy(data, 0, pendingBytes, 0, data.length);
                // try to decode the pending sample again
                if (decodeStep()) throw new IllegalStateException("EOS");
            }
        }
        // ok, we have leftover data
        // does the leftover data alone fill a chunk?
        else if (pendingBytes.length >= chunkSize) {
            // combine and push
            System.arraycopy(pendingBytes, 0, chunkBuffer, 0, chunkSize);
            // The chunk comes only from old data and the new frame is appended behind what
            // remains: 5000 pending and 3000 new bytes with chunkSize 4096 leave 904 + 3000 = 3904
            // pending.
            byte[] temp = new byte[pendingBytes.length - chunkSize + data.length];
            System.arraycopy(pendingBytes, chunkSize, temp, 0, pendingBytes.length - chunkSize);
            try {
                System.arraycopy(data, 0, temp, pendingBytes.length - chunkSize, data.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.arraycopy(data, 0, temp, 0, temp.length);
            }
            lastTimestamp = timestamp;
            if (upmixMono) {
                byte[] stereo = toStereo(chunkBuffer);
                pushSamples(timestamp, stereo);
            } else {
                deliverSamples(timestamp, chunkBuffer, 0, chunkSize);
            }
            pendingBytes = temp;
        } else {
            if (pendingBytes.length + data.length >= chunkSize) {
                // need some data from the new frame to complete the sample
                System.arraycopy(pendingBytes, 0, chunkBuffer, 0, pendingBytes.length);
                // The chunk's tail is filled from the new frame: 1000 pending and 3500 new bytes
                // with chunkSize 4096 take 3096 bytes from the frame and keep its last 404.
                System.arraycopy(data, 0, chunkBuffer, pendingBytes.length, chunkSize - pendingBytes.length);
                byte[] temp = new byte[data.length - chunkSize + pendingBytes.length];
                System.arraycopy(data, chunkSize - pendingBytes.length, temp, 0, data.length - chunkSize + pendingBytes.length);
                // push
                lastTimestamp = timestamp;
                if (upmixMono) {
                    byte[] stereo = toStereo(chunkBuffer);
                    pushSamples(timestamp, stereo);
                } else {
                    deliverSamples(timestamp, chunkBuffer, 0, chunkSize);
                }
                pendingBytes = temp;
            } else {
                // not enough, let's try again next frame
                byte[] temp = new byte[pendingBytes.length + data.length];
                System.arraycopy(pendingBytes, 0, temp, 0, pendingBytes.length);
                System.arraycopy(data, 0, temp, pendingBytes.length, data.length);
                pendingBytes = temp;
                // try and decode another sample
                if (decodeStep()) throw new IllegalStateException("EOS");
            }
        }
    }

    /**
     * Copies each 2-byte sample into both the left and right slots, so the output is twice as
     * long; bytes a,b,c,d become a,b,a,b,c,d,c,d. The input length is expected to be even.
     */
    private byte[] toStereo(byte[] input) {
        byte[] output = new byte[input.length * 2];
        int i = 0;
        for (int j = 0; j < input.length; j += 2) {
            output[i++] = input[j];
            output[i++] = input[j + 1];
            output[i++] = input[j];
            output[i++] = input[j + 1];
        }
        return output;
    }

    /**
     * Creation or start failures surface as IOException so that setDataSource's handler switches
     * to the FallbackDecoder.
     */
    private void startDecoder(MediaFormat format) throws IOException {
        try {
            codec = CodecUtil.createDecoder(format);
            codec.start();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }

    /**
     * Returns false for every status, so a status code never ends the stream. A format change
     * reapplies the conversion settings, which also discards pendingBytes, before the listener
     * hears of it.
     */
    private boolean handleNegativeStatus(int status) {
        switch (status) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // resampling is done in queueDecoded
                MediaFormat format = codec.getOutputFormat();
                applyFormat(format);
                callback.onFormatChanged(format);
                break;
            default:
                Log.e(TAG, "doSingleExtraction: decoder status" + status);
                break;
        }
        return false;
    }

    /**
     * Copies one output buffer out, dispatches it and releases it. Returns true when the buffer is
     * null, or when it or a nested step's buffer carries END_OF_STREAM while running.
     */
    private boolean drainOutput(int outputIndex) {
        // This local starts true so that a null output buffer is reported as end of stream;
        // this.outputEos is set separately below.
        boolean outputEos = true;
        ByteBuffer outputBuffer;
        if (CodecUtil.isLollipopOrLater()) {
            outputBuffer = codec.getOutputBuffer(outputIndex);
        } else {
            outputBuffer = codec.getOutputBuffers()[outputIndex];
        }

        if (outputBuffer != null) {
            if (outputScratch.length < bufferInfo.size)
                outputScratch = new byte[bufferInfo.size];
            outputBuffer.get(outputScratch, 0, bufferInfo.size);
            ((Buffer) outputBuffer).clear();

            // We have a new buffer to send to the listener
            boolean havePacket = bufferInfo.size != 0;
            boolean codecConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0; // codec config data, not samples
            if (codecConfig) havePacket = false;
            if (running) {
                if (havePacket && callback != null) {
                    // A buffer of exactly one chunk that needs no conversion is sent straight from
                    // the scratch copy and does not pass through pendingBytes.
                    if (bufferInfo.size == chunkSize && !needsConversion) {
                        System.arraycopy(outputScratch, 0, chunkBuffer, 0, chunkSize);
                        lastTimestamp = bufferInfo.presentationTimeUs;
                        if (upmixMono) {
                            byte[] stereo = toStereo(chunkBuffer);
                            pushSamples(bufferInfo.presentationTimeUs, stereo);
                        } else {
                            deliverSamples(bufferInfo.presentationTimeUs, chunkBuffer, 0,
                                    chunkSize);
                        }
                    } else {
                        try {
                            queueDecoded(outputScratch, bufferInfo.size, bufferInfo.presentationTimeUs);
                        } catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                            // A nested step has already handled the end of stream.
                            if ("EOS".equals(e.getMessage())) return true;
                        }
                    }
                } else {
                    // trash output
                    bufferInfo.presentationTimeUs = -1;
                }

                // Release the memory lease we have on the buffer so it can be reused
                codec.releaseOutputBuffer(outputIndex, false);
                if (havePacket && callback != null) {
                    callback.onFlushed();
                }
                // The end-of-stream flag is checked only after the buffer is released and only
                // while running. Once seen, the outputEos field makes each later extract() stop
                // until seekTo or setDataSource resets it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "Audio: End of stream");
                    this.outputEos = true;
                    if (callback != null) callback.onEndOfStream();
                    return outputEos;
                }
            } else {
                // else trash sample
                bufferInfo.presentationTimeUs = -1;
            }
            outputEos = false;
        }
        return outputEos;
    }

    /**
     * Stop failures are only logged so that release still runs. onBufferReleased is sent after the
     * releases, whether or not a codec or extractor was open.
     */
    private void releaseCodecs() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        callback.onBufferReleased(trackIndex);
    }

    /**
     * Returns true for end of stream. The order matters: a whole chunk already in pendingBytes is
     * sent first, and no input is fed in that call. Only otherwise is one sample fed and one
     * output awaited for up to 5 ms. With no codec, the fallback handles the step and true is
     * returned.
     */
    private boolean decodeStep() {
        boolean got_eos = true;
        if (codec == null) {
            fallback.handleStatus(1);
        } else {
            if (chunkBuffer.length != chunkSize) chunkBuffer = new byte[chunkSize];
            // We need to clear app buffers before we continue
            if (drainPending()) {
                got_eos = false;
            } else {
                // True only in the stall case, where feedInput reports end after more than ten
                // empty input requests without setting inputEos. A real end of input sets
                // inputEos, which makes this false and leaves the end to the output side.
                if (!inputEos) outputEos = feedInput() && !inputEos;
                int res = codec.dequeueOutputBuffer(bufferInfo, 5000);
                outputPending = true;
                if (res >= 0) {
                    got_eos = drainOutput(res);
                } else {
                    got_eos = handleNegativeStatus(res);
                }
            }
        }
        return got_eos;
    }

    private boolean feedInput() {
        ByteBuffer buffer;
        int size;
        boolean got_eos = false;
        int inputIndex = codec.dequeueInputBuffer(5000);

        if (CodecUtil.isLollipopOrLater()) {
            buffer = codec.getInputBuffer(inputIndex);
        } else if (inputIndex >= 0) {
            buffer = codec.getInputBuffers()[inputIndex];
        } else {
            buffer = null;
        }
        if (buffer == null) {
            stallCount++;
            Log.w(TAG, "Decoder input buffer not available 21");
            // Eleven requests in a row without a buffer count as end of stream; any buffer
            // obtained resets the count.
            if (stallCount > 10) {
                got_eos = true;
            }

        } else {
            stallCount = 0;
            size = extractor.readSampleData(buffer, 0);
            if (size < 0) { // We have reached end of input
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEos = true;
                got_eos = true;
            } else {
                long sampleTime = extractor.getSampleTime();
                // queue sample for later decoding
                codec.queueInputBuffer(inputIndex, 0, size, sampleTime, 0);
                // advance to next sample
                extractor.advance();
            }
        }
        return got_eos;
    }

    /**
     * Sends one chunk only when strictly more than chunkSize bytes are pending. Exactly chunkSize
     * bytes wait for the next frame. Returns true for "chunk sent", not for end of stream. Each
     * such chunk moves lastTimestamp on by its duration as 16-bit audio at 44100 Hz.
     */
    private boolean drainPending() {
        boolean eos = false;
        try {
            if (pendingBytes != null && pendingBytes.length > chunkSize) {
                // We have an entire pending chunk available to dispatch now
                System.arraycopy(pendingBytes, 0, chunkBuffer, 0, chunkSize);
                byte[] temp = new byte[pendingBytes.length - chunkSize];
                System.arraycopy(pendingBytes, chunkSize, temp, 0, pendingBytes.length -
                        chunkSize);
                pendingBytes = temp;
                // For stereo with chunkSize 4096 this adds 1024 × 1000000 / 44100 = 23219 µs. For
                // mono with chunkSize 2048 it takes 2048 / 2 = 1024 frames, the same 23219 µs.
                lastTimestamp += (upmixMono ? chunkSize / 2 : chunkSize / 4) * 1000000L / 44100;
                if (upmixMono) {
                    byte[] stereo = toStereo(chunkBuffer);
                    pushSamples(lastTimestamp, stereo);
                } else {
                    deliverSamples(lastTimestamp, chunkBuffer, 0, chunkSize);
                }
                eos = true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return eos;
    }

    /**
     * Flushes only if an output was dequeued since the last flush, and clears inputEos so feeding
     * resumes after a seek.
     */
    private void flushCodec() {
        if (outputPending) {
            outputPending = false;
            inputEos = false;
            try {
                codec.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When called before the first format change, upmixMono is still false and the full size is
     * kept; applyFormat then halves it if the track turns out to be mono.
     */
    public void setChunkSize(int size) {
        if (codec == null) {
            fallback.setChunkSize(size);
        } else {
            // Halved for mono input, as applyFormat does, so the stereo output has the given size.
            chunkSize = upmixMono ? size / 2 : size;
        }
    }

    public void seekTo(long timeUs) {
        if (codec == null) {
            fallback.seekTo(timeUs);
        } else {
            ptsUs = -1;
            outputEos = false;
            inputEos = false;
            pendingBytes = null;
            lastTimestamp = timeUs - 23219L; // one buffer before the seek target
            pendingBytes = null;
            // The codec is flushed before the extractor moves, dropping buffers queued for the old
            // position. SEEK_TO_PREVIOUS_SYNC can land before timeUs, so the first chunks may come
            // before the target.
            flushCodec();
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    /**
     * Resets ptsUs to -1 and clears leftover state before opening, so timestamps restart from the
     * first delivered chunk.
     */
    public void setDataSource(File audio) {
        extractor = null;
        outputPending = false;
        inputEos = false;
        ptsUs = -1;
        try {
            lastTimestamp = 0;
            pendingBytes = null;
            extractor = new MediaExtractor();
            extractor.setDataSource(audio.toString());

            int index = findAudioTrack(extractor);
            if (index < 0) {
                fallback = new FallbackDecoder(EffectsPlayer.getDuration(audio.getAbsolutePath()), callback);
                return;
            }

            extractor.selectTrack(index);
            MediaFormat format = extractor.getTrackFormat(index);
            startDecoder(format);
            running = true;
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            e.printStackTrace();
            fallback = new FallbackDecoder(EffectsPlayer.getDuration(audio.getAbsolutePath()), callback);
            Log.e(TAG, "Failed to configure decoder for ");
        }

        ClipTimeline.sleepBriefly();
        outputEos = false;
        Log.v(TAG, "---setup: done");
    }

    /**
     * Returns true at end of stream, and also when decoding throws IllegalStateException, since
     * got_eos starts true. Once outputEos is set, each call only repeats onEndOfStream and returns
     * true. running is set again on every call.
     */
    public boolean extract() {
        boolean got_eos = true;
        running = true;
        try {
            if (outputEos) throw new EosException("already got eos");
            got_eos = decodeStep();
        } catch (EosException ex) {
            Log.e(TAG, "doExtraction: got EOS exception");
            ex.printStackTrace();
            if (callback != null) callback.onEndOfStream();
        } catch (IllegalStateException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
        }
        return got_eos;
    }

    /**
     * Clearing running first makes any output still drained be dropped instead of delivered.
     */
    public void stop() {
        running = false;
        Log.i(TAG, "stop decoding");
        releaseCodecs();
    }

    /**
     * stop runs while the callback is still set, so releaseCodecs can still report
     * onBufferReleased.
     */
    public void close() {
        stop();
        callback = null;
    }
}
