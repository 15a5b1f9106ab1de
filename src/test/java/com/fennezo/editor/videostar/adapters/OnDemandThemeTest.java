package com.fennezo.editor.videostar.adapters;

import com.fennezo.editor.videostar.MainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fennezo.editor.videostar.AppLauncher;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZVideoEditingActivity;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/**
 * An on-demand theme on the camera screen's theme grid (ThemeGridAdapter2 / ThemeViewHolder2,
 * downloads queued by the screen's TaskQueue): a tap on a theme whose track is not on the device
 * fetches the track from the server into the themes folder, a tap once it is there applies the
 * theme, and a tap while it downloads cancels the download without a failure message.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDemandThemeTest {

    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZVideoEditingActivity> controller;

    @After
    public void release() {
        // Leaving the screen releases the camera and ends the recorder's thread.
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }


    /** The camera screen, opened as the home screen opens it. */
    private DZVideoEditingActivity openCamera() throws Exception {
        AppLauncher.addCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(AppUtils.getAppDirectory(), 1000000, 1000000, 1000000);
        Intent intent = new Intent(app, DZVideoEditingActivity.class);
        intent.putExtra("parent_context", "main_screen");
        controller = Robolectric.buildActivity(DZVideoEditingActivity.class, intent).setup().visible();
        final DZVideoEditingActivity camera = controller.get();
        MainLooper.waitUntil("the camera opening", 20, () -> camera.findViewById(R.id.progress_recording_layout).getVisibility() == View.GONE);
        return camera;
    }

    private static View cell(GridView grid, HashMap<String, Object> theme) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ThemeViewHolder2) grid.getChildAt(i).getTag()).item == theme) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + theme.get("FLAVOUR_NAME"));
    }

    /**
     * The camera screen's theme grid with the on-demand theme Lovestruck (407) in it. No theme list
     * of the app holds an on-demand theme; the catalogue's own entry is added to the grid. Its
     * track path is the one the catalogue resolves on its first build in a process (the cached
     * catalogue may hold another test's folder).
     */
    private HashMap<String, Object> lovestruckOnTheGrid(GridView grid) {
        // The home screen's state: the raw resources are not in use (DZMainActivity.onCreate), so
        // the theme tracks not built in are fetched on demand.
        PrefsHelper.setEnabled(false);
        ThemeGridAdapter2 adapter = (ThemeGridAdapter2) grid.getAdapter();
        HashMap<String, Object> lovestruck = new HashMap<>(EffectCatalog.getFlavourById(407));
        lovestruck.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(ResourceFiles.getThemesPath(), MediaResource.LOVE_AUDIO));
        adapter.items.add(1, lovestruck);
        adapter.notifyDataSetChanged();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return lovestruck;
    }

    @Test
    public void anOnDemandThemeIsDownloadedOnItsFirstTapAndAppliedOnTheNext() throws Exception {
        DZVideoEditingActivity camera = openCamera();
        GridView grid = (GridView) camera.findViewById(R.id.live_preview_grid_view);
        ThemeGridAdapter2 adapter = (ThemeGridAdapter2) grid.getAdapter();
        final HashMap<String, Object> lovestruck = lovestruckOnTheGrid(grid);
        final String track = (String) lovestruck.get("FLAVOUR_AUDIO_PATH");
        assertFalse(new File(track).exists());
        View badge = cell(grid, lovestruck).findViewById(R.id.live_preview_download_status);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // First tap: the track is downloaded, the grid shows the download, and the theme is not
        // yet chosen.
        cell(grid, lovestruck).performClick();
        assertTrue(adapter.selectionListener.isDownloading(407));
        MainLooper.waitUntil("the download", 20, () -> !adapter.selectionListener.isDownloading(407));
        assertTrue(servers.server().requests().contains("/On_Demand/Themes/love.mp3"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/on_demand/themes/love.mp3").toPath()),
                Files.readAllBytes(new File(track).toPath()));
        assertFalse(new File(track + ".part").exists());
        assertFalse(((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 407);
        adapter.notifyDataSetChanged();
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals(View.GONE, cell(grid, lovestruck).findViewById(R.id.live_preview_download_status).getVisibility());

        // Next tap: the theme applies, with the downloaded track as its audio.
        cell(grid, lovestruck).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue((Boolean) lovestruck.get("SELECTED"));
        HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
        assertEquals(407, (int) (Integer) active.get("FLAVOUR_ID"));
        assertEquals(track, active.get("FLAVOUR_AUDIO_PATH"));
        assertTrue(camera.findViewById(R.id.theme_icon).isSelected());
    }

    @Test
    public void tappingADownloadingThemeAgainCancelsItWithoutAFailureMessage() throws Exception {
        // A server that takes the request and answers nothing until the test lets it go.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppUtils.SERVER_BASE = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort();
            DZVideoEditingActivity camera = openCamera();
            GridView grid = (GridView) camera.findViewById(R.id.live_preview_grid_view);
            ThemeGridAdapter2 adapter = (ThemeGridAdapter2) grid.getAdapter();
            HashMap<String, Object> lovestruck = lovestruckOnTheGrid(grid);

            cell(grid, lovestruck).performClick();
            Socket request = silent.accept();
            cell(grid, lovestruck).performClick();
            request.close();
            // The connection would retry the request; the server goes.
            silent.close();
            MainLooper.waitUntil("the download ending", 20, () -> !adapter.selectionListener.isDownloading(407));
            assertNull(ShadowToast.getLatestToast());
            assertFalse(new File((String) lovestruck.get("FLAVOUR_AUDIO_PATH")).exists());
        }
    }
}
