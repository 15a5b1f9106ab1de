/*
 * Tests MediaSupportChecker.getUnsupportedReasons on files that exist only in Robolectric's
 * extractor. Each movie() call registers a video track and an audio track under a path, and the
 * @Before method gives AAC and AVC a pass-through decoder. Each assertion compares the list of
 * reason codes returned for one path and one list of limit ids. The same file can pass under one
 * limit list and fail under another, so the result depends on both the tracks and the limits
 * passed.
 */
package com.fennezo.editor.videostar_framework.decoder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSupportCheckerTest {

    /**
     * Runs before the test, so both decoders exist before any path is checked; one config serves
     * AAC and AVC alike, with 1024-byte buffers, and copies each input buffer to the output
     * unchanged.
     */
    @Before
    public void registerDecoders() {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(1024, 1024,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
    }

    /**
     * Describes a file with one video and one audio track to Robolectric's extractor.
     */
    private static String movie(String name, String audioMime, int sampleRate, int width, int height) {
        // The path is only a key into the extractor's data, so no file is written under /sdcard;
        // the video track goes in first, then a stereo audio track, each with 16 bytes of samples.
        String path = "/sdcard/" + name;
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), new byte[16]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(audioMime, sampleRate, 2), new byte[16]);
        return path;
    }

    @Test
    public void reasonsNameTheRateTheSizeAndAFileThatCannotBeDecoded() {
        // The limit lists are opaque ids: 1280x720 passes with [4] but not with [4, 5], and
        // 1080x1920 fails with [4].
        ArrayList<Integer> noLimits = new ArrayList<>();
        ArrayList<Integer> no1080 = new ArrayList<>(Collections.singletonList(4));
        ArrayList<Integer> sdOnly = new ArrayList<>(Arrays.asList(4, 5));

        String hd = movie("hd.mp4", MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1280, 720);
        assertEquals(Collections.emptyList(), MediaSupportChecker.getUnsupportedReasons(hd, null, noLimits));
        assertEquals(Collections.emptyList(), MediaSupportChecker.getUnsupportedReasons(hd, null, no1080));
        assertEquals(Collections.singletonList(1), MediaSupportChecker.getUnsupportedReasons(hd, null, sdOnly));

        // Portrait 1080p fits the 1080p limit, not the 720p one.
        String portrait = movie("portrait.mov", MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1080, 1920);
        assertEquals(Collections.emptyList(), MediaSupportChecker.getUnsupportedReasons(portrait, null, noLimits));
        assertEquals(Collections.singletonList(1), MediaSupportChecker.getUnsupportedReasons(portrait, null, no1080));

        String lowRate = movie("low.mp4", MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1920, 1080);
        // The 22050 Hz track at 1920x1080 gives two codes, 0 then 1; code 0 appears in no other
        // case here.
        assertEquals(Arrays.asList(0, 1), MediaSupportChecker.getUnsupportedReasons(lowRate, null, no1080));

        // An audio track that does not say its sample rate cannot be set up.
        String noRate = "/sdcard/norate.mp4";
        // Only the mime is set, with no sample rate or channel count, and this path has just this
        // one audio track and no video track.
        MediaFormat audio = new MediaFormat();
        audio.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(noRate), audio, new byte[16]);
        assertEquals(Collections.singletonList(3), MediaSupportChecker.getUnsupportedReasons(noRate, null, noLimits));

        // Other containers are refused unopened.
        assertEquals(Collections.singletonList(3), MediaSupportChecker.getUnsupportedReasons("/sdcard/clip.avi", null, noLimits));
    }
}
