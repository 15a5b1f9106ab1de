/*
 * Drives PlaybackController through the worker callbacks and cancel(), and checks what an
 * ErrorListener hears. Recorder logs progress percentages and EffectFilter codes in the order they
 * arrive. Refusals come out in two ways: load throws ErrorCodeException for a path with no file,
 * and reports VZUnsupportedFileError to the listener for an oversized video. Robolectric's
 * MediaExtractor shadow supplies that video's track. A result that has already been reported is
 * replayed to a listener set later, and cancel() then throws.
 */
package com.fennezo.editor.videostar_framework.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.MediaFormat;

import com.fennezo.editor.videostar_framework.callback.ErrorListener;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.types.EffectFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reverse task: what its listener hears on success, failure, cancel and an unsupported file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackControllerTest {

    /**
     * Provides real paths that exist on disk, so load gets past its missing-file check; the folder
     * is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static class Recorder implements ErrorListener {
        /**
         * Holds Integer percentages and EffectFilter codes together, so a single list comparison
         * checks both the order and the kind of each report.
         */
        final List<Object> heard = new ArrayList<>();

        @Override
        public void onProgress(int percent) {
            heard.add(percent);
        }

        @Override
        public void onError(EffectFilter result) {
            heard.add(result);
        }
    }

    /**
     * Returns the ErrorCodeException message. Any other exception propagates and fails the test,
     * and if nothing is thrown the test fails; the final return exists only to satisfy the
     * compiler.
     */
    private static String errorOf(Runnable call) {
        try {
            call.run();
        } catch (ErrorCodeException e) {
            return e.getMessage();
        }
        fail("no ErrorCodeException");
        return null;
    }

    @Test
    public void workerOutcomesAndCancelAreReported() {
        // As the worker reports them: progress, a failure, the finish; a cancel after the finish
        // is reported at once.
        PlaybackController reverser = new PlaybackController();
        Recorder listener = new Recorder();
        reverser.setListener(listener);
        reverser.onProgress(40);
        // The worker's failure text is heard as VZUnknownError, not passed on as a string.
        reverser.onError("Couldn't reverse the video");
        // A successful finish is heard as VZNoError.
        reverser.onFinished();
        // cancel() after the finish does not throw; VZCancelledOperation is reported immediately
        // as a fourth entry.
        reverser.cancel();
        assertEquals(Arrays.asList(40, EffectFilter.VZUnknownError, EffectFilter.VZNoError,
                EffectFilter.VZCancelledOperation), listener.heard);

        // A failure that follows cancel() is the cancellation.
        PlaybackController cancelled = new PlaybackController();
        Recorder other = new Recorder();
        cancelled.setListener(other);
        cancelled.cancel();
        // Because cancel() came first, this failure adds nothing: the listener hears only the
        // single cancellation.
        cancelled.onError("Couldn't reverse the video");
        assertEquals(Collections.singletonList(EffectFilter.VZCancelledOperation), other.heard);
    }

    @Test
    public void aMissingOrUnsupportedFileIsRefused() throws Exception {
        PlaybackController reverser = new PlaybackController();
        // No listener is set and nothing exists at the path, so the refusal arrives only as the
        // thrown message.
        assertEquals("Invalid File", errorOf(() -> reverser.load("/sdcard/none.mp4", "/sdcard/out.mp4")));

        // A 4K video is beyond every size the checker allows.
        File input = folder.newFile("uhd.mp4");
        // Registers a 3840×2160 AVC track, with 16 bytes of sample data, under this file's path in
        // the shadow extractor.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160), new byte[16]);
        Recorder early = new Recorder();
        reverser.setListener(early);
        // Unlike the missing file, this load does not throw; the refusal goes to the listener.
        reverser.load(input.getAbsolutePath(), folder.getRoot() + "/reversed.mp4");
        assertEquals(Collections.singletonList(EffectFilter.VZUnsupportedFileError), early.heard);

        // A listener set afterwards still hears it, and the task can no longer be cancelled.
        Recorder late = new Recorder();
        // The stored VZUnsupportedFileError is delivered to the new listener as soon as it is set.
        reverser.setListener(late);
        assertEquals(Collections.singletonList(EffectFilter.VZUnsupportedFileError), late.heard);
        // After the refusal the task has ended, so cancel() throws "Invalid State" instead of
        // reporting.
        assertEquals("Invalid State", errorOf(reverser::cancel));
    }
}
