/*
 * Decodes the first audio track of a file with MediaCodec fed by MediaExtractor and passes 16-bit
 * PCM to a DecoderListener2 sink in chunks of a fixed byte size, resampled to 44100 Hz when the
 * source rate differs. Call open first, then start; each decodeStep emits a leftover chunk if one
 * is ready, or feeds one input sample and drains at most one output buffer. Bytes that do not fill
 * a chunk carry over in pendingBuffer to the next step, and a short chunk recursively triggers
 * another step. When the file has no audio track or setup fails, a FallbackDecoder takes over
 * chunk size, seeks and silence. Input with a channel count other than 2 uses half-size chunks
 * whose samples are duplicated into two channels.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.fennezo.editor.videostar_framework.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {
    private static final String TAG = AudioDecoder.class.getSimpleName();
    private int audioTrack;
    /**
     * Timestamp in microseconds of the last delivered chunk; flushPending advances it for chunks
     * cut from leftovers.
     */
    private long presentationTime;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean active = false;
    private boolean monoInput = false;
    private boolean resample = false;
    private int sampleRate;
    private int chunkSize = 4096;
    /**
     * Decoded bytes not yet sent because they did not fill a chunk; null when nothing is held.
     */
    private byte[] pendingBuffer;
    private FallbackDecoder fallback;
    private DecoderListener2 sink;
    private int streamId;
    /**
     * Consecutive failed input-buffer dequeues; more than 10 is treated as the end of input and of
     * the stream.
     */
    private int stallCount = 0;
    private boolean inputDone = false;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Grows to the largest decoded output buffer seen.
     */
    private byte[] decodeBuffer = new byte[4096]; /* contains raw data ekxctarcted from the stream */
    /**
     * decodeStep resizes this to chunkSize, so its length equals the chunk when chunks are
     * delivered.
     */
    private byte[] outBuffer = new byte[4096]; /* contains usable cooked data extracted from the stream */

    AudioDecoder(DecoderListener2 cb) {
        this(cb, 0);
    }

    public AudioDecoder(DecoderListener2 cb, int index) {
        sink = cb;
        streamId = index;
    }

    /**
     * Returns the index of the first track whose MIME type begins with "audio/", or -1 when there
     * is none.
     */
    private static int findAudioTrack(MediaExtractor e) {
        int n = e.getTrackCount();
        for (int i = 0; i < n; ++i) {
            MediaFormat format = e.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/"))
                return i;
        }

        return -1;
    }

    /**
     * Runtime failures are turned into IOException so open's catch switches to the fallback
     * decoder.
     */
    private void createDecoder(MediaFormat format) throws IOException {
        try {
            codec = DecoderFactory.createDecoder(format);
            codec.start();
        } catch (NullPointerException | IllegalStateException e) {
            throw new IOException("Couldn't create audio decoder");
        }
    }

    /**
     * Builds chunks from a decoded buffer plus leftovers, in four cases. With chunk 4096 and
     * nothing pending, 5000 bytes send 4096 and keep 904. A further 5000 bytes then hit the third
     * case: 904 pending plus 3192 new bytes are sent, and 1808 remain. When the total is still
     * short, the bytes are kept and decodeStep runs again; an end reported there is thrown as
     * "EOS" for drainOutput to catch. Each sent chunk carries the timestamp of the current decoded
     * buffer.
     */
    private void deliverChunk(DecoderListener2 sink, byte[] buffer, int length, long ts) {
        byte[] resampled;
        if (resample)
            resampled = AudioProcessor.resample(buffer, length, 16, sampleRate, 44100, monoInput);
        else {
            resampled = new byte[length];
            System.arraycopy(buffer, 0, resampled, 0, length);
        }

        // First case: no leftovers, so the chunk is taken straight from the new data.
        if (pendingBuffer == null) {
            if (resampled.length >= chunkSize) {
                System.arraycopy(resampled, 0, outBuffer, 0, chunkSize);
                pendingBuffer = new byte[resampled.length - chunkSize];
                System.arraycopy(resampled, chunkSize, pendingBuffer, 0, pendingBuffer.length);
                presentationTime = ts;
                if (monoInput) {
                    byte[] upsampled = duplicateChannel(outBuffer);
                    sink.onBuffer(upsampled, 0, upsampled.length, ts, streamId);
                } else {
                    sink.onBuffer(outBuffer, 0, outBuffer.length, ts, streamId);
                }
            } else {
                pendingBuffer = new byte[resampled.length];
                System.arraycopy(resampled, 0, pendingBuffer, 0, resampled.length);
                boolean eos = decodeStep();
                if (eos)
                    throw new IllegalStateException("EOS");
            }
        } else if (pendingBuffer.length >= chunkSize) {
            System.arraycopy(pendingBuffer, 0, outBuffer, 0, chunkSize);
            byte[] newBuffer = new byte[pendingBuffer.length - chunkSize + resampled.length];
            System.arraycopy(pendingBuffer, chunkSize, newBuffer, 0, pendingBuffer.length - chunkSize);
            try {
                System.arraycopy(resampled, 0, newBuffer, pendingBuffer.length - chunkSize, newBuffer.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.arraycopy(resampled, 0, newBuffer, 0, newBuffer.length);
            }
            presentationTime = ts;
            if (monoInput) {
                byte[] upsampled = duplicateChannel(outBuffer);
                sink.onBuffer(upsampled, 0, upsampled.length, ts, streamId);
            } else {
                sink.onBuffer(outBuffer, 0, chunkSize, ts, streamId);
            }

            pendingBuffer = newBuffer;
        } else if (resampled.length + pendingBuffer.length >= chunkSize) {
            System.arraycopy(pendingBuffer,0, outBuffer,0, pendingBuffer.length);
            System.arraycopy(resampled,0, outBuffer, pendingBuffer.length, chunkSize - pendingBuffer.length);
            byte[] newBuffer = new byte[resampled.length - chunkSize + pendingBuffer.length];
            System.arraycopy(resampled,chunkSize - pendingBuffer.length,newBuffer,0,resampled.length - chunkSize + pendingBuffer.length);
            presentationTime = ts;
            if (monoInput) {
                byte[] upsampled = duplicateChannel(outBuffer);
                sink.onBuffer(upsampled, 0, upsampled.length, ts, streamId);
            } else {
                sink.onBuffer(outBuffer, 0, chunkSize, ts, streamId);
            }
            pendingBuffer = newBuffer;
        } else {
            byte[] newBuffer = new byte[pendingBuffer.length + resampled.length];
            System.arraycopy(pendingBuffer, 0, newBuffer, 0, pendingBuffer.length);
            System.arraycopy(resampled, 0, newBuffer, pendingBuffer.length, resampled.length);
            pendingBuffer = newBuffer;
            boolean eos = decodeStep();
            if (eos)
                throw new IllegalStateException("EOS");
        }
    }

    /**
     * Copies the decoded bytes out of the codec. A buffer of exactly one chunk without resampling
     * is sent directly, and anything else goes through deliverChunk. Returns true when the stream
     * has ended, and also when the codec gives no buffer. onStart fires after each non-empty
     * buffer is released. While inactive the timestamp is marked -1 and nothing is delivered.
     */
    private  boolean drainOutput(boolean eos, int res) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            buffer = codec.getOutputBuffer(res);
        else
            buffer = outputBuffers[res];
        if (buffer == null)
            return true;

        if (decodeBuffer.length < bufferInfo.size)
            decodeBuffer = new byte[bufferInfo.size];
        buffer.get(decodeBuffer, 0, bufferInfo.size);
        buffer.clear();
        // A zero-size buffer, as can accompany the end-of-stream flag, counts as not ready, so it
        // sends no data and no onStart.
        boolean ready = bufferInfo.size != 0;
        boolean endReported = false;

        if (active) {
            if (ready && sink != null) {
                if (bufferInfo.size == chunkSize && !resample) {
                    System.arraycopy(decodeBuffer, 0, outBuffer, 0, chunkSize);
                    presentationTime = bufferInfo.presentationTimeUs;
                    DebugLog.logDebug(this, "Extract:" + presentationTime);
                    if (monoInput) {
                        byte[] upsampled = duplicateChannel(outBuffer);
                        sink.onBuffer(upsampled, 0, upsampled.length, bufferInfo.presentationTimeUs, streamId);
                    } else {
                        sink.onBuffer(outBuffer, 0, chunkSize, bufferInfo.presentationTimeUs, streamId);
                    }
                } else {
                    try {
                        deliverChunk(sink, decodeBuffer, bufferInfo.size, bufferInfo.presentationTimeUs);
                    } catch (IllegalStateException e) {
                        eos = true;
                        // The nested step has already reported the end.
                        endReported = "EOS".equals(e.getMessage());
                    }
                }
            } else {
                bufferInfo.presentationTimeUs = -1;
            }

            codec.releaseOutputBuffer(res, false);
            if (ready && sink != null)
                sink.onStart();

            if (eos) {
                if (sink != null && !endReported)
                    sink.onEnd();
                return true;
            }

            return false;
        }

        bufferInfo.presentationTimeUs = -1;
        return false;
    }

    /**
     * Reads the input as 16-bit samples and writes each one twice, so 4 bytes [a b c d] become [a
     * b a b c d c d].
     */
    private byte[] duplicateChannel(byte[] buffer) {
        byte[] resampled = new byte[2*buffer.length];
        for (int i = 0, k = 0; i < buffer.length; i += 2) {
            resampled[k++] = buffer[i];
            resampled[k++] = buffer[i+1];
            resampled[k++] = buffer[i];
            resampled[k++] = buffer[i+1];
        }
        return resampled;
    }

    /**
     * Always returns false, so status codes never end decoding. Before Lollipop a buffer change
     * refreshes the cached output array, and a format change is forwarded to the sink.
     */
    private boolean handleStatus(int res) {
        if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                outputBuffers = codec.getOutputBuffers();
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            sink.onFormatChanged(format);

        }
        return false;
    }

    /**
     * Errors from stop or release are ignored so the codec and extractor references are still
     * cleared; the sink then gets onPosition for this stream.
     */
    private void releaseCodec() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (IllegalStateException ignored) {
        }
        sink.onPosition(streamId);
    }

    /**
     * Returns true when decoding has ended. Without a codec the fallback delivers silence and the
     * step reports the end at once.
     */
    private boolean decodeStep() {
        if (codec == null) {
            fallback.deliverSilence(1);
            return true;
        }

        if (outBuffer.length != chunkSize) {
            outBuffer = new byte[chunkSize];
        }
        // Leftover chunks go out before any more input, so data stays in order.
        if (flushPending())
            return false;
        if (!inputDone)
            inputDone = feedInput();
        // Waits up to 5000 microseconds for decoded output.
        int res = codec.dequeueOutputBuffer(bufferInfo, 5000);
        if (res >= 0) {
            // A run of more than 10 stalled input attempts is also handled as the end of the
            // stream.
            boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || stallCount > 10;
            if (drainOutput(eos, res))
                return true;
        } else
            return handleStatus(res);

        return false;
    }

    /**
     * Returns true once input has ended. At the end of the data an empty buffer is queued with the
     * end-of-stream flag so the codec can flush its output, and the extractor is advanced only
     * while samples remain.
     */
    private boolean feedInput() {
        boolean isInputEos = false;
        int res = codec.dequeueInputBuffer(5000);
        ByteBuffer buffer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            buffer = codec.getInputBuffer(res);
        else if (res >= 0)
            buffer = inputBuffers[res];

        if (buffer == null) {
            stallCount++;
            if (stallCount > 10)
                isInputEos = true;
        } else {
            stallCount = 0;
            int sampleSize = extractor.readSampleData(buffer, 0);
            long sampleTime = 0;
            if (sampleSize < 0) {
                sampleSize = 0;
                isInputEos = true;
            } else {
                sampleTime = extractor.getSampleTime();
                isInputEos = false;
            }

            codec.queueInputBuffer(res, 0, sampleSize, sampleTime, isInputEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (!isInputEos)
                extractor.advance();
        }
        return isInputEos;
    }

    /**
     * Example: a stereo chunk of 4096 bytes is 1024 frames, giving 1024*1000000/44100 = 23219
     * microseconds. A mono chunk, halved to 2048 bytes, is also 1024 frames.
     */
    private boolean flushPending() {
        boolean pending = false;
        // Strictly more than one chunk is needed; exactly one waits for new data. Each emitted
        // piece advances presentationTime by its duration as 16-bit audio at 44100 Hz.
        if (pendingBuffer != null && pendingBuffer.length > chunkSize) {
            System.arraycopy(pendingBuffer, 0, outBuffer, 0, chunkSize);
            byte[] temp = new byte[pendingBuffer.length - chunkSize];
            System.arraycopy(pendingBuffer, chunkSize, temp, 0, pendingBuffer.length - chunkSize);
            pendingBuffer = temp;
            presentationTime = presentationTime + (monoInput ? chunkSize / 2 : chunkSize / 4) * 1000000L / 44100;
            pending = true;
            if (monoInput) {
                byte[] upsampled = duplicateChannel(outBuffer);
                sink.onBuffer(upsampled, 0, upsampled.length, presentationTime, streamId);
            } else {
                sink.onBuffer(outBuffer, 0, chunkSize, presentationTime, streamId);
            }
        }
        return pending;
    }

    public void setChunkSize(int chunkSize) {
        if (codec == null) {
            fallback.setChunkSize(chunkSize);
            return;
        }

        // Halved for non-stereo input, as open does, so the duplicated output has the given size.
        this.chunkSize = monoInput ? chunkSize / 2 : chunkSize;
    }

    /**
     * presentationTime is set one 1024-frame chunk (23219 microseconds) before the target,
     * matching the step flushPending adds. The codec is flushed and input restarted before the
     * extractor moves to the sync sample at or before ts.
     */
    public void seekTo(long ts) {
        if (codec == null) {
            fallback.seekTo(ts);
            return;
        }

        pendingBuffer = null;
        presentationTime = ts - 23219L;
        pendingBuffer = null;
        codec.flush();
        inputDone = false;
        DebugLog.logDebug(this, "Final, actual Seek:" + ts);
        extractor.seekTo(ts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Resets chunk state, then picks the audio track, creates the codec and notes whether
     * resampling and channel duplication are needed. A missing track or any setup failure installs
     * a FallbackDecoder sized to the file's duration; in the failure case any partly created codec
     * is released first.
     */
    public void open(File filePath) throws IOException {
        extractor = null;
        try {
            presentationTime = 0;
            chunkSize = 4096;
            pendingBuffer = null;
            inputDone = false;
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath.toString());
            audioTrack = findAudioTrack(extractor);
            if (audioTrack < 0) {
                fallback = new FallbackDecoder(VideoPlayer.getFileDuration(filePath.getAbsolutePath()), sink);
                return;
            }

            extractor.selectTrack(audioTrack);
            MediaFormat format = extractor.getTrackFormat(audioTrack);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            createDecoder(format);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
            active = true;

            if (sampleRate != 44100)
                resample = true;
            else
                resample = false;

            // Any channel count other than 2 takes the duplicating path, and the chunk is halved
            // so the output chunk keeps its byte size.
            if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != 2) {
                monoInput = true;
                chunkSize = chunkSize / 2;
            } else {
                monoInput = false;
            }
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            fallback = new FallbackDecoder(VideoPlayer.getFileDuration(filePath.getAbsolutePath()), sink);
        }

        TrackNavigator.sleepMinimalAlt();
    }

    /**
     * Runs one decode step and returns true when decoding has ended; the "EOS" exception from a
     * nested step is also reported as the end.
     */
    public boolean start() {
        active = true;
        try {
           return decodeStep();
        } catch (IllegalStateException ignored) {
        }
        return true;
    }

    public void stop() {
        active = false;
        releaseCodec();
    }

    /**
     * The sink reference is dropped only after stop, since releaseCodec still reports onPosition
     * to it.
     */
    public void close() {
        stop();
        sink = null;
    }
}
