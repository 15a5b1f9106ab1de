package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.opengl.LivePreviewScrollableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The live theme grid on the camera screen's theme pane draws the camera continuously only while
 * that pane is open; meanwhile the recorder leaves its own view, hidden under the pane, undrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePanePreviewTest {

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(AppUtils.getAppDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void release() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theGridDrawsOnlyWhileTheThemePaneIsOpen() throws Exception {
        DZVideoEditingActivity camera = DZVideoEditingActivityTest.openCamera();
        LivePreviewScrollableView grid = (LivePreviewScrollableView) camera.findViewById(R.id.live_preview_view);
        assertFalse(grid.isBusy());

        camera.mRootView.openThemePane();
        assertTrue(grid.isBusy());

        camera.mRootView.closePane();
        assertFalse(grid.isBusy());
    }
}
