package com.fennezo.editor.videostar_framework.capture;

import android.media.MediaFormat;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.audio2.AudioSink;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar.encoder.MovieEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio of a recording made with picked music. Robolectric gives the camera screen no preview
 * surface and no camera frames, and the engine starts its recorder on the first frame of a
 * recording, so the host stops the screen there; from there on this test runs the recorder with
 * the pieces the engine joins (VideoCaptureRenderer.initWithConfig, rebuildFilterPipeline and
 * startRecording) and the flavour as the camera screen stores a picked track.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Rule
    public final ThreadsEnded threadsEnded = new ThreadsEnded();

    @Test
    public void handsThePickedTrackWithTheMicrophoneToTheEncoder() throws Exception {
        // The microphone hears a steady 1000, about as fast as a real one; the track plays 2000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return sizeInShorts;
            }
        });
        String song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.m4a").getAbsolutePath();
        ByteBuffer track = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
        while (track.hasRemaining()) {
            track.putShort((short) 2000);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), track.array());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));
        // A sample from the middle of each buffer the encoder is given.
        final Set<Short> encoded = ConcurrentHashMap.newKeySet();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            if (in.remaining() > 100) {
                encoded.add(in.order(ByteOrder.LITTLE_ENDIAN).getShort(in.position() + 100));
            }
        }));

        // What the camera screen stores for a track from the phone at half volume.
        HashMap<String, Object> flavour = AppUtils.getFirstFlavour();
        flavour.put("FLAVOUR_AUDIO_PATH", song);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("track_start_position", 0);

        MovieEncoder encoder = new MovieEncoder(path -> true);
        encoder.startEncoding(new File(RuntimeEnvironment.getApplication().getFilesDir(), "recording.mp4"));
        AudioSink sink = new AudioSink(encoder);
        sink.setReceiver(new AudioRenderer(0, sink, (Integer) flavour.get("default_filter_id"), flavour, false));
        encoder.startRecording(640, 480, 8 * 1024 * 1024);
        VideoRecorder recorder = new VideoRecorder(sink, flavour);
        recorder.start();
        // Half of each: 500 + 1000.
        MainLooper.waitUntil("the mix reaching the encoder", 20, () -> encoded.contains((short) 1500));
        recorder.release();
        encoder.requestStop();
    }
}
