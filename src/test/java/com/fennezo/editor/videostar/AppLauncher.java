package com.fennezo.editor.videostar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennezo.editor.videostar.activity.WelcomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric, playing the host's part (README, "Start the app"): it starts
 * the application and the manifest's launcher activity, grants the permissions the user would
 * grant, plays the splash video to its end through the media player, follows the screens the app
 * opens, and prints the screen reached with its visible texts. Not a test (surefire runs it only
 * when named with -Dtest=AppLauncher). Options, as -D properties:
 * <ul>
 * <li>launch.activity: start at this activity instead (a class name, simple ones in the activity
 * package), for tries behind the expiry check;</li>
 * <li>launch.extras: the start intent's extras, key=value pairs joined by commas; true/false,
 * whole numbers and numbers ending in f are put as boolean, int and float;</li>
 * <li>launch.returning: true for a user who has been through the welcome screens;</li>
 * <li>launch.screenshot: a PNG file to save the screen reached to; it needs Robolectric's native
 * graphics, -Drobolectric.graphicsMode=NATIVE.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final int MAX_SCREENS = 20;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final List<Object> answeredRequests = new ArrayList<>();
    private final List<String> mediaFiles = new ArrayList<>();

    /** The app's servers are the stand-in on this machine (README, "stubs/"). */
    @Rule
    public final ServerUp servers = new ServerUp();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Servers: the stand-in at " + servers.server().baseUrl());
        grantRequestedPermissions(app);
        addCameras();
        if (Boolean.getBoolean("launch.returning")) {
            app.getSharedPreferences("vizmato_prefs", 0).edit().putBoolean("welcomeScreen", true).commit();
        }

        Intent start = startIntent(app);
        System.out.println("Start: " + start.getComponent().getClassName());
        Activity current = open(start);
        if (start.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            playSplashVideo(current);
        }
        for (int i = 0; i < MAX_SCREENS; i++) {
            settle(current);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && current instanceof WelcomeScreen && !current.isFinishing()) {
                next = passWelcomeScreen(app, current);
            }
            if (next == null) {
                break;
            }
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("Opens outside the app: " + next);
                break;
            }
            next.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            System.out.println("Opens: " + target.activityInfo.name);
            try {
                current = open(next);
            } catch (RuntimeException e) {
                // A screen may read a video the app has only just written; once its length is
                // known the screen is opened again.
                if (registerMediaFiles(app) == 0) {
                    throw e;
                }
                current = open(next);
            }
        }
        settle(current);
        report(current);
        for (String request : servers.server().requests()) {
            System.out.println("Server asked: " + request);
        }
    }

    /**
     * Goes through the welcome pages as a new user does: turns to each page in turn, then taps the
     * last page's start button. Returns the screen that opens.
     */
    private Intent passWelcomeScreen(Application app, Activity welcome) {
        ViewPager pager = welcome.findViewById(R.id.container);
        for (int page = pager.getCurrentItem() + 1; page < pager.getAdapter().getCount(); page++) {
            registerMediaFiles(app);
            System.out.println("Turns to welcome page " + (page + 1));
            pager.setCurrentItem(page, true);
            settle(welcome);
        }
        View start = welcome.findViewById(R.id.lets_start);
        System.out.println("Taps: " + ((TextView) start).getText());
        start.performClick();
        settle(welcome);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The host's media framework knows the length of every video on the device: the app's MP4
     * files get it here (ShadowMediaMetadataRetriever and ShadowMediaPlayer). Returns how many are
     * new.
     */
    private int registerMediaFiles(Application app) {
        int added = 0;
        List<File> roots = new ArrayList<>();
        roots.add(app.getFilesDir());
        roots.add(app.getCacheDir());
        roots.add(Environment.getExternalStorageDirectory());
        while (!roots.isEmpty()) {
            File file = roots.remove(roots.size() - 1);
            File[] children = file.listFiles();
            if (children != null) {
                roots.addAll(Arrays.asList(children));
            } else if (file.getName().endsWith(".mp4") && !mediaFiles.contains(file.getPath())) {
                try (InputStream in = new FileInputStream(file)) {
                    int length = mp4LengthMs(in);
                    ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
                    mediaFiles.add(file.getPath());
                    added++;
                } catch (IOException e) {
                    System.out.println("Unreadable video " + file + ": " + e.getMessage());
                }
            }
        }
        return added;
    }

    /**
     * The device has a back camera and a front one, as a phone does.
     */
    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    private static void grantRequestedPermissions(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /**
     * The manifest's launcher activity, or the named one with the given extras.
     */
    private static Intent startIntent(Application app) {
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app.getPackageName(), launcher.activityInfo.name);
        } else {
            String className = name.contains(".") ? name : app.getPackageName() + ".activity." + name;
            intent = new Intent().setClassName(app.getPackageName(), className);
        }
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.matches("-?\\d+(\\.\\d+)?f")) {
                intent.putExtra(key, Float.parseFloat(value.substring(0, value.length() - 1)));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Brings the activity up, as the system does; the screen it covers is paused and stopped, or
     * destroyed when it has finished.
     */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty() && !stopped.contains(screens.get(screens.size() - 1))) {
            ActivityController<? extends Activity> previous = screens.get(screens.size() - 1);
            previous.pause().stop();
            stopped.add(previous);
            if (previous.get().isFinishing()) {
                previous.destroy();
                screens.remove(previous);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        try {
            controller.create();
            // As the system does, a screen that finishes while it is created is never shown.
            if (controller.get().isFinishing()) {
                controller.destroy();
                return controller.get();
            }
            controller.start().postCreate(null).resume().visible();
        } catch (RuntimeException e) {
            // The failed screen is taken down before anything else is tried.
            try {
                controller.get().getWindowManager().removeViewImmediate(controller.get().getWindow().getDecorView());
            } catch (RuntimeException ignored) {
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
            // Frames already queued for it may still fail; they are run out here.
            for (int i = 0; i < 5; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                } catch (RuntimeException ignored) {
                }
            }
            throw e;
        }
        screens.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper for a while and answers permission requests with a grant.
     */
    private void settle(Activity activity) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runStartedServices();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answeredRequests.contains(request)) {
                answeredRequests.add(request);
                int[] results = new int[request.requestedPermissions.length];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /**
     * Runs the services the app has started, as the system does: an IntentService handles its
     * intent and stops, another service gets its start command.
     */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("Runs service: " + intent.getComponent().getShortClassName()
                    + (intent.getExtras() == null ? "" : " " + new ArrayList<>(intent.getExtras().keySet())));
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("  no such service");
            }
        }
    }

    /**
     * Plays the video the splash screen's VideoView was given through a media player of the
     * clip's real length, reporting its preparation and its end to the VideoView's listeners.
     */
    private static void playSplashVideo(Activity splash) throws IOException {
        VideoView videoView = findVideoView(splash.getWindow().getDecorView());
        if (videoView == null) {
            return;
        }
        ShadowVideoView shadowVideo = shadowOf(videoView);
        if (shadowVideo.getVideoURIString() == null || shadowVideo.getOnCompletionListener() == null) {
            return;
        }
        Uri uri = Uri.parse(shadowVideo.getVideoURIString());
        int length = videoLengthMs(splash, uri);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(splash, uri), new ShadowMediaPlayer.MediaInfo(length, 0));
        final MediaPlayer.OnPreparedListener prepared = shadowVideo.getOnPreparedListener();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(splash, uri);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (prepared != null) {
                    prepared.onPrepared(mp);
                }
                mp.start();
            }
        });
        player.setOnCompletionListener(shadowVideo.getOnCompletionListener());
        player.prepareAsync();
        System.out.println("Splash video: " + uri + " (" + length + " ms)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(length + 100));
        player.release();
    }

    private static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideoView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The length the MP4's movie header (mvhd) gives, read from the raw resource the URI names.
     */
    private static int videoLengthMs(Activity activity, Uri uri) throws IOException {
        try (InputStream in = activity.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))) {
            return mp4LengthMs(in);
        }
    }

    private static int mp4LengthMs(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        byte[] all = bytes.toByteArray();
        for (int i = 4; i + 28 < all.length; i++) {
            if (all[i] == 'm' && all[i + 1] == 'v' && all[i + 2] == 'h' && all[i + 3] == 'd') {
                int version = all[i + 4];
                int at = i + 8 + (version == 1 ? 16 : 8);
                long timescale = readUnsigned(all, at, 4);
                long duration = readUnsigned(all, at + 4, version == 1 ? 8 : 4);
                return (int) (duration * 1000 / timescale);
            }
        }
        throw new IOException("no movie header");
    }

    private static long readUnsigned(byte[] bytes, int at, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[at + i] & 0xff);
        }
        return value;
    }

    private void report(Activity activity) throws IOException {
        System.out.println();
        System.out.println("Screen reached: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        String screenshot = System.getProperty("launch.screenshot", "");
        if (!screenshot.isEmpty()) {
            saveScreenshot(activity, dialogs, screenshot);
            System.out.println("Screenshot: " + screenshot);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen, and any dialog centred over it on a dimmed background, into a PNG.
     */
    private static void saveScreenshot(Activity activity, List<Dialog> dialogs, String file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
