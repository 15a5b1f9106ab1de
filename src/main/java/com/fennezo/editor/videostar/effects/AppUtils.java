/*
 * Collects the app's static helpers for URLs, files, audio, layout and sharing. Remote addresses
 * come from BASE_URL or from the AppPreferences cloud paths, and getLocalFilePath and
 * downloadToFile send them through serverUrl, which swaps the host for SERVER_BASE when that is
 * set. File helpers build one app folder on external storage, a "temp" subfolder marked with
 * .nomedia, and counter-named output videos. Audio helpers decode little-endian PCM into shorts
 * and scale interleaved pairs of samples in place. The two share helpers build the same
 * ACTION_SEND intent and list the matching apps, sorted by ShareTargetComparator.
 */
package com.fennezo.editor.videostar.effects;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.ShareAppAdapter;
import com.fennezo.editor.videostar.device.DeviceInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();

    public static int[] EFFECT_IDS = {107, 108, 111, 118, 117, 110, 109, 112, 115, 116, 113, 114};

    /**
     * <p>
     * For API Server
     * </p>
     */
    public static String BASE_URL = "https://api.service.example/";
    /**
     * Built once when the class loads, so a later change to BASE_URL does not reach API_URL;
     * getSearchUrl appends its query to this value.
     */
    public static String API_URL = BASE_URL + "api.php";

    /**
     * Where the app's servers are: a base such as http://host:port that takes the place of the
     * scheme and host of every server URL the app opens (see serverUrl). Null keeps the code's
     * own hosts.
     */
    public static String SERVER_BASE = null;

    /**
     * The URL with its scheme and host swapped for SERVER_BASE when that is set; path and query
     * stay.
     */
    public static String serverUrl(String url) {
        if (SERVER_BASE == null || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return SERVER_BASE + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Saves what the URL (through serverUrl) answers as the file, through a ".part" file that is
     * renamed once the whole body is in; false, and no file, when the download fails.
     */
    public static boolean downloadToFile(String url, File file) {
        File temp = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // HttpURLConnection throws from getInputStream for HTTP error statuses, so those
            // responses end in the catch block and no file is written.
            connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Both streams are closed before the rename so the whole body is flushed to the
            // ".part" file before it takes the final name.
            out.close();
            in.close();
            return temp.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "downloadToFile: " + e);
            // The output stream is closed before the delete so the partly written file is released
            // first. The finally block closes it again, which closeQuietly tolerates.
            closeQuietly(out);
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String INAPPS_PATH = "inapps";
    public static String INAPPS_GROUP = "inapps_group";

    public static String THEMES_GROUP = "Themes";

    public static String FILTERS_GROUP = "Filters";

    public static String MUSIC_GROUP = "Music";

    public static String VISUAL_FX_GROUP = "Visual FX";

    public static String SOUND_FX_GROUP = "Sound FX";

    public static String WATER_MARK_GROUP = "Water Mark";

    /**
     * Uses the default locale to upper-case the name, so "themes" gives "THEMES_JSON".
     */
    public static String toJsonKey(final String filename) {
        return filename.toUpperCase() + "_JSON";
    }

    /**
     * "Themes" gives "themes.json"; lower-casing uses the default locale.
     */
    public static String toJsonFileName(final String path) {
        return path.toLowerCase() + ".json";
    }

    /**
     * <p>
     * Converts a percentage to a gain factor of 2^(percent / 100).
     * </p>
     */
    public static float percentToGain(int percent) {
        // Every 100 percent doubles the gain: 100 gives 2.0, 0 gives 1.0 and -100 gives 0.5.
        return (float) Math.pow(2, percent / 100f);
    }

    /**
     * Resolves a color value with the given resource id
     *
     * @param pContext         we need a context to resolve against
     * @param pColorResourceId The color to be resolved
     *
     * @return the resolved color value
     */
    public static int resolveColor(final Context pContext, final int pColorResourceId) {
        return ContextCompat.getColor(pContext, pColorResourceId);
    }

    /**
     * <p>
     * Convert dp to px
     * </p>
     */
    public static float dpToPx(float dp) {
        // Reads the application context's metrics rather than a caller's. One dp is densityDpi /
        // 160 pixels, so at 480 dpi 10 dp gives 30 px.
        DisplayMetrics displayMetrics = DZDazzleApplication.getAppContext().getResources().getDisplayMetrics();
        float px = dp * (displayMetrics.densityDpi / 160f);
        return px;
    }

    public static int getVideoId(String videoPath, Context context) {
        int videoId = 0;
        // Matches the MediaStore row whose file path equals videoPath. The result is 0 when the
        // cursor is null or no row matches.
        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{videoPath}, MediaStore.Video.Media.TITLE + " ASC");
        if (videoCursor != null) {
            // Each row overwrites videoId, so when several rows share the path, the last one in
            // title order is returned.
            while (videoCursor.moveToNext()) {
                String videoPathFile = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                videoId = Integer.parseInt(videoPathFile);
            }
            videoCursor.close();
        }
        return videoId;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Animator circularReveal(boolean visible, View viewRoot, int cx, int cy, Animator.AnimatorListener animatorListener,int duration) {
        // The radius is 1.15 times the larger side, so the circle covers the corners from any
        // centre inside the view. A 1000 by 600 view gives 1150.
        float finalRadius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());
        finalRadius = finalRadius * 1.15F;

        Animator anim = null;
        // When visible is true the circle grows from 0 to the full radius; otherwise it shrinks
        // from the full radius to 0.
        if (visible) {
            anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, finalRadius);

        } else {
            anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, finalRadius, 0);
        }

        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listener is attached before start so it gets the start callback. The running
        // animator is returned so the caller can cancel it.
        anim.addListener(animatorListener);
        anim.start();
        return anim;
    }

    /**
     * Create a {@link ColorStateList} by referencing different colors to use with each state
     *
     * @param pColors the colors to use for each state
     *
     * @return the resulting {@link ColorStateList}
     */
    public static ColorStateList createColorStateList(final int[] pColors) {
        // pColors[i] goes with states[i], in the order selected, not selected, pressed. For a
        // view's state, the first spec that matches decides the color.
        final int[][] states = new int[3][1];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_pressed};
        return new ColorStateList(states, pColors);
    }

    /**
     * Loads the given resource id into a drawable instance
     *
     * @param pResId the resource id to load
     *
     * @return the created Drawable
     */
    public static Drawable loadDrawable(final Context pContext, final int pResId, Resources resources) {
        // From Lollipop on, the context's theme is passed so theme attributes inside the drawable
        // resolve; older versions use the one-argument call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resources.getDrawable(pResId, pContext.getTheme());
        } else {
            return resources.getDrawable(pResId);
        }
    }

    public static ShapeDrawable createCircleDrawable(Context context, int width, int height, int color) {
        // The intrinsic size is what views read when they size to the drawable's content; the
        // paint color fills the oval.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(height);
        drawable.setIntrinsicWidth(width);
        drawable.getPaint().setColor(color);
        return drawable;
    }


    /**
     * <p>
     * Creates a basic application root directory on the SD card.
     * </p>
     *
     * @return the root application directory
     */
    public static File getAppDirectory() {
        // mkdir creates only the last folder and its result is not checked, so the returned
        // directory may not exist if creation fails.
        File dir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }


    /**
     * Minutes past 59 carry into hours. 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes and 5
     * seconds, printed as "01:02:05"; 65,000 ms prints "01:05".
     */
    public static String formatTime(long milli) {
        int seconds = (int) (milli / 1000);

        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds %= 60;
        minutes %= 60;

        String strFormat = "";

        if (hours > 0) {
            strFormat = "%1$02d:%2$02d:%3$02d";

            return String.format(Locale.getDefault(), strFormat, hours, minutes, seconds);
        } else {
            strFormat = "%1$02d:%2$02d";

            return String.format(Locale.getDefault(), strFormat, minutes, seconds);
        }
    }


    public static String readAssetText(Context context, String filename) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(filename);

            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8. On IOException the trace is printed and null is returned.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            text = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return text;
    }

    /**
     * Sets up a horizontal list of the apps that can share the given video
     *
     *
     * @param recyclerView the recycler view displaying all the items
     */
    public static void setupShareList(final RecyclerView recyclerView, Context mContext, final String videoPath) {
        final Uri videoPathUri;
        // Null when the file is not indexed in MediaStore; the intent then carries a null stream
        // extra.
        videoPathUri = getVideoUri(mContext, videoPath);
        final PackageManager pm = mContext.getPackageManager();

        final Intent baseIntent = new Intent(
                Intent.ACTION_SEND)
                .setType("video/*");

        baseIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        baseIntent.putExtra(Intent.EXTRA_TITLE, "share");
        baseIntent.putExtra(Intent.EXTRA_STREAM, videoPathUri);

        // Lists every activity that accepts a video ACTION_SEND. ShareTargetComparator puts its
        // ranked labels first and orders the others by display name.
        final List<ResolveInfo> apps = pm.queryIntentActivities(
                baseIntent, 0);

        Collections.sort(apps, new ShareTargetComparator(pm));

        final ShareIntentSelectListener selectListener = new ShareIntentSelectListener( mContext, baseIntent);

        final ShareAppAdapter mapAppAdapter = new ShareAppAdapter(pm, apps, videoPath, selectListener);
        recyclerView.setAdapter(mapAppAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new PassThroughTouchListener());
    }

    public static void deleteRecursively(File originalTop) {
        // The directory is renamed to its path plus the current milliseconds before anything is
        // deleted. If the rename fails, listFiles on the new name returns null and only the final
        // delete runs, on a path that does not exist.
        File top = new File(originalTop.getAbsolutePath() + System.currentTimeMillis());
        originalTop.renameTo(top);
        File[] files = top.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories recurse and are renamed in the same way. Files are renamed to
                    // a timestamped name and then deleted; the results are not checked.
                    deleteRecursively(file);
                } else {
                    File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                    file.renameTo(tempFile);
                    tempFile.delete();

                }
            }
        }
        top.delete();
    }

    public static void copyRawResource(File path, int resId) throws IOException {
        // The input is opened before the try, so it is closed by the finally block even when the
        // output file cannot be opened.
        InputStream in = DZDazzleApplication.getAppContext().getResources().openRawResource(resId);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buff = new byte[2048];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            // Closing inside the try lets a close failure reach the caller as an IOException; the
            // finally block then closes quietly a second time.
            out.close();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Accepts null and ignores an IOException from close, so it can run on streams that are
     * already closed or were never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts; false when there is none or it is not connected.
        NetworkInfo afInfo = conMgr.getActiveNetworkInfo();
        if (afInfo != null && afInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Converts from bytes to shorts such that each short is two bytes in little-endian
     */

    public static short[] bytesToShorts(byte[] bytes, short shorts[]) {

        if (bytes != null) {
            ByteBuffer bb = ByteBuffer.wrap(bytes);
            ShortBuffer sb = bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // Fills the whole of shorts, so bytes needs at least 2 * shorts.length bytes or get
            // throws BufferUnderflowException. The pair {0x01, 0x02} gives 513. The same array is
            // returned, or null when bytes is null.
            sb.get(shorts);
            return shorts;
        } else {
            return null;
        }


    }

    public static short[] applyGain(short[] temp, float gain) {
        // Steps in pairs and touches i and i + 1, so the array length must be even or the last
        // index overruns. The array is changed in place and also returned.
        for (int i = 0, len = temp.length; i < len; i += 2) {
            float outSampleFloat = temp[i] * gain;
            // The product is truncated toward zero and clamped to the short range, so
            // 20000 * 2 = 40000 becomes 32767.
            int outSampleInt = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, outSampleFloat));
            temp[i] = (short) outSampleInt;
            float outSampleFloat2 = temp[i + 1] * gain;
            int outSampleInt2 = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, outSampleFloat2));
            temp[i + 1] = (short) outSampleInt2;
        }

        return temp;
    }

    /**
     * Scales interleaved stereo samples by the given volume percentage; 100 leaves them unchanged.
     */
    public static short[] applyVolume(short[] temp, int vol) {
        // Values above 100 can push a product past the short range, where the cast keeps the low
        // 16 bits: 20000 at 200 gives 40000, which is stored as -25536.
        if (vol != 100) {
            float gain = (float) vol / 100;
            for (int i = 0, len = temp.length; i < len; i += 2) {
                // Same pairing as applyGain, without clamping. The gain is vol / 100, so 50 halves
                // each sample.
                float outSampleFloat = temp[i] * gain;
                int outSampleInt = (int) outSampleFloat;
                temp[i] = (short) outSampleInt;
                float outSampleFloat2 = temp[i + 1] * gain;
                int outSampleInt2 = (int) outSampleFloat2;
                temp[i + 1] = (short) outSampleInt2;
            }
        }
        return temp;
    }

    public static float getDimen(Context context, int dimenResId) {
        Resources resources = context.getResources();
        return resources.getDimension(dimenResId);
    }

    public static int getHours(int duration) {
        // Whole hours of a count of seconds: 7384 gives 2.
        return duration / 3600;
    }


    public static int getMinutesPart(int duration) {
        // Only counts above 60 wrap, so 3600 s gives 60 and 3660 s gives 1. formatSeconds removes
        // the whole hours first, so its input stays below 3600.
        int minutes = duration / 60;

        if (minutes > 60) {
            minutes %= 60;
        }

        return minutes;
    }


    public static String getAppDirectoryPath() {
        // The same folder that getAppDirectory returns, built as a string and never created.
        return (Environment.getExternalStorageDirectory().toString() + File.separator + "Vizmato");
    }

    /**
     * Same arithmetic as formatTime: 3,725,000 ms gives "01:02:05", and 59,000 ms gives "00:59".
     */
    public static String formatDuration(final long milis) {
        String strFormat;
        int seconds = (int) (milis / 1000);

        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds %= 60;
        minutes %= 60;

        if (hours > 0) {
            strFormat = "%1$02d:%2$02d:%3$02d";

            return String.format(Locale.getDefault(), strFormat, hours, minutes, seconds);
        } else {
            strFormat = "%1$02d:%2$02d";

            return String.format(Locale.getDefault(), strFormat, minutes, seconds);
        }
    }

    public static String getDeviceFilePath(Context context, String fileName) {
        // Picks the high-resolution or low-resolution video path from the preferences by
        // DeviceInfo.isHighEndDevice, then joins the base, the path, a separator and fileName.
        return DeviceInfo.isHighEndDevice()
                ? AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getVideoPathHighres() + File.separator + fileName
                : AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getVideoPathLowres() + File.separator + fileName;
    }

    public static int launchCount = 0;
    public static int screenWidthPx = 0;
    public static int clickCount = 0;


    public static final String[] EDITOR_PACKAGES = new String[]{
            "com.videoshop",
            "com.mobivio",
            "com.camerasideas",
            "com.wevideo",
            "com.alivestory",
            "video.vue",
            "com.wondershare",
            "co.triller",
            "net.zentertain",
            "com.adobe",
            "com.videoeffects",
            "com.videofx",
            "com.cyberlink",
            "com.goseet",
            "com.quvideo",
            "com.quvideo",
            "com.xvideostudio",
            "com.stupeflix.replay",
            "com.magisto",
            "com.nexstreaming",
            "com.avcrbt.funimate"
    };

    /**
     * Creates the app folder, its "temp" subfolder and an empty .nomedia file, which by Android
     * convention keeps media scanners out of the folder. Creation failures are not reported.
     */
    public static File getTempDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File tempDir = new File(dir, "temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        File noMedia = new File(tempDir.getAbsolutePath(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempDir;
    }


    public static final String PRE_LOADED_JSON_DIR = "pre_loaded_json" + File.separator + "Viztunes";
    public static final String PRE_LOADED_VIZTUNES_FILE = PRE_LOADED_JSON_DIR + File.separator + "pre-loaded-viztunes.json";
    /**
     * These paths read the external storage root once, when the class loads.
     */
    public static final String THUMBS_SD_DIR = Environment.getExternalStorageDirectory() + File.separator + "Vizmato" + File.separator + ".thumbs/sd/";
    public static final String THUMBS_HD_DIR = Environment.getExternalStorageDirectory() + File.separator + "Vizmato" + File.separator + ".thumbs/hd/";
    public static final String RECOMMENDED_VIDEOS_DIR = Environment.getExternalStorageDirectory() + File.separator + "Vizmato" + File.separator + ".RecommendedVideos/";

    public static String getLocalFilePath(Context context, String videoName) {
        // Returns a server URL, not a path on the device: the cloud base, the
        // recommended-thumbnail path and the name, passed through serverUrl.
        return serverUrl(AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getThumbnailPathRecommended() + videoName);
    }


    public static String getSearchUrl(String query) {
        // The query is appended without encoding, so the caller must pass text that is already
        // URL-safe.
        return API_URL + "?query=" + query;
    }

    public static void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null listener means the app gets no callback when focus is lost. The request is for
        // lasting focus on the music stream, and its result is ignored.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void clearTempFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (dir.exists()) {
            File tempDir = new File(dir, "temp");
            if (tempDir.exists()) {
                // Files directly in temp are deleted and subfolders go through deleteRecursively.
                // The .nomedia marker is kept so the folder stays hidden from media scans.
                File[] files = tempDir.listFiles();
                for (File file : files) {
                    if (file.getName().equals(".nomedia")) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        // Private preferences file that isWheelFilterMode reads. createNextVideoFile keeps its
        // counter in a different file.
        return context.getSharedPreferences("vizmato_prefs", Context.MODE_PRIVATE);
    }

    public static void scanMediaFile(String filepath) {
        // A null MIME type lets the scanner infer the type from the file extension, so a saved
        // video shows up in media apps.
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(), new String[]{filepath}, null, new EmptyScanCompletedListener());
    }

    public static boolean isTablet(Context context) {
        // The value comes from a boolean resource, so which screens count as tablets depends on
        // the resource qualifiers.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Whether the camera screen shows its instant effects on the wheel (WheelFilterView) instead
     * of the effect bar. The preference "wheelFilterMode" turns it on; the bar is the default.
     */
    public static boolean isWheelFilterMode(Context context) {
        return getPreferences(context).getBoolean("wheelFilterMode", false);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics;
    }


    public static Uri getVideoUri(Context context, String file) {
        Uri uri = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Looks up the MediaStore row by file path. The URI is built from the fixed external video
        // base plus the row id, and null is returned when no row matches.
        cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{file}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            // The cursor is closed before the early return; the check below closes it when no row
            // was found.
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }


    public static boolean isLandscapeAngle(int angle) {
        // True only for device angles 1 and 0 (the values of ACTION_UP and ACTION_DOWN), the two
        // sideways turns. Upright (2) and upside down (3) return false.
        return angle == MotionEvent.ACTION_UP || angle == MotionEvent.ACTION_DOWN;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; when it is absent the id is 0 and the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getCutItemCount(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width;
        width = metrics.widthPixels - (int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 2);
        // Ceiling of usable width over item width. For example, 1080 px minus two 40 px margins is
        // 1000; 1000 / 120 is 8 with a remainder, so the result is 9. The app window's
        // metrics are used, as the clip rows measure the track.
        int cutItem = (int) (width / context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
        if (width % context.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0) {
            cutItem++;
        }
        return cutItem;
    }

    public static HashMap<String, Object> getFirstFlavour() {
        // Resets FLAVOUR_AUDIO_PATH to -1 and SEEK_VALUE to 50 on the element that
        // getFlavourMap().get(0) returns. These are the values createDefaultFlavour uses.
        HashMap<String, Object> flavour = (HashMap<String, Object>) EffectCatalog.getFlavourMap().get(0);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("SEEK_VALUE", 50);
        return flavour;
    }

    public static int getNavigationBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // getMetrics gives the height left to apps and getRealMetrics the full display. With 2340
        // real and 2214 usable, the result is 126; when the two are equal it is 0.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    public static Bitmap loadThumbnail(String thumbnailUrl) {
        // The HD folder is tried first, then the SD one. Null is returned when neither has the
        // file, and decodeFile may also return null for an unreadable image.
        File fle = new File(THUMBS_HD_DIR, thumbnailUrl);

        if (!fle.exists()) {
            fle = new File(THUMBS_SD_DIR, thumbnailUrl);
        }

        if (fle.exists()) {
            return BitmapFactory.decodeFile(fle.getPath());
        }

        return null;
    }

    public static File createTempVideoFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File tempDir = new File(dir, "temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        // Same folder setup as getTempDirectory. Only the name is made: the file itself is not
        // created, and two calls in the same millisecond get the same name.
        File noMedia = new File(tempDir.getAbsolutePath(), ".nomedia");

        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String fileName = "temp" + System.currentTimeMillis() + ".mp4";
        return new File(tempDir.getAbsolutePath(), fileName);
    }

    public static String formatSeconds(String timeStr) {
        int hour = 0;
        int minute = 0;
        // timeStr holds milliseconds as a decimal string; a value that is not a number throws
        // NumberFormatException.
        int second = Integer.parseInt(timeStr) / 1000;

        // "3725000" gives 3725 s, so hour 1 and a remaining 125 s, which gives minute 2 and second
        // 5, printed as "01:02:05". With no hours, "65000" prints "01:05".
        hour = getHours(second);
        if (hour != 0) {
            second = second - hour * 3600;
            timeStr = new DecimalFormat("00").format(hour) + ":";
        } else {
            timeStr = "";
        }

        minute = getMinutesPart(second);
        timeStr = timeStr + new DecimalFormat("00").format(minute) + ":";
        second = second - minute * 60;
        timeStr = timeStr + new DecimalFormat("00").format(second);
        return timeStr;
    }

    public static File createNextVideoFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stryke_prefs", Context.MODE_PRIVATE);
        // The stored value is the last number used, so the search starts one above it. With 4
        // stored and numbers 5 and 6 already taken, 7 is chosen and saved.
        Integer number = preferences.getInt("video_number", 0);
        number++;

        File sdCard = new File(Environment.getExternalStorageDirectory(), "Vizmato");

        if (!sdCard.exists()) {
            sdCard.mkdir();
        }

        String fileName = "Vistar_Video_" + number + ".mp4";
        File file = new File(sdCard.getAbsolutePath(), fileName);

        while (file.exists()) {
            number++;
            fileName = "Vistar_Video_" + number + ".mp4";
            file = new File(sdCard.getAbsolutePath(), fileName);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("video_number", number);
        editor.apply();

        // Only the name is reserved through the counter; the file itself is not created here.
        return new File(sdCard.getAbsolutePath(), fileName);
    }

    public static String createThumbnailDirectory() {
        Calendar calendar = Calendar.getInstance();

        // Positional arguments build root + "/.thumbnailDirectory" + "/thm", followed by the
        // calendar's four-digit year, two-digit month, unpadded day (%te), two-digit hour, minute
        // and second, and three-digit milliseconds.
        String format = String.format(Locale.getDefault(), "%2$s%3$s/%4$s%1$tY%1$tm%1$te%1$tH%1$tM%1$tS%1$tL", calendar, Environment.getExternalStorageDirectory().getAbsolutePath(), "/.thumbnailDirectory", "thm");

        File file = new File(Environment.getExternalStorageDirectory() + "/.thumbnailDirectory");

        if (!file.exists()) {
            file.mkdirs();
        }

        // The parent is made first, then the timestamped folder; the path string is returned
        // whether or not mkdirs succeeded.
        File nextFile = new File(format);

        if (!nextFile.exists()) {
            nextFile.mkdirs();
        }

        return format;
    }

    public static HashMap<String, Object> createDefaultFlavour() {
        // Builds a fresh map on each call, so a caller may change the one it gets.
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "ORIGINAL");
        flavour.put("FLAVOUR_IMAGE", "path");
        flavour.put("FILTER_SELECTED", true);
        flavour.put("FLAVOUR_ID", 0);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("FILTER_VIDEO_EFFECT", 500);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        return flavour;
    }

    public static void showShareDialog(final Context context, final String items) {

        final Uri videoPathUri;
        videoPathUri = getVideoUri(context, items);

        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window attributes are set before show: the dialog sits at the bottom, fills the width
        // and has a transparent background.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        // The content view must be set before findViewById, or the lookup finds nothing.
        dialog.setContentView(R.layout.library_share);
        dialog.setCancelable(true);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.listView1);

        final PackageManager pm = context.getPackageManager();

        final Intent baseIntent = new Intent(
                Intent.ACTION_SEND)
                .setType("video/*");

        baseIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        baseIntent.putExtra(Intent.EXTRA_TITLE, "share");
        baseIntent.putExtra(Intent.EXTRA_STREAM, videoPathUri);
        // Unlike setupShareList, this intent adds FLAG_ACTIVITY_NEW_DOCUMENT. Its listener also
        // receives the dialog and the video path.
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);


        List<ResolveInfo> apps = pm.queryIntentActivities(
                baseIntent, 0);

        Log.d("customshare", "showCustomShareChooser: " + apps.size());
        Collections.sort(apps, new ShareTargetComparator(pm));

        final ShareAppSelectListener selectListener = new ShareAppSelectListener(
                dialog, context, baseIntent, items);

        final ShareAppAdapter mapAppAdapter = new ShareAppAdapter(pm,
                apps, items, selectListener);
        recyclerView.setAdapter(mapAppAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new IgnoreTouchListener());

        dialog.show();
    }

    public static Typeface loadTypeface(Context context, String fontPath) {
        AssetManager assetManager = context.getAssets();
        // fontPath is used as a format string with no arguments, so it must not contain a % sign.
        String fontLoc = String.format(Locale.US, fontPath);
        return Typeface.createFromAsset(assetManager, fontLoc);
    }

    public static String getDensityPath(String basePath, Context context) {
        // Joins the cloud path, the density bucket name, "/" and basePath, for example the cloud
        // path followed by "XXHDPI/" and the base path.
        return AppPreferences.getInstance(context).getCloudPath() + getDensityName(context) + "/" + basePath;
    }

    public static String getDensityName(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only exact bucket values match. Any other density, such as 420, falls to the default
        // "XHDPI".
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";

            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";

            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";

            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";

            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";

            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";

            default:
                return "XHDPI";
        }
    }

}
