/*
 * Reverses the movie held by DZDazzleApplication into a temporary video file and then opens that
 * file in DZEditActivity as a new one-clip movie. onResume asks for read and write storage with
 * request code 14. Once both are held, a confirmation dialog appears, either from onCreate or from
 * onRequestPermissionsResult. OK calls startReversing, which creates the output file and starts
 * the ReverseEngine and the MemoryMonitor. The engine's completion and error callbacks check the
 * shared flags mIsProcessing and mIsReverseStopped to choose between going back to the editor and
 * handling the result.
 */
package com.fennezo.editor.videostar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.decode.reverse.ReverseCallback;
import com.fennezo.editor.videostar.decode.reverse.ReverseEngine;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.MemoryErrorListener;
import com.fennezo.editor.videostar.effects.MemoryMonitor;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.fragments.ProgressbarFragment;

import java.io.File;
import java.io.IOException;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DZReverseVideoActivity extends FragmentActivity implements View.OnClickListener,

        ProgressbarFragment.DZProgressbarCallback,

        ReverseCallback, MemoryErrorListener
{
    /**
     * True from a successful engine start until completion, error or stopProcessing;
     * stopProcessing stops the engine only while this is set.
     */
    private boolean mIsProcessing = false;
    /**
     * Temporary output path set by createOutputFile; it is deleted on error and becomes the only
     * clip on completion.
     */
    private String mFilePath;
    private FrameLayout mProgressbarLayout;
    private ProgressbarFragment mProgressFragment;
    private ReverseEngine mVideoReverser;
    private MemoryMonitor mMemoryMonitor;
    /**
     * Set when stopProcessing interrupts a running reverse, so the engine callbacks send the user
     * back to the editor instead of showing the result or a failure toast.
     */
    private boolean mIsReverseStopped;
    private static final String TAG = DZReverseVideoActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Both storage permissions, used for the check in onCreate, the request in onResume and the
     * check after the grant.
     */
    private  String [] mStoragePermission ;
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Puts back the serialized application movie, so the reverse still has its source after
        // the activity is recreated.
        if (savedInstanceState != null) {
            DZDazzleApplication.setMovie((Movie) savedInstanceState.getSerializable("movie"));
        }

        setContentView(R.layout.activity_video_reverse);

         mStoragePermission = new String[] {  READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
        mMemoryMonitor = new MemoryMonitor();
        // The saved clip paths are copied into the intent, so the permission result handler can
        // rebuild the movie from them.
        if(savedInstanceState != null) {
            String[] paths = savedInstanceState.getStringArray("SAVE_MOVIE");
            getIntent().putExtra("SAVE_MOVIE", paths);
        }

        setupViews();
        // The dialog is shown here only if storage is already granted; otherwise it waits for the
        // grant result.
        if(PermissionUtils.hasPermissions(this, mStoragePermission)) {
            showAcknowledgeDialog();
        }
    }

    @Override
    public void onMemoryError() {
        // The engine is stopped before the disk-full dialog appears, which also marks the reverse
        // as stopped.
        stopProcessing();
        DialogHelper.showDiskFullDialog(DZReverseVideoActivity.this);
    }

    @Override
    public void onProgress(int progress) {
        // Progress goes straight to the fragment; unlike completion and error, this callback does
        // not switch to the UI thread.
        mProgressFragment.setProgressDirect(progress);
    }

    @Override
    public void onError(String message) {
        mIsProcessing = false;
        // The partial output is deleted whether the reverse failed or was stopped.
        new File(mFilePath).delete();
        if(mIsReverseStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        }

        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DZReverseVideoActivity.this,
                            "Failed to create movie", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    public void onCompletion() {
        // The flag is cleared at once; the UI work then waits on the UI thread.
        mIsProcessing = false;
        if(mIsReverseStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        }

        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        openReversedMovie();

                }
            });
        }
    }

    @Override
    public void onFragmentClosed() {
        // Closing the progress fragment only stops the engine, and leaving happens later through
        // onCompletion or onError with mIsReverseStopped set.
        stopProcessing();

    }

    /**
     * Shared exit for the dialog's cancel, back before any work, and a stopped reverse; it opens a
     * new DZEditActivity with no extras and finishes this one.
     */
    final void cancelReverse() {
        // Undo the keep-screen-on set in startReversing before leaving.
        mProgressbarLayout.setKeepScreenOn(false);
        Intent intent = new Intent(this, DZEditActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    final void startReversing() {
        // A new engine is made for each start. The monitor starts first, and if the file step then
        // fails, onDestroy stops it through stopProcessing.
        mVideoReverser = new ReverseEngine(this);
        mMemoryMonitor.start(new Handler(), this);
        try {

            // When this returns false, createOutputFile has already shown a toast and finished the
            // activity.
            if(createOutputFile()) {
                mProgressbarLayout.setVisibility(View.VISIBLE);

                mVideoReverser.startReverse(DZDazzleApplication.getMovie(),mFilePath);
                mIsProcessing = true;
                mIsReverseStopped = false;
                mProgressbarLayout.setKeepScreenOn(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showErrorMessage("Couldn't reverse movie");
        }
    }

    final void openReversedMovie() {
        // The application movie is reset, and the reversed file is inserted at index 0 with its
        // duration read from the file.
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        DZDazzleApplication.setMovie(null);
        Movie movie = DZDazzleApplication.getMovie();
        long duration;
        duration = EffectsPlayer.getDuration(mFilePath);
        movie.addClip(new Clip(mFilePath, duration), 0);
        mProgressbarLayout.setKeepScreenOn(false);
        Intent intent = new Intent(DZReverseVideoActivity.this, DZEditActivity.class);
        // The extra marks this editor launch as coming from a finished reverse, unlike the plain
        // intent in cancelReverse.
        intent.putExtra("REVERSED_MOVIE", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupViews() {
        mProgressbarLayout = (FrameLayout) findViewById(R.id.reverse_progress_layout);
        // The layout stays hidden until startReversing, but the fragment is attached now, so it
        // already exists when onProgress calls it.
        mProgressbarLayout.setVisibility(View.GONE);
        mProgressFragment = new ProgressbarFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", getResources().getString(R.string.reverse_tag));
        mProgressFragment.setArguments(args);
        transaction.replace(mProgressbarLayout.getId(), mProgressFragment);
        transaction.commit();




    }

    private void showAcknowledgeDialog() {

        // The dialog can end three ways: Cancel and back-cancel both return to the editor, and OK
        // starts the reverse.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ReverseDialogTheme)
                .setMessage(R.string.reverse_ack_dialogue_msg)
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelReverse();
                    }
                })
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startReversing();

                        // Analytics are logged each time OK is pressed, after startReversing
                        // returns.
                        AnalyticsManager.getInstance(getBaseContext()).trackVideoReversed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelReverse();
                    }
                })
                .create();
        // A tap outside cannot dismiss the dialog, so only the buttons or back can close it.
        alertDialog.setCanceledOnTouchOutside(false);


        alertDialog.show();
    }

    /**
     * Returns true if the temp file already exists or createNewFile makes it. For example, an
     * existing file returns true without creating anything, and a failed create shows an error and
     * finishes.
     */
    private boolean createOutputFile() throws IOException {
        boolean isFileCreated = true;
        File file = AppUtils.createTempVideoFile();
        mFilePath = file.getAbsolutePath();

        if(!file.exists()) {
            isFileCreated = file.createNewFile();
            if(!isFileCreated) {
                showErrorMessage("Couldn't create file");
            }
        }

        return isFileCreated ;

    }

    private void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Clip paths are saved next to the serialized movie. With no movie no paths are stored, so
        // after a restore the intent extra is null and nothing is rebuilt.
        Movie movie = DZDazzleApplication.getMovie();
        if (movie != null) {
            String[] paths = new String[movie.getClipCount()];
            for (int i = 0; i < movie.getClipCount(); i++)
                paths[i] = movie.getClip(i).getPath();
            savedInstanceState.putStringArray("SAVE_MOVIE", paths);
        }
        savedInstanceState.putSerializable("movie", DZDazzleApplication.getMovie());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        stopProcessing();
        super.onDestroy();
    }

    private void stopProcessing() {

        // The monitor is stopped every time, including from onDestroy and on back with no work
        // running.
        mMemoryMonitor.stop();
        // The engine exists only after startReversing, so it is stopped only while a reverse is
        // running.
        if(mIsProcessing) {
            mIsProcessing = false;
            mIsReverseStopped = true;

            mVideoReverser.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // While a reverse runs or is stopping, back only stops work, and leaving happens through
        // the engine callbacks. Otherwise back returns to the editor, as cancel does.
        if(!mIsProcessing && !mIsReverseStopped) {
            cancelReverse();
        }
        // After cancelReverse this still runs, but with no reverse active it only stops the
        // monitor.
        stopProcessing();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // storage permission request
            case  14: {
                // The confirmation waits until read and write storage are both held, so a
                // partial grant asked again on resume cannot show it a second time.
                if (grantResults.length > 0
                        && PermissionUtils.hasPermissions(this, mStoragePermission)) {
                    // These paths were copied into the intent by onCreate after a restore; the
                    // movie is rebuilt from them. Either way the confirmation follows the grant.
                    String[] paths = getIntent().getStringArrayExtra("SAVE_MOVIE");
                    // The movie is reset and cleared, then each saved path is appended in its
                    // saved order with its duration read from the file.
                    if(paths != null) {
                        DZDazzleApplication.setMovie(null);
                        Movie movie = DZDazzleApplication.getMovie();
                        movie.clearClips();
                        long duration;
                        for (String path: paths) {
                            duration = EffectsPlayer.getDuration(path);
                            movie.addClip(new Clip(path, duration), movie.getClipCount());
                        }
                    }
                    showAcknowledgeDialog();

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is requested on every resume, and the result comes back to
        // onRequestPermissionsResult under code 14.
        PermissionUtils.requestPermissions(this, mStoragePermission, 14);
    }
}
