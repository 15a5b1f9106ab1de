package com.fennezo.editor.videostar_framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.recording.RecordingCallback;
import com.fennezo.editor.videostar_framework.types.CameraFacing;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.utils.FrameworkContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * The recorder fragment opens the camera the host chose and offers the presets that camera
 * supports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderFragmentTest {

    private RecorderFragment recorder;

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Before
    public void cameras() {
        // As the application does at its start.
        FrameworkContext.init(RuntimeEnvironment.getApplication());
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
    }

    @After
    public void release() {
        if (recorder != null && recorder.isEngineReady()) {
            recorder.stopCameraAndWait();
        }
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void opensTheChosenCameraAndListsItsPresets() throws Exception {
        final CountDownLatch opened = new CountDownLatch(1);
        recorder = new RecorderFragment();
        recorder.setCamera(CameraFacing.VZFrontCamera);
        recorder.setPreset(RecordingPreset.VZRecordingPreset640X480);
        recorder.setRecordingCallback(new RecordingCallback() {
            @Override
            public void onCameraOpened() {
                opened.countDown();
            }
        });
        // As the welcome screen sets it up: the camera starts once the fragment resumes.
        recorder.setAutoStart(true);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recorder).commitNow();
        // The camera opens on the render thread, which reports to the main thread.
        MainLooper.waitUntil("the camera opening", 20, () -> opened.getCount() == 0);

        assertTrue(recorder.isEngineReady());
        // isFrontFacing answers whether the open camera faces the user.
        assertTrue(recorder.isFrontFacing());
        // Of the camera's preview sizes, those the presets are made of.
        assertEquals(Collections.singletonList(RecordingPreset.VZRecordingPreset640X480), recorder.getSupportedPresets());

        // While the camera runs, the choice of camera and preset is closed.
        try {
            recorder.setCamera(CameraFacing.VZBackCamera);
            fail("camera changed while running");
        } catch (ErrorCodeException expected) {
        }
        try {
            recorder.changePreset(null);
            fail("null preset accepted");
        } catch (ErrorCodeException expected) {
        }
    }
}
