/*
 * Exercises the camera screen through an ActivityController that each test opens with openCamera
 * and the @After hook destroys. The @Before hook calls AppLauncher.addCameras, grants camera,
 * audio and storage permissions, and registers free space in the app folder. The recorder and
 * render threads report from their own threads, so each wait uses MainLooper.waitUntil with a
 * described condition rather than a fixed idle. The tests cover a record-and-stop cycle that ends
 * at IntermediatePlayer, a flip to the front camera and back plus an unanswered focus tap, and the
 * purchase prompt for a theme that is for sale and not owned.
 */
package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.AppLauncher;
import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The camera screen, opened as the home screen opens it (parent_context "main_screen" and the
 * reveal centre): it records to a file and stops into the preview, and an unowned
 * theme's purchase prompt blocks recording and opens the store menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DZVideoEditingActivityTest {

    /**
     * Assigned by each test from openCamera and destroyed in release, which expects it to be set.
     */
    private ActivityController<DZVideoEditingActivity> controller;
    private DZVideoEditingActivity camera;

    @Before
    public void cameras() {
        AppLauncher.addCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Recording checks for free space first.
        ShadowStatFs.registerStats(AppUtils.getAppDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void release() {
        // Leaving the screen releases the camera and ends the recorder's thread.
        controller.pause().stop().destroy();
        // Clears the camera info registered for this test, so the next test starts from its own
        // setup.
        ShadowCamera.clearCameraInfo();
    }

    private static void idle(long ms) {
        // Advances the main looper by that many milliseconds, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (the recorder reports from its own threads) until the condition holds. */

    static ActivityController<DZVideoEditingActivity> openCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DZVideoEditingActivity.class);
        intent.putExtra("parent_context", "main_screen");
        // xvalue and yvalue give the reveal centre that the home screen passes, here 540 by 1700.
        intent.putExtra("xvalue", 540f);
        intent.putExtra("yvalue", 1700f);
        ActivityController<DZVideoEditingActivity> controller = Robolectric.buildActivity(DZVideoEditingActivity.class, intent)
                .setup().visible();
        final DZVideoEditingActivity camera = controller.get();
        // The screen hides mProgressLayout once the camera is ready; until then the controls are
        // not in their recording state. The 20 is the limit passed to MainLooper.waitUntil for
        // this wait.
        MainLooper.waitUntil("the camera opening", 20, () -> camera.mProgressLayout.getVisibility() == View.GONE);
        return controller;
    }

    private void tap(int id) {
        // Each tap is followed by 20 ms of main-looper time, so the click's posted work runs
        // before the next assertion.
        camera.findViewById(id).performClick();
        idle(20);
    }

    @Test
    public void recordsToAFileAndStopsIntoThePreview() throws Exception {
        controller = openCamera();
        camera = controller.get();

        tap(R.id.record_button);
        assertTrue(camera.isRecording);
        // The recorder writes to the next numbered file of the app's video folder.
        final String path = camera.mLiveVideoCaptureFragment.getFilePath();
        // The path is read from the capture fragment while recording and is later matched against
        // the preview intent.
        assertTrue(path, path.matches(".*/Vizmato/Vistar_Video_\\d+\\.mp4"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.pause_resume_record).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.flip_cam).getVisibility());
        // After 1600 ms of looper time, the title's characters from index 3 onward show the whole
        // seconds, 01.
        idle(1600);
        assertEquals("01", ((TextView) camera.findViewById(R.id.toolbar_title)).getText().toString().substring(3));

        // A second tap on the same button stops recording, which shows the flip button again and
        // hides pause/resume.
        tap(R.id.record_button);
        assertFalse(camera.isRecording);
        assertEquals(View.GONE, camera.findViewById(R.id.pause_resume_record).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.flip_cam).getVisibility());
        // The camera frames that fill the file do not come under Robolectric, so the encoder's
        // report that the file is written is given here, as encoder.MovieEncoder gives it.
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        // The preview starts only after the completion notice is handled, so the test waits until
        // a started activity is queued before taking it.
        MainLooper.waitUntil("the preview", 20, () -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(IntermediatePlayer.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("video_path"));
        assertTrue(camera.findViewById(R.id.record_button).isEnabled());
    }

    @Test
    public void flipSwitchesCamerasAndAFocusLeftUnansweredHidesTheRing() throws Exception {
        controller = openCamera();
        camera = controller.get();
        assertFalse(camera.mLiveVideoCaptureFragment.isFrontFacing());
        // The camera reopens on the render thread, which reports the open to the screen.
        for (final boolean front : new boolean[]{true, false}) {
            tap(R.id.flip_cam);
            MainLooper.waitUntil("the flipped camera opening", 20,
                    () -> camera.mflipCam.isEnabled() && camera.mLiveVideoCaptureFragment.isFrontFacing() == front);
        }
        assertTrue(camera.mLiveVideoCaptureFragment.isEngineReady());
        // Looks for a live thread whose name starts with MediaRecorder, which must still be
        // running after both flips.
        boolean renderThread = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            renderThread |= thread.getName().startsWith("MediaRecorder") && thread.isAlive();
        }
        assertTrue(renderThread);

        View preview = camera.findViewById(R.id.video_preview);
        // A down and an up at 540,900, 50 ms apart, make one tap on the preview, which shows the
        // focus ring.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 900, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 540, 900, 0));
        assertEquals(View.VISIBLE, camera.mFocusLayout.getVisibility());
        // Robolectric's camera never answers a focus request: the engine gives up after 5 s, on a
        // timer thread.
        MainLooper.waitUntil("the focus ring hiding", 50, () -> camera.mFocusLayout.getVisibility() == View.GONE);
    }

    @Test
    public void thePurchasePromptForAnUnownedThemeBlocksRecordingAndOpensTheStore() throws Exception {
        // A catalogue in which the Chaplin theme is for sale and not bought.
        StoreProduct chaplin = new Gson().fromJson("{mProductId:'test.theme.chaplin', mInternalIdentifier:401}", StoreProduct.class);
        GateKeepClass store = GateKeepClass.getInstance(RuntimeEnvironment.getApplication());
        store.createHashMapOfProducts(new ArrayList<>(Collections.singletonList(chaplin)));
        store.createCatogoryList(new ArrayList<>(Collections.singletonList(
                new StoreCategory(AppUtils.THEMES_GROUP, new ArrayList<>(Collections.singletonList(chaplin))))));
        try {
            controller = openCamera();
            camera = controller.get();
            HashMap<String, Object> theme = null;
            // Keeps the last flavour whose FLAVOUR_ID is 401; theme stays null if the catalogue
            // has none.
            for (HashMap<String, Object> flavour : EffectCatalog.getFlavours()) {
                if ((Integer) flavour.get("FLAVOUR_ID") == 401) {
                    theme = flavour;
                }
            }
            // The theme pane reports the choice.
            camera.onSelectingFlavour(theme);
            idle(100);
            View prompt = camera.findViewById(R.id.record_purchase_cta);
            assertEquals(View.VISIBLE, prompt.getVisibility());
            // The prompt must sit at the screen's mPurchaseY, within half a pixel.
            assertEquals(camera.mPurchaseY, prompt.getY(), 0.5f);

            tap(R.id.record_button);
            // With the prompt showing, the record tap starts nothing: no recording, no file path,
            // a dialog shown and the button left enabled.
            assertFalse(camera.isRecording);
            assertNull(camera.mLiveVideoCaptureFragment.getFilePath());
            assertNotNull(ShadowDialog.getLatestDialog());
            assertTrue(camera.findViewById(R.id.record_button).isEnabled());

            prompt.performClick();
            idle(100);
            // The prompt's click puts a StoreMenuFragment into record_store_holder, with arguments
            // naming the theme's id, category type and name.
            StoreMenuFragment menu = (StoreMenuFragment) camera.getSupportFragmentManager().findFragmentById(R.id.record_store_holder);
            assertNotNull(menu);
            assertEquals(View.VISIBLE, camera.findViewById(R.id.record_store_holder).getVisibility());
            assertEquals(401, menu.getArguments().getInt("PURCHASE_ID"));
            assertEquals("theme", menu.getArguments().getString("CATEGORY_TYPE"));
            assertEquals("Chaplin", menu.getArguments().getString("CATEGORY_NAME"));
        } finally {
            // Runs even when an assertion fails, emptying the app-wide catalogue so that later
            // tests do not see the Chaplin product.
            store.createHashMapOfProducts(new ArrayList<StoreProduct>());
            store.createCatogoryList(new ArrayList<StoreCategory>());
        }
    }
}
