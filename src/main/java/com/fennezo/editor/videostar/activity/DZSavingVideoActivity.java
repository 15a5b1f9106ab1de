/*
 * Runs the video export for the movie held by DZDazzleApplication and moves on to sharing once it
 * is done. onCreate either reuses an already saved file from MediaSelection or starts a
 * MovieGenerator on a MovieExportThread, while MemoryMonitor watches storage. The generator
 * reports back through onProgress, onMovieGenerationComplete and onMovieGenerationFailed, which
 * drive the progress fragment and a progress notification. Cancelling through back, the fragment,
 * low memory or onDestroy all go through stopSaving. When the export finishes while the activity
 * is in the background, the share step waits in mIsSavingComplete until onResume.
 */
package com.fennezo.editor.videostar.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.MovieGenerationListener;
import com.fennezo.editor.videostar.decode.MovieGenerator;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.MediaSelection;
import com.fennezo.editor.videostar.effects.MemoryErrorListener;
import com.fennezo.editor.videostar.effects.MemoryMonitor;
import com.fennezo.editor.videostar.fragments.ProgressbarFragment;

import java.io.File;
import java.security.InvalidParameterException;

public class DZSavingVideoActivity extends AppCompatActivity implements View.OnClickListener, ProgressbarFragment.DZProgressbarCallback, MovieGenerationListener {
    public static final String KEY_VIDEO_PATH = "key_video_path";
    public static final String KEY_VIDEO_ID = "key_video_id";
    private static final String TAG = DZSavingVideoActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int VIDEO_CREATION_NOTIFICATION_ID = 2;
    /**
     * Same value as VIDEO_CREATION_NOTIFICATION_ID, so the completion notification takes the
     * progress notification's slot, and cancelNotification removes whichever of the two is
     * showing.
     */
    private static final int VIDEO_COMPLETE_NOTIFICATION_ID = 2;
    private static final int SHARE_REQUEST_CODE = 2;
    private MovieGenerator mMovieExporter;
    private ProgressbarFragment mProgressFragment;

    private Movie mMovie;
    private long mVideoCreateStartTime;
    private String mFilePath;
    private NotificationManager mNotificationManager;
    private String mProgressNotificationText;
    private Builder mProgressNotificationBuilder;
    private Intent mShareIntent;
    private MemoryMonitor mMemoryMonitor;
    /**
     * Set once by stopSaving; after that, progress callbacks only clear the notification and a
     * completed export is discarded instead of shared.
     */
    private boolean mIsForceExportStopped;
    /**
     * Set in onPause and cleared in onResume; it decides whether a finished export opens the share
     * step now or posts a notification.
     */
    private boolean mAppInBackground;
    /**
     * Marks a finished export that arrived in the background, so onResume can launch the share
     * step later.
     */
    private boolean mIsSavingComplete;
    private FrameLayout mProgressbarLayout;


    private void cancelNotification() {
        mNotificationManager.cancel(VIDEO_CREATION_NOTIFICATION_ID);
    }

    /**
     * Returns to DZEditActivity with key_player_mode 3 and closes this screen; every cancel,
     * failure and post-share path ends here.
     */
    final void cancelSave() {
        Intent intent = new Intent(DZSavingVideoActivity.this, DZEditActivity.class);
        intent.putExtra("key_player_mode", 3);
        startActivity(intent);
        finishActivity();
    }


    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds a back stack with DZMyVideosActivity's parents, passing the file path and the URI's
     * last segment as the video id; for a URI ending in /media/42 the id is "42".
     */
    private PendingIntent getNotificationTarget(Context context, String path, Uri uri) {
        TaskStackBuilder backStack = TaskStackBuilder.create(context);
        backStack.addParentStack(DZMyVideosActivity.class);

        Intent intent = new Intent(context, DZMyVideosActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra(KEY_VIDEO_PATH, path);
        intent.putExtra(KEY_VIDEO_ID, uri.getLastPathSegment());

        backStack.addNextIntent(intent);

        return backStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null unless the launching intent carries both packageName and activityName; the
     * catch covers an intent with no extras bundle at all.
     */
    private ComponentName getShareComponentInfo() {
        ComponentName componentInfo = null;

        try {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("packageName") && extras.containsKey("activityName")) {
                componentInfo = new ComponentName(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("activityName"));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return componentInfo;
    }


    /**
     * Invoked through the MemoryMonitor listener registered in startSavingVideo; it shows the
     * disk-full dialog and then stops the export.
     */
    final void handleLowMemory() {
        Log.e(TAG, "onMemoryError: ");
        DialogHelper.showDiskFullDialog(this);
        stopSaving();
    }

    /**
     * Broadcasts a media scan request for the public Pictures directory; any failure is only
     * logged.
     */
    private void invokeMediaScanner() {
        try {
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            mediaScannerIntent.setData(Uri.fromFile(file));
            sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used from onResume after a background completion: it rescans mFilePath and continues in the
     * scan callback with the URI the scanner returns.
     */
    private void launchShareActivity() {
        mProgressbarLayout.setVisibility(View.GONE);
        DZDazzleApplication.setLibraryStatus(true);
        MediaScannerConnection.scanFile(this, new String[]{mFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri uri) {
                startNextActivity(uri);
            }
        });
    }

    /**
     * Foreground path: the caller already has the URI, so no scan is needed before continuing.
     */
    private void launchShareActivity(String path, Uri uri) {
        mProgressbarLayout.setVisibility(View.GONE);
        DZDazzleApplication.setLibraryStatus(true);
        startNextActivity(uri);
    }

    private void sendMessageAnalytics() {
        Movie movie = DZDazzleApplication.getMovie();
        // isBuiltIn is 0 only when FLAVOUR_ID is 0; both 400 and any other non-zero id give 1.
        int isBuiltIn = (((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")).intValue() == 400) ? 1 : ((((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")).intValue() != 0) ? 1 : 0);
        // isImported is 0 when the audio path is an Integer or a string containing THEMES_DIR,
        // otherwise 1.
        int isImported = (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer) ? 0 : DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.THEMES_DIR) ? 0 : 1;
        if (isImported == 1) {
            String audioName = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString();
            if (audioName.contains(AudioClipsManager.VIZTUNES_DIR)) {
                audioName = audioName.substring(audioName.lastIndexOf("/") + 1, audioName.lastIndexOf("."));
            }
        }

        // Integer division by 1,000,000, so a duration of 12,500,000 is reported as 12.
        int videoDuration = (int) (movie.getDuration() / 1000000);
        AnalyticsManager
                .getInstance(this)
                .countVideosEdited((isBuiltIn == 1) ? 1 : 0,
                        0,
                        movie.getVideoClipCount(),
                        movie.getPhotoClipCount(),
                        movie.getEffectCount(),
                        isImported,
                        videoDuration,
                        movie.sourceNames);
    }

    /**
     * Must run before startSavingVideo, because showProgressNotification uses both the manager and
     * the builder created here.
     */
    private void setupNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mProgressNotificationText = getResources().getString(R.string.notification_video_saving_progress) + " ";

        Intent intent = new Intent(getApplicationContext(), DZSavingVideoActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the progress notification relaunches this activity through a MAIN/LAUNCHER
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mProgressNotificationBuilder = new Builder(this)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(getResources().getString(R.string.notification_title))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.app_accent_pink))
                .setTicker(mProgressNotificationText)
                .setProgress(100, 0, false)
                .setContentText(mProgressNotificationText + "0%");
    }

    /**
     * The share intent only survives when the caller passed addToBackStack=true; otherwise it
     * becomes null and startNextActivity takes the finish path.
     */
    private void setupShareIntent() {
        mShareIntent = new Intent(Intent.ACTION_SEND);

        //setup intent
        mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("video/*");

        // get the Message subject
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_description));
        // get the Title
        mShareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_title));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        else
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);


        // A null component is allowed here; startNextActivity then treats it as "nothing to share
        // to" and calls cancelSave.
        ComponentName componentInfo = getShareComponentInfo();
        mShareIntent.setComponent(componentInfo);

        boolean forResult = getIntent().getBooleanExtra("addToBackStack", false);

        if (!forResult)
            mShareIntent = null;
    }

    /**
     * Creates the progress fragment that startSavingVideo and onProgress rely on, so it has to run
     * before either of them.
     */
    private void setupViews() {
        mProgressFragment = new ProgressbarFragment();
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", "Creating your video");
        mProgressFragment.setArguments(args);
        fragmentTransaction.replace(R.id.progress_bar, mProgressFragment);
        fragmentTransaction.commit();
    }

    /**
     * progress is a percentage against a fixed maximum of 100; the text gets the same value, for
     * example "... 37%".
     */
    private void showProgressNotification(int progress) {
        mProgressNotificationBuilder.setContentText(mProgressNotificationText + progress + "%");
        mProgressNotificationBuilder.setProgress(100, progress, false);
        mNotificationManager.notify(VIDEO_CREATION_NOTIFICATION_ID, mProgressNotificationBuilder.build());
    }

    private void showVideoCompletionNotification(Context context, PendingIntent pendingIntent) {
        String title = getResources().getString(R.string.notification_title);
        String text = getResources().getString(R.string.notification_video_saving_done);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Builder builder =
                new Builder(context)
                        .setSmallIcon(R.drawable.notif_icon)
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setColor(getResources().getColor(R.color.app_accent_pink))
                        .setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        mNotificationManager.notify(VIDEO_COMPLETE_NOTIFICATION_ID, builder.build());
    }

    /**
     * Three outcomes: a share intent with a component starts for result, which later returns to
     * the editor through onActivityResult; a share intent without a component cancels back to the
     * editor; no share intent clears the temp folder, resets the active flavour to the first one
     * and finishes.
     */
    final void startNextActivity(Uri uri) {
        if (mShareIntent != null) {
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            if (mShareIntent.getComponent() != null) {


                startActivityForResult(mShareIntent, SHARE_REQUEST_CODE);
            } else
                cancelSave();
        } else {
            AppUtils.clearTempFolder();
            DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
            finish();
        }
        overridePendingTransition(0, 0);
    }

    private void startSavingVideo() {
        // If the monitor refuses to start, the storage check fails up front and no file or export
        // thread is created.
        if (!mMemoryMonitor.start(new Handler(), new MemoryErrorListener() {
            @Override
            public void onMemoryError() {
                handleLowMemory();
            }
        })) {
            Toast.makeText(this, "Insufficient storage space on your device!", Toast.LENGTH_SHORT).show();
            cancelSave();
        } else {
            mMovieExporter = new MovieGenerator(mMovie, this);
            File outFile = AppUtils.createNextVideoFile(this);
            mFilePath = outFile.getAbsolutePath();
            // Uses the same division by 1,000,000 as the analytics, so the fragment's maximum
            // matches the units that onProgress later feeds it.
            mProgressFragment.setMaxProgress((mMovie.getDuration() / 1000000));
            mVideoCreateStartTime = System.currentTimeMillis();
            // The watermark flag is true whenever the watermark has not been purchased.
            new MovieExportThread(mMovieExporter, outFile.getAbsolutePath(), !GateKeepClass.getInstance(this).isWaterMarkPurchased()).start();
            showProgressNotification(0);
        }
    }

    /**
     * Synchronized and guarded by mIsForceExportStopped, so only the first of the several callers
     * stops the monitor and the exporter. If no exporter was created, the NullPointerException
     * from finishRecording is caught before the flag is set.
     */
    private synchronized void stopSaving() {
        try {
            if (!mIsForceExportStopped) {
                // Stop the monitoring when saving has been requested to be stopped.
                mMemoryMonitor.stop();
                Log.e("DZSavingVideoActivity", "onFragmentClosed");

                mMovieExporter.finishRecording();
                mIsForceExportStopped = true;
                cancelNotification();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the share target always returns to the editor, whatever the result
        // code.
        switch (requestCode) {
            case SHARE_REQUEST_CODE:
                cancelSave();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it only asks the progress fragment to close.
        if (mProgressFragment != null) {
            mProgressFragment.closeFragment();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: " + (savedInstanceState != null));
        if (savedInstanceState != null) {
            DZDazzleApplication.setMovie((Movie) savedInstanceState.getSerializable("movie"));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saving_video);
        setupNotification();

        mProgressbarLayout = (FrameLayout) findViewById(R.id.progress_bar);
        mMovie = DZDazzleApplication.getMovie();

        setupViews();
        mMemoryMonitor = new MemoryMonitor();
        setupShareIntent();

        // A valid earlier selection skips the export entirely and goes straight to sharing the
        // stored path and URI.
        MediaSelection media = MediaSelection.getInstance();
        if (media.hasValidSelection()) {
            launchShareActivity(media.getPath(), media.getUri());
        } else {
            try {
                startSavingVideo();
                // Keeps the screen on while exporting; onMovieGenerationComplete and
                // onMovieGenerationFailed turn it off again.
                mProgressbarLayout.setKeepScreenOn(true);
            } catch (InvalidParameterException e) {
                // An InvalidParameterException from starting the export closes this screen and
                // clears the shared movie.
                Toast.makeText(this, "invalid movie", Toast.LENGTH_SHORT).show();
                finishActivity();
                DZDazzleApplication.setMovie(null);
            }
        }
        invokeMediaScanner();
    }

    @Override
    protected void onDestroy() {
        stopSaving();
        cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onFragmentClosed() {
        stopSaving();
    }

    @Override
    public void onMovieGenerationComplete(String filePath, Uri uri) {
        // Screen need not be kept on, once saving is complete.
        mProgressbarLayout.setKeepScreenOn(false);
        mMemoryMonitor.stop();
        cancelNotification();

        // A result counts only when the export was not force-stopped and both the path and the URI
        // are non-null; otherwise the partial file is deleted and the flow returns to the editor.
        if (!mIsForceExportStopped && filePath != null && uri != null) {
            sendMessageAnalytics();
            MediaSelection media = MediaSelection.getInstance();
            media.setSelection(filePath, uri);
            if (!mAppInBackground) {
                launchShareActivity(filePath, uri);
            } else {
                mIsSavingComplete = true;
                PendingIntent pendingIntent;

                // Without a share intent, the notification opens the video list; with one, it
                // reopens this activity, whose onResume then finishes the share step.
                if (mShareIntent == null) {
                    pendingIntent = getNotificationTarget(this, filePath, uri);
                } else {
                    Intent intent = new Intent(getApplicationContext(), DZSavingVideoActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                showVideoCompletionNotification(this, pendingIntent);
            }
        } else {
            // Delete the intermediate file that was created.
            try {
                File file = new File(mFilePath);
                file.delete();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
            cancelSave();
        }
    }

    @Override
    public void onMovieGenerationFailed(String filePath, boolean isFailed) {
        // Screen need not be kept on, once saving is complete.
        mProgressbarLayout.setKeepScreenOn(false);
        // The failure may be reported off the UI thread, so the toast and the navigation are
        // posted with runOnUiThread while the file deletion happens directly.
        File file = new File(mFilePath);
        file.delete();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DZSavingVideoActivity.this, "Failed to create movie", Toast.LENGTH_SHORT).show();
                cancelSave();
            }
        });
    }

    @Override
    protected void onPause() {
        mAppInBackground = true;
        super.onPause();

    }

    @Override
    public void onProgress(long time) {
        if (mIsForceExportStopped) {
            cancelNotification();
        } else {
            // The fragment converts the raw time into the percentage shown in the notification.
            int progress = mProgressFragment.setProgress(time);
            showProgressNotification(progress);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        // Handles an export that finished while the activity was paused: it shares now and clears
        // the flag so the share is not launched twice.
        if (mIsSavingComplete) {
            launchShareActivity();
            mIsSavingComplete = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate so the movie survives the activity being recreated.
        outState.putSerializable("movie", DZDazzleApplication.getMovie());
        super.onSaveInstanceState(outState);
    }

    /**
     * Static, so the thread holds only the generator and its arguments and no reference to the
     * activity.
     */
    static class MovieExportThread extends Thread {
        private MovieGenerator mExporter;
        private String mOutputFile;
        private boolean mHasWaterMark;

        MovieExportThread(MovieGenerator exporter, String path, boolean isWaterMarkNeeded) {
            mExporter = exporter;
            mOutputFile = path;
            mHasWaterMark = isWaterMarkNeeded;
        }

        /**
         * Waits 50 ms, then runs startGeneration on this background thread; an interrupt only cuts
         * the wait short and generation still starts.
         */
        public void run() {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException Ignore) {
                Ignore.printStackTrace();
            }

            mExporter.startGeneration(mOutputFile, mHasWaterMark);
        }
    }
}
