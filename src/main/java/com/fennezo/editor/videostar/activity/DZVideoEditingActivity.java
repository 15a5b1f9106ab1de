/*
 * Runs the camera recording screen. A RecorderFragment shows and records the preview, and the
 * activity places the effect bar or filter wheel, the theme grid pane, the music picker, the
 * purchase button and the coach marks around it. onCreate builds the views and schedules the
 * recorder and theme-grid fragments. onAttachFragment then sets up the camera and its
 * RecordingCallback, whose onCameraOpened hides the progress overlay and starts the coach marks.
 * onResume starts the camera once permissions are granted and subscribes to the NotificationCenter
 * keys "orientation" and "saving complete" by method name; onPause reverses both and stops the
 * camera. The record button leads through startResumeRecording, and a finished save reaches
 * onCompletionOfVideoSaving, while the active flavour and filters stay in shared maps held by
 * DZDazzleApplication.
 */
package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.fennezo.editor.videostar.InApp.ConnectivityReceiver;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.adapters.FilterModeListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.customui.CustomFrameLayout;
import com.fennezo.editor.videostar.customui.FilterAdapter;
import com.fennezo.editor.videostar.customui.InstantActionRecyclerView;
import com.fennezo.editor.videostar.customui.InstantActionSelectionView;
import com.fennezo.editor.videostar.customui.PaneChangesListener;
import com.fennezo.editor.videostar.customui.SeekArc;
import com.fennezo.editor.videostar.customui.SelectionModeCallback;
import com.fennezo.editor.videostar.customui.WheelFilterView;
import com.fennezo.editor.videostar.customui.wheel_view.WheelView;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.effects.MemoryMonitor;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.fragments.DZPermissionDenyFragment;
import com.fennezo.editor.videostar.fragments.LivePreviewFragment;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.gallery.TaskQueue;
import com.fennezo.editor.videostar.gallery.TaskQueueListener;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;
import com.fennezo.editor.videostar_framework.types.CameraFacing;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;
import com.fennezo.editor.videostar_framework.recording.RecordingCallback;
import com.fennezo.editor.videostar_framework.player.RecorderFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

/**
 * Activity to record video using app. It uses {@link RecorderFragment} for camera
 * capture.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterModeListener,
        CoachMarkListener, SelectionModeCallback, PaneChangesListener, ThumbnailListener, TaskQueueListener, FilterSelectionListener {

    private static final String TAG = DZVideoEditingActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Duration in ms of each drawer open and close animator. All animators in one set get this
     * value, so the slide, fades and icon scaling finish together.
     */
    private static final int ANIMATION_DURATION = 150;
    /**
     * Period of the record timer in ms. Each tick adds this amount to mTimeInMilliSecond, so the
     * counted time moves in 500 ms steps.
     */
    private static final int DURATION_TIMER_DELAY = 500;
    private static final int FADE_DURATION = 500;
    private static final String PROGRESSIVE_INDICATION = "p";

    /**
     * onCompletionOfVideoSaving keeps a recording only when mTimeInMilliSecond is strictly above
     * this value. A count of exactly 1000 is treated as too short, so the file is deleted.
     */
    private static final int MINIMUM_SAVE_DURATION = 1000;
    /**
     * Posts mRecordTimerRunnable on the main thread. startTimer and stopTimer both use this one
     * final handler, so removeCallbacks finds the runnable that was posted.
     */
    final Handler mRecordTimerHandler = new Handler();
    /**
     * The reveal animator built by circularRevealActivity. It is kept so onPause and onDestroy can
     * remove its listeners, which would otherwise call finish or showPreview after the screen has
     * moved on.
     */
    Animator circularReveal;
    /**
     * Each handler pairs with the runnable that has the same suffix. clearCoachMarkHandler cancels
     * a pair only when both of its members are set, and then nulls them.
     */
    Handler coachMarkHandler, coachMarkHandler1;
    Runnable coachMarkRunnable, coachMarkRunnable1;
    float initialY;
    /**
     * Set in startRecording and cleared in stopRecording, and it stays true while a recording is
     * paused. While it is set, flipCam does nothing, changeViewConfigToLandscape skips rotation,
     * and onPause stops the recording.
     */
    boolean isRecording;
    FrameLayout mAnimLayout;
    /**
     * Effect counts for the current recording. setDataForAnalytics resets them when a recording
     * starts, and applyAnalytics raises them on each effect selection.
     */
    int mCountAudioFilterCount;
    int mCountVideoFilter;
    /**
     * Display width divided by drawer_width. The open drawer icon is stretched to 1 plus this
     * value in X. Example: 1080 px over a 360 px drawer gives 3, so the open scaleX is 4.
     */
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    FrameLayout mProgressLayout;
    Button mPurchaseCTA;
    float mPurchaseY;
    SharedPreferences mSharedPreferences;
    /**
     * Filled from the recorder in onCameraOpened. togglePreset cycles through it by mPresetIndex.
     */
    ArrayList<RecordingPreset> mSupportedPresets;
    View mSwapFadeLayout;
    TextView mToolbarText;
    View mTopRootLayout;
    /**
     * The custom root that handles the side pane, drag gestures, the layout lock and the reveal.
     * It is released and nulled in onDestroy.
     */
    CustomFrameLayout mRootView;
    View mStoreHolder;
    /**
     * Created in setupViews. onBackPressed dismisses it first when it is added, before any other
     * back handling.
     */
    StoreMenuFragment mStoreMenuFragment;
    /** Hands the Facebook share dialog's result (DZVideoEditingActivity$21) to its callback. */
    final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    TextView mResolution;

    /**
     * Created on the first denied permission request and reused after that. release is called once
     * the permissions are found or requested again.
     */
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    /**
     * Pixel sizes of the three page dots. They are read from dimens in onCreate before setupViews
     * calls changeDimen.
     */
    private int mDeselectedPageSize;
    private int mSelectedPageSize;
    private MenuItem mMenuFlash;
    private View mDrawerIcon, mResolutionDot, mCameraDot, mThemeDot;
    private View mDrawerIconLandscape;
    private RelativeLayout mPagerLayout;
    private InstantActionRecyclerView mRecyclerView, mRecyclerViewLandscape;
    /**
     * Started for each new recording in startResumeRecording and stopped in stopRecording and
     * onCompletionOfVideoSaving. When start returns false, the disk-full dialog is shown instead
     * of recording.
     */
    private MemoryMonitor mMemoryMonitor;
    /**
     * Built in onAttachFragment and handed to the recorder there. onPostResume hands it over again
     * on each resume.
     */
    private RecordingCallback mCameraViewCallback;

    /**
     * Exists only in wheel filter mode; otherwise mIAAdapter and the two recycler views are used.
     * Code checks AppUtils.isWheelFilterMode before touching either one.
     */
    private WheelFilterView mWheel;
    /**
     * Queue for on-demand theme downloads. It writes progress into mProgressList, which onUpdated
     * reads by item id.
     */
    private TaskQueue mDownloadHandler;

    /**
     * mLastVideoPath is taken from the recorder in stopRecording. It is deleted when the recording
     * is too short and otherwise passed to the player. mInitialTime is the timer text shown before
     * recording starts.
     */
    private String mLastVideoPath, mInitialTime;
    RecorderFragment mLiveVideoCaptureFragment;
    private ImageButton mRecordButton, mFlashCamLand;
    private ImageButton mThemeFilterIcon;
    private MenuItem mThemefilterIndicator;
    private Toolbar mToolbar;
    private RelativeLayout mToolbarLandscape;
    /**
     * Mirrors the selected state of the theme icon. onPrepareOptionsMenu uses it to pick the
     * active or inactive icon for the theme menu item.
     */
    private Boolean mThemeFilterIndicatorStatus = false;
    private ImageButton mPauseResumeRecording;
    private View mRecordTimeLayout;
    private ImageButton mGridIcon;
    private RelativeLayout mRecordLayout;
    ImageButton mflipCam;
    private MediaPlayer mThemeAudioPlayer;
    /**
     * True between a pause and the next resume or stop. Together with isRecording it decides which
     * branch pauseResumeRecording and setDataForAnalytics take.
     */
    private boolean mIsRecordingPaused;
    private ImageButton mMusicButton;
    private ImageView mFilterFlavourIndicator;
    private View mFilterFlavourIndicatorClick, mMusicHistoryMark;

    private View mRecordBlinkView;
    private Runnable mRecordTimerRunnable;
    /**
     * Centre of the reveal circle, read from the launching intent by validateIntent. Missing
     * extras leave both at 0.
     */
    private float mXvalue, mYvalue;

    /**
     * End action of the portrait fade in updateIABar. It makes the portrait bar invisible after
     * its alpha reaches 0, so the bar takes no touches while the landscape bar is in use.
     */
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            mFilterPortraitParent.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Landscape counterpart of mParentPortraitGone. updateIABar uses it as the end action of the
     * landscape fade when it switches to portrait.
     */
    private Runnable mParentLandscapeGone = new DZVideoEditingActivity$2(this);
    SeekArc mExposureArc;
    ImageButton mFocusOutline, mFocusInnerOutline, mFocusOutlineGreen;
    FrameLayout mFocusLayout;
    /**
     * Id of the last selected sound effect, set by applyAnalytics and cleared by onRemoveFilter. A
     * non-zero id counts as one sound effect when a recording starts.
     */
    int mCurrentAudioFilter = 0;
    /**
     * Music volume sent to the music picker and read back from its result. It starts at 100.
     */
    private int mCurrentVolume = 100;
    /**
     * A resource id of -1 and a null path mean no custom music. onActivityResult sets one and
     * clears the other, so at most one of them describes the music.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    /**
     * Id of the last selected visual effect, set by applyAnalytics and cleared by onRemoveFilter.
     * A non-zero id counts as one visual effect at record start.
     */
    int mCurrentFilterId = 0;
    boolean mUsingExposure = false;
    Timer mFocusTimer = null;
    View nobActive, nobHidden;
    View mNobHiddenLandscape, mNobActiveLandscape;
    /**
     * Set from onPaneOpened. While it is true, preview touches and scroll gestures are ignored, so
     * they do not reach the camera behind the open pane.
     */
    boolean mBlockTouch = false;
    /**
     * Position in mSupportedPresets. togglePreset advances it with wrap-around.
     */
    int mPresetIndex = 0;
    FrameLayout mFilterPortraitParent, mFilterLandscapeParent;
    /**
     * Last applied device angle in degrees. MAX_VALUE matches no real angle, so the first
     * updateOrientation call applies a layout. An angle of 180 is stored as 0.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    /**
     * Read from the intent extras. The value "library_screen" makes a finished save close this
     * screen instead of opening the player.
     */
    private String mParentContext;
    /**
     * "Regular" or "Selfie" label sent with analytics. It is set by flipCamera and again in each
     * onPrepareOptionsMenu from the recorder's facing.
     */
    String mCameraMode;
    /**
     * Recording time counted by the record timer, in 500 ms steps. It is reset to 0 when a new
     * recording starts and kept across a pause.
     */
    long mTimeInMilliSecond = 0;
    LinearLayout mFilterRootLayout;
    /**
     * Set when leaving with a ready engine. onCameraReleased then clears it and runs the closing
     * reveal, which finishes the activity.
     */
    boolean mWaitingForRelease = false;
    /**
     * Lets onResume skip the forced relayout on the first resume after onCreate.
     */
    private boolean mFirstOnResume = true;
    /**
     * Set when back is pressed during a recording. onCompletionOfVideoSaving then clears it and
     * carries on with handleBackPressed.
     */
    private boolean mOnBackPressed = false;
    /**
     * Set after a denied permission request. It stops onResume from asking again, because the
     * permission dialog itself pauses and resumes the screen.
     */
    private boolean mPermissionDenied = false;
    /**
     * Download progress per item id. The same map is handed to mDownloadHandler in onCreate, so
     * onUpdated can read what the queue wrote.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    FilterAdapter mIAAdapter;
    /**
     * Whether the portrait effect bar is open. popupInstantEffectLayout sets it when the slide
     * starts, while the hide methods clear it at the end or at once.
     */
    boolean mInstantActionOpen;
    private InstantActionSelectionView mSelectionView, mSelectionViewLandscape;
    LivePreviewFragment mThemeFilterGrid;
    /**
     * Decides which item the purchase button names when both are not owned. When true, an unowned
     * effect takes the button's text and tag; when false, the flavour does.
     */
    private boolean mRecentIA = false;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private ConnectivityReceiver mRecevier;
    /**
     * Previous page for coach-mark decisions in onPageChanged. mCurrentPage below guards against
     * repeated reports of the same page. Both start at 1, the camera page.
     */
    int currentPage = 1;
    /**
     * Set by onSelectingFlavour so that the next updateOnModeChanged sends no mode-open analytics,
     * and then cleared there.
     */
    boolean mSelectingFlavour;

    boolean mCoachMArkHandler = false;

    /**
     * Set in onResume when the theme is reset. It stops the next switch to mode 0 from being
     * tracked as opening the visual effects.
     */
    boolean mUpdateInstantAdapter;
    int mCurrentPage = 1;

    /**
     * Source label sent when the theme page is entered. It is "ThemeIcon" after the icon opens the
     * pane and goes back to "Scroll" on the next page change.
     */
    String mSource = "Scroll";

    /**
     * 0/1 flags sent with the recording analytics. setDataForAnalytics resets both at record start
     * and sets mThemeApplied from the active flavour id.
     */
    int mFilterApplied = 0;
    int mThemeApplied = 0;

    /**
     * Counts one effect selection. A FILTER_TYPE of 1 goes to the visual counters and
     * mCurrentFilterId, 0 goes to the sound counters and mCurrentAudioFilter, and any other type
     * is ignored. FILTER_NAME, FILTER_TYPE and FILTER_ID must be present, because the int casts
     * unbox them.
     */
    private void applyAnalytics(HashMap<String, Object> params) {

        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(DZVideoEditingActivity.this);
        String filterName = params.get("FILTER_NAME").toString();

        switch ((int) params.get("FILTER_TYPE")) {
            case 1:
                analyticsManager.countLiveVisualFx(filterName);
                mCountVideoFilter += 1;
                mCurrentFilterId = (int) params.get("FILTER_ID");
                break;
            case 0:
                analyticsManager.countLiveSoundFx(filterName);
                mCountAudioFilterCount += 1;
                mCurrentAudioFilter = (int) params.get("FILTER_ID");
                break;
            default:

        }


    }

    /**
     * Enlarges the first dot to the selected size and shrinks the other two. Callers pass the dot
     * of the new page first. Each view's layout params are cast, so all three must sit in a
     * RelativeLayout.
     */
    private void changeDimen(View record1, View record2, View record3) {
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) record1.getLayoutParams();
        imageViewParams.height = mSelectedPageSize;
        imageViewParams.width = mSelectedPageSize;
        record1.setLayoutParams(imageViewParams);


        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) record2.getLayoutParams();
        textViewParams.height = mDeselectedPageSize;
        textViewParams.width = mDeselectedPageSize;
        record2.setLayoutParams(textViewParams);

        RelativeLayout.LayoutParams textViewParams1 = (RelativeLayout.LayoutParams) record3.getLayoutParams();
        textViewParams1.height = mDeselectedPageSize;
        textViewParams1.width = mDeselectedPageSize;
        record3.setLayoutParams(textViewParams1);
    }

    /**
     * Check for availability of flash in camera.
     */
    final void checkForFlashCam() {

        // Runs from onCameraOpened, after the recorder can report flash support for the camera
        // that just opened.
        if (mLiveVideoCaptureFragment.isFlashSupported()) {
            mFlashCamLand.setVisibility(View.VISIBLE);
        } else {
            mFlashCamLand.setVisibility(View.GONE);
        }
        // Rebuilds the options menu, so onPrepareOptionsMenu shows or hides the toolbar flash item
        // as well.
        supportInvalidateOptionsMenu();
    }


    /**
     * Performs the circular reveal animation on top level view
     * for launch mode
     *
     * @param appearing indicates whether view should appear
     *                  or disappear
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    final void circularRevealActivity(final boolean appearing) {

        // The circle is centred on the point from the intent. finalRadius is 1.3 times the longer
        // side of the root. Example: a 1080 x 1920 root gives 2496.
        int cy = (int) mYvalue;

        float finalRadius = Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3f;


        // Opening grows the circle from 0 to finalRadius; closing shrinks it from finalRadius to
        // 0.
        if (appearing) {
            mLiveVideoCaptureFragment.showPreview();
            circularReveal =
                    ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, 0, finalRadius);
        } else {
            mLiveVideoCaptureFragment.showEmptyPreview();
            mLiveVideoCaptureFragment.showPreview();
            circularReveal =
                    ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, finalRadius, 0);

        }
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.setDuration(200);

        // The root is made visible before the start, so the reveal has content to clip in either
        // direction.
        mRootView.setVisibility(View.VISIBLE);
        circularReveal.start();
        // The listener is attached just after start, while the 200 ms animation is still running,
        // so the end callback is still delivered.
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When closing, the activity finishes with no window animation once the circle is
                // gone. When opening, the preview is shown again at the end.
                if (!appearing) {
                    mRootView.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    mLiveVideoCaptureFragment.showPreview();

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Dismisses the five recording coach marks. It is used on back and on each page change.
     */
    private void clearCoachMark() {
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.filterFlavourIndicatorIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.screenResolutionIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.startRecordingIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicButtonIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.stopRecordingIdentifier);

    }

    /**
     * Cancels delayed coach marks that have not been shown yet. If the second pair was still
     * pending, CoachMarkThemeAnimation is stored as true, and onPageChanged reads that value.
     */
    private void clearCoachMarkHandler() {
        if (mCoachMArkHandler) {
            return;
        }
        Log.d(TAG, "clearCoachMarkHandler: ");
        if (coachMarkHandler != null && coachMarkRunnable != null) {
            coachMarkHandler.removeCallbacks(coachMarkRunnable);
            coachMarkHandler = null;
            coachMarkRunnable = null;
        }
        if (coachMarkHandler1 != null && coachMarkRunnable1 != null) {
            coachMarkHandler1.removeCallbacks(coachMarkRunnable1);
            coachMarkHandler1 = null;
            coachMarkRunnable1 = null;
            mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
        }
    }

    /**
     * Leaves the screen. With a ready engine it sets mWaitingForRelease and stops the camera, and
     * onCameraReleased runs the closing reveal, which finishes. Without a ready engine the reveal
     * runs at once. Before Lollipop there is no reveal and finish is called directly. Both
     * overlays are shown first on every path.
     */
    private void closeCameraOpenMainScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (mLiveVideoCaptureFragment.isEngineReady()) {
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.stopCamera();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circularRevealActivity(false);
                    }
                });
            }

        } else {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }

    /**
     * Toggles the portrait bar by its current visibility. Only hiding is tracked in analytics.
     */
    final void closeOrOpenFilteRLayout() {

        if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackHideFxBar();
            hideInstantEffectLayout();
        } else {
            popupInstantEffectLayout();
        }

    }

    /**
     * Landscape counterpart of closeOrOpenFilteRLayout. It also tracks only the hide.
     */
    private void closeOrOpenFilterLayoutLandscape() {
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackHideFxBar();
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }

    /**
     * Add the camera fragment to layout.
     */
    private void createLiveVideoEditing() {
        // commit only schedules the transaction. onAttachFragment sets up the recorder later,
        // after setupAdapter has created mIAAdapter or mWheel, which it hands to the recorder.
        mLiveVideoCaptureFragment = new RecorderFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_preview,
                mLiveVideoCaptureFragment);
        transaction.commit();
    }

    /**
     * This creates the flavour audio player.
     *
     * @param item flavour whose audio is played in a loop
     */
    private void createThemeAudioPlayer(HashMap<String, Object> item) {
        // Stops and frees any previous player first, so at most one flavour track loops.
        releaseThemeAudioPlayer();
        Object res = item.get("FLAVOUR_AUDIO_PATH");
        // A String value is parsed as a URI, and an Integer value is a raw resource id. Ids below
        // 1, such as the -1 stored by resetAudioActiveFlavour, mean no audio. Any other type plays
        // nothing.
        if (res instanceof String) {
            mThemeAudioPlayer = MediaPlayer.create(DZVideoEditingActivity.this, Uri.parse((String) res));
        } else if (res instanceof Integer) {
            if ((int) res < 1)
                return;
            mThemeAudioPlayer = MediaPlayer.create(DZVideoEditingActivity.this, (int) res);
        } else {
            return;
        }
        // MediaPlayer.create returns null when it cannot prepare the source, so a bad path leaves
        // no player.
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }
    }

    /**
     * Restores the drawer state that the popup and hide methods saved. The code treats angles 0
     * and 1 as landscape and the rest as portrait. A saved closed state is applied at once,
     * without animation.
     */
    private void decideInstantActionVisibility() {

        boolean state = AppPreferences.getInstance(this).getDrawerPreference();

        if (DZDazzleApplication.getDeviceAngle() != 1
                && DZDazzleApplication.getDeviceAngle() != 0) {
            if (state) {
                popupInstantEffectLayout();
            } else {
                hideInstantEffectBar();
            }

        } else {
            if (state) {
                popupInstantEffectLayoutLandscape();
            } else {
                hideInstantEffectBarLandscape();
            }
        }


    }

    /**
     * Ignored while recording. The flip button stays disabled until onCameraOpened enables it
     * again, so taps made during the switch are dropped. The flash menu icon and the landscape
     * flash button are shown as off.
     */
    private void flipCam() {
        if (!isRecording) {

            mflipCam.setEnabled(false);
            flipCamera();
            mMenuFlash.setIcon(AppUtils.loadDrawable(DZVideoEditingActivity.this, R.drawable.flash_off, getResources()));
            mFlashCamLand.setSelected(false);
        }
    }

    private void flipCamera() {

        // isFront is the facing after the switch, so the preset key read here belongs to the
        // camera about to open.
        boolean isFront = !mLiveVideoCaptureFragment.isFrontFacing();

        RecordingPreset preset = null;
        int preset_value = -1;

        //to check if front or back
        if (isFront) {
            mCameraMode = "Selfie";
            Log.e(TAG, " front camera");
            preset_value = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);

        } else {
            mCameraMode = "Regular";
            preset_value = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            Log.e(TAG, " back camera");

        }
        AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackFlipCamera(mCameraMode);
        // Stored values 1080, 720 and 480 map to presets; -1 or any other value leaves the video
        // size as it is. Example: 720 selects the 1280x720 preset and the size that getResolution
        // returns for it.
        if (preset_value > -1) {
            switch (preset_value) {
                case 1080:
                    preset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                case 720:
                    preset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 480:
                    preset = RecordingPreset.VZRecordingPreset640X480;
                    break;
            }
            if (preset != null) {
                int[] cameraResolution = mLiveVideoCaptureFragment.getResolution(preset);
                mLiveVideoCaptureFragment.setVideoSize(cameraResolution[0], cameraResolution[1]);
            }
        }
        // The fade layout goes from alpha 0 to 1 over 500 ms while the camera switches.
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
        mLiveVideoCaptureFragment.switchCamera();
    }

    /**
     * Called when focus is finished from touch.
     *
     * @param success whether the camera could focus
     */
    final void focusFinished(boolean success) {
        // Runs from the recorder's onFocusFinished. On success the rings fade and the green ring
        // stays at full alpha until the layout is gone. On failure the exposure arc and green ring
        // are also hidden. A branch does nothing if one of the views it needs is null.
        if (success) {
            if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mFocusInnerOutline.animate().alpha(0f).setDuration(150);
                mFocusOutlineGreen.setAlpha(1f);

                mFocusOutline.animate().setDuration(150).alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mFocusLayout.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (mExposureArc != null && mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mExposureArc.setAlpha(0f);
                mExposureArc.setVisibility(View.INVISIBLE);
                mFocusOutlineGreen.setAlpha(0f);
                mFocusOutline.animate().alpha(0f).setDuration(150);
                mFocusInnerOutline.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mFocusLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Closes an open pane first; only with the pane already closed does it leave the screen. A
     * NullPointerException raised here is printed and not rethrown.
     */
    final void handleBackPressed() {
        try {
            if (mRootView.isPaneOpen()) {
                mRootView.closePane();
            } else {
                closeCameraOpenMainScreen();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * Puts the landscape bar into its hidden state at once, without animation. The bar goes to
     * minus the bar height, the toggle moves up by the bar height from its current y, and the icon
     * returns to scale 1.
     */
    private void hideInstantEffectBarLandscape() {

        float endY = -getResources().getDimension(R.dimen.instant_action_bar_height);

        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0);
        mFilterLandscapeParent.setY(endY);

        FrameLayout toggle_parent = findViewById(R.id.toggle_parent);
        toggle_parent.setY(toggle_parent.getY() - getResources().getDimension(R.dimen.instant_action_bar_height));

        mDrawerIconLandscape.setPivotY(0);
        mDrawerIconLandscape.setScaleY(1f);
        mDrawerIconLandscape.setScaleX(1f);

        mNobHiddenLandscape.setAlpha(0);
        mNobActiveLandscape.setAlpha(1);
        mFilterLandscapeParent.setAlpha(0);
        mFilterLandscapeParent.setVisibility(View.INVISIBLE);
        mNobHiddenLandscape.setVisibility(View.INVISIBLE);

    }

    /**
     * Hide instant effect layout when user swipes down or click on arrow button
     */
    final void hideInstantEffectLayout() {
        //update state in shared preferences
        AppPreferences.getInstance(this).setDrawerPreference(false);
        // Acts only in portrait (angles 2 or 3) and only while the bar is visible, so a second
        // hide request does nothing.
        if ((DZDazzleApplication.getDeviceAngle() == 2 ||
                DZDazzleApplication.getDeviceAngle() == 3)
                && mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animatorArrayList = new ArrayList<>();

            // The hidden y is one bar height lower than the open y used by
            // popupInstantEffectLayout. Example: drawer 120, bar 60 and padding 10 px give 190
            // when hidden and 130 when open.
            float endYNew = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
            ObjectAnimator filterSlide = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", new float[]{endYNew});


            // Visibility and mInstantActionOpen change only when the slide ends. A popup requested
            // during the slide sees the bar still visible and does nothing.
            filterSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mInstantActionOpen = false;
                    mFilterPortraitParent.setVisibility(View.INVISIBLE);
                    nobHidden.setVisibility(View.INVISIBLE);
                    nobActive.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            FrameLayout toggle = findViewById(R.id.toggle_parent_potrait);

            animatorArrayList.add(filterSlide);

            float additionalTopPadding = getResources().getDimension(R.dimen.instant_action_bar_height);

            // The pivot sits at the icon's bottom edge, so the scale change keeps that edge in
            // place.
            mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
            ObjectAnimator ani3 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", new float[]{mDrawerIcon.getScaleY(), 1f});
            ObjectAnimator ani4 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", new float[]{mDrawerIcon.getScaleX(), 1f});
            ObjectAnimator ani5 = ObjectAnimator.ofFloat(nobActive, View.ALPHA, new float[]{0, 1});
            ObjectAnimator ani6 = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, new float[]{1, 0f});
            ObjectAnimator ani7 = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, new float[]{mFilterPortraitParent.getAlpha(), 0});
            // The toggle moves down to a y of one bar height, the reverse of the y of 0 that
            // popupInstantEffectLayout uses.
            ObjectAnimator ani8 = ObjectAnimator.ofFloat(toggle, "y", new float[]{additionalTopPadding});


            filterSlide.setDuration(ANIMATION_DURATION);

            ani3.setDuration(ANIMATION_DURATION);
            ani8.setDuration(ANIMATION_DURATION);
            ani4.setDuration(ANIMATION_DURATION);
            ani7.setDuration(ANIMATION_DURATION);
            ani5.setDuration(ANIMATION_DURATION);
            ani6.setDuration(ANIMATION_DURATION);

            animatorArrayList.add(ani5);
            animatorArrayList.add(ani7);
            animatorArrayList.add(ani4);
            animatorArrayList.add(ani3);
            animatorArrayList.add(ani6);
            animatorArrayList.add(ani8);
            // All seven animators start together and run for ANIMATION_DURATION.
            set.playTogether(animatorArrayList);
            set.start();


        }
    }

    /**
     * Slides the landscape bar to minus its height and moves the toggle up by the same amount from
     * its current y. That move is relative, so it depends on hide and popup alternating, which the
     * visibility checks keep in order.
     */
    private void hideInstantEffectLayoutLandscape() {

        float endY = -getResources().getDimension(R.dimen.instant_action_bar_height);
        //update state in shared preferences
        AppPreferences.getInstance(DZVideoEditingActivity.this).setDrawerPreference(false);
        if ((mFilterLandscapeParent.getVisibility() == View.VISIBLE)) {
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animatorArrayList = new ArrayList<>();


            FrameLayout toggle_parent = findViewById(R.id.toggle_parent);

            final ObjectAnimator filterSlide = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", new float[]{endY});

            filterSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The bar becomes invisible only after the slide, so it stays drawn while it
                    // moves out.
                    mFilterLandscapeParent.setVisibility(View.INVISIBLE);
                    mNobHiddenLandscape.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animatorArrayList.add(filterSlide);

            // Example: a toggle at y 60 with a 60 px bar moves to 0.
            float additionalTopPadding = toggle_parent.getY() - getResources().getDimension(R.dimen.instant_action_bar_height);

            mDrawerIconLandscape.setPivotY(0f);
            ObjectAnimator ani8 = ObjectAnimator.ofFloat(toggle_parent, "y", new float[]{additionalTopPadding});
            ObjectAnimator ani3 = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", new float[]{mDrawerIconLandscape.getScaleY(), 1f});
            ObjectAnimator ani4 = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", new float[]{mDrawerIconLandscape.getScaleX(), 1f});
            ObjectAnimator ani5 = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, new float[]{0, 1});
            ObjectAnimator ani6 = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, new float[]{1, 0f});
            ObjectAnimator ani7 = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, new float[]{mFilterLandscapeParent.getAlpha(), 0f});

            filterSlide.setDuration(ANIMATION_DURATION);
            ani3.setDuration(ANIMATION_DURATION);
            ani8.setDuration(ANIMATION_DURATION);
            ani4.setDuration(ANIMATION_DURATION);
            ani7.setDuration(ANIMATION_DURATION);
            ani5.setDuration(ANIMATION_DURATION);
            ani6.setDuration(ANIMATION_DURATION);

            animatorArrayList.add(ani5);
            animatorArrayList.add(ani7);
            animatorArrayList.add(ani4);
            animatorArrayList.add(ani3);
            animatorArrayList.add(ani6);
            animatorArrayList.add(ani8);
            set.playTogether(animatorArrayList);
            set.start();


        }
    }

    /**
     * Opens IntermediatePlayer with the last recording under "video_path" and a fade transition.
     * It does nothing before the first recording is stopped.
     */
    private void launchPlayer() {
        if (mLastVideoPath != null) {
            Intent intent = new Intent(this, IntermediatePlayer.class);
            intent.putExtra("video_path", mLastVideoPath);
            if (DZDazzleApplication.getDeviceAngle() != 1 && DZDazzleApplication.getDeviceAngle() != 0) {
                startActivity(intent);
            } else {
                startActivity(intent);
            }
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Toggles pause. When nothing is recording or it is paused, it restarts the timer and resumes.
     * Otherwise it logs the segment, pauses and stops the timer. mTimeInMilliSecond is not reset
     * here, so the shown time continues after a resume.
     */
    final void pauseResumeRecording() {
        if (!isRecording || mIsRecordingPaused) {
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.resumeRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        } else {
            // Runs before the pause flag is set. isRecording true with mIsRecordingPaused false is
            // the only state in which setDataForAnalytics sends the segment so far.
            setDataForAnalytics();
            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.pauseRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();
        }
    }


    /**
     * This initiates the instant effect layout when user swipes up or click on arrow button.
     */
    final void popupInstantEffectLayout() {
        // The open state is saved first, even when the bar cannot open here (landscape, or already
        // visible), so decideInstantActionVisibility restores it later.
        AppPreferences.getInstance(this).setDrawerPreference(true);
        if ((DZDazzleApplication.getDeviceAngle() == 2 ||
                DZDazzleApplication.getDeviceAngle() == 3)
                && mFilterPortraitParent.getVisibility() != View.VISIBLE) {

            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animatorArrayList = new ArrayList<>();

            //start effect bar
            float endYNew = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);

            ObjectAnimator filterSlide = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", new float[]{endYNew});


            // The bar becomes visible when the slide starts, so it is drawn while it slides in.
            // mInstantActionOpen is set at the same moment.
            filterSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mInstantActionOpen = true;
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                    nobHidden.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorArrayList.add(filterSlide);

            //Drawer view location

            FrameLayout toggle = findViewById(R.id.toggle_parent_potrait);
            // Bottom pivot, the same as in hideInstantEffectLayout, so open and close scale around
            // the same edge.
            mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());

            float additionalTopPadding = 0;

            ObjectAnimator ani8 = ObjectAnimator.ofFloat(toggle, "y", new float[]{additionalTopPadding});
            // The open icon is half height and 1 + mMaxScaleProperty wide.
            // setupDrawerInitialProperty uses the same values for the starting state.
            ObjectAnimator ani3 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", new float[]{mDrawerIcon.getScaleY(), 0.5f});
            ObjectAnimator ani4 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", new float[]{mDrawerIcon.getScaleX(), 1f + mMaxScaleProperty});
            ObjectAnimator ani5 = ObjectAnimator.ofFloat(nobActive, View.ALPHA, new float[]{nobActive.getAlpha(), 0});
            ObjectAnimator ani6 = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, new float[]{nobHidden.getAlpha(), 1});
            ObjectAnimator ani7 = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, new float[]{mFilterPortraitParent.getAlpha(), 1});

            ani7.setDuration(ANIMATION_DURATION);
            filterSlide.setDuration(ANIMATION_DURATION);
            ani3.setDuration(ANIMATION_DURATION);
            ani8.setDuration(ANIMATION_DURATION);
            ani4.setDuration(ANIMATION_DURATION);
            ani5.setDuration(ANIMATION_DURATION);
            ani6.setDuration(ANIMATION_DURATION);

            animatorArrayList.add(ani8);
            animatorArrayList.add(ani4);
            animatorArrayList.add(ani5);
            animatorArrayList.add(ani6);
            animatorArrayList.add(ani7);
            animatorArrayList.add(ani3);
            set.playTogether(animatorArrayList);
            set.start();


        }

    }

    /**
     * Slides the landscape bar to y 0 and moves the toggle down by one bar height from its current
     * y. It acts only while the bar is not visible.
     */
    private void popupInstantEffectLayoutLandscape() {
        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> animatorArrayList = new ArrayList<>();

        //update state in shared preferences
        AppPreferences.getInstance(this).setDrawerPreference(true);
        if ((mFilterLandscapeParent.getVisibility() != View.VISIBLE)) {

            FrameLayout toggle_parent = findViewById(R.id.toggle_parent);

            ObjectAnimator filterSlide = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", new float[]{0});


            filterSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible when the slide starts, so it is drawn while it moves in.
                    mFilterLandscapeParent.setVisibility(View.VISIBLE);
                    mNobHiddenLandscape.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorArrayList.add(filterSlide);

            //Drawer view location

            float additionalTopPadding = toggle_parent.getY() + getResources().getDimension(R.dimen.instant_action_bar_height);
            mDrawerIconLandscape.setPivotY(0f);
            ObjectAnimator ani8 = ObjectAnimator.ofFloat(toggle_parent, "y", new float[]{additionalTopPadding});
            ObjectAnimator ani3 = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", new float[]{mDrawerIconLandscape.getScaleY(), 0.5f});
            ObjectAnimator ani4 = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", new float[]{mDrawerIconLandscape.getScaleX(), 1f + mMaxScaleProperty});
            ObjectAnimator ani5 = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, new float[]{mNobActiveLandscape.getAlpha(), 0});
            ObjectAnimator ani6 = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, new float[]{mNobHiddenLandscape.getAlpha(), 1});
            ObjectAnimator ani7 = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, new float[]{mFilterLandscapeParent.getAlpha(), 1});

            ani7.setDuration(ANIMATION_DURATION);
            filterSlide.setDuration(ANIMATION_DURATION);
            ani3.setDuration(ANIMATION_DURATION);
            ani8.setDuration(ANIMATION_DURATION);
            ani4.setDuration(ANIMATION_DURATION);
            ani5.setDuration(ANIMATION_DURATION);
            ani6.setDuration(ANIMATION_DURATION);

            animatorArrayList.add(ani8);
            animatorArrayList.add(ani4);
            animatorArrayList.add(ani5);
            animatorArrayList.add(ani6);
            animatorArrayList.add(ani7);
            animatorArrayList.add(ani3);
            set.playTogether(animatorArrayList);
            set.start();


        }
    }

    /**
     * Release the music. Stop if already playing.
     */
    private void releaseThemeAudioPlayer() {
        // stop then release frees the player. The field is nulled so a second call does nothing.
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    /**
     * Clears the flavour's audio only for flavour ids 400 and 0. It sets the path to -1 (no audio,
     * as createThemeAudioPlayer reads it) and the volume to 50, then stores the map back.
     */
    private void resetAudioActiveFlavour() {

        HashMap<String, Object> themeItemData = DZDazzleApplication.getmActiveFlavourInfo();
        if ((int) themeItemData.get("FLAVOUR_ID") == 400 ||
                (int) themeItemData.get("FLAVOUR_ID") == 0) {
            themeItemData.put("FLAVOUR_AUDIO_PATH", -1);
            themeItemData.put("SEEK_VALUE", 50);
            DZDazzleApplication.setmActiveFlavourInfo(themeItemData);
        }
    }

    /**
     * Seconds come from the recorder's own time and are truncated: 12500 ms gives 12. It is sent
     * at each stop with the counts gathered since the recording started.
     */
    private void sendAnalyticInfo() {
        int videoLengthSeconds = (int) (mLiveVideoCaptureFragment.getRecordingMs() / 1000);
        AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackStringCountsAlt(mCameraMode, videoLengthSeconds, mThemeApplied, mFilterApplied, mCountVideoFilter, mCountAudioFilterCount);
        AnalyticsManager.getInstance(DZVideoEditingActivity.this).countVideoRecorded();
    }

    /**
     * Has two roles chosen by state. Before a recording (neither flag set), it resets the
     * counters, seeds them from the current effect ids and flavour, and logs a start. While
     * recording and not paused, it logs the segment so far. While paused, it logs nothing.
     */
    private void setDataForAnalytics() {

        if ((mIsRecordingPaused) || (isRecording)) {
            if (isRecording && !mIsRecordingPaused) {
                int videoLengthSeconds = (int) (mLiveVideoCaptureFragment.getRecordingMs() / 1000);
                int musicUsed = 0;

                int effect_used = 0;
                if (mCountAudioFilterCount > 0) {
                    effect_used = 1;
                }
                AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackStringCountsSix(mCameraMode, videoLengthSeconds, mThemeApplied, mFilterApplied, effect_used, musicUsed);

            }
            return;
        } else {
            Log.e(TAG, "start recording");
            // Example: with flavour id 0, mCurrentFilterId 7 and mCurrentAudioFilter 0, this start
            // leaves mCountVideoFilter 1, mCountAudioFilterCount 0 and mThemeApplied 0.
            mCountVideoFilter = 0;
            mCountAudioFilterCount = 0;
            mThemeApplied = 0;
            mFilterApplied = 0;

            if (mCurrentAudioFilter != 0) {
                mCountAudioFilterCount += 1;

            }
            if (mCurrentFilterId != 0) {
                mCountVideoFilter += 1;

            }
            int flavourId = (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");

            // Flavour 400 and any other non-zero id both count as an applied theme; only id 0 does
            // not.
            if (flavourId == 400) {

                mThemeApplied = 1;

            } else if (flavourId != 0) {

                mThemeApplied = 1;

            } else {
                mThemeApplied = 0;

            }

            // Music counts as used only when mCurrentMusicPath is set. A resource id alone leaves
            // musicUsed at 0.
            int musicUsed = 0;
            if (mCurrentMusicPath != null) {
                musicUsed = 1;
            }

            AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackStringCounts(mCameraMode, mThemeApplied, mFilterApplied, musicUsed);
        }


    }

    /**
     * Rotate the landscape toolbar title and flash button to match the device angle.
     */
    private void setLandscapeRotation() {
        // Angle 0 turns the landscape title and flash button by 270 degrees, and any other angle
        // by 90.
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270.0f);
            mFlashCamLand.setRotation(270.0f);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90.0f);
            mFlashCamLand.setRotation(90.0f);
        }
    }

    /**
     * Set layout based on orientation
     *
     * @param isLandscape current orientation of device
     */
    private void setRecordLayoutOrientation(boolean isLandscape) {
        // Turns the record, flip, indicator, pause and music buttons to the device angle in
        // degrees, so their icons stay upright.
        int deviceAngle = DZDazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(deviceAngle);
        mflipCam.setRotation(deviceAngle);
        mFilterFlavourIndicator.setRotation(deviceAngle);
        mPauseResumeRecording.setRotation(deviceAngle);
        mMusicButton.setRotation(deviceAngle);
        View vR = findViewById(R.id.border1);
        View vL = findViewById(R.id.border2);
        if (vR != null && vL != null) {
            // Landscape hides the drawer icon and both borders. Portrait shows only border2 and
            // shows the portrait bar again if it was open. The block is skipped when either border
            // view is missing from the layout.
            if (isLandscape) {
                mDrawerIcon.setVisibility(View.GONE);
                vR.setVisibility(View.GONE);
                vL.setVisibility(View.GONE);
            } else {
                mDrawerIcon.setVisibility(View.VISIBLE);
                vR.setVisibility(View.GONE);
                vL.setVisibility(View.VISIBLE);
                if (mInstantActionOpen) {
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }
                mRecordLayout.setBackgroundColor(AppUtils.resolveColor(this, R.color.record_layout_color));
            }
        }
    }

    /**
     * Change resolution/grid layout orientation
     */
    private void setResolutionGridOptionLayout() {
        // Turns the resolution label and grid button to the device angle.
        int deviceAngle = DZDazzleApplication.getDeviceAngleIndegree();
        mResolution.setRotation(deviceAngle);
        mGridIcon.setRotation(deviceAngle);
    }

    /**
     * Puts the theme grid into the right pane. onAttachFragment then makes this activity its
     * download callback.
     */
    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_pane, mThemeFilterGrid);
        transaction.commit();


    }

    /**
     * Show tips first for filter flavours
     */
    final void setUpCoachMark() {
        // runOnUiThread runs the work directly when already on the main thread and posts it
        // otherwise, so onCameraOpened can call this from any thread.
        runOnUiThread(new DZVideoEditingActivity$9(this));
    }

    /**
     * Both listeners use the same rule: lifting the finger lower than it went down opens the bar,
     * higher closes it, and the same y does nothing. Returning true on ACTION_DOWN is what lets
     * the view receive the ACTION_UP. Example: down at y 40 and up at 90 opens the bar.
     */
    private void setonTouchlistenerForRecordlayout() {
        View view = findViewById(R.id.toggle_parent_potrait);
        view.setOnTouchListener(new View.OnTouchListener() {

            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getY();
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (event.getY() > downY) {
                            popupInstantEffectLayout();
                        } else if (event.getY() < downY) {
                            hideInstantEffectLayout();
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE:

                        return true;
                }
                return false;
            }
        });

        // Same swipe rule on the top root layout. updateIABar makes this layout clickable only in
        // portrait.
        mTopRootLayout.setOnTouchListener(new View.OnTouchListener() {

            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getY();
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (event.getY() > downY) {
                            popupInstantEffectLayout();
                        } else if (event.getY() < downY) {
                            hideInstantEffectLayout();
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE:

                        return true;
                }


                return false;
            }
        });


    }

    /**
     * This sets up custom toolbar.
     */
    private void setupActionBar() {
        // Needs mflipCam, which onCreate finds before setupViews calls this method. The landscape
        // title and flash button start turned by 90 degrees, and setLandscapeRotation adjusts them
        // to the actual angle.
        mToolbarLandscape = findViewById(R.id.toolbar_land);
        TextView mToolbarTextLand = findViewById(R.id.toolbar_title_land);
        mFlashCamLand = findViewById(R.id.flash_cam_land);
        mThemeFilterIcon = findViewById(R.id.theme_icon);
        mThemeFilterIcon.setImageDrawable(StateDrawables.createTriStateDrawable(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));

        mFlashCamLand.setImageDrawable(StateDrawables.createTriStateDrawable(this, R.drawable.flash_off, R.drawable.flash_off, R.drawable.flash_on));
        mflipCam.setImageDrawable(StateDrawables.createSelectorDrawable(DZVideoEditingActivity.this, R.drawable.camera_back, R.drawable.camera_front));

        mThemeFilterIcon.setRotation(90.0f);
        mThemeFilterIcon.setOnClickListener(this);
        mFlashCamLand.setRotation(90.0f);
        mToolbarTextLand.setRotation(90.0f);
        mFlashCamLand.setOnClickListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(AppUtils.loadDrawable(this, R.drawable.back_icon_record, getResources()));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The back arrow in the toolbar is handled by DZVideoEditingActivity$29.
        mToolbar.setNavigationOnClickListener(new DZVideoEditingActivity$29(this));


        mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        // These start as the portrait views. setupToolbar points them at the landscape views when
        // the device turns, so other code reaches them through the fields.
        mRecordBlinkView = mToolbar.findViewById(R.id.record_blink);

        mToolbarText.setTypeface(DZDazzleApplication.getAppTypeface());
        mToolbarTextLand.setTypeface(DZDazzleApplication.getAppTypeface());
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);

    }

    /**
     * This setup adapters for Instant action bar/live filter grid.
     */
    private void setupAdapter() {
        // Wheel mode inflates the wheel, which updateWheel places later, and opens the bar on a
        // touch of either centre button. Returning false lets the touch go on to the button.
        // Otherwise one FilterAdapter serves both recycler views.
        ArrayList<HashMap<String, Object>> mItems = EffectCatalog.getAudioFilters();
        if (AppUtils.isWheelFilterMode(getApplicationContext())) {
            mWheel = (WheelFilterView) getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
            mWheel.setFilterSelectionCallback(this);
            View view = findViewById(R.id.center_button_portrait);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    popupInstantEffectLayout();
                    return false;
                }
            });

            View viewLandscape = findViewById(R.id.center_button_landscape);

            viewLandscape.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    popupInstantEffectLayoutLandscape();
                    return false;
                }
            });


            mWheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Centres the button on the wheel. Example: a 300 px wheel and a 60 px button give a
            // margin of 150 - 30 = 120.
            layoutParams.topMargin = (int) ((getResources().getDimension(R.dimen.filter_wheel_height) / 2) - (getResources().getDimension(R.dimen.filter_wheel_button_height) / 2));
            view.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) viewLandscape.getLayoutParams();
            layoutParams.leftMargin = (int) ((getResources().getDimension(R.dimen.filter_wheel_height) / 2) - (getResources().getDimension(R.dimen.filter_wheel_button_width) / 2));
            viewLandscape.setLayoutParams(layoutParams);

            mRecordLayout.setClickable(true);
        } else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), mItems, false);
            mIAAdapter.setListener(DZVideoEditingActivity.this);
            // Each RecyclerView needs its own LayoutManager, because a layout manager can be
            // attached to only one RecyclerView.
            LinearLayoutManager mFilterLayoutManagerLand = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager mFilterLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView = findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = findViewById(R.id.video_filter_options_landscape);
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);

            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);
            mSelectionViewLandscape = (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);

            mRecyclerView.setLayoutManager(mFilterLayoutManager);
            mRecyclerViewLandscape.setLayoutManager(mFilterLayoutManagerLand);
            // Item changes are drawn without item animations.
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);

            // Each selection view is linked to the recycler of its own orientation.
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.attachRecyclerView(mRecyclerView);

            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.attachRecyclerView(mRecyclerViewLandscape);
        }

    }

    /**
     * Sets both drawer icons to the open-state scale used by the popup methods: half height and 1
     * + mMaxScaleProperty wide.
     */
    private void setupDrawerInitialProperty() {
        mDrawerIcon.setScaleY(0.5f);
        mDrawerIcon.setScaleX(1f + mMaxScaleProperty);
        mDrawerIconLandscape.setScaleY(0.5f);
        mDrawerIconLandscape.setScaleX(1f + mMaxScaleProperty);
    }

    /**
     * Setup toolbar and hide based on orientation
     *
     * @param isLandscape current orientation of device
     */
    private void setupToolbar(boolean isLandscape) {
        // Swaps the two toolbars and points mRecordBlinkView and mToolbarText at the views of the
        // new orientation. It runs through updateOrientation, which is skipped while recording, so
        // the timer view does not change during a recording.
        if (isLandscape) {

            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            mRecordBlinkView = findViewById(R.id.record_blink_land);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title_land);
            setLandscapeRotation();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarLandscape.setVisibility(View.GONE);
            mRecordBlinkView = findViewById(R.id.record_blink);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);

        }
    }

    /**
     * Setup views for resolution,grid and theme/filters
     */

    private void setupViews() {

        // The layout built here is used from onAttachFragment later. createLiveVideoEditing runs
        // before setupAdapter, which works because the fragment attaches only after its
        // transaction runs.
        mResolutionDot = findViewById(R.id.page1);
        mCameraDot = findViewById(R.id.page2);
        mThemeDot = findViewById(R.id.page3);
        mPagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);


        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();
        mResolution = (TextView) findViewById(R.id.resolution);
        mResolution.setTypeface(DZDazzleApplication.getAppTypeface());
        mResolution.setOnClickListener(this);

        mGridIcon = (ImageButton) findViewById(R.id.grid_icon);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mSwapFadeLayout = findViewById(R.id.swap_fade_layout);


        mGridIcon.setImageDrawable(StateDrawables.createTriStateDrawable(this, R.drawable.grid_off, R.drawable.grid_off, R.drawable.grid_on));
        mGridIcon.setOnClickListener(this);

        mRecordButton = (ImageButton) findViewById(R.id.record_button);
        mRecordButton.setImageDrawable(StateDrawables.createTriStateDrawable(this, R.drawable.record_play, R.drawable.record_play, R.drawable.record_stop));
        mRecordLayout = (RelativeLayout) findViewById(R.id.record_root_layout);

        mMusicButton = (ImageButton) findViewById(R.id.music_button);
        mMusicHistoryMark = findViewById(R.id.recording_music_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);
        mFilterFlavourIndicator = (ImageView) findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(StateDrawables.createTriStateDrawable(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);


        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);

        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        mRootView.setScaleDetector(new ScaleListener());
        mFilterPortraitParent = findViewById(R.id.filter_parent_portrait);
        // Both bars start transparent and invisible. decideInstantActionVisibility at the end of
        // onCreate brings them to the saved state.
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        mFilterLandscapeParent = findViewById(R.id.filter_parent_landscape);


        mFilterRootLayout = findViewById(R.id.filter_root_landscape);

        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);
        createLiveVideoEditing();
        setupAdapter();
        // Posted so the listeners are also set after the first layout pass. setOnTouchListener
        // replaces any earlier listener, so the direct call in onCreate and this one leave a
        // single listener on each view.
        mTopRootLayout.post(new Runnable() {
            @Override
            public void run() {
                setonTouchlistenerForRecordlayout();
            }
        });
        // Page 1, the camera page, starts selected, matching the initial mCurrentPage of 1.
        changeDimen(mCameraDot, mResolutionDot, mThemeDot);
        this.mPurchaseCTA = (Button) findViewById(R.id.record_purchase_cta);
        this.mPurchaseCTA.setTypeface(DZDazzleApplication.getLibraryTypeface());
        this.mStoreHolder = findViewById(R.id.record_store_holder);
        this.mStoreMenuFragment = new StoreMenuFragment();
        // DZVideoEditingActivity$21 handles clicks on the purchase button.
        this.mPurchaseCTA.setOnClickListener(new DZVideoEditingActivity$21(this));

    }

    /**
     * Show dialog to tell user color purchase is required.
     *
     * @param title text shown in the dialog body
     */
    private void showBlockingDialog(String title) {
        // Shows a message dialog titled with record_purchase_title and the given text as its body.
        DialogUtils.showMessageDialog(DZVideoEditingActivity.this, getString(R.string.record_purchase_title), title);
    }


    /**
     * This pops up music fragment
     */

    private void showMusicFragment(float x, float y) {
        // The preview is hidden while the picker is open. The button's window centre is passed as
        // both the start point and the parent point.
        if (mLiveVideoCaptureFragment != null) {
            mLiveVideoCaptureFragment.hidePreview();
        }

        Intent intent = new Intent(DZVideoEditingActivity.this,
                DZMusicSelectionActivity.class);

        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        // Request code 12 is handled in onActivityResult. MUSIC_OPENED set to true keeps onPause
        // from showing the progress overlay and onResume from asking for permissions while the
        // picker is up.
        startActivityForResult(intent, 12);
        getIntent().putExtra("MUSIC_OPENED", true);
        Handler music = new Handler();
        music.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 100);
    }

    /**
     * Setup coach marks and listener
     */


    final void startCoachMark() {


        // A stored 0 means a mark has not been seen. An unseen flavour-indicator mark is shown
        // after 1 s; otherwise the music mark is shown, and failing that the start-recording mark.
        // Setting the listener lets coachMarkDidDisappeared chain the next mark.
        if (mSharedPreferences.getInt(CoachMarkKeys.filterFlavourIndicatorIdentifier, 0) == 0) {
            coachMarkHandler = new Handler();
            coachMarkRunnable = new Runnable() {
                @Override
                public void run() {
                    CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.filterFlavourIndicatorIdentifier, DZVideoEditingActivity.this);
                }
            };
            coachMarkHandler.postDelayed(coachMarkRunnable, 1000);
        } else if (mSharedPreferences.getInt(CoachMarkKeys.musicButtonIdentifier, 0) == 0) {
            CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.musicButtonIdentifier, this);
        } else {
            CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.startRecordingIdentifier, this);
        }

        CoachMarkManager.getInstance().setListener(this);


        // The resolution mark appears only once the stop-recording mark has a count above 0.
        if (mSharedPreferences.getInt(CoachMarkKeys.stopRecordingIdentifier, 0) > 0) {
            if (mSharedPreferences.getInt(CoachMarkKeys.stopRecordingIdentifier, 0) > 0)
                CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.screenResolutionIdentifier, this);

        }
    }

    /**
     * Launch the preview of the last recorded video.
     */
    private void startPreviewActivity() {
        launchPlayer();
    }

    /**
     * This processes to start recording.
     */
    private void startRecording() {
        // Locking the root stops pane drags while recording. The theme icon, flip and music
        // buttons are hidden, and the pause button and timer are shown.
        mRootView.setLockLayout(true);
        mRecordButton.setSelected(true);
        mThemeFilterIcon.setVisibility(View.GONE);
        mRecordTimeLayout.setVisibility(View.VISIBLE);

        mToolbarText.setText(mInitialTime);
        mToolbarText.setVisibility(View.VISIBLE);
        mRecordBlinkView.setVisibility(View.VISIBLE);
        mflipCam.setVisibility(View.GONE);
        mPauseResumeRecording.setVisibility(View.VISIBLE);
        // The stop-recording coach mark is shown now. stopRecording and the pause click dismiss
        // it.
        CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.stopRecordingIdentifier, this);

        isRecording = true;
        mMusicButton.setVisibility(View.GONE);
        mMusicHistoryMark.setVisibility(View.GONE);
        // isRecording is already true, so the menu rebuilt next hides the theme item.
        startRecordingVideo();
        supportInvalidateOptionsMenu();

        // In effect-bar mode, items the user does not own are dimmed while recording;
        // stopRecording turns the dimming off.
        if (!AppUtils.isWheelFilterMode(this)) {
            mIAAdapter.setDimUnowned(true);
        }
    }

    private void startRecordingVideo() {
        mIsRecordingPaused = false;
        // The next output file comes from AppUtils, and the recorder writes to its path.
        File file = AppUtils.createNextVideoFile(this);
        mLiveVideoCaptureFragment.startRecording(file.getPath());
    }

    /**
     * The record button stays disabled until this press is resolved. Each early exit enables it
     * again, and a started save leaves it for onCompletionOfVideoSaving.
     */
    private void startResumeRecording() {
        this.mRecordButton.setEnabled(false);
        // A visible purchase button means the active item is not owned, and its tag, set by
        // updatePurchaseDialog, names that item. Example: a tag with FILTER_NAME fills the effect
        // form of record_purchase_desc.
        if (this.mPurchaseCTA.getVisibility() == View.VISIBLE) {
            HashMap<String, Object> tag = (HashMap<String, Object>) this.mPurchaseCTA.getTag();
            String purchaseDescription;
            if (tag.containsKey("FILTER_NAME")) {
                String filterName = (String) tag.get("FILTER_NAME");
                purchaseDescription = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), filterName + " " + getString(R.string.type_effect));
            } else {
                String flavourText;
                String flavourName = (String) tag.get("FLAVOUR_NAME");
                // Flavour id 405 uses its own fixed text. Other flavours fill record_purchase_desc
                // with their name and the theme type.
                if (!tag.containsKey("FLAVOUR_ID") || (int) tag.get("FLAVOUR_ID") != 405) {
                    flavourText = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), flavourName + " " + getString(R.string.type_theme));
                } else {
                    flavourText = getString(R.string.record_purchase_desc_fb);
                }

                purchaseDescription = flavourText;
            }

            showBlockingDialog(purchaseDescription);
            this.mRecordButton.setEnabled(true);
            return;
        }
        // Any flavour preview track stops before a recording starts or stops.
        releaseThemeAudioPlayer();
        if (mIsRecordingPaused || isRecording) {
            // true means a save has begun, so the button stays disabled until
            // onCompletionOfVideoSaving. false means nothing will be saved, so the button is
            // enabled now.
            if (stopRecording()) {
                DialogUtils.showToast(DZVideoEditingActivity.this, R.string.saving_video);
            } else {
                mRecordButton.setEnabled(true);
            }
        } else {
            setDataForAnalytics();
            // DZVideoEditingActivity$15 is the monitor's callback, run through the new handler. A
            // false result means the disk-full dialog is shown.
            if (mMemoryMonitor.start(new Handler(), new DZVideoEditingActivity$15(this))) {
                mPagerLayout.setVisibility(View.GONE);
                startRecording();
                // The count is reset before startTimer, so a new recording starts at 00:00.
                mTimeInMilliSecond = 0;
                startTimer();
                mRecordButton.setSelected(true);
                mRootView.setLockLayout(true);
                mRecordButton.setEnabled(true);
            } else {
                DialogHelper.showDiskFullDialog(this);
                mRecordButton.setEnabled(true);
            }
        }
    }

    /**
     * Continues the displayed count; a new recording sets it to zero first, a resume after a pause
     * goes on from the paused time. onCompletionOfVideoSaving compares this count against
     * MINIMUM_SAVE_DURATION.
     */
    private void startTimer() {
        mRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // The text is shown before the 500 ms is added, so the count runs one tick ahead
                // of the display. Example: 65000 ms gives 65 s and "01:05". Ticks at 0 and 500 ms
                // leave 1000, which is too short to save; a third tick gives 1500.
                int seconds = (int) (mTimeInMilliSecond / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                mToolbarText.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
                mTimeInMilliSecond += DURATION_TIMER_DELAY;
                mRecordTimerHandler.postDelayed(this, DURATION_TIMER_DELAY);
            }
        };

        // The first tick runs on the next pass of the main queue, so 00:00 appears at once.
        mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);
    }

    /**
     * Called to start stop process.
     *
     * @return if record timer is more than zero
     */
    final boolean stopRecording() {
        // Counts one more created video in preferences. mLastVideoPath is read from the recorder
        // before stopRecordingVideo finishes the file. The UI then returns to the idle state and
        // the timer stops.
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.stopRecordingIdentifier);
        SharedPreferences preferences = AppUtils.getPreferences(getApplicationContext());
        int count = preferences.getInt(CoachMarkKeys.videoCreatedCountKey, 0);
        count++;
        preferences.edit().putInt(CoachMarkKeys.videoCreatedCountKey, count).apply();
        mMemoryMonitor.stop();
        mThemeFilterIcon.setVisibility(View.VISIBLE);
        isRecording = false;
        mPagerLayout.setVisibility(View.VISIBLE);
        mLastVideoPath = mLiveVideoCaptureFragment.getFilePath();
        mPauseResumeRecording.setVisibility(View.GONE);
        boolean shouldDisplaySaveTtile = stopRecordingVideo();

        mPagerLayout.setVisibility(View.VISIBLE);
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);
        mMusicButton.setVisibility(View.VISIBLE);
        updateMusicHistoryMark();

        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        // Sent before the timer stops. The length comes from the recorder, not from
        // mTimeInMilliSecond.
        sendAnalyticInfo();

        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        supportInvalidateOptionsMenu();
        if (!AppUtils.isWheelFilterMode(this)) {
            mIAAdapter.setDimUnowned(false);
        }

        // true only when the engine was ready and capturing, so finishRecording was called.
        return shouldDisplaySaveTtile;

    }

    /**
     * This performs stop operation on Camera fragment.
     *
     * @return if record timer is more than zero
     */
    private boolean stopRecordingVideo() {
        // A paused recording is resumed first, so finishRecording acts on an active capture and
        // the pause flag is clear.
        if (mIsRecordingPaused) {
            mLiveVideoCaptureFragment.resumeRecording();
            mIsRecordingPaused = false;
        }
        boolean save_title = mLiveVideoCaptureFragment.isEngineReady() && mLiveVideoCaptureFragment.isCapturing();
        if (save_title) {
            mLiveVideoCaptureFragment.finishRecording();

        }
        mflipCam.setVisibility(View.VISIBLE);
        return save_title;

    }

    /**
     * Can be called again; with no runnable set it does nothing.
     */
    private void stopTimer() {
        if (mRecordTimerRunnable != null) {
            mRecordTimerHandler.removeCallbacks(mRecordTimerRunnable);
            mRecordTimerRunnable = null;
        }
    }

    /**
     * Toggle flash
     */
    private void toggleFlash() {
        // The button is selected as the opposite of the current flash state before the toggle, so
        // it shows the new state.
        mFlashCamLand.setSelected(!mLiveVideoCaptureFragment.isFlashOn());

        mLiveVideoCaptureFragment.toggleFlash();
        supportInvalidateOptionsMenu();
    }

    /**
     * show or hides grid from camera view
     */
    private void toggleGrid() {
        // Flips the grid and stores the result under the grid key, which onAttachFragment reads at
        // the next start.
        mLiveVideoCaptureFragment.setGridVisible(!mLiveVideoCaptureFragment.isGridVisible());
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY", mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
    }

    /**
     * This should cycle thorough list of available presets and change application
     */
    private void togglePreset() {
        // Example: with 3 presets, index 2 wraps to 0. The index advances even if the engine is
        // not ready, but the preset is applied and tracked only when it is.
        mPresetIndex++;
        mPresetIndex %= mSupportedPresets.size();
        if (mLiveVideoCaptureFragment.isEngineReady()) {
            AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackResolutionChange(mSupportedPresets.get(mPresetIndex).getLabel());
            mLiveVideoCaptureFragment.changePreset(mSupportedPresets.get(mPresetIndex));
        }
    }

    /**
     * Update active flavour on CTA when audio being selected from library
     */
    private void updateActiveFlavourAudio() {
        // Flavours 400 and 0 keep the user's music: the chosen path or resource id, volume and
        // start position are written into the map, and with no music the audio is reset. Any other
        // flavour clears the user's music state and resets the audio.
        HashMap<String, Object> themeItemData = DZDazzleApplication.getmActiveFlavourInfo();
        try {
            // A missing FLAVOUR_ID throws a NullPointerException when unboxed. It is caught here,
            // and the map is then stored back unchanged.
            if ((int) themeItemData.get("FLAVOUR_ID") == 400 ||
                    (int) themeItemData.get("FLAVOUR_ID") == 0) {

                if ((mCurrentMusicPath == null) && (mCurrentMusicResourceId == -1)) {
                    //no music selected reset
                    resetAudioActiveFlavour();
                } else {
                    if (mCurrentMusicPath != null) {
                        themeItemData.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        themeItemData.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    themeItemData.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    themeItemData.put("track_start_position", mCurrentMusicStartPosition);
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
                resetAudioActiveFlavour();

            }
        } catch (NullPointerException npe) {
            //values are null
        }
        // The map is stored back and the music mark refreshed on every path.
        DZDazzleApplication.setmActiveFlavourInfo(themeItemData);
        updateMusicHistoryMark();
    }

    /**
     * Runs after a purchase. The first pass uses mRecentIA false, and the second pass with true
     * sets the final text, visibility and tag of the purchase button.
     */
    private void updateActiveFlavourPurchase() {
        HashMap<String, Object> active_flavour = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> active_filter = null;
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveVideoFilter();
        }
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        updatePurchaseDialog(active_flavour, active_filter);
        active_filter = null;
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveVideoFilter();
        }
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(active_flavour, active_filter);

    }

    /**
     * Only one recycler at a time gets the adapter as its instant-action listener, and mRootView
     * intercepts for that one. The other bar fades out and is hidden by its end action. Items turn
     * to the stored angle, where 180 has already become 0.
     */
    private void updateIABar() {
        int angle = mCurrentOrientation;
        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        if (isLandscape) {
            mSelectionViewLandscape.setAngle(angle);
            mSelectionViewLandscape.refreshSelection();
            mRecyclerViewLandscape.setInstantActionListener(mIAAdapter);
            mFilterRootLayout.setVisibility(View.VISIBLE);
            mFilterLandscapeParent.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
            mRecyclerView.setInstantActionListener(null);
            mFilterPortraitParent.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(mParentPortraitGone).start();

            mRootView.setInterceptIAView(mRecyclerViewLandscape);
            // The top layout is clickable only in portrait, where its swipe listener applies.
            mTopRootLayout.setClickable(false);

        } else {
            mSelectionView.refreshSelection();
            mToolbar.setVisibility(View.VISIBLE);

            mRecyclerView.setInstantActionListener(mIAAdapter);
            if (mInstantActionOpen) {
                mFilterPortraitParent.setVisibility(View.VISIBLE);


            }
            mFilterPortraitParent.animate().alpha(1).setDuration(ANIMATION_DURATION).start();


            mRecyclerViewLandscape.setInstantActionListener(null);
            mFilterLandscapeParent.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(mParentLandscapeGone).start();
            mRootView.setInterceptIAView(mRecyclerView);
            mTopRootLayout.setClickable(true);

        }
        mIAAdapter.setItemRotation(((float) angle));
    }

    /**
     * This set red mark on music button if custom audio is being selected
     */
    private void updateMusicHistoryMark() {
        // The mark is hidden for an Integer path (including -1) and for a path under THEMES_DIR,
        // and shown for any other path. FLAVOUR_AUDIO_PATH must be present, because toString is
        // called on it.
        Object o = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        if (o instanceof Integer || o.toString().contains(AudioClipsManager.THEMES_DIR)) {
            mMusicHistoryMark.setVisibility(View.GONE);

        } else {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This function called when orientation is changed.
     */
    private void updateOrientation() {

        // Runs only when the angle changes. Example: 270 counts as landscape and lays out the
        // landscape bar or wheel; 180 counts as portrait and is stored as 0, so the bar and wheel
        // use no rotation.
        int newOrientation = DZDazzleApplication.getDeviceAngleIndegree();
        if (mCurrentOrientation != newOrientation) {
            mCurrentOrientation = newOrientation;
            boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
            if (mCurrentOrientation == 180) {
                mCurrentOrientation = 0;
            }
            if (AppUtils.isWheelFilterMode(this)) {
                updateWheel();
            } else {
                updateIABar();
            }
            setResolutionGridOptionLayout();
            setRecordLayoutOrientation(isLandscape);
            setupToolbar(isLandscape);
        }


    }

    /**
     * Update purchase status on flavours, based on what is selected we show correct price
     *
     * @param active_flavour flavour which is active on CTA
     * @param active_filter  filter which is active on CTA
     */
    private void updatePurchaseDialog(HashMap<String, Object> active_flavour, HashMap<String, Object> active_filter) {
        // Works out whether the buyer owns everything in use, starting from the flavour and then
        // adding the effect. It then hides the purchase button, or sets its text and tag to the
        // item to buy. The tag is what startResumeRecording reads when recording is blocked.
        HashMap<String, Object> activeObject = null;
        boolean forEffect = false;
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(this);
        boolean owned;
        // Flavour 400 is checked through its FILTER_VIDEO_EFFECT, flavour 405 through the
        // hiphopstatus preference, and any other flavour through isThemeOwned.
        if ((int) active_flavour.get("FLAVOUR_ID") == 400) {
            owned = gateKeepClass.isFilterOwned((Integer) active_flavour.get("FILTER_VIDEO_EFFECT"));
        } else {
            SharedPreferences mSP = AppUtils.getPreferences(this);
            int flavourId = (int) active_flavour.get("FLAVOUR_ID");
            if (405 == flavourId) {
                owned = mSP.getBoolean("hiphopstatus", false);
            } else {
                owned = gateKeepClass.isThemeOwned(flavourId);
            }

        }
        // An unowned effect makes the whole set unowned. An owned effect is dropped, so it can
        // never become the tag.
        if (active_filter != null) {
            int filterID = (int) active_filter.get("FILTER_ID");
            if ((int) active_filter.get("FILTER_TYPE") == 1) {
                if (!gateKeepClass.isVideoIAOwned(filterID)) {
                    owned = false;
                } else {
                    active_filter = null;
                }
            } else {
                if (!gateKeepClass.isAudioIAOwned(filterID)) {
                    owned = false;
                } else {
                    active_filter = null;
                }
            }
        }

        // Chooses the filter text over the theme text when the flavour is 400.
        boolean forFilter = (int) active_flavour.get("FLAVOUR_ID") == 400;

        if (owned) {
            // Visibility changes go through the button's message queue. The unowned case posts
            // DZVideoEditingActivity$25 in the same way.
            mPurchaseCTA.post(new Runnable() {
                @Override
                public void run() {
                    mPurchaseCTA.setVisibility(View.GONE);
                }
            });
        } else {
            // The effect is named only when it was the latest choice and is not owned; otherwise
            // the flavour is named. Example: an owned flavour with an unowned effect picked last
            // names the effect.
            if (mRecentIA && active_filter != null) {
                forEffect = true;
                activeObject = active_filter;
            } else {
                activeObject = active_flavour;
            }
            String purchaseText = forEffect ? getString(R.string.store_purchase_cta_text_effect)
                    : forFilter ? getString(R.string.store_purchase_cta_text_filter)
                    : getString(R.string.store_purchase_cta_text_theme);
            mPurchaseCTA.setText(purchaseText);
            mPurchaseCTA.post(new DZVideoEditingActivity$25(this));

        }
        // When everything is owned, the tag is null.
        mPurchaseCTA.setTag(activeObject);

    }

    /**
     * Moves the single wheel view into the bar of the current orientation. At 90 the wheel is
     * turned; at 270 it is also mirrored with scaleY -1. Portrait resets the scale and rotation.
     */
    private void updateWheel() {
        final WheelView wheelView = mWheel.getWheelView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup parent = (ViewGroup) wheelView.getParent();

        if ((mCurrentOrientation == 90 || mCurrentOrientation == 270)) {
            if (mCurrentOrientation == 270) {
                wheelView.setScaleY(-1f);
                wheelView.setRotationAngle(270);
            } else {
                wheelView.setScaleY(1f);
                wheelView.setRotationAngle(90);
            }
            wheelView.setRotation(90);

            // The wheel must leave its old parent first, because Android does not let a view that
            // has a parent be added to another. The old parent is then hidden.
            if (parent != null) {
                parent.removeView(wheelView);
                parent.setVisibility(View.GONE);
            }
            mFilterLandscapeParent.setAlpha(1);
            mFilterRootLayout.setVisibility(View.VISIBLE);
            wheelView.setLayoutParams(layoutParams);
            mFilterLandscapeParent.addView(wheelView, layoutParams);
        } else {
            wheelView.setScaleY(1f);
            wheelView.setRotationAngle(0);
            wheelView.setRotation(0f);
            if (parent != null) {
                parent.removeView(wheelView);
                parent.setVisibility(View.GONE);
            }
            mFilterPortraitParent.setAlpha(1);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            mFilterPortraitParent.addView(wheelView, layoutParams);

        }


    }

    /**
     * Missing extras leave mParentContext null and the reveal centre at 0, 0.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParentContext = bundle.getString("parent_context");
            mXvalue = bundle.getFloat("xvalue");
            mYvalue = bundle.getFloat("yvalue");

        }
    }

    /**
     * The download queries and cancel are passed straight to mDownloadHandler.
     */
    @Override
    public void cancelDownload(int id) {
        mDownloadHandler.cancel(id);
    }

    /**
     * Both selection views get the same mode, so after rotation the other orientation shows the
     * same mode.
     */
    @Override
    public void changeMode(int toolbarItemToSelect) {

        mSelectionView.selectModeAndAnimate(toolbarItemToSelect);
        mSelectionViewLandscape.selectModeAndAnimate(toolbarItemToSelect);

    }

    /**
     * Called when app changes orientation to landscape
     *
     * @param orientation device angle posted with the orientation notification
     */

    public void changeViewConfigToLandscape(Object orientation) {
        // NotificationCenter calls this by name for the "orientation" key, as registered in
        // onResume. Renaming it or changing its parameter breaks that call. It is skipped while
        // recording, and the value is used only for its type, because updateOrientation reads the
        // angle itself.
        if (isRecording) {
            return;
        }
        if (orientation instanceof Integer) {
            updateOrientation();

        }


    }

    /**
     * Chains the coach marks half a second apart: resolution, then music; the flavour indicator,
     * then music, then start recording (DZVideoEditingActivity$32).
     */
    @Override
    public void coachMarkDidDisappeared(Context context, final String identifier, String title) {
        if (identifier.equals(CoachMarkKeys.screenResolutionIdentifier)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.musicButtonIdentifier, DZVideoEditingActivity.this);
                }
            }, 500);
        } else {
            new Handler().postDelayed(new DZVideoEditingActivity$32(this, identifier), 500);
        }
    }

    /**
     * Used to hide filter parent layout.
     */
    public void hideInstantEffectBar() {

        // Immediate version of hideInstantEffectLayout, with the same y values and no animation.
        // It does not check visibility or angle, and it also recolours border2.
        float endYNew = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(endYNew);
        float additionalTopPadding = getResources().getDimension(R.dimen.instant_action_bar_height);

        mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
        FrameLayout toggle_parent_potrait = findViewById(R.id.toggle_parent_potrait);
        toggle_parent_potrait.setY(additionalTopPadding);
        mFilterPortraitParent.setAlpha(0);
        mDrawerIcon.setScaleX(1f);
        mDrawerIcon.setScaleY(1f);
        nobActive.setAlpha(1);
        nobHidden.setAlpha(0);
        mInstantActionOpen = false;
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        findViewById(R.id.border2).setBackgroundColor(AppUtils.resolveColor(getBaseContext(), R.color.color_drawer_record));
        nobHidden.setVisibility(View.INVISIBLE);
        nobActive.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean isActiveDownload(int id) {
        return this.mDownloadHandler.isCurrent(id);
    }

    @Override
    public boolean isDownloading(int id) {
        return this.mDownloadHandler.isQueued(id);
    }

    /**
     * Request code 12 is the music picker started in showMusicFragment. Every result, including
     * this one, is also passed on to GateKeepClass and then to the Facebook share's callback
     * manager at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 12 is the music picker. Its button, disabled when clicked, is enabled again, and
        // MUSIC_OPENED is cleared. The progress overlay shown here is hidden by onCameraOpened.
        if (requestCode == 12) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (data != null) {

                Bundle b = data.getExtras();
                HashMap<String, Object> active_flavour = DZDazzleApplication.getmActiveFlavourInfo();
                if (b != null) {
                    mCurrentVolume = b.getInt("SEEK_VALUE");
                    String currentMusic = b.getString("FLAVOUR_AUDIO_PATH");

                    // A result flagged as music_old leaves the music state unchanged.
                    boolean isOldRequest = data.getExtras().getBoolean("music_old");
                    CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.startRecordingIdentifier, this);
                    if (!isOldRequest) {
                        if (currentMusic != null) {

                            if (currentMusic.startsWith("android.resource://")) {
                                int newAudio = Integer.parseInt(currentMusic.substring(currentMusic.lastIndexOf("/") + 1));
                                active_flavour.put("FLAVOUR_AUDIO_PATH", newAudio);
                                mCurrentMusicResourceId = newAudio;
                                mCurrentMusicPath = null;
                            } else {
                                active_flavour.put("FLAVOUR_AUDIO_PATH", currentMusic);
                                mCurrentMusicPath = currentMusic;
                                mCurrentMusicResourceId = -1;
                            }

                            mCurrentMusicVolumeValue = mCurrentVolume;
                            active_flavour.put("SEEK_VALUE", mCurrentVolume);

                            mCurrentMusicStartPosition = b.getInt("track_start_position");
                            active_flavour.put("track_start_position", b.getInt("track_start_position"));
                        } else {
                            // No track clears the music: the path becomes -1, the volume 50, and
                            // all four music fields go back to none.
                            active_flavour.put("FLAVOUR_AUDIO_PATH", -1);
                            active_flavour.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }
                    }
                }
                // The effect selection is cleared in effect-bar mode, then the flavour is stored
                // and applied to the recorder.
                if (!AppUtils.isWheelFilterMode(this)) {
                    mIAAdapter.clearSelection();
                }
                DZDazzleApplication.setmActiveFlavourInfo(active_flavour);

                mLiveVideoCaptureFragment.applyFlavour(DZDazzleApplication.getmActiveFlavourInfo());

            }
            if ((DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer)
                    || (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.THEMES_DIR))
                    || (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.VIZTUNES_DIR))) {
            }
            // The music mark is refreshed for every request-12 result, even one without data.
            updateMusicHistoryMark();
        }
        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // mSharedPreferences is set in onCreate before the fragment attaches. Without it, the
        // recorder is left without a callback.
        if (fragment instanceof RecorderFragment) {
            if (mSharedPreferences != null) {
                // Uses the front camera when the front-camera key is set, and the back camera
                // otherwise. The preset stored for that camera (480, 1080 or 720) is applied, and
                // any other value leaves the default.
                CameraFacing preferred = CameraFacing.VZFrontCamera;
                RecordingPreset preset = null;
                int presetIndex;
                boolean preferFront = mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false);
                if (preferFront) {
                    presetIndex = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
                } else {
                    preferred = CameraFacing.VZBackCamera;
                    presetIndex = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
                }
                mLiveVideoCaptureFragment.setCamera(preferred);
                if (presetIndex > -1) {
                    switch (presetIndex) {
                        case 480:
                            preset = RecordingPreset.VZRecordingPreset640X480;
                            break;
                        case 1080:
                            preset = RecordingPreset.VZRecordingPreset1920X1080;
                            break;
                        case 720:
                            preset = RecordingPreset.VZRecordingPreset1280X720;
                            break;
                    }
                    if (preset != null) {
                        mLiveVideoCaptureFragment.setPreset(preset);
                    }
                }

                mCameraViewCallback = new RecordingCallback() {
                    @Override
                    public void onCameraOpened() {
                        // Runs when the camera opens. It loads the presets for togglePreset,
                        // updates the flash controls, enables the flip button again, hides the
                        // progress overlay and starts the coach marks.
                        mSupportedPresets = mLiveVideoCaptureFragment.getSupportedPresets();
                        checkForFlashCam();
                        mflipCam.setEnabled(true);
                        mProgressLayout.setVisibility(View.GONE);
                        setUpCoachMark();
                    }

                    @Override
                    public void onFocusFinished(boolean success) {
                        focusFinished(success);
                    }

                    @Override
                    public void onCameraReleased() {
                        // Acts only when leaving through closeCameraOpenMainScreen. A release from
                        // onPause does nothing here.
                        if (mWaitingForRelease) {
                            mWaitingForRelease = false;
                            circularRevealActivity(false);
                        }
                    }
                };
                // Handed over before onResume starts the camera too, so that an open reported
                // before onPostResume still reaches this screen.
                mLiveVideoCaptureFragment.setRecordingCallback(mCameraViewCallback);
                mLiveVideoCaptureFragment.setPreviewColor(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));

                // Restores the grid stored by toggleGrid.
                boolean gridOn = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
                mLiveVideoCaptureFragment.setGridVisible(gridOn);
                mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
                // The recorder reports instant actions to the wheel or to the adapter, whichever
                // exists in the current mode.
                if (AppUtils.isWheelFilterMode(getApplicationContext())) {
                    mLiveVideoCaptureFragment.setInstantActionListener(mWheel);
                } else {
                    mLiveVideoCaptureFragment.setInstantActionListener(mIAAdapter);
                }

            }
        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for the permissions again with code 12, which
                    // onRequestPermissionsResult handles, then releases the denial fragment and
                    // hides its view.
                    PermissionUtils.requestPermissions(DZVideoEditingActivity.this,
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
                    if (mPermissionDenyFragment != null) {
                        mPermissionDenyFragment.release();
                    }
                    mPermissionDenyView.setVisibility(View.GONE);
                }
            });
        } else if (fragment instanceof LivePreviewFragment) {
            ((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
        }
    }

    @Override
    public void onBackPressed() {
        // An open store menu takes the back press by itself.
        if (this.mStoreMenuFragment.isAdded()) {
            this.mStoreMenuFragment.dismiss();
            return;
        }
        // The listener is cleared first, so the marks dismissed next do not chain new ones through
        // coachMarkDidDisappeared.
        CoachMarkManager.getInstance().setListener((CoachMarkListener) null);
        clearCoachMark();

        // A recording is stopped first. mOnBackPressed makes onCompletionOfVideoSaving continue
        // with handleBackPressed once the save is done.
        if (isRecording) {
            mOnBackPressed = true;
            stopRecording();
        } else {
            // The overlay is shown only when leaving, not when back just closes the pane.
            if (!mRootView.isPaneOpen()) {
                mProgressLayout.setVisibility(View.VISIBLE);
            }

            // handleBackPressed runs on a later pass of the main queue, after this method returns.
            mProgressLayout.post(new Runnable() {
                @Override
                public void run() {

                    handleBackPressed();
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                onBackPressed();
                return;
            case R.id.flip_cam:
                flipCam();
                return;
            case R.id.toggle_parent:
                closeOrOpenFilterLayoutLandscape();
                return;
            case R.id.toggle_parent_potrait:
                closeOrOpenFilteRLayout();
                return;
            case R.id.pause_resume_record:
                pauseResumeRecording();
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.stopRecordingIdentifier);
                return;
            case R.id.record_button:
                // Delayed and shown start coach marks are cleared before the recording starts or
                // stops.
                clearCoachMarkHandler();
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicButtonIdentifier);
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.startRecordingIdentifier);
                startResumeRecording();
                return;
            case R.id.theme_icon:
                mSource = "ThemeIcon";
                mRootView.openThemePane();
                break;
            case R.id.preview:
                launchPlayer();
                break;
            case R.id.resolution:
                togglePreset();
                return;
            case R.id.grid_icon:
                toggleGrid();
                return;
            case R.id.music_button:
                mMusicButton.setEnabled(false);
                int[] coordinate = new int[2];
                mMusicButton.getLocationInWindow(coordinate);
                // The picker opens from the button's centre in window coordinates. Example: a 80 x
                // 80 button at 100, 1600 gives 140, 1640.
                showMusicFragment(coordinate[0] + (mMusicButton.getWidth() / 2), coordinate[1] + (mMusicButton.getHeight() / 2));
                AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackEnterAddLiveMusic();
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicButtonIdentifier);
                return;
            case R.id.flash_cam_land:
                toggleFlash();
                return;
            default:
        }
    }

    @Override
    public void onCompleted(int id) {
        this.mThemeFilterGrid.updateItem(id);
    }

    /**
     * NotificationCenter calls this by name for "saving complete", so it must stay public with no
     * parameters. From the library it marks the library for refresh and finishes. Otherwise it
     * opens the player. In both cases a recording of 1000 ms or less is deleted and a toast is
     * shown.
     */
    public void onCompletionOfVideoSaving() {

        mMemoryMonitor.stop();
        if (mParentContext.equals("library_screen")) {
            DZDazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgressDialog();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                new File(mLastVideoPath).delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
            }

        } else {
            DialogUtils.dismissProgressDialog();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                startPreviewActivity();
            } else {
                new File(mLastVideoPath).delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgressDialog();
            }

        }
        // Finishes the back press that stopped the recording.
        if (mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();

        }

        // Enables the button disabled by startResumeRecording.
        mRecordButton.setEnabled(true);

    }

    @Override
    public void onConsumed(StoreProduct product) {
        // A consumed product changes ownership, so the effect list and the theme grid are redrawn.
        this.mIAAdapter.notifyDataSetChanged();
        this.mThemeFilterGrid.update();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The global flavour, filters and MUSIC_OPENED are restored before super, from the keys
        // written in onSaveInstanceState. A fresh start uses the default flavour.
        if (savedInstanceState != null) {
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            DZDazzleApplication.setmActiveFlavourInfo((HashMap<String, Object>) savedInstanceState.getSerializable("default_flavour"));
            DZDazzleApplication.setActiveVideoFilter((HashMap<String, Object>) savedInstanceState.getSerializable("default_video_filter"));
            Log.e(TAG, "onCreate: " + DZDazzleApplication.getActiveVideoFilter());
            DZDazzleApplication.setActiveAudioFilter((HashMap<String, Object>) savedInstanceState.getSerializable("default_audio_filter"));

        } else {
            DZDazzleApplication.setmActiveFlavourInfo(AppUtils.createDefaultFlavour());
        }
        // super gets null, so the fragment manager restores no earlier fragments.
        // createLiveVideoEditing and setThemeGridLayout add new ones.
        super.onCreate(null);
        validateIntent();
        mRecevier = new ConnectivityReceiver(DZVideoEditingActivity.this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager windowManager = (WindowManager) this.getSystemService(
                WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // The width feeds mMaxScaleProperty further down.
        int mDisplayWidth = metrics.widthPixels;
        int mDisplayHeight = metrics.heightPixels;

        Log.e(TAG, "display height " + mDisplayHeight);
        setContentView(R.layout.activity_camera_live_editing);
        // Needed before the recorder fragment attaches, because onAttachFragment reads it.
        mSharedPreferences = AppUtils.getPreferences(getApplicationContext());
        mSelectedPageSize = (int) getResources().getDimension(R.dimen.pager_selected_page_size);
        mDeselectedPageSize = (int) getResources().getDimension(R.dimen.pager_deselected_page_size);
        mPagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
        // The queue and this activity share mProgressList.
        mDownloadHandler = new TaskQueue(this);
        mDownloadHandler.setProgressMap(mProgressList);

        mflipCam = (ImageButton) findViewById(R.id.flip_cam);
        mflipCam.setOnClickListener(this);

        mMemoryMonitor = new MemoryMonitor();
        // Starts as open. decideInstantActionVisibility and the hide methods then correct it.
        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);
        // Checks run in order. An exposure session eats the touch and closes. An open pane or a
        // pause passes the touch on. With a ready engine, ACTION_DOWN starts a focus and ACTION_UP
        // settles the rings.
        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mUsingExposure) {
                    mUsingExposure = false;
                    if (mExposureArc != null) {
                        mExposureArc.setVisibility(View.INVISIBLE);
                    } else {
                        return false;
                    }
                    mFocusOutlineGreen.setVisibility(View.INVISIBLE);
                    mFocusLayout.setVisibility(View.GONE);
                    return true;
                }
                if (mBlockTouch) {
                    return false;
                }
                if (mIsRecordingPaused) {
                    return false;
                }
                // A running focus timer is cancelled and the green ring hidden before a new focus.
                if (mFocusTimer != null) {
                    mFocusTimer.cancel();
                    mFocusOutlineGreen.setAlpha(0f);
                    mFocusOutlineGreen.setVisibility(View.INVISIBLE);
                }
                if (mLiveVideoCaptureFragment.isEngineReady()) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mFocusOutline.setAlpha(1f);
                        mFocusInnerOutline.setAlpha(1f);
                        mFocusOutline.clearAnimation();
                        mFocusInnerOutline.clearAnimation();
                        mFocusOutline.animate().setDuration(50).scaleX(1f).scaleY(1f);
                        mFocusInnerOutline.animate().setDuration(50).scaleX(1f).scaleY(1f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mFocusOutline.animate().setDuration(400).alpha(0f);
                                mFocusInnerOutline.animate().setDuration(400).alpha(0f);
                            }
                        });
                        return true;
                    }
                    // The focus layout is centred on the raw touch point. For example, rawX 500
                    // with a 200-px-wide layout gives x = 400. The inner ring shrinks to 0.667
                    // here and grows back to 1 on ACTION_UP. The result of setFocus arrives later
                    // in focusFinished.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mFocusLayout.setVisibility(View.VISIBLE);
                        mFocusOutline.clearAnimation();
                        mFocusInnerOutline.clearAnimation();
                        mFocusLayout.setX(motionEvent.getRawX() - (mFocusLayout.getWidth() / 2));
                        mFocusLayout.setY(motionEvent.getRawY() - (mFocusLayout.getHeight() / 2));

                        mFocusOutline.setAlpha(0f);
                        mFocusInnerOutline.setAlpha(0f);
                        mFocusOutline.animate().setDuration(200).scaleX(1f).scaleY(1f).alpha(1f);
                        mFocusInnerOutline.animate().setDuration(200).scaleX(0.667f).scaleY(0.667f).alpha(1f);
                        mLiveVideoCaptureFragment.setFocus(motionEvent.getRawX(), motionEvent.getRawY());
                        return true;
                    }
                }
                return false;
            }
        });
        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);
        mExposureArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // Progress 0 counts as 50. The recorder gets 50 minus the progress. Example: 25
                // gives (50 + 25) / 100 = 0.75 and passes 25; 75 passes -25. The arc is then reset
                // to 50.
                if (seekArc.getProgress() == 0) {
                    seekArc.setProgress(50);
                }
                float mExposureValue = ((float) 50 + (50 - seekArc.getProgress())) / 100;
                mExposureArc.setProgress(50);
                mFocusOutlineGreen.setVisibility(View.INVISIBLE);
                mLiveVideoCaptureFragment.adjustExposure((int) ((mExposureValue - 0.5f) * 100));
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int seekBarProgress, boolean fromUser) {

            }
        });
        mAnimLayout = findViewById(R.id.anim_layout);

        // Both overlays start visible. onCameraOpened hides the progress overlay.
        mProgressLayout = findViewById(R.id.progress_recording_layout);
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);

        // No window transition, because the reveal animates the entry.
        overridePendingTransition(0, 0);
        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape = findViewById(R.id.toggle_icon_landscape);

        findViewById(R.id.toggle_parent).setOnClickListener(this);

        //Global values for camera
        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);

        // mflipCam and mSharedPreferences must be set before this call, because setupActionBar and
        // the fragment setup use them.
        setupViews();


        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);
        mInitialTime = getResources().getString(R.string.initial_record_time);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setLayoutTransition(null);
        // From Lollipop on, the opening reveal starts after the first layout, once the root has a
        // size for the radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity(true);
                        // The observer taken before the view was attached is merged into the
                        // window's on attach and is no longer alive; the view's current one holds
                        // the listener.
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        View topParent = (View) mFlashCamLand.getParent();
        // Tells the root which views keep their own touches: the parent of the flash button and
        // the indicator click area.
        mRootView.setTouchTargets(topParent, mFilterFlavourIndicatorClick);
        isRecording = false;

        setThemeGridLayout();
        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);

        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // The purchase button's y is the screen height minus the effect bar, twice its border, the
        // record layout, a margin and the button height.
        mPurchaseY = dm.heightPixels;
        mPurchaseY = mPurchaseY - (getResources().getDimension(R.dimen.instant_action_bar_height)
                + getResources().getDimension(R.dimen.instant_action_bar_border_height) * 2
                + getResources().getDimension(R.dimen.record_layout_height)
                + getResources().getDimension(R.dimen.store_menu_item_margin_video_record)
                + getResources().getDimension(R.dimen.store_purchase_cta_height));

        initialY = mFilterPortraitParent.getY();

        // The int angle is boxed to an Integer, so the type check in changeViewConfigToLandscape
        // passes and the first layout is applied.
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        mMaxScaleProperty = ((float) mDisplayWidth / getResources().getDimension(R.dimen.drawer_width));
        mMaxScaleYProperty = getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min);

        setonTouchlistenerForRecordlayout();

        setupDrawerInitialProperty();

        // Runs last, after the drawer scale is set, so a saved closed state overrides the
        // open-state scale.
        decideInstantActionVisibility();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);


        // mMenuFlash and mThemefilterIndicator are found here. onPrepareOptionsMenu uses them
        // later.
        mMenuFlash = menu.findItem(R.id.toggle_flash);
        mThemefilterIndicator = menu.findItem(R.id.theme);
        if ((mLiveVideoCaptureFragment != null) && mLiveVideoCaptureFragment.isFlashSupported()) {
            mMenuFlash.setVisible(true);
        } else {
            mMenuFlash.setVisible(false);
        }
        if ((mLiveVideoCaptureFragment != null) && mLiveVideoCaptureFragment.isFlashOn()) {
            mMenuFlash.setIcon(AppUtils.loadDrawable(this, R.drawable.flash_on, getResources()));
        } else {
            mMenuFlash.setIcon(AppUtils.loadDrawable(this, R.drawable.flash_off, getResources()));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The reveal's listeners are removed so a late end cannot call finish or showPreview.
        if (circularReveal != null) {
            circularReveal.removeAllListeners();

            circularReveal = null;
        }
        // Wheel mode clears the wheel's callback. Effect-bar mode detaches the adapter from the
        // landscape recycler and from this activity.
        if (AppUtils.isWheelFilterMode(getApplicationContext())) {
            mWheel.setFilterSelectionCallback(null);
        } else {
            mRecyclerViewLandscape.setInstantActionListener(null);
            mIAAdapter.setListener((FilterModeListener) null);
            mIAAdapter.detach();
        }
        mRootView.release();
        mFilterFlavourIndicatorClick.setOnClickListener(null);
        mPauseResumeRecording.setOnClickListener(null);
        mflipCam.setOnClickListener(null);
        mRecordButton.setOnClickListener(null);
        mMusicButton.setOnClickListener(null);

        mRootView = null;
        mLiveVideoCaptureFragment = null;
        mSelectionView = null;
        mIAAdapter = null;
        mThemeFilterGrid = null;
        mAnimLayout = null;
        mCurrentMusicPath = null;
        mCurrentMusicResourceId = -1;
        mCurrentMusicVolumeValue = -1;
        mCurrentMusicStartPosition = -1;
        mFilterFlavourIndicator = null;

        mFlashCamLand = null;
        mGridIcon = null;
        mFilterFlavourIndicatorClick = null;
        SharedPreferences sp = AppUtils.getPreferences(getApplicationContext());
        SharedPreferences.Editor mEditor = sp.edit();
        // Records that this screen has been used, for the coach-mark flow.
        mEditor.putBoolean(CoachMarkKeys.musicSelectionKey, false);
        mEditor.putBoolean(CoachMarkKeys.videoEditingKey, true);
        mEditor.apply();

        // Pending downloads are cancelled and the queue dropped.
        if (mDownloadHandler != null) {
            mDownloadHandler.cancelAll();
            mDownloadHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(int code, int itemId) {
        // Code -4 shows no failure toast. The item is refreshed in every case.
        if (code != -4) {
            Toast.makeText(getApplicationContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();

        }
        this.mThemeFilterGrid.updateItem(itemId);
    }

    @Override
    public void onFailed(StoreProduct product, int code) {
    }

    /**
     * A null item, or one whose FILTER_VIDEO_EFFECT is 500, returns to the default flavour. Any
     * other item becomes flavour 400, built from EffectCatalog.getFlavourById(400) with the item's
     * video effect. Any non-zero flavour id lights the theme icon.
     */
    @Override
    public void onFilterSelected(HashMap<String, Object> iaItem) {
        releaseThemeAudioPlayer();
        HashMap<String, Object> activeFlavourContent = EffectCatalog.getFlavourById(400);
        if (iaItem == null || (int) iaItem.get("FILTER_VIDEO_EFFECT") == 500) {
            DZDazzleApplication.setmActiveFlavourInfo(AppUtils.createDefaultFlavour());
        } else {
            activeFlavourContent.put("FILTER_VIDEO_EFFECT", iaItem.get("FILTER_VIDEO_EFFECT"));
            DZDazzleApplication.setmActiveFlavourInfo(activeFlavourContent);
            AnalyticsManager.getInstance(DZVideoEditingActivity.this).countLiveThemesUsed(iaItem.get("FLAVOUR_NAME").toString());
        }
        if ((int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0) {
            mThemeFilterIcon.setSelected(true);
            mThemeFilterIndicatorStatus = true;
        } else {
            mThemeFilterIcon.setSelected(false);
            mThemeFilterIndicatorStatus = false;
        }

        supportInvalidateOptionsMenu();
        // Full volume is set on the 400 template passed to the wheel or adapter, even when the
        // default flavour was stored.
        activeFlavourContent.put("SEEK_VALUE", 100);

        if (AppUtils.isWheelFilterMode(getApplicationContext())) {
            mWheel.applyFilter(activeFlavourContent);
        } else {
            mIAAdapter.applyDefaultFilter(activeFlavourContent);
            mRecyclerView.refreshItems();
            mRecyclerViewLandscape.refreshItems();
        }


        updateActiveFlavourAudio();

        HashMap<String, Object> active_filter = null;
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveVideoFilter();
        }
        if (active_filter == null) {
            active_filter = DZDazzleApplication.getActiveAudioFilter();
        }

        mRecentIA = false;
        // A copy is made, so adding the clicked item's name does not change the shared flavour
        // map.
        HashMap<String, Object> flavourForPurchase = new HashMap<>(DZDazzleApplication.getmActiveFlavourInfo());
        if (iaItem != null) {
            flavourForPurchase.put("FLAVOUR_NAME", iaItem.get("FLAVOUR_NAME"));
        }
        updatePurchaseDialog(flavourForPurchase, active_filter);
        mLiveVideoCaptureFragment.applyFlavour(DZDazzleApplication.getmActiveFlavourInfo());
        // The pane closes after the flavour is applied.
        mRootView.closePane();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same as the theme icon: opens the theme pane with "ThemeIcon" as the source.
            case R.id.theme:
                mSource = "ThemeIcon";
                mRootView.openThemePane();
                break;
            case R.id.toggle_flash:
                toggleFlash();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Position 0 is settings, 1 the camera and 2 themes; repeats are ignored. Each move resizes
     * the dots and clears the coach marks. Coming back from themes to the camera brings up the
     * music or start-recording mark once the theme animation flag is set.
     */
    @Override
    public void onPageChanged(int position) {

        if (mCurrentPage == position) {
            return;
        }

        if (position == 1) {
            changeDimen(mCameraDot, mResolutionDot, mThemeDot);
            clearCoachMark();
            if (currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                if (mSharedPreferences.getInt(CoachMarkKeys.musicButtonIdentifier, 0) < 1) {
                    CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.musicButtonIdentifier, this);
                } else {
                    CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.startRecordingIdentifier, this);
                }
            }

            currentPage = 1;
        } else if (position == 0) {
            AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackEnterRecordSettings();
            changeDimen(mResolutionDot, mCameraDot, mThemeDot);
            clearCoachMark();
            clearCoachMarkHandler();
            currentPage = 0;

        } else {
            // Entering themes is tracked only after the theme animation flag is set, and the
            // source then goes back to "Scroll".
            if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                AnalyticsManager.getInstance(DZVideoEditingActivity.this).trackEnterLiveThemes(mSource);
            }
            mSource = "Scroll";
            changeDimen(mThemeDot, mCameraDot, mResolutionDot);
            clearCoachMark();
            clearCoachMarkHandler();
            if (currentPage == 1) {
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.filterFlavourIndicatorIdentifier);
            }
            currentPage = 2;
        }
        mCurrentPage = position;

    }

    @Override
    public void onPaneOpened(boolean enable) {
        // Blocks preview touches and scrolling while the pane is open.
        mBlockTouch = enable;
    }

    @Override
    protected void onPause() {
        // Stops preview music and pending coach marks when the screen leaves the foreground.
        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mRootView.setKeepScreenOn(false);
        // While the music picker is open, the overlay stays hidden.
        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false)) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        mLiveVideoCaptureFragment.showEmptyPreview();
        // pauseResumeRecording toggles: an active recording is paused (and logs a pause), while a
        // paused one is resumed. stopRecording then finishes it either way, before stopCamera
        // below takes the camera away.
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);


        }
        // The camera is released on every pause. onResume calls startCamera again once
        // permissions are present.
        mLiveVideoCaptureFragment.stopCamera();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();

            circularReveal = null;
        }

        // These remove the observers added in onResume, so no orientation or save callbacks arrive
        // while paused.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        NotificationCenter.getInstance().removeObserverForKey("saving complete", this);

        DZDazzleApplication.unregisterOrientationListener();
        CoachMarkManager.getInstance().setListener((CoachMarkListener) null);
        mRecevier.unregister();

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        // The callback and pane listener are set again on each resume. The theme grid gets the
        // current recorder and root.
        super.onPostResume();
        mLiveVideoCaptureFragment.setRecordingCallback(mCameraViewCallback);
        this.mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);
        mRootView.setPaneChangesListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each supportInvalidateOptionsMenu. It updates the flash item and the theme icon
        // and sets mCameraMode from the current facing.
        if ((mLiveVideoCaptureFragment != null) && mLiveVideoCaptureFragment.isFlashSupported()) {
            mMenuFlash.setVisible(true);
        } else {
            mMenuFlash.setVisible(false);
        }
        if ((mLiveVideoCaptureFragment != null) && mLiveVideoCaptureFragment.isFlashOn()) {
            mMenuFlash.setIcon(AppUtils.loadDrawable(this, R.drawable.flash_on, getResources()));
        } else {
            mMenuFlash.setIcon(AppUtils.loadDrawable(this, R.drawable.flash_off, getResources()));
        }

        if ((mLiveVideoCaptureFragment != null) && !mLiveVideoCaptureFragment.isFrontFacing()) {
            mCameraMode = "Regular";
        } else {
            mCameraMode = "Selfie";
        }

        if (mThemeFilterIndicatorStatus) {
            mThemefilterIndicator.setIcon(AppUtils.loadDrawable(this, R.drawable.filterfeedback_active, getResources()));
        } else {
            mThemefilterIndicator.setIcon(AppUtils.loadDrawable(this, R.drawable.filterfeedback_deactive, getResources()));
        }

        // The theme item is hidden while recording.
        if (isRecording) {
            mThemefilterIndicator.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // Refreshes the purchase button and redraws the lists for the new ownership.
        updateActiveFlavourPurchase();
        this.mIAAdapter.notifyDataSetChanged();
        this.mThemeFilterGrid.update();

    }

    @Override
    public void onRemoveFilter(int type) {
        // The removed effect's ids are cleared. The purchase button then depends on the flavour
        // alone.
        mLiveVideoCaptureFragment.removeFilter(type);
        mCurrentAudioFilter = 0;
        mCurrentFilterId = 0;
        mRecentIA = false;
        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 12: {
                int num_permission_granted = 0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        num_permission_granted++;
                    }
                }
                // Every permission must be granted. An empty result, as when the request is
                // cancelled, counts as denied.
                if (grantResults.length > 0 && num_permission_granted == grantResults.length) {
                    AnalyticsManager.getInstance(getBaseContext()).trackCameraPermissionGranted();
                    mLiveVideoCaptureFragment.startCamera();
                } else {
                    if (mPermissionDenyFragment == null) {
                        mPermissionDenyFragment = new DZPermissionDenyFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("CAMERA_MODE", true);
                        mPermissionDenyFragment.setArguments(args);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
                        transaction.commitAllowingStateLoss();
                    }
                    AnalyticsManager.getInstance(getBaseContext()).trackCameraPermissionDenied();
                    mPermissionDenyView.setVisibility(View.VISIBLE);
                    // Stops onResume from asking again after the dialog closes and the screen
                    // resumes.
                    mPermissionDenied = true;
                }
                return;
            }
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Audio focus is taken and the screen kept on while recording is possible.
        AppUtils.requestAudioFocus(this);
        mRootView.setKeepScreenOn(true);
        if (!AppUtils.isWheelFilterMode(this)) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(0);
                }
            });
        }

        //if theme is removed update theme viewpager state
        if ((int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 0) {
            mThemeFilterIcon.setSelected(false);
            mThemeFilterIndicatorStatus = false;
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null) {
                mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
            }
            // Stops the next switch to the visual effects from being tracked as opened by the
            // user.
            mUpdateInstantAdapter = true;
            if (!AppUtils.isWheelFilterMode(this)) {
                mIAAdapter.applyDefaultFilter(DZDazzleApplication.getmActiveFlavourInfo());
            }
        }
        if (mThemeFilterGrid != null) {
            mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
        }
        updateMusicHistoryMark();
        // Dismisses any leftover progress dialog when no capture is running.
        if (!mLiveVideoCaptureFragment.isCapturing()) {
            DialogUtils.dismissProgressDialog();
        }
        if ((mLastVideoPath != null) && (!new File(mLastVideoPath).exists())) {
        }


        // With every permission present, the camera starts and the denial view is removed.
        // Otherwise a request is made, unless the music picker is open or a request was already
        // denied.
        if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"})) {

            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.startCamera();
        } else {
            if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
                PermissionUtils.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
            }
        }
        // Observers are registered by method name, so changeViewConfigToLandscape and
        // onCompletionOfVideoSaving must keep their names.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");
        DZDazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();

        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        // After the first resume, the root is laid out again now and forced to lay out on the next
        // pass.
        if (mFirstOnResume) {
            mFirstOnResume = false;
        } else {

            mRootView.requestLayout();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    mRootView.forceLayout();
                }
            });

        }
        mRecevier.register();
        supportInvalidateOptionsMenu();
        // The landscape flash button follows the reopened camera's flash state.
        mFlashCamLand.setSelected(mLiveVideoCaptureFragment.isFlashOn());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys read back in onCreate before super.
        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        outState.putSerializable("default_video_filter", DZDazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", DZDazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", DZDazzleApplication.getmActiveFlavourInfo());
        Log.e(TAG, "onSaveInstanceState: "+outState.getSerializable("default_video_filter"));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelectingFilter(HashMap<String, Object> iaItem) {
        // Counts the effect and applies it. mRecentIA true lets an unowned effect take the
        // purchase button.
        applyAnalytics(iaItem);

        mLiveVideoCaptureFragment.applyFilter(iaItem);
        mRecentIA = true;
        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), iaItem);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> iaItem) {
        // Consumed by updateOnModeChanged.
        mSelectingFlavour = true;
        if (AppUtils.isWheelFilterMode(getApplicationContext())) {
            mWheel.applyFilter(iaItem);
        } else {
            mIAAdapter.applyDefaultFilter(iaItem);
            mRecyclerView.refreshItems();
            mRecyclerViewLandscape.refreshItems();
        }

        // A non-zero flavour id lights the theme icon and the menu indicator.
        if ((int) iaItem.get("FLAVOUR_ID") != 0) {
            mThemeFilterIndicatorStatus = true;
            mThemeFilterIcon.setSelected(true);
        } else {
            mThemeFilterIndicatorStatus = false;
            mThemeFilterIcon.setSelected(false);
        }

        supportInvalidateOptionsMenu();

        DZDazzleApplication.setmActiveFlavourInfo(iaItem);
        AnalyticsManager.getInstance(DZVideoEditingActivity.this).countLiveThemesUsed(iaItem.get("FLAVOUR_NAME").toString());

        updateActiveFlavourAudio();
        HashMap<String, Object> audio_filter = null;
        HashMap<String, Object> active_flavour = DZDazzleApplication.getmActiveFlavourInfo();
        if (audio_filter == null) {
            audio_filter = DZDazzleApplication.getActiveVideoFilter();
        }
        if (audio_filter == null) {
            audio_filter = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        // The first pass names the flavour; the second pass below, with mRecentIA true, decides
        // the final text and tag.
        updatePurchaseDialog(active_flavour, audio_filter);
        mLiveVideoCaptureFragment.applyFlavour(DZDazzleApplication.getmActiveFlavourInfo());

        mRootView.closePane();


        // Plays the new flavour's own audio track once the pane has closed.
        createThemeAudioPlayer(iaItem);
        audio_filter = null;
        if (audio_filter == null) {
            audio_filter = DZDazzleApplication.getActiveVideoFilter();
        }
        if (audio_filter == null) {
            audio_filter = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(active_flavour, audio_filter);
    }

    public void onSelectingHiphop() {
    }

    @Override
    public void onStartDownload(DownloadRequest request, int id) {
        // Downloads requested by the theme grid are queued. Progress comes back through onStarted,
        // onUpdated, onCompleted and onFailed.
        this.mDownloadHandler.enqueue(request, id);
    }

    @Override
    public void onStarted(int id) {
        this.mThemeFilterGrid.updateItem(id);
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String uri) {
    }

    @Override
    public void onUpdated(int id) {
        // The progress map shared with the queue supplies the value for this id.
        this.mThemeFilterGrid.updateItem(id, this.mProgressList.get(id));
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Fullscreen is set again whenever focus changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Register click
     *
     * @param opened whether menu was opened or closed
     */
    public void toggleMenuOpened(boolean opened) {
        if (opened) {
            AnalyticsManager.getInstance(this).trackOpenLiveFxMenu();
        }
    }

    @Override
    public void updateOnModeChanged(int positionSelected) {
        // A mode change caused by selecting a flavour is not tracked. Mode 0 is tracked unless
        // onResume has just reset the theme.
        if (!mSelectingFlavour) {
            switch (positionSelected) {
                case 0:
                    if (!mUpdateInstantAdapter) {
                        AnalyticsManager.getInstance(this).trackOpenLiveVisualFx();
                    }
                    mUpdateInstantAdapter = false;
                    break;
                case 1:
                    AnalyticsManager.getInstance(this).trackOpenLiveSoundFx();
                    break;
            }

        }
        mSelectingFlavour = false;
    }

    /**
     * Gesture listener that the root uses for scrolls: vertical drags move the pane, and
     * horizontal movement zooms once the engine is ready.
     */
    private class ScaleListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dX, float dY) {
            if (mBlockTouch) {
                return false;
            }
            // Scroll distances are old position minus new position, so they are negated and
            // truncated. Example: a finger moving 12.7 px right gives dX -12.7 and a zoom change
            // of +12.
            int roundedDX = (int) -dX;
            int roundedDY = (int) -dY;
            // A vertical move starts a pane drag only while the engine is not ready. With a ready
            // engine, the movement zooms instead.
            if ((roundedDY != 0) && !mRootView.isDragging() && !mLiveVideoCaptureFragment.isEngineReady()) {
                mRootView.startDragging();
            }
            if (mRootView.isDragging()) {
                return mRootView.dragBy(roundedDY);
            } else if (!mLiveVideoCaptureFragment.isEngineReady()) {
                return false;
            } else {
                mLiveVideoCaptureFragment.setZoom(mLiveVideoCaptureFragment.getZoom() + roundedDX);
                return false;
            }
        }
    }


}
