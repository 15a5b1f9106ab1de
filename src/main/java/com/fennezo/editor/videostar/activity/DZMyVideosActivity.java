/*
 * Hosts the user's video library screen. It opens with a circular reveal centred on a point passed
 * in the intent, requests storage permission, and places the videos list fragment once access is
 * held. Choosing a video runs the validation callback, which resets the shared movie and starts a
 * validation task. The task's listener results either launch the editor at once or show a
 * converter fragment, whose completion callback launches the editor or reports the error. A
 * pending video path and id travel in the intent extras across recreation and are opened when the
 * list fragment attaches. Back first stops a conversion, then closes the preview, then plays a
 * closing reveal or finishes.
 */
package com.fennezo.editor.videostar.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.MovieValidationListener;
import com.fennezo.editor.videostar.effects.MovieValidationTask;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.fragments.DZMyVideosFragment;
import com.fennezo.editor.videostar.fragments.DZPermissionDenyFragment;
import com.fennezo.editor.videostar.fragments.DZVideoPreviewFragment;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment;

import java.util.ArrayList;

public class DZMyVideosActivity extends AppCompatActivity implements MediaConverterFragment.CompletionCallback, MovieValidationListener {

    private static final String TAG = DZMyVideosActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private View mToolbar;
    /**
     * Overlay that holds the deny fragment; onResume reads its visibility to tell whether a denial
     * was shown earlier.
     */
    private FrameLayout mPermissionDenyView;
    /**
     * Created on the first denial and reused afterwards, so repeated denials do not stack new
     * fragments.
     */
    private DZPermissionDenyFragment mPermissionDenyFragment;

    /**
     * Created eagerly, so calls on it in onBackPressed, onActivityResult and onAttachFragment
     * never see null; both initialize variants place this same instance.
     */
    DZMyVideosFragment mMyVideosFragment = new DZMyVideosFragment();
    /**
     * Set when the intent holds both a video path and an id; onAttachFragment clears it after use
     * so that video opens once.
     */
    private boolean mOpenPlayerFragment;

    /**
     * Non-null only while a conversion runs; onCompletion removes and nulls it, and onBackPressed
     * treats its presence as a running conversion.
     */
    private MediaConverterFragment mMediaConverterFragment;
    private View mValidationProgressLayout;
    /**
     * Set after a denied request so that onResume stops asking the system each time it resumes.
     */
    private boolean mPermissionDenied = false;
    View mMediaConverterLayout;
    View mRootLayout;
    /**
     * Reveal centre in pixels, truncated from the float extras; a 0 on either axis makes
     * onBackPressed skip the closing reveal.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * Kept so the end and cancel handlers can detach the listener and drop the reference.
     */
    Animator mCircularReveal;
    /**
     * Direction of the current reveal, read by the end handler to choose between building the
     * screen and finishing.
     */
    boolean mRevealOpen = false;

    /**
     * Stores the direction before starting, because the shared listener reads it when the
     * animation ends; 200 is passed as the duration argument.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void animateReveal(boolean revealOpen) {
        mRevealOpen = revealOpen;
        mCircularReveal = AppUtils.circularReveal(mRevealOpen, mRootLayout, mCenterX, mCenterY,mAnimatorListener,200);
    }


    /**
     * Shared by both reveal directions; the start handler makes the root visible because onCreate
     * hid it before the opening reveal.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mRootLayout.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAnimationEnd(Animator animator) {
            // Listeners are removed before the reference is dropped, so this handler does not run
            // again for the same animator.
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
            mRootLayout.setBackgroundColor(AppUtils.resolveColor(DZMyVideosActivity.this, R.color.white));
            // After an opening reveal the views are bound, and the list fragment is placed only if
            // both storage permissions are already held; otherwise onResume's request and
            // onRequestPermissionsResult take over.
            if(mRevealOpen) {
                initViews();
                if(PermissionUtils.hasPermissions(getApplicationContext(), new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE})) {
                    initialize();
                }
            }
            else {
                // After a closing reveal the root stays hidden so the content does not reappear
                // before the activity goes away.
                mRootLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancelled reveal only drops the animator; it neither builds the screen nor
            // finishes.
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Saved values are copied into the launch intent, so validateIntent and the player check
        // below read one source whether the activity is new or recreated.
        if (savedInstanceState != null) {
            // getExtras() hands out a copy, so the values go into the intent itself.
            getIntent().putExtra("yvalue", savedInstanceState.getFloat("yvalue"));
            getIntent().putExtra("xvalue", savedInstanceState.getFloat("xvalue"));
            Log.e(TAG, "onCreate: "+savedInstanceState.getString("key_video_id"));
            // The video pair is restored only when both path and id were saved;
            // onSaveInstanceState writes them together.
            if (savedInstanceState.getString("key_video_path") != null &&savedInstanceState.getString("key_video_id") != null){
                Bundle mBundle = new Bundle();
                mBundle.putString("key_video_path",savedInstanceState.getString("key_video_path"));
                mBundle.putString("key_video_id",savedInstanceState.getString("key_video_id"));
                getIntent().putExtras(mBundle);
            }
        }
        // Passing null in place of the saved bundle means the framework restores no saved
        // fragments; the values this screen needs were moved into the intent above.
        super.onCreate((Bundle) null);
        // updateFullScreenPadding reads this flag later; while it is set, no status bar padding is
        // added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before the layout listener fires, so the reveal centre is known when the
        // animation starts.
        validateIntent();
        // Zero animations suppress the system transition, leaving the circular reveal as the only
        // entry effect.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_my_videos);
        mRootLayout = findViewById(R.id.my_videos_root_layout);
        mToolbar = findViewById(R.id.toolbar_my_videos);
        TextView mTextViewTitle = (TextView) findViewById(R.id.toolbar_my_videos_textview);
        mTextViewTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mPermissionDenyView = (FrameLayout) findViewById(R.id.my_videos_permission_view);
        // On Lollipop and later the screen is built only when the opening reveal ends; older
        // versions build it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

            boolean fromHome = false;
            if(!fromHome) {
                // hide the content until the circular reveal starts
                mRootLayout.setVisibility(View.INVISIBLE);
                // The reveal needs the root's laid-out size, so it waits for the first global
                // layout pass.
                final ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so later layout passes do not start the reveal
                            // again.
                            mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mRootLayout.setBackgroundColor(AppUtils.resolveColor(DZMyVideosActivity.this, R.color.white));
                            animateReveal(true);
                        }
                    });
                }
            }
        }
        else {
            // On this path the list fragment is placed without a permission check; onResume still
            // requests permissions when they are missing.
            initViews();
            initialize();
        }

        // Read by onAttachFragment when the list fragment attaches, to decide whether to open the
        // passed video.
        mOpenPlayerFragment = getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        Log.e(TAG, "onCreate: "+mOpenPlayerFragment );
    }

    /**
     * Binds the progress layouts used by the validation and converter callbacks; it runs after the
     * opening reveal ends, or directly on older versions.
     */
    final void initViews() {
        findViewById(R.id.toolbar_my_videos_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mValidationProgressLayout = findViewById(R.id.my_videos_progress_layout);
        mMediaConverterLayout = findViewById(R.id.my_videos_converter_progress_layout);
    }

    /**
     * Uses commit, which throws once state has been saved; the permission result path uses
     * initializeOnPermissionGranted, which commits allowing state loss.
     */
    final void initialize() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.my_videos_main_container, mMyVideosFragment).commit();
    }

    private void initializeOnPermissionGranted() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.my_videos_main_container, mMyVideosFragment).commitAllowingStateLoss();
    }

    /**
     * Reached from onAttachFragment only when the extras held both keys, so the extras bundle
     * exists here.
     */
    private void openPlayerIfNeeded() {
        Log.e(TAG, "openPlayerIfNeeded: " );
        String path = getIntent().getExtras().getString("key_video_path", null);
        String id = getIntent().getExtras().getString("key_video_id", null);
        if(path != null && id != null) {
            mMyVideosFragment.openVideo(path, id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Posted to the root view so the preview close and list reset run on a later main-thread
        // pass, for any returning result, including the editor's.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                if(mMyVideosFragment.isPreviewOpen()) {
                    mMyVideosFragment.closePreview();
                }
                mMyVideosFragment.resetPosition();
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires each fragment type as the framework attaches it, including fragments other code adds,
     * such as the preview.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if(fragment instanceof DZVideoPreviewFragment) {
            // The toolbar is hidden while the preview is attached; onBackPressed shows it again
            // when the preview closes.
            mToolbar.setVisibility(View.GONE);
            ((DZVideoPreviewFragment)fragment).setValidationCallback(mValidationCallback);
            mMyVideosFragment.updatePreviewCallback();
        }
        else if(fragment instanceof DZMyVideosFragment) {
            ((DZMyVideosFragment) fragment).setValidationCallback(mValidationCallback);
            if(mOpenPlayerFragment) {
                // Cleared before opening, so a later reattach of the list fragment does not open
                // the same video again.
                mOpenPlayerFragment = false;
                openPlayerIfNeeded();
            }
        }
        else if(fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same request code as onResume; onRequestPermissionsResult does not
                    // check the code.
                    PermissionUtils.requestPermissions(DZMyVideosActivity.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 10);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Branches are tried in order: stop a running conversion, close an open preview, play the
        // closing reveal when a centre was given, else finish without a transition.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else if(mMyVideosFragment.isPreviewOpen()) {
            mToolbar.setVisibility(View.VISIBLE);
            mMyVideosFragment.handlePreviewClose();
            super.onBackPressed();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mCenterX != 0 && mCenterY != 0) {
                animateReveal(false);
        }
        else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCompletion(int status) {
        // The converter fragment is removed and nulled first, so onBackPressed no longer treats a
        // conversion as running.
        if (mMediaConverterFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        // Hidden through post so the change happens on the main thread after pending UI work.
        mMediaConverterLayout.post(new Runnable() {
            @Override
            public void run() {
                mMediaConverterLayout.setVisibility(View.GONE);
            }
        });
        switch (status) {
            case MediaConverterFragment.ERROR_CONVERSION_FAILED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(getApplicationContext(), R.string.error_converter);
                    }
                });
                // The library count is reset on every outcome except success.
                DZDazzleApplication.setLibraryCount(0);
                break;

            case MediaConverterFragment.ERROR_DISK_FULL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showDiskFullDialog(getApplicationContext());
                    }
                });

                DZDazzleApplication.setLibraryCount(0);
                break;

            case MediaConverterFragment.ERROR_OK:
                Movie movie = DZDazzleApplication.getMovie();

                for (int i = 0; i < movie.getClipCount(); i++) {
                }
                // The converted movie opens in the editor, as a movie that needed no conversion
                // does.
                startEditing();
                break;

            default:
                DZDazzleApplication.setLibraryCount(0);
                break;
        }
    }

    /**
     * Sets the first flavour before launching so the editor starts with a known flavour; request
     * code 15 comes back through onActivityResult, which resets the list.
     */
    private void startEditing() {
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        startActivityForResult(new Intent(getApplicationContext(), DZEditActivity.class),15);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Adds top padding equal to the status bar height only when the window is not fullscreen; when
     * fullscreen the view's padding is left untouched.
     */
    private void updateFullScreenPadding(View view) {
        boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (!isFullScreen) {
            int statusBarHeight = AppUtils.getStatusBarHeight(getApplicationContext());
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Shows the validation progress overlay when the task reports that it has started.
     */
    @Override
    public void onStarted() {
        try {
            updateFullScreenPadding(mValidationProgressLayout);
            mValidationProgressLayout.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e) {

        }
    }

    @Override
    public void onInvalidMovie(int failureCode) {
        DZDazzleApplication.setLibraryCount(0);
        // Failure code 2 gets the load-video message; any other code gets the load-movie message.
        if(failureCode == 2) {
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_video);
        }
        else {
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_movie);
        }
        mValidationProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onValidMovie(boolean isConversionNeeded, ArrayList<String> unsupportedClips, ArrayList<Boolean> invalidVideoStreams, ArrayList<Boolean> invalidAudioStreams) {
        // When conversion is needed, the three result lists are copied into the converter
        // fragment's arguments before it is shown.
        if (isConversionNeeded) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(AppUtils.resolveColor(getApplicationContext(), R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            Bundle bundle1 = new Bundle();
            bundle1.putString("message", getString(R.string.importer_loading_videos));
            // toArray fills the presized array; an empty list yields an empty array.
            String[] invalidClip = new String[unsupportedClips.size()];
            invalidClip = unsupportedClips.toArray(invalidClip);
            bundle1.putStringArray("INVALID_CLIPS", invalidClip);
            // Bundles take primitive arrays, so each Boolean list is unboxed element by element
            // into a new array.
            boolean[] invalidAudio = new boolean[invalidAudioStreams.size()];
            for (int i = 0; i < invalidAudioStreams.size(); i++) {
                invalidAudio[i] = invalidAudioStreams.get(i);
            }
            bundle1.putBooleanArray("INVALID_AUDIO", invalidAudio);
            boolean[] invalidVideo = new boolean[invalidVideoStreams.size()];
            for (int i = 0; i < invalidVideoStreams.size(); i++) {
                invalidVideo[i] = invalidVideoStreams.get(i);
            }
            bundle1.putBooleanArray("INVALID_VIDEO", invalidVideo);
            mMediaConverterFragment.setArguments(bundle1);
            // Cleared after copying, so the caller's lists are empty once this returns while the
            // bundle keeps its own arrays.
            invalidVideoStreams.clear();
            invalidAudioStreams.clear();
            unsupportedClips.clear();
            // The converter fragment goes into the converter layout by its id, and that layout is
            // then padded and shown.
            fragmentTransaction.replace(mMediaConverterLayout.getId(), mMediaConverterFragment);
            fragmentTransaction.commit();
            updateFullScreenPadding(mMediaConverterLayout);
            mMediaConverterLayout.setVisibility(View.VISIBLE);
        } else {
            startEditing();
        }

        // Guarded because initViews, which sets this view, may not have run yet.
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts granted results; with two requested permissions and one granted, granted is 1
        // against a length of 2, so the deny screen is shown.
        int granted = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }
        // Every result must be granted. An empty result array, as on a cancelled request, counts
        // as not granted.
        if (grantResults.length > 0 && granted == grantResults.length) {
            initializeOnPermissionGranted();
        } else {
            if (mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.my_videos_permission_view, mPermissionDenyFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            // Shown on every denial, including when the fragment was created by an earlier one.
            mPermissionDenyView.setVisibility(View.VISIBLE);
            mPermissionDenied = true;
        }
    }

    /**
     * Implemented by mValidationCallback, which onAttachFragment hands to the list and preview
     * fragments.
     */
    public interface DZMyVideosValidationCallback {
        void editVideo(String videoPath);
    }

    /**
     * Resets the shared movie and selection to the single chosen path, so validation sees only
     * that video; the task is given this activity, which implements the listener methods above.
     */
    private DZMyVideosValidationCallback mValidationCallback = new DZMyVideosValidationCallback() {
        @Override
        public void editVideo(String videoPath) {

            DZDazzleApplication.getMovie().clearClips();
            DZDazzleApplication.clearSelectedVideo();
            DZDazzleApplication.addSelectedVideo(videoPath);
            MovieValidationTask movieValidationTask = new MovieValidationTask(DZMyVideosActivity.this);
            // Runs on the thread pool executor, so it does not queue behind other tasks on the
            // default serial executor.
            movieValidationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    };



    /**
     * With permissions held, a visible deny view means access was granted since the denial, so the
     * deny fragment is released and the list placed; otherwise the list is just refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.hasPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE})) {
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if (mPermissionDenyFragment != null) {
                    mPermissionDenyFragment.release();
                }
                mPermissionDenyView.setVisibility(View.GONE);
                initialize();
            }
            else if(mMyVideosFragment != null) {
                mMyVideosFragment.update();
            }
        } else if (!mPermissionDenied) {
            PermissionUtils.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 10);
        }
    }

    /**
     * Missing extras leave the centre at 0, which disables the closing reveal; the cast truncates,
     * so an xvalue of 120.7 becomes 120.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCenterX = (int) bundle.getFloat("xvalue", 0);
            mCenterY = (int) bundle.getFloat("yvalue", 0);
        }
    }

    /**
     * Stores the centre and, when the intent holds both keys, the pending video pair; onCreate
     * copies these back into the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("DZMyVideosFragment", "onSaveInstanceState: ");
        outState.putFloat("xvalue", mCenterX);
        outState.putFloat("yvalue", mCenterY);
        mOpenPlayerFragment = getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        if(mOpenPlayerFragment) {
            Log.e("DZMyVideosFragment", "onSaveInstanceState: saving video path " + getIntent().getExtras().getString("key_video_path"));
            outState.putString("key_video_path", getIntent().getExtras().getString("key_video_path"));
            outState.putString("key_video_id", getIntent().getExtras().getString("key_video_id"));
        }
        super.onSaveInstanceState(outState);
    }
}
