package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DZEditActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String clip(String name) throws Exception {
        File file = folder.newFile(name);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), video, new byte[16 * 60]);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file.getAbsolutePath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private DZEditActivity openEditor() throws Exception {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        Movie movie = new Movie();
        movie.addClip(new Clip(clip("one.mp4"), 2000000L), 0);
        movie.addClip(new Clip(clip("two.mp4"), 2000000L), 1);
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DZEditActivity editor = Robolectric.buildActivity(DZEditActivity.class, new Intent(app, DZEditActivity.class))
                .setup().visible().get();
        idle(1000);
        return editor;
    }

    @Test
    public void explore() throws Exception {
        DZEditActivity editor = openEditor();
        System.out.println("EXP helper=" + editor.mCurrentFragmentHelper + " mode=" + editor.mCurrentMode
                + " init=" + editor.mPlayerFragment.isPlayerInitialized() + " playing=" + editor.isPlaying());
        editor.findViewById(R.id.play_pause).performClick();
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(50);
        }
        System.out.println("EXP after play playing=" + editor.isPlaying() + " ts=" + editor.getCurrentTimestamp());
        editor.findViewById(R.id.play_pause).performClick();
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(50);
        }
        System.out.println("EXP after pause playing=" + editor.isPlaying() + " ts=" + editor.getCurrentTimestamp());
    }
}
