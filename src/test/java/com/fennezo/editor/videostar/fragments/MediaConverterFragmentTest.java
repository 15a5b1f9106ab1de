package com.fennezo.editor.videostar.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMyVideosActivity;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The conversion overlay (MediaConverterFragment in DZMyVideosActivity, started by the activity's
 * validation result) keeps the clips it did not have to drop and drops the clip that failed to
 * convert together with every clip after it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaConverterFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String clip(String name, boolean withContent) throws Exception {
        File file = folder.newFile(name);
        if (withContent) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return file.getAbsolutePath();
    }

    @Test
    public void failedConversionDropsTheFailedClipAndAllAfterIt() throws Exception {
        String first = clip("first.mp4", true);
        // An empty file cannot be read, so its conversion fails.
        String broken = clip("broken.mp4", false);
        Movie movie = new Movie();
        movie.addClip(new Clip(first, 3000000L), 0);
        movie.addClip(new Clip(broken, 3000000L), 1);
        movie.addClip(new Clip(clip("third.mp4", true), 3000000L), 2);
        movie.addClip(new Clip(clip("fourth.mp4", true), 3000000L), 3);
        DZDazzleApplication.setMovie(movie);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1 GB free, so the overlay does not stop for a full disk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
        MediaStoreVideos.install();
        // The phone's H.264 and AAC encoders: the transcoder looks them up before it reads a clip.
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                    .newBuilder().setMediaFormat(format).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
            if (mime.startsWith("video/")) {
                capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
            }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder " + mime).setIsEncoder(true)
                    .setCapabilities(capabilities.build()).build());
        }

        Intent intent = new Intent(app, DZMyVideosActivity.class).putExtra("parent_context", "main_screen");
        DZMyVideosActivity activity = Robolectric.buildActivity(DZMyVideosActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        activity.onValidMovie(true, new ArrayList<>(Arrays.asList(broken)),
                new ArrayList<>(Arrays.asList(true)), new ArrayList<>(Arrays.asList(false)));

        // The transcoder reports from its own thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (movie.getClipCount() != 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, movie.getClipCount());
        assertEquals(first, movie.getClip(0).getPath());
        // The storage check ends with the report, so it no longer polls or reports a full disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
