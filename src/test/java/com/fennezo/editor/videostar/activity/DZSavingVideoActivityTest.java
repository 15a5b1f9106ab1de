package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.MediaSelection;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Saving, as the export screen opens it for a share target: the movie is exported, and at the
 * export's end the saved video is offered to the chosen app; its answer returns to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DZSavingVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    @Test
    public void exportsTheMovieAndOffersTheShareAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
        Movie movie = new Movie();
        movie.addClip(new Clip(MediaClips.clip(folder.newFile("party.mp4"), 1000), 1000000L), 0);
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());

        Intent intent = new Intent(app, DZSavingVideoActivity.class)
                .putExtra("packageName", "com.example.share")
                .putExtra("activityName", "com.example.share.ShareActivity")
                .putExtra("addToBackStack", true);
        ActivityController<DZSavingVideoActivity> controller = Robolectric.buildActivity(DZSavingVideoActivity.class, intent).setup().visible();
        DZSavingVideoActivity saving = controller.get();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // The export runs into the app folder's next numbered file, shown as a progress
            // notification.
            int number = app.getSharedPreferences("stryke_prefs", Context.MODE_PRIVATE).getInt("video_number", 0);
            File output = new File(AppUtils.getAppDirectory(), "Vistar_Video_" + number + ".mp4");
            assertEquals(1, number);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).size());

            // Robolectric's decoders render no frames to a surface, so the generator's end is
            // reported here as the generator reports it: the file and its media store entry.
            Uri video = Uri.parse("content://media/external/video/media/7");
            saving.onMovieGenerationComplete(output.getAbsolutePath(), video);
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult share = shadowOf(saving).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_SEND, share.intent.getAction());
            assertEquals(new ComponentName("com.example.share", "com.example.share.ShareActivity"), share.intent.getComponent());
            assertEquals(video, share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(output.getAbsolutePath(), MediaSelection.getInstance().getPath());
            assertEquals(0, shadowOf(notifications).size());

            // Whatever the share app answers, the editor comes back.
            shadowOf(saving).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
            Intent editor = shadowOf(app).getNextStartedActivity();
            assertEquals(DZEditActivity.class.getName(), editor.getComponent().getClassName());
            assertTrue(saving.isFinishing());
        } finally {
            // The export's own thread hands the movie to the generator and ends; closing the
            // screen then cancels the export, whose threads end (the rule waits for them).
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof DZSavingVideoActivity.MovieExportThread) {
                    thread.join();
                }
            }
            controller.pause().stop().destroy();
        }
    }
}
