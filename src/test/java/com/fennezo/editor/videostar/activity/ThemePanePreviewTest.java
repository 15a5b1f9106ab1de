package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.opengl.LivePreviewScrollableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The live theme grid on the camera screen's theme pane draws the camera continuously only while
 * that pane is open; meanwhile the recorder leaves its own view, hidden under the pane, undrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePanePreviewTest {

    @Rule
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZVideoEditingActivity> controller;

    @Before
    public void cameras() {
        // The camera screen's own set-up: the cameras, its permissions and free space.
        new DZVideoEditingActivityTest().cameras();
    }

    @After
    public void release() {
        // Leaving the screen releases the camera and ends the recorder's thread.
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theGridDrawsOnlyWhileTheThemePaneIsOpen() throws Exception {
        controller = DZVideoEditingActivityTest.openCamera();
        DZVideoEditingActivity camera = controller.get();
        LivePreviewScrollableView grid = (LivePreviewScrollableView) camera.findViewById(R.id.live_preview_view);
        assertFalse(grid.isBusy());

        camera.mRootView.openThemePane();
        assertTrue(grid.isBusy());

        camera.mRootView.closePane();
        assertFalse(grid.isBusy());
    }
}
