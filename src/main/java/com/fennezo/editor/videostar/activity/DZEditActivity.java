/*
 * Runs the video editor screen, which holds the effects player fragment that renders the movie,
 * the timeline fragment that scrubs it, and one mode fragment at a time (player, text, clip or
 * export). Each mode fragment is a DZEditModeHelper that calls back into this activity, and the
 * activity forwards its edits to the player fragment while it keeps the shared timestamp, the
 * timeline buttons and the floating menu in step. A mode switch runs in a fixed order: changeMode
 * pauses playback and replaces the fragment, the new fragment reports onFragmentCreated, an
 * AnimatorSet plays, and onAnimationFinished releases the old helper and unblocks touch. The movie
 * and the active flavour map live in DZDazzleApplication and are saved and restored when the
 * activity is recreated. Onboarding coach marks run on handler timers that onPause cancels and
 * onResume posts again with the time that was left.
 */
package com.fennezo.editor.videostar.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.FilterList;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.InApp.ConnectivityReceiver;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.coachmark.CloseMarkListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkEligibility;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkSkipListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkView;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;
import com.fennezo.editor.videostar.coachmark.OverlayAlignment;
import com.fennezo.editor.videostar.coachmark.VerticalPosition;
import com.fennezo.editor.videostar.coachmark.FragmentDestroyListener;
import com.fennezo.editor.videostar.coachmark.SaveClickListener;
import com.fennezo.editor.videostar.coachmark.FloatingMenuListener;
import com.fennezo.editor.videostar.customui.InstantActionSelectionView;
import com.fennezo.editor.videostar.customui.TimelineListener;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.DurationTextUpdater;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.effects.MediaSelection;
import com.fennezo.editor.videostar.effects.MemoryMonitor;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.floatingactionmenu.FloatingActionButton;
import com.fennezo.editor.videostar.floatingactionmenu.FloatingActionMenu;
import com.fennezo.editor.videostar.fragments.DZClipFragment;
import com.fennezo.editor.videostar.fragments.DZClipModeHelper;
import com.fennezo.editor.videostar.fragments.DZEditModeHelper;
import com.fennezo.editor.videostar.fragments.DZEffectsPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZExportFragment;
import com.fennezo.editor.videostar.fragments.DZExportModeHelper;
import com.fennezo.editor.videostar.fragments.DZPermissionDenyFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerCallback;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerModeHelper;
import com.fennezo.editor.videostar.fragments.DZTextFragment;
import com.fennezo.editor.videostar.fragments.DZTextModeHelper;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;
import com.fennezo.editor.videostar.thumbnails.TimelineFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callback interfaces of every fragment it hosts, so that the player, timeline,
 * store, coach-mark and mode fragments all reach playback and shared state through this one
 * object.
 */
public class DZEditActivity extends AppCompatActivity
        implements View.OnClickListener, StoreHelper.IUIStoreCallback,
        CloseMarkListener, FloatingMenuListener,
        CoachMarkSkipListener, FragmentDestroyListener,
        SaveClickListener, TimelineListener, DZEffectsPlayerFragment.IReleaseDecoder, DZPlayerCallback, InstantActionListener {

    /**
     * Intent extra read in onCreate. The value 3 sets the initial mode to EXPORT; any other value,
     * or no extra, keeps PLAYER and clears the shared media selection.
     */
    public static final String KEY_PLAYER_MODE = "key_player_mode";
    /**
     * While this is false, the delayed block in onFloatingMenuStart that starts
     * PreviewExportActivity does not run.
     */
    public static final boolean USE_NEW_ACTIVITY_FOR_PREVIEW = false;
    /**
     * Both storage permissions are checked together by every permission test in this class and are
     * asked for with request code 14. Player and timeline setup waits until all of them are
     * granted.
     */
    static final String[] STORAGE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final boolean VERBOSE = false;
    /**
     * Put into the store arguments by onRemoveWaterMark, and compared with the purchase's internal
     * identifier in onPurchase, so that a matching purchase refreshes the export items.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;
    static String TAG = DZEditActivity.class.getSimpleName();
    /**
     * Onboarding overlay that is added to mParentLayout. While it is non-null, onPause saves the
     * onboarding timers and onResume restarts them. skipCoachMarkOverlay removes it and sets it
     * back to null, but closeMark only removes the view.
     */
    CoachMarkView coachMarkOverlay;
    /**
     * secondHandler runs secondRunnable, the delayed arrow step of coachMarkAnimation. handler
     * runs the immediate step and the pulse step posted from onActivityResult. Both are created
     * when first needed and set to null by skipCoachMarkOverlay.
     */
    Handler secondHandler;
    Handler handler;
    ConnectivityReceiver mReceiver;
    DZEffectsPlayerFragment mPlayerFragment;
    TimelineFragment mTimelineController;
    ImageButton mRemoveFilter;
    ImageButton mTextRemoveFilter;
    ImageButton mTextIndicator;
    /**
     * Filter under the scrubber in mCurrentTrack, set by refreshTimeline. When it is null the
     * remove button hides, and updateOverlay turns the list overlay off.
     */
    Filter2 mCurrentSegment = null;
    Button mPurchaseCTA;
    View mStoreHolder;
    StoreMenuFragment mStoreMenuFragment;
    /**
     * Preview size from the last onSizeUpdated. It stays -1 until the first report, and
     * onFragmentCreated hands it to a new helper only when the width is positive.
     */
    int mPlayerWidth = -1;
    int mPlayerHeight = -1;
    /**
     * Filter list at the current time, reassigned by refreshTimeline. The text start runnable
     * opens and ends segments on it, and removeFilterAt removes from it.
     */
    FilterList mCurrentTrack;
    /**
     * Intent that onReleaseDecoder starts once rendering has stopped (saving or reversing). When
     * it is null, release means leaving: the temp folder and the shared movie are cleared instead.
     */
    Intent mActionOnPlayerRelease;
    /**
     * Scrubber position in player units. Timeline values are multiplied by 1000 when stored, so a
     * seek to 2500 stores 2,500,000, and updateTextOverlay divides by 1000 to get back to the
     * timeline value.
     */
    long mCurrentTimeStamp;
    private int mDisplayWidth;
    int mDisplayHeight;
    FrameLayout mParentLayout;
    ImageButton mPlayPauseButton;
    View mClipCutOverlay;
    private TextView mClipHintText;
    DZPlayerFragment playerFragment;
    private Button helpButton;
    View mBottomBarLayout;
    FloatingActionMenu mFloatingActionMenu;
    DZTextFragment textFragment;
    /**
     * Number of refreshTimeline calls still to ignore. removeFilter sets it to 4, so the next four
     * calls leave the remove button and the overlay as they are, and each ignored call lowers it
     * by one.
     */
    int skipRemoveButtonUpdate;
    /**
     * Set when the queued flavour change comes from a music pick. onMediaPaused then passes false
     * as changeFlavour's second argument, and clears the flag.
     */
    private boolean mMusicUpdate = false;
    /**
     * A flavour change waits here until the player is paused. changeFlavour stores
     * mAsyncNewFlavour and sets this flag, and onMediaPaused in PLAYER mode applies the stored
     * flavour and clears the flag.
     */
    private boolean mAsyncChangeFlavour = false;
    private HashMap<String, Object> mAsyncNewFlavour;
    private SharedPreferences sharedPreferences;
    private View mVideoPreview;
    private View mResizeablePreview;
    private int mTextScrubberColor;
    private int mTextDeleteScrubberColor;
    /**
     * Reused buffers for isTouchInsideView, so a hit test does not allocate a new array or
     * rectangle.
     */
    private int[] mViewLocation = new int[2];
    private RectF mViewLocationRect = new RectF();
    /**
     * The previous helper is kept during a switch so that its end animators can play with the new
     * helper's start animators. onAnimationFinished, or onStart when the activity was stopped,
     * releases it and sets it to null.
     */
    DZEditModeHelper mCurrentFragmentHelper = null;
    private DZEditModeHelper mPreviousFragmentHelper = null;
    /**
     * Null until the first changeMode, which sees the null and makes the player fragment animate
     * its toolbar.
     */
    EditMode mCurrentMode = null;
    /**
     * Mode that onPlayerSetup enters. It is PLAYER unless the intent asks for export, or a
     * restored text or clip fragment attaches before storage permission is granted.
     */
    private EditMode mInitialMode = EditMode.PLAYER;
    /**
     * Screen cover that swallows touches. changeMode, willPlayerLoad and the clip button show it;
     * didPlayerLoad and onAnimationFinished hide it.
     */
    private View mBlockTouch;
    private FloatingActionButton mTextFab;
    private FloatingActionButton mMusicFab;
    private FloatingActionButton mClipEditorFab;
    private FloatingActionButton mReverseFab;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private boolean mUpdateThemeMusic = false;
    /**
     * Last music chosen in the picker, kept so that updateActiveFlavourAudio can write it back
     * onto a flavour with id 400 or 0. A path and a resource id exclude each other (the unused one
     * is null or -1), and -1 volume or start means none was kept.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private DurationTextUpdater mVideoTimeUpdater;
    private TextView mVideoCurrentLocationText;
    private TextView mDurationText;
    /**
     * True between willPlayerPause and didPlayerPause. togglePlayer ignores taps while it is set,
     * so a pause that is in progress cannot be reversed halfway.
     */
    private boolean mStatePausing = false;
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Volume sent to the music picker as SEEK_VALUE. It starts at 100 and takes the value each
     * picker result returns, even when no new music was chosen.
     */
    private int mMusicControllerValue = 100;
    /**
     * Set when a music result arrives before the player is initialised. When the player fragment
     * attaches with storage granted, onAttachFragment queues the active flavour.
     */
    private boolean mNeedChangeFlavour = false;
    /**
     * True only for the first mode switch, when mCurrentMode is still null. The player fragment
     * receives it as ANIMATE_TOOLBAR.
     */
    private boolean mAnimateToolbar = false;
    /**
     * Set by the clip button when it pauses a playing player. onMediaPaused then restarts the
     * player instead of its normal pause work, and the restart leads to onPlayerRestart, which
     * enters CLIP mode.
     */
    boolean mEnterClip = false;
    /**
     * Set by pausePlayback, while it is true updateOverlay leaves the list overlay as it is.
     * seekToFrame and disableRecyclerView clear it.
     */
    private boolean mHideIaBar = false;
    /**
     * True from changeMode until onAnimationFinished. Meanwhile preview touches, refreshFrame, the
     * pause work in onMediaPaused and the helpers' back handling are skipped.
     */
    boolean mInAnimation = false;
    /**
     * Follows onStart and onStop. While it is false, changeMode only stores the mode in
     * mWaitingForMode, and onStart replays that mode.
     */
    private boolean mPlayerActive = false;
    private EditMode mWaitingForMode = null;
    /**
     * Scale animators for the play/pause button, built once in setupViews: the start pair grows it
     * to 1 and the end pair shrinks it to 0, each in 250 ms. The same objects are played again on
     * later switches.
     */
    private ArrayList<Animator> mStartAnimatorsClip = new ArrayList<>();
    private ArrayList<Animator> mEndAnimatorsClip = new ArrayList<>();
    /**
     * Set after a storage denial, so onResume does not ask again and the deny view stays until
     * permission appears.
     */
    private boolean mPermissionDenied = false;
    private boolean isHelpButtonVisible = false;
    /**
     * Onboarding step counter that starts at 1. coachMarkAnimation raises it when the overlay
     * exists and onboarding applies, and selectFilter and removeFilter choose their next prompt
     * from it.
     */
    private int numOfCoachFilterApplied = 1;
    /**
     * Set once coachMarkAnimation runs with an overlay. removeFilter continues onboarding only
     * while it is true, and the last step clears it.
     */
    private boolean coachMarkFirstAnimation = false;
    /**
     * Playback state recorded in onPause while an overlay exists, so that onResume toggles
     * playback back on.
     */
    boolean isPlayerPlaying = false;
    /**
     * Set by onPause only when it cancels the immediate runnable and not secondRunnable. onResume
     * then posts that runnable again with the time that was left.
     */
    private boolean handlerPaused = false;
    /**
     * Set by the last onboarding step in removeFilter. After it, onResume only restores playback
     * and posts no arrow step.
     */
    private boolean coachMarkLastAnimation = false;

    /**
     * Screen name sent with the tutorial skip event in skipCoachMarkOverlay.
     */
    String edit = "edit";

    /**
     * Posted when the text indicator is tapped in TEXT mode. It shrinks one of the two timeline
     * buttons, and when the shrink ends it either closes the open text segment at
     * mCurrentTimeStamp or opens a new one there.
     */
    private Runnable mTextStartRunnable = new Runnable() {
        @Override
        public void run() {
            View textRemoveFilter;
            View textIndicator;
            Filter2 filter = DZDazzleApplication.getMovie().getFilterListAt(mCurrentTimeStamp).getFilterAt(mCurrentTimeStamp);

            // With a text under the scrubber, the delete button is reset to full size and the
            // indicator is the one that shrinks. With no text, the roles swap: the indicator is
            // reset and the delete button shrinks.
            if (filter != null) {
                textRemoveFilter = mTextRemoveFilter;
                textIndicator = mTextIndicator;

            } else {
                textRemoveFilter = mTextIndicator;
                textIndicator = mTextRemoveFilter;
            }

            textRemoveFilter.setScaleX(1.0f);
            textRemoveFilter.setScaleY(1.0f);
            textIndicator.setVisibility(View.VISIBLE);
            textIndicator.animate().scaleX(0).scaleY(0).setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A view's animator keeps its listener: without this, the button's
                            // next animation (updateTextViews, as the text mode closes) would run
                            // this again.
                            textIndicator.animate().setListener(null);
                            textIndicator.setVisibility(View.GONE);
                            updateTextOverlay(false, -1L);
                            // Without a track nothing is started or ended; only the overlay and
                            // the buttons are reset.
                            if (mCurrentTrack != null) {
                                // An open segment means a text started earlier is still running,
                                // so this tap ends it at the current time. Otherwise a new segment
                                // starts here, and a later tap will end it.
                                if (mCurrentTrack.hasOpenSegment()) {
                                    updateTextSelected(false);
                                    selectTextFilter(200, null);
                                    // The text mode lets go of the finished text, so that a new
                                    // text is not written into it.
                                    ((DZTextModeHelper) mCurrentFragmentHelper).selectedText(true);
                                    // The tracks are pushed after the segment ends, and then the
                                    // effect at the current time is recomputed so that the frame
                                    // shows the finished text.
                                    mCurrentTrack.endSegment(mCurrentTimeStamp);
                                    mPlayerFragment.updateTextTracks(getMovie().getTextTracks(), getTextDataArray());
                                    mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
                                } else {
                                    mCurrentTrack.startSegment(mCurrentTimeStamp);
                                    // The text mode builds the new text entry and hands it to
                                    // the player before the tracks are pushed.
                                    ((DZTextModeHelper) mCurrentFragmentHelper).selectedText(false);
                                    mPlayerFragment.updateTextTracks(getMovie().getTextTracks(), getTextDataArray());
                                }
                                translateView(mCurrentTimeStamp);
                            }

                            // Whichever branch ran, the buttons go back to rest: overlay at 0,
                            // delete button hidden, indicator shown.
                            updateRemoveFilterViews();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    };

    /**
     * Pending onboarding runnables. onPause cancels whichever is waiting, and onResume posts it
     * again.
     */
    private Runnable runnable;
    private Runnable secondRunnable;
    /**
     * handlerEndTime is the clock time at which the pending onboarding runnable is due. onPause
     * turns it into handlerTimeLeft: due at 10,000 and paused at 7,000 leaves 3,000 ms to post
     * again in onResume.
     */
    private long handlerEndTime;
    private long handlerTimeLeft;

    /**
     * Queues a new flavour instead of applying it at once, because the flavour is applied in
     * onMediaPaused. An idle player calls onMediaPaused directly; a playing one is paused, and the
     * flavour waits for that callback. newFlavour must hold an Integer SEEK_VALUE, since it is
     * unboxed before any check.
     */
    private synchronized void changeFlavour(HashMap<String, Object> newFlavour) {
        int flag = (Integer) newFlavour.get("SEEK_VALUE");
        mRemoveFilter.setVisibility(View.GONE);
        // In PLAYER mode the theme volume control follows SEEK_VALUE at once, before the flavour
        // itself is applied.
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updateThemeVolume(flag);
        }


        // The remove button is hidden above, and refreshTimeline or a timeline seek shows it again
        // later.
        mAsyncNewFlavour = newFlavour;
        mAsyncChangeFlavour = true;
        if (!mPlayerFragment.isPlaying()) {
            onMediaPaused();
        } else {
            pausePlayer();
        }

    }

    /**
     * Starts a switch to newMode. The old mode is torn down first (text overlay and buttons for
     * TEXT, timeline and flavour for CLIP), then the new fragment is committed. The animation and
     * the release of the old helper follow in onFragmentCreated and onAnimationFinished.
     */
    final void changeMode(EditMode newMode) {
        if (!mPlayerActive) {
            mWaitingForMode = newMode;
            return;
        }
        // Touch is blocked and mInAnimation is set before the pause, so onMediaPaused skips its
        // mode work during the switch and preview touches are ignored.
        mBlockTouch.setVisibility(View.VISIBLE);
        mInAnimation = true;
        pausePlayer();

        AnimatorSet animatorSet;

        if (mCurrentMode == newMode) {
        }

        // Leaving TEXT: the overlay returns to the current time, both text buttons shrink from 1
        // to 0, the text effect is recomputed, the selection is cleared, and the play/pause button
        // grows back.
        if (mCurrentMode == EditMode.TEXT) {
            updateTextOverlay(false, -1);
            updateTextViews(1f, 0f);
            updateCurrentTextEffect();
            updateTextSelected(false);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(mStartAnimatorsClip);
            animatorSet.start();

        } else if (mCurrentMode == EditMode.CLIP) {
            mTimelineController.refreshTimeline();
            mDurationText.setText(AppUtils.formatTime(DZDazzleApplication.getMovie().getDuration() / 1000));
            setClipMode(false);
            mTimelineController.onPlaybackPosition(0);
        }

        // The first call runs with a null mode, so only that switch sets mAnimateToolbar.
        if (mCurrentMode == null) {
            mAnimateToolbar = true;
        } else {
            mAnimateToolbar = false;
        }

        // Text mode is turned off on the player and the timeline for every target mode, and the
        // TEXT case turns it back on.
        mPlayerFragment.setTextMode(false);
        mTimelineController.setTextMode(false);

        // The old helper is kept for its end animators until onAnimationFinished releases it.
        mPreviousFragmentHelper = mCurrentFragmentHelper;
        switch (newMode) {
            // PLAYER refreshes the history dots and the time text from the player's timestamp,
            // creates a new DZPlayerFragment, and resets the timeline's filter type to 0.
            case PLAYER:
                updateFab();
                updateCurrentDurationOfPlayer();
                createPlayerFragment();
                mTimelineController.applyFilterType(0);
                break;
            // TEXT hides the menu, turns text mode on, shrinks the play/pause button with the end
            // pair, hides the remove button when that set ends, and stops the timeline.
            case TEXT:
                showFab(false, true);
                mPlayerFragment.setTextMode(true);
                mTimelineController.setTextMode(true);

                animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRemoveFilter.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.playTogether(mEndAnimatorsClip);
                animatorSet.start();

                mRemoveFilter.setVisibility(View.GONE);
                createTextFragment();
                mTimelineController.stopTimeline();
                break;
            // CLIP hides all three timeline buttons. setClipMode(true) switches to the default
            // flavour, turns instant actions off and removes the current effects.
            case CLIP:
                showFab(false, true);
                setClipMode(true);
                mRemoveFilter.setVisibility(View.GONE);
                mTextRemoveFilter.setVisibility(View.GONE);
                mTextIndicator.setVisibility(View.GONE);
                createClipFragment();
                break;
            case EXPORT:
                showFab(false, true);
                mRemoveFilter.setVisibility(View.GONE);
                mTextRemoveFilter.setVisibility(View.GONE);
                mTextIndicator.setVisibility(View.GONE);
                createExportFragment();
                break;

        }

        // Fragment commits run later on the main thread, so onFragmentCreated, reported by the new
        // fragment, already reads this new mode.
        mCurrentMode = newMode;
    }

    /**
     * Ends any running instant effect and text selection before another screen opens. The text
     * filter is cleared with 200 and null, the same pair used wherever this class clears it; then
     * the effect at the current time is recomputed and the frame redrawn.
     */
    private void closeOpenEffects() {
        mPlayerFragment.closeOpenEffect();
        selectTextFilter(200, null);
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        updateTextSelected(false);
        refreshFrame();
    }

    /**
     * Resets the shared flavour to the first one and the library count to 0, clears the pending
     * intent, and stops rendering. onReleaseDecoder then finds no intent, so it clears the temp
     * folder and the movie and finishes.
     */
    final void closePlayer() {
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        DZDazzleApplication.setLibraryCount(0);
        mActionOnPlayerRelease = null;
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Runs one onboarding step. At once (DZEditActivity$9) the video plays under a blank mark on
     * the preview, where a tap only asks to hang on; after time ms playback toggles and an arrow
     * overlay points at the filter list. arrowType 1 selects a centred bottom arrow; any other
     * value selects an arrow-centred layout.
     */
    private void coachMarkAnimation(final int arrowType, final int time, final String str) {
        // Nothing happens without an overlay. coachMarkFirstAnimation is set whenever an overlay
        // exists, even if onboarding no longer applies.
        if (coachMarkOverlay != null) {
            if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
                numOfCoachFilterApplied++;
                runnable = new DZEditActivity$9(this);
                if (handler == null)
                    handler = new Handler();
                handler.post(runnable);

                if (secondHandler == null)
                    secondHandler = new Handler();

                // The due time is measured against secondRunnable's delay, so onPause can save the
                // part still left.
                handlerEndTime = System.currentTimeMillis() + time;

                ArrowStyle arrowStyle;

                final OverlayAlignment overlayAlignment;
                if (arrowType == 1) {
                    arrowStyle = ArrowStyle.BOTTOM_DOWN;
                    overlayAlignment = OverlayAlignment.CENTER;
                } else {
                    overlayAlignment = OverlayAlignment.ARROW_CENTER;
                    arrowStyle = ArrowStyle.BOTTOM_LEFT2;
                }

                secondRunnable = new Runnable() {
                    @Override
                    public void run() {
                        togglePlayer();
                        View filterScrollView = playerFragment.getResourceView();
                        coachMarkOverlay.show(300, filterScrollView, true, str, VerticalPosition.TOP, arrowStyle, 1.38f, overlayAlignment);
                    }
                };

                secondHandler.postDelayed(secondRunnable, time);


            }
            // removeFilter checks this flag before it schedules the next onboarding step.
            coachMarkFirstAnimation = true;
        }
    }

    /**
     * Each create method replaces its container and makes the new fragment the current helper
     * before the commit runs. onAttachFragment sets the same helper again when the fragment
     * attaches.
     */
    private void createClipFragment() {
        DZClipFragment fragment = new DZClipFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.secondary_fragment_overlay, fragment);
        ft.commit();

        mCurrentFragmentHelper = fragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Export saves (and shares) through DZSavingVideoActivity once the decoder is released; the
     * watermark button opens the store menu; close leaves the editor.
     */
    private void createExportFragment() {
        DZExportFragment fragment = new DZExportFragment();
        fragment.setCoachMarkClose(this);
        fragment.setExportListener(new DZExportFragment.IExportListener() {
            @Override
            public void onClosePlayer() {
                closePlayer();
            }

            @Override
            public void onExport(ActivityInfo info, boolean fromHomeScreen) {
                // The saving screen starts once the decoder is released (onReleaseDecoder), with
                // the share target when one was chosen.
                mActionOnPlayerRelease = new Intent(DZEditActivity.this, DZSavingVideoActivity.class);
                if (info != null) {
                    mActionOnPlayerRelease.putExtra("packageName", info.packageName);
                    mActionOnPlayerRelease.putExtra("activityName", info.name);
                }
                mActionOnPlayerRelease.putExtra("addToBackStack", fromHomeScreen);
                mPlayerFragment.stopRenderingVideo();
            }

            @Override
            public void onRemoveWaterMark() {
                // Playback is paused before the store menu covers the preview. onPurchase
                // recognises the watermark by the same id.
                pausePlayer();
                Bundle arguments = new Bundle();
                arguments.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
                arguments.putString("CATEGORY_TYPE", "water_mark");
                showStoreMenu(arguments);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.secondary_fragment_overlay, fragment);
        ft.commit();

        mCurrentFragmentHelper = fragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Builds the PLAYER screen fragment in the primary overlay container, separate from the
     * secondary container used by the other modes.
     */
    private void createPlayerFragment() {
        playerFragment = new DZPlayerFragment();

        // The save coach-mark callback is set only while onboarding is unfinished (the overlay key
        // is still false); the overlay callback is set every time.
        if (!sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
            playerFragment.setCoachMarkSaveInterface(this);
        }
        playerFragment.setCoachMarkOverlayInterface(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.primary_fragment_overlay, playerFragment);
        ft.commit();

        // Arguments are set after commit() has been called but before the commit runs, so the
        // fragment reads ANIMATE_TOOLBAR when it is created.
        Bundle args = new Bundle();
        args.putBoolean("ANIMATE_TOOLBAR", mAnimateToolbar);
        playerFragment.setArguments(args);
        mCurrentFragmentHelper = playerFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    private void createTextFragment() {
        textFragment = new DZTextFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.secondary_fragment_overlay, textFragment);
        ft.commit();

        mCurrentFragmentHelper = textFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * The timeline fragment, created once in onCreate. onAttachFragment points mTimelineController
     * at the instance that attaches.
     */
    private void createThumbnailFragment() {
        mTimelineController = new TimelineFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.thumbnail_fragment, mTimelineController);
        ft.commit();
    }

    /**
     * The effects player fragment goes into the video preview, and preview touches are routed
     * through the current mode helper.
     */
    private void createVideoFragment() {
        Log.e(TAG, "createVideoFragment: ");
        mPlayerFragment = new DZEffectsPlayerFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.video_preview, mPlayerFragment);
        ft.commit();
        // Touches reach the current helper only when no switch animation runs and the player is
        // initialised. Otherwise false is returned and the touch is not consumed.
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mInAnimation && mPlayerFragment.isPlayerInitialized()) {
                    return mCurrentFragmentHelper.onTouchPreview(event);
                }
                return false;
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * x and y are screen coordinates. A view at (100, 200) that is 50 by 40 holds (120, 230), but
     * not (160, 230), which lies past its right edge at 150.
     */
    final boolean isTouchInsideView(View currentView, float x, float y) {
        currentView.getLocationOnScreen(mViewLocation);
        mViewLocationRect.set(mViewLocation[0], mViewLocation[1], mViewLocation[0] + currentView.getWidth(), mViewLocation[1] + currentView.getHeight());
        return mViewLocationRect.contains(x, y);
    }

    /**
     * Runs once storage is granted, from onAttachFragment, a permission result, onResume or a
     * music result. Text drawing is turned off when the movie has no text tracks, the player
     * reports instant actions here, the duration text is set, and the current helper, which must
     * exist, is bound again and told.
     */
    private void onPermissionsGranted() {
        if (mPlayerFragment != null) {
            if (getMovie().getTextTracks().size() == 0) {
                mPlayerFragment.setDrawText(false);
            }

            mPlayerFragment.setInstantActionListener(this);
        }
        if (mDurationText != null) {
            mDurationText.setText(AppUtils.formatTime(DZDazzleApplication.getMovie().getDuration() / 1000));
        }

        updateCurrentTextEffect();
        mCurrentFragmentHelper.setPlayerCallback(this);
        mCurrentFragmentHelper.onPermissionsGranted();
    }

    /**
     * Decides whether the remove button shows for time. The lookup runs on the UI thread and sets
     * mCurrentTrack and mCurrentSegment. The button is tagged with time so that a click removes
     * the filter there, e.g. a refresh at 2,500,000 tags 2,500,000.
     */
    final void refreshTimeline(final long time) {
        if (skipRemoveButtonUpdate > 0) {
            skipRemoveButtonUpdate--;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentTrack = getMovie().getFilterListAt(time);
                    mCurrentSegment = mCurrentTrack.getFilterAt(time);
                    if (mCurrentSegment != null) {
                        mRemoveFilter.setTag(time);
                        mRemoveFilter.setVisibility(View.VISIBLE);
                    } else {
                        mRemoveFilter.setVisibility(View.GONE);
                    }
                    // The overlay is updated only for a player helper, because updateOverlay casts
                    // to DZPlayerModeHelper.
                    if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
                        updateOverlay();
                    }
                }
            });
        }
    }

    /**
     * In TEXT mode the text at the time is removed and the buttons reset. In PLAYER mode the
     * effect is removed, its returned id goes to analytics, the button hides, the timeline is
     * reevaluated and all effects are rebuilt. Other modes only redraw the frame.
     */
    private void removeFilterAt(long onScrubberTimeStamp) {
        if (mCurrentMode == EditMode.TEXT) {
            if (mCurrentTrack != null) {
                mCurrentTrack.removeAt(onScrubberTimeStamp);
            }
            updateRemoveFilterViews();
        } else if (mCurrentMode == EditMode.PLAYER) {
            Log.e(TAG, "delete segment");
            if (mCurrentTrack != null) {
                final int aid = mCurrentTrack.removeAt(onScrubberTimeStamp);
                sendAnalyticsData(aid);
            }

            mTimelineController.showOverlay();
            mRemoveFilter.setVisibility(View.GONE);
            refreshTimeline(onScrubberTimeStamp);

            mPlayerFragment.updateAllEffects();
        }

        refreshFrame();
    }

    /**
     * The view must carry the Long tag that refreshTimeline sets on the remove button.
     */
    private void removeFilterAt(View v) {
        final long timestamp = ((Long) v.getTag()).longValue();
        removeFilterAt(timestamp);
    }

    /**
     * Reversal runs in DZReverseVideoActivity, which onReleaseDecoder starts once rendering has
     * stopped.
     */
    private void reverseMovie() {
        mFloatingActionMenu.close(true);
        mActionOnPlayerRelease = new Intent(DZEditActivity.this, DZReverseVideoActivity.class);
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Resets the scrubber after a flavour change: time 0, timeline scrolling resumed, remove
     * button reevaluated, text selection updated in TEXT mode, and the time text redrawn only when
     * setDuration(0) returns true.
     */
    private void seekTimeLineToStart() {
        mCurrentTimeStamp = 0;
        mTimelineController.resumeScrolling();
        refreshTimeline(0);
        if (mCurrentMode == EditMode.TEXT) {
            updateSeek(true);
        }
        if (mVideoTimeUpdater.setDuration(0)) {
            runOnUiThread(mVideoTimeUpdater);
        }
    }

    /**
     * The timeline's filter mode decides whether the removal is reported as visual or sound. An id
     * that findAudioFilter does not find sends nothing.
     */
    private void sendAnalyticsData(int aid) {
        final boolean isVideo = mTimelineController.isFilterMode();
        HashMap<String, Object> filter = EffectCatalog.findAudioFilter(aid);
        if (filter != null) {
            if (isVideo) {
                AnalyticsManager.getInstance(DZEditActivity.this).trackVisualFxRemoved(filter.get("FILTER_NAME").toString());
            } else {
                AnalyticsManager.getInstance(DZEditActivity.this).trackSoundFxRemoved(filter.get("FILTER_NAME").toString());
            }
        }
    }

    /**
     * Pulses the remove button, run when the instant-action overlay is tapped (onOverlayClicked).
     */
    private void setPulseAnimationOnRemoveFilter() {
        Animation animation = AnimationUtils.loadAnimation(DZEditActivity.this, R.anim.pulse_anim);
        mRemoveFilter.startAnimation(animation);
    }

    /**
     * Binds views, listeners and the prebuilt animators. onCreate runs it after the two base
     * fragments are created, and it loads sharedPreferences, which createPlayerFragment and the
     * onboarding code read later.
     */
    private void setupViews() {
        mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.main_fab);
        mFloatingActionMenu.setFloatingActionMenuInterface(this);

        mTextFab = (FloatingActionButton) findViewById(R.id.text_fab);
        mTextFab.setOnClickListener(this);
        mReverseFab = (FloatingActionButton) findViewById(R.id.reverse_fab);
        mReverseFab.setOnClickListener(this);
        mClipEditorFab = (FloatingActionButton) findViewById(R.id.clip_fab);
        mClipEditorFab.setOnClickListener(this);
        mMusicFab = (FloatingActionButton) findViewById(R.id.music_fab);
        mMusicFab.setOnClickListener(this);
        mBottomBarLayout = findViewById(R.id.bottom_bar_layout);

        mRemoveFilter = (ImageButton) findViewById(R.id.remove_filter_button);
        mRemoveFilter.setOnClickListener(this);

        mTextRemoveFilter = (ImageButton) findViewById(R.id.thumbnail_text_indicator_delete);
        mTextRemoveFilter.setOnClickListener(this);

        // On ACTION_DOWN the delete button vibrates for 100 ms. Returning false lets the click
        // listener still handle the tap.
        mTextRemoveFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB))
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                return false;
            }
        });

        mTextIndicator = (ImageButton) findViewById(R.id.thumbnail_text_indicator);
        mTextIndicator.setOnClickListener(this);


        // Timeline colours: the delete colour marks a pending delete (updateDeleteSelected), the
        // secondary colour marks a selected text (updateTextSelected), and white is used
        // otherwise.
        mTextDeleteScrubberColor = AppUtils.resolveColor(this, R.color.text_primary_color);
        mTextScrubberColor = AppUtils.resolveColor(this, R.color.text_secondary_color);

        mParentLayout = (FrameLayout) findViewById(R.id.player_main_layout);

        mVideoCurrentLocationText = (TextView) findViewById(R.id.current_position);
        mVideoCurrentLocationText.setTypeface(DZDazzleApplication.getAppTypeface());
        mDurationText = (TextView) findViewById(R.id.video_duration);
        mDurationText.setTypeface(DZDazzleApplication.getAppTypeface());
        mDurationText.setText(AppUtils.formatTime(DZDazzleApplication.getMovie().getDuration() / 1000));
        if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {

            mDurationText.setText(AppUtils.formatTime(DZDazzleApplication.getMovie().getDuration() / 1000));
        }

        mVideoTimeUpdater = new DurationTextUpdater(mVideoCurrentLocationText);

        // The elevation is set after layout and only from Lollipop on, where View.setElevation
        // exists.
        mBottomBarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBottomBarLayout.setElevation(getResources().getDimension(R.dimen.track_text_overlay_height));
                }
            }
        });

        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayPauseButton.setImageDrawable(StateDrawables.createTriStateDrawable(getApplicationContext(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPauseButton.setOnClickListener(this);

        // The button starts at scale 0, so it stays invisible until a start animator or
        // showClipPPButton grows it.
        mPlayPauseButton.setScaleX(0);
        mPlayPauseButton.setScaleY(0);

        mClipCutOverlay = findViewById(R.id.clip_cut_overlay);
        mClipHintText = (TextView) findViewById(R.id.clip_text);
        mClipHintText.setTypeface(DZDazzleApplication.getLibraryTypeface());


        // Shrink pair, played together when TEXT mode opens.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0f);
        objectAnimatorScaleX.setDuration(250);

        mEndAnimatorsClip.add(objectAnimatorScaleX);

        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0f);
        objectAnimatorScaleY.setDuration(250);
        objectAnimatorScaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mEndAnimatorsClip.add(objectAnimatorScaleY);


        // Grow pair, played when TEXT mode closes and when a PLAYER switch ends with the button
        // not visible.
        ObjectAnimator objectAnimatorScaleX2 = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1f);
        objectAnimatorScaleX2.setDuration(250);
        mStartAnimatorsClip.add(objectAnimatorScaleX2);

        ObjectAnimator objectAnimatorScaleY2 = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1f);
        objectAnimatorScaleY2.setDuration(250);

        objectAnimatorScaleY2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimatorsClip.add(objectAnimatorScaleY2);

        // Loaded here rather than at the top of onCreate, so nothing may read sharedPreferences
        // before setupViews has run.
        sharedPreferences = AppUtils.getPreferences(getApplicationContext());

        mPurchaseCTA = (Button) findViewById(R.id.edit_purchase_cta);
        mPurchaseCTA.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mStoreHolder = findViewById(R.id.edit_store_holder);
        // One store menu instance is reused. isAdded on it guards the purchase button and is
        // checked first by onBackPressed.
        mStoreMenuFragment = new StoreMenuFragment();

        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking isAdded keeps the store menu from being opened twice. The tag is the
                // unowned theme (FLAVOUR_ID; flavour 400 is bought by its FILTER_VIDEO_EFFECT) or
                // the unowned instant effect (FILTER_ID) that showPurchaseCTA was given.
                if (!mStoreMenuFragment.isAdded() && mPurchaseCTA.getTag() != null) {
                    // The tag holds the offer map that showPurchaseCTA stored: a theme map with
                    // FLAVOUR_ID, or an effect map with FILTER_ID and FILTER_NAME.
                    HashMap<String, Object> tag = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    Bundle arguments = new Bundle();
                    if (tag.containsKey("FLAVOUR_ID")) {
                        int purchaseId = (Integer) tag.get("FLAVOUR_ID");
                        if (purchaseId == 400) {
                            purchaseId = (Integer) tag.get("FILTER_VIDEO_EFFECT");
                        }
                        arguments.putInt("PURCHASE_ID", purchaseId);
                        arguments.putString("CATEGORY_NAME", tag.get("FLAVOUR_NAME").toString());
                        arguments.putString("CATEGORY_TYPE", "theme");
                    } else {
                        arguments.putInt("PURCHASE_ID", (Integer) tag.get("FILTER_ID"));
                        arguments.putString("CATEGORY_NAME", tag.get("FILTER_NAME").toString());
                        arguments.putString("CATEGORY_TYPE", "Effect");
                    }
                    showStoreMenu(arguments);
                }
            }
        });
    }

    /**
     * The store menu goes into its holder with the arguments it reads (PURCHASE_ID, CATEGORY_TYPE
     * and CATEGORY_NAME), and its purchases come back to this activity; back removes it again.
     */
    private void showStoreMenu(Bundle arguments) {
        mStoreHolder.setVisibility(View.VISIBLE);
        mStoreMenuFragment.setArguments(arguments);
        mStoreMenuFragment.setCallback(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(mStoreHolder.getId(), mStoreMenuFragment);
        ft.commit();
    }

    /**
     * x and y are the music button's centre in window coordinates, and parentX and parentY the
     * menu button's centre on screen; all four go to the picker as extras. The result returns as
     * request 12, and MUSIC_OPENED on this intent stops onResume from asking for permission
     * meanwhile.
     */
    private void showMusic(float x, float y, float parentX, float parentY) {
        mFloatingActionMenu.close(true);

        Intent intent = new Intent(DZEditActivity.this, DZMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);

        intent.putExtra("parentx", parentX);
        intent.putExtra("parenty", parentY);

        Log.d("musicReveal", "showMusic: " + parentX + " **" + parentY + " **" + x + " **" + y);

        intent.putExtra("key_show_volume_controller", true);
        intent.putExtra("SEEK_VALUE", mMusicControllerValue);
        intent.putExtra("OWNER_ACTIVITY", "edit");
        getIntent().putExtra("MUSIC_OPENED", true);
        // The open-music event is sent only after onboarding is finished.
        if (AppUtils.getPreferences(this).getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
            AnalyticsManager.getInstance(this).trackOpenAddMusic();
        }
        startActivityForResult(intent, 12);
    }

    /**
     * Puts the kept music back onto the active flavour before applying it. For a flavour id other
     * than 400 and 0, the kept music is dropped and mUpdateThemeMusic is set, so onMediaPaused
     * selects the flavour's default audio filter. For 400 or 0 with nothing kept, the flag is set
     * as well. Otherwise the kept path or id, volume and start are written back.
     */
    private void updateActiveFlavourAudio() {
        HashMap<String, Object> mActiveFlavour = DZDazzleApplication.getmActiveFlavourInfo();
        try {
            if (((Integer) mActiveFlavour.get("FLAVOUR_ID")).intValue() != 400 && ((Integer) mActiveFlavour.get("FLAVOUR_ID")).intValue() != 0) {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mUpdateThemeMusic = true;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
            } else if (mCurrentMusicPath == null && mCurrentMusicResourceId == -1) {
                mUpdateThemeMusic = true;
            } else {
                if (mCurrentMusicPath != null) {
                    mActiveFlavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                } else {
                    mActiveFlavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                }
                mActiveFlavour.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                mActiveFlavour.put("track_start_position", mCurrentMusicStartPosition);
            }
        } catch (NullPointerException e) {
        }
        updateFab();

        DZDazzleApplication.setmActiveFlavourInfo(mActiveFlavour);
        changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
    }

    /**
     * Player timestamps are divided by 1,000,000 for the time text, so 7,500,000 shows as 7, which
     * matches the timeline value 7500 divided by 1000 in onSeekVideo.
     */
    private void updateCurrentDurationOfPlayer() {
        final long duration = mPlayerFragment.getCurrentTimestamp() / 1000000;
        mVideoTimeUpdater.setDuration(duration);
        runOnUiThread(mVideoTimeUpdater);
    }

    /**
     * The delete colour while a delete is pending, and white otherwise.
     */
    final void updateDeleteSelected(boolean value) {
        if (value) {
            mTimelineController.setOverlayColor(mTextDeleteScrubberColor);
        } else {
            mTimelineController.setOverlayColor(Color.WHITE);
        }
    }

    /**
     * Sets the history dots. Text counts if any clip has text filters, and clip edits count if
     * any clip has segments. Music counts only for a String path outside the themes folder; an
     * Integer path, either a resource id or -1, counts as none. FLAVOUR_AUDIO_PATH must be
     * present, because it is read without a null check.
     */
    private void updateFab() {
        boolean haveTextHistory = false;
        boolean haveAudioHistory = false;
        boolean haveVideoHistory = false;

        final Movie movie = getMovie();
        for (int i = 0; i < movie.getClipCount(); i++) {
            final Clip clip = movie.getClip(i);
            if (clip.getTextFilters().filters.size() > 0) {
                haveTextHistory = true;
                break;
            }
        }
        mTextFab.setShowHistoryMark(haveTextHistory);

        for (int i = 0; i < movie.getClipCount(); i++) {
            final Clip clip = movie.getClip(i);
            if (clip.getSegmentList().size() > 0) {
                haveVideoHistory = true;
                break;
            }
        }

        mClipEditorFab.setShowHistoryMark(haveVideoHistory);

        final Object path = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        if (path instanceof Integer || path.toString().contains(AudioClipsManager.THEMES_DIR)) {
            haveAudioHistory = false;
        } else {
            haveAudioHistory = true;
        }
        mMusicFab.setShowHistoryMark(haveAudioHistory);

        haveVideoHistory = getIntent().getBooleanExtra("REVERSED_MOVIE", false);
        mReverseFab.setShowHistoryMark(haveVideoHistory);
    }

    /**
     * Returns the text buttons to rest: overlay scrolled to 0 with show false, delete button
     * hidden, indicator shown.
     */
    private void updateRemoveFilterViews() {
        mTimelineController.scrollToPosition(false, 0);
        mTextRemoveFilter.setVisibility(View.GONE);
        mTextIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Reads mCurrentTimeStamp when the UI runnable runs, not when it is posted, so the latest seek
     * wins. The indicator is selected only if a text lies there, and the overlay is optionally
     * scrolled to that timestamp.
     */
    private void updateSeek(final boolean updateTimeline) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final long timestamp = mCurrentTimeStamp;

                Filter2 currentTextFilter = getMovie().getFilterListAt(timestamp).getFilterAt(timestamp);
                if (currentTextFilter != null) {
                    updateTextSelected(true);
                } else {
                    updateTextSelected(false);
                }
                if (updateTimeline) {
                    mTimelineController.scrollToPosition(false, timestamp);
                }
            }
        });
    }

    /**
     * The button that matches the scrubber is animated: with a text there, the delete button
     * scales from startScale to endScale while the indicator jumps straight to endScale; without
     * one the roles swap. An endScale of 0 hides the animated button when done. changeMode passes
     * (1, 0) to hide, and onAnimationFinished passes (0, 1) to show.
     */
    private void updateTextViews(final float startScale, final float endScale) {
        Filter2 currentTextFilter = DZDazzleApplication.getMovie().getFilterListAt(mCurrentTimeStamp).getFilterAt(mCurrentTimeStamp);
        if (currentTextFilter != null) {

            final View gone = mTextRemoveFilter;
            final View visible = mTextIndicator;

            visible.setScaleX(endScale);
            visible.setScaleY(endScale);

            gone.setScaleX(startScale);
            gone.setScaleY(startScale);

            gone.setVisibility(View.VISIBLE);
            gone.animate().scaleY(endScale).scaleX(endScale).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    gone.animate().setListener(null);
                    gone.setVisibility((endScale == 0f) ? View.GONE : View.VISIBLE);
                }
            }).start();

        } else {

            final View gone = mTextIndicator;
            final View visible = mTextRemoveFilter;
            visible.setScaleX(endScale);
            visible.setScaleY(endScale);

            gone.setScaleX(startScale);
            gone.setScaleY(startScale);

            gone.setVisibility(View.VISIBLE);
            gone.animate().scaleY(endScale).scaleX(endScale).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    gone.animate().setListener(null);
                    gone.setVisibility((endScale == 0f) ? View.GONE : View.VISIBLE);
                }
            }).start();
        }
    }

    public void addClip(String path, int position) {
        mPlayerFragment.addClip(path, position);
    }

    /**
     * Playback is paused before the library opens. Its result comes back as request 14, and
     * onActivityResult then tells the clip helper that the movie changed.
     */
    @Override
    public void addClipsFromLibrary() {
        if (isPlaying()) {
            pausePlayer();
        }

        // The library opens while the movie has at most 10 clips: with 10 it opens, with 11 a
        // warning toast shows instead.
        if (getMovie().getClipCount() <= 10) {
            final Intent intent = new Intent(DZEditActivity.this, LibraryActivity.class);
            intent.putExtra("update_movie", true);
            DZDazzleApplication.setLibraryStatus(true);
            intent.putExtra("parent_context", "main_screen");
            startActivityForResult(intent, 14);
        } else {
            Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addCutSegment(final long start, final long end) {
        mPlayerFragment.addCutSegment(start, end);
    }

    /**
     * Clip callbacks reach the clip helper only in CLIP mode, where the current helper is a
     * DZClipModeHelper. In other modes they are dropped.
     */
    @Override
    public void blockCutSlider() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).blockCutSlider();
        }
    }

    @Override
    public boolean checkChangeInClip(final ArrayList<CutSegment> cutTracks) {
        return mPlayerFragment.checkForClipChange(cutTracks);
    }

    /**
     * Only the view is removed; coachMarkOverlay keeps its value, so later checks for a non-null
     * overlay still pass.
     */
    @Override
    public void closeMark() {
        mParentLayout.removeView(coachMarkOverlay);
    }

    /**
     * Each close-open call ends the running effect of its kind at mCurrentTimeStamp.
     */
    @Override
    public void closeOpenAudioEffect() {
        mPlayerFragment.closeOpenAudioEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenCut() {
        mPlayerFragment.closeOpenCutAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenTextEffect(AudioFilter filter) {
        mPlayerFragment.closeOpenTextEffectAtTime(mCurrentTimeStamp, filter);
    }

    @Override
    public void closeOpenVideoEffect() {
        mPlayerFragment.closeOpenVideoEffectAtTime(mCurrentTimeStamp);
    }

    /**
     * The library count is lowered by one with each deleted clip, so it stays in step with the
     * clips that were added.
     */
    @Override
    public void deleteClip(int position) {
        mPlayerFragment.deleteClip(position);
        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
    }

    @Override
    public void deleteTextLastOpenSegment() {
        mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);

    }

    /**
     * Ends the touch block that willPlayerLoad started.
     */
    @Override
    public void didPlayerLoad() {
        mBlockTouch.setVisibility(View.INVISIBLE);

        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).didPlayerLoad();
        }
    }

    /**
     * Ends the pause window that willPlayerPause opened, so togglePlayer accepts taps again.
     */
    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        mCurrentFragmentHelper.setPausing(false);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).didPlayerPause();
        }
    }

    /**
     * Clears the flag set by pausePlayback, and in PLAYER mode reevaluates the remove button at
     * the player's current timestamp.
     */
    @Override
    public void disableRecyclerView() {
        mHideIaBar = false;
        if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mPlayerFragment.getCurrentTimestamp());
        }
    }

    @Override
    public void endOpenCutSegment(long timeStamp) {
        mPlayerFragment.endOpenCutSegment(timeStamp);
    }

    @Override
    public void exportVideo() {
        closeOpenEffects();
        changeMode(EditMode.EXPORT);
    }

    /**
     * In PLAYER mode the editor is left through closePlayer. With no mode yet it finishes at once.
     * Any other mode returns to PLAYER, after a 110 ms delay if the timeline is still scrolling.
     */
    @Override
    public void finishCurrentMode() {
        if (mCurrentMode == EditMode.PLAYER) {
            closePlayer();
        } else if (mCurrentMode == null) {
            finish();
            CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStartIdentifier);
            CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStopIdentifier);
        } else {
            if (mTimelineController.isScrolling()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeMode(EditMode.PLAYER);
                    }
                }, 110);
            } else {
                changeMode(EditMode.PLAYER);
            }
        }
    }

    /**
     * While onboarding applies, a new overlay pointing at the floating menu with the add-audio
     * prompt is created and added to the layout.
     */
    @Override
    public void fragmentDestroyed(String tag) {
        if (CoachMarkEligibility.shouldShowCoachMarks(AppUtils.getPreferences(getApplicationContext()))) {
            coachMarkOverlay = new CoachMarkView(DZEditActivity.this, findViewById(R.id.fab_menu_id),
                    true, getString(R.string.onboarding_edit_add_audio), VerticalPosition.CENTER, 1.38f, ArrowStyle.TOP_LEFT
            );

            coachMarkOverlay.setiCoachMarkOverlayInterface(DZEditActivity.this);
            mParentLayout.addView(coachMarkOverlay);
        }
    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public ArrayList<Filter2> getDuplicateTracks() {
        return mPlayerFragment.getDuplicateTracks();
    }

    /**
     * Target y is height minus the bottom bar height plus the current preview y. With height 300,
     * bar 120 and y 100 it is 280, which moves the preview down by 180.
     */
    @Override
    public Animator getExportCloseAnimator(final int height) {
        float y = height - getResources().getDimension(R.dimen.player_total_bottom_bar_height) + mResizeablePreview.getY();
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", y);
    }

    @Override
    public View getGLSurfaceView() {
        return mPlayerFragment.getSurfaceView();
    }

    @Override
    public Movie getMovie() {
        return DZDazzleApplication.getMovie();
    }

    /**
     * Moves the preview up by height minus the bar height. With height 300, bar 120 and y 100, the
     * target is 100 − 180 = −80.
     */
    @Override
    public Animator getObjectAnimatorForRecyclerView(final float height) {
        float y = height - getResources().getDimension(R.dimen.player_total_bottom_bar_height);
        y = mResizeablePreview.getY() - y;
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", y);
    }

    /**
     * Slides the bottom bar to the screen's bottom edge and the menu down by the IA bar height,
     * both in 250 ms; getTimelineControllerSlideupAnimation does the reverse. The cast needs a
     * player helper to be current.
     */
    @Override
    public ArrayList<Animator> getParentAnimator() {
        float y = mDisplayHeight - mBottomBarLayout.getHeight();

        ObjectAnimator animatorIABar = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
        animatorIABar.setDuration(250);

        y = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
        y = mFloatingActionMenu.getY() + y;
        ObjectAnimator animatorFAB = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", y);
        animatorFAB.setDuration(250);

        ArrayList<Animator> parentAnimators = new ArrayList<>();
        parentAnimators.add(animatorFAB);
        parentAnimators.add(animatorIABar);
        return parentAnimators;
    }

    @Override
    public float getPlayerTop() {
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public int getPreviewHeight() {
        return mResizeablePreview.getHeight();
    }

    @Override
    public int getScreenHeight() {
        return mDisplayHeight;
    }

    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }

    @Override
    public ArrayList<AudioFilter> getTextDataArray() {
        return mPlayerFragment.getTextDataArray();
    }

    /**
     * Places the bar at the bottom edge at once, then slides it and the menu up by the IA bar
     * height. With a display of 1920, a bar of 200 and an IA bar of 300, the bar starts at 1720
     * and ends at 1420.
     */
    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        final int height = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
        float y = mDisplayHeight - mBottomBarLayout.getHeight();
        mBottomBarLayout.setY(y);
        mBottomBarLayout.setVisibility(View.VISIBLE);

        y = mDisplayHeight - height - mBottomBarLayout.getHeight();
        ObjectAnimator animatorIABar = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
        animatorIABar.setDuration(250);

        y = mFloatingActionMenu.getY() - height;
        ObjectAnimator animatorFAB = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", y);
        animatorFAB.setDuration(250);

        ArrayList<Animator> parentAnimators = new ArrayList<>();
        parentAnimators.add(animatorFAB);
        parentAnimators.add(animatorIABar);
        return parentAnimators;
    }

    @Override
    public boolean isPaused() {
        return mPlayerFragment.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerFragment.isPlaying();
    }

    /**
     * Request 12 returns from the music picker. Request 14 returns from the library.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            // Re-enables the music button, which the music_fab click disabled, and marks the
            // picker as closed for onResume.
            mMusicFab.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            if (data != null) {
                Bundle extras = data.getExtras();
                HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
                if (extras != null) {
                    final int seekValue = extras.getInt("SEEK_VALUE");
                    mMusicControllerValue = seekValue;

                    final String audioPath = extras.getString("FLAVOUR_AUDIO_PATH");
                    // music_old true means the picker kept the old music, so only the volume
                    // (mMusicControllerValue) is taken and the flavour map is left alone.
                    boolean musicEffectUpdated = !data.getExtras().getBoolean("music_old");
                    if (musicEffectUpdated) {
                        if (audioPath != null) {
                            if (audioPath.startsWith("android.resource://")) {
                                int pos = audioPath.lastIndexOf("/");
                                int id = Integer.parseInt(audioPath.substring(pos + 1));
                                active.put("FLAVOUR_AUDIO_PATH", id);
                                mCurrentMusicResourceId = id;
                                mCurrentMusicPath = null;
                            } else {
                                active.put("FLAVOUR_AUDIO_PATH", audioPath);
                                mCurrentMusicPath = audioPath;
                                mCurrentMusicResourceId = -1;
                            }
                            mCurrentMusicVolumeValue = seekValue;
                            active.put("SEEK_VALUE", seekValue);
                            mCurrentMusicStartPosition = extras.getInt("track_start_position");
                            active.put("track_start_position", extras.getInt("track_start_position"));
                        } else {
                            // No music was selected
                            active.put("FLAVOUR_AUDIO_PATH", -1);
                            // -1 is the marker that onMediaPaused reads as no audio, and the
                            // volume resets to 50.
                            active.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }

                        // This continues onboarding only while it is unfinished and an overlay
                        // exists. While the video plays under the blank mark, a tap on it only
                        // asks to hang on (DZEditActivity$7).
                        if (!sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false) && coachMarkOverlay != null) {
                            final View surfaceView;

                            surfaceView = mPlayerFragment.getSurfaceView();

                            surfaceView.setOnClickListener(new DZEditActivity$7(this));

                            togglePlayer();
                            coachMarkOverlay = new CoachMarkView(DZEditActivity.this, surfaceView, false, " ", VerticalPosition.TOP, 1f, null);
                            coachMarkOverlay.setiCoachMarkOverlayInterface(DZEditActivity.this);
                            mParentLayout.addView(coachMarkOverlay);

                            final int index;

                            // Onboarding video 0 points at item 1 and scrolls the list to 19; the
                            // other videos point at item 2.
                            if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                                index = 1;
                                playerFragment.scrollRecyclerView(19);
                            } else {
                                index = 2;
                            }

                            // Each onboarding video id has its own delay before the pulse effect
                            // step ($8) points at the item at index.
                            // handlerEndTime is recorded so onPause can save the time left.
                            final int timer;

                            if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                                timer = 5300;
                            } else if (DZDazzleApplication.getOnboardingVideoId() == 1) {
                                timer = 8090;
                            } else {
                                timer = 8070;
                            }
                            handler = new Handler();
                            runnable = new DZEditActivity$8(DZEditActivity.this, index);
                            handlerEndTime = System.currentTimeMillis() + timer;
                            handler.postDelayed(runnable, timer);
                        }
                    }

                }
                // The history dots and the stored flavour are updated even when the result has no
                // extras.
                updateFab();

                DZDazzleApplication.setmActiveFlavourInfo(active);

                // An initialised player gets the flavour queued with mMusicUpdate set. Otherwise
                // mNeedChangeFlavour defers it to the player fragment's attach, and if storage is
                // already granted the player and the timeline are started now.
                if (mPlayerFragment.isPlayerInitialized()) {
                    mMusicUpdate = true;
                    changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
                } else {
                    // No flavour has been loaded yet
                    mNeedChangeFlavour = true;
                    if (PermissionUtils.hasPermissions(DZEditActivity.this, STORAGE_PERMISSION)) {
                        mPlayerFragment.onPermissionsGranted();
                        mTimelineController.reloadTimeline();
                        onPermissionsGranted();
                    }
                }
            }

            if (!(DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer)
                    && !DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.THEMES_DIR)
                    && !DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.VIZTUNES_DIR)) {
            }

        } else if (requestCode == 14) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onMovieUpdated();
        }

        // A request-14 result calls onMovieUpdated on the current helper as a clip helper. Every
        // result is then passed to GateKeepClass, and only those it does not handle reach the
        // superclass.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ends a switch that changeMode started. PLAYER gets its menu and play button back, and TEXT
     * grows its buttons. The text selection is resynced, and the old helper is released only while
     * the activity is started (onStart does it otherwise). Touch is then unblocked.
     */
    @Override
    public void onAnimationFinished() {
        if (mCurrentMode == EditMode.PLAYER) {
            showFab(true, true);
            if (mPlayPauseButton.getVisibility() != View.VISIBLE) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mStartAnimatorsClip);
                animatorSet.start();
            }
        } else if (mCurrentMode == EditMode.TEXT) {
            updateTextViews(0f, 1f);
        }
        updateSeek(true);

        if (mPlayerActive && mPreviousFragmentHelper != null) {
            mPreviousFragmentHelper.release();
            mPreviousFragmentHelper = null;
        }
        mInAnimation = false;
        mBlockTouch.setVisibility(View.INVISIBLE);

        // Reaching EXPORT ends onboarding: the overlay view is removed and the done key stored,
        // which the back-press and player-fragment checks read.
        if (mCurrentMode == EditMode.EXPORT) {
            if (coachMarkOverlay != null) {
                mParentLayout.removeView(coachMarkOverlay);
                sharedPreferences.edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).apply();
            }

        }
    }

    /**
     * Also runs for fragments that the framework recreates, so the fields are pointed at the
     * instances that actually attach. Tapping the permission-deny fragment's button finishes the
     * activity.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.e(TAG, "onAttachFragment: ");
        if (fragment instanceof DZEffectsPlayerFragment) {
            Log.e(TAG, "onAttachFragment:  instant of effectplayer fragment");
            mPlayerFragment = (DZEffectsPlayerFragment) fragment;

        } else if (fragment instanceof TimelineFragment) {
            mTimelineController = (TimelineFragment) fragment;
        } else if (fragment instanceof DZPlayerFragment) {
            playerFragment = (DZPlayerFragment) fragment;
        }

        Log.e(TAG, "onAttachFragment: " + fragment.getClass().getSimpleName());
        if (fragment instanceof DZPermissionDenyFragment) {
            DZPermissionDenyFragment permissionDenyFragment = (DZPermissionDenyFragment) fragment;
            permissionDenyFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Any mode fragment that attaches becomes the current helper and gets this activity as its
        // callback.
        if (fragment instanceof DZEditModeHelper) {

            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }
        if (PermissionUtils.hasPermissions(DZEditActivity.this, STORAGE_PERMISSION)) {
            if (fragment instanceof DZEditModeHelper) {
                onPermissionsGranted();
            }
            // When the player fragment attaches after a music result has deferred a flavour, the
            // flavour is queued now.
            if (fragment.equals(mPlayerFragment)) {
                if (mNeedChangeFlavour) {
                    changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
                }
            }
            if (mCurrentMode == EditMode.PLAYER) {
                ((DZPlayerModeHelper) mCurrentFragmentHelper).attachedFragment(fragment);
            }

        } else if (fragment instanceof DZEditModeHelper) {
            // Without storage permission, a text or clip helper that attaches sets the initial
            // mode, so onPlayerSetup returns to it.
            if (fragment instanceof DZTextModeHelper) {
                mInitialMode = EditMode.TEXT;
            } else if (fragment instanceof DZClipFragment) {
                mInitialMode = EditMode.CLIP;
            }
        }
    }

    /**
     * An open store menu takes the back press first. Until onboarding is done, helpers never see
     * back presses, and none reach them during an animation. The three coach marks are dismissed
     * in every case except the store one, and the activity does not call the superclass.
     */
    @Override
    public void onBackPressed() {
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismiss();
            return;
        }
        if (sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
            if (mInAnimation) {
                return;
            }
            if (mCurrentFragmentHelper != null) {
                mCurrentFragmentHelper.onBackPressed();
            }
        }
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStopIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStartIdentifier);
    }

    /**
     * Routes taps on the play button, the two text buttons, the remove button and the four
     * floating menu buttons.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                togglePlayer();
                return;
            case R.id.thumbnail_text_indicator:
                if (mCurrentMode == EditMode.TEXT) {
                    // While the timeline still scrolls, the text start or stop is posted 110 ms
                    // later; otherwise it runs on the next pass of the main loop.
                    int delay = 0;
                    if (mTimelineController.isScrolling()) {
                        delay = 110;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (delay > 0) {
                        handler.postDelayed(mTextStartRunnable, 110);
                    } else {
                        handler.post(mTextStartRunnable);
                    }
                }
                return;
            case R.id.thumbnail_text_indicator_delete:
                if (mCurrentMode == EditMode.TEXT) {
                    // Only the filter remove button carries a time tag; the text under the
                    // scrubber is the one at the current time.
                    removeFilterAt(mCurrentTimeStamp);
                    ((DZTextModeHelper) mCurrentFragmentHelper).deletedText();
                    AnalyticsManager.getInstance(this).trackTextRemoved();
                }
                return;
            case R.id.remove_filter_button:
                removeFilterAt(v);

                return;
            case R.id.reverse_fab:
                // Reversing needs the memory that MemoryMonitor reports as enough; otherwise the
                // disk-full dialog shows and nothing starts.
                final MemoryMonitor memoryMonitor = new MemoryMonitor();
                if (!memoryMonitor.hasEnoughMemory()) {
                    DialogHelper.showDiskFullDialog(DZEditActivity.this);
                } else {
                    AnalyticsManager.getInstance(DZEditActivity.this).trackOpenReverseVideo();
                    reverseMovie();
                    CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
                }
                return;
            case R.id.text_fab:
                closeOpenEffects();

                AnalyticsManager.getInstance(DZEditActivity.this).trackOpenTextTool();
                int textDelay = 0;

                if (mTimelineController.isScrolling()) {
                    textDelay = 110;
                }
                if (textDelay > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMode(EditMode.TEXT);
                        }
                    }, 110);
                } else {
                    changeMode(EditMode.TEXT);
                }
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
                return;
            // CLIP mode is entered through a restart. Clip state is reset and frame generation
            // stopped. A playing player is paused with mEnterClip set, so onMediaPaused restarts
            // it; an idle one restarts at once. onPlayerRestart then calls changeMode(CLIP).
            case R.id.clip_fab:
                closeOpenEffects();

                showFab(false, true);
                AnalyticsManager.getInstance(DZEditActivity.this).trackOpenCutVideo();
                mBlockTouch.setVisibility(View.VISIBLE);
                Handler clipChangehandler = new Handler(Looper.getMainLooper());
                int clipdelay = 0;

                if (mTimelineController.isScrolling()) {
                    clipdelay = 110;
                }
                if (clipdelay > 0) {
                    clipChangehandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DZDazzleApplication.getMovie().resetClipState();
                            mTimelineController.stopFrameGeneration();

                            if (isPlaying()) {
                                mEnterClip = true;
                                mPlayerFragment.pausePlayer();
                            } else {
                                mPlayerFragment.restartPlayer();
                            }
                        }
                    }, 110);
                } else {
                    DZDazzleApplication.getMovie().resetClipState();
                    mTimelineController.stopFrameGeneration();

                    if (isPlaying()) {
                        mEnterClip = true;
                        mPlayerFragment.pausePlayer();
                    } else {
                        mPlayerFragment.restartPlayer();
                    }
                }
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
                return;
            case R.id.music_fab:
                closeOpenEffects();
                mMusicFab.setEnabled(false);

                // Centres for the picker: with the menu button at x 900 on screen and 160 wide,
                // parentX is 980. The music button's centre is taken in window coordinates.
                final int[] xy = new int[2];
                float parentX = 0.0f;
                float parentY = 0.0f;
                final View mainMenuFAB = findViewById(R.id.fab_menu_id);
                mainMenuFAB.getLocationOnScreen(xy);
                parentX = xy[0] + mainMenuFAB.getWidth() / 2;
                parentY = xy[1] + mainMenuFAB.getHeight() / 2;
                mMusicFab.getLocationInWindow(xy);
                showMusic(xy[0] + mMusicFab.getWidth() / 2, xy[1] + mMusicFab.getHeight() / 2, parentX, parentY);
                // During onboarding, 300 ms after the picker starts, the overlay points at the
                // tapped button with the music prompt.
                if (coachMarkOverlay != null) {
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coachMarkOverlay.show(300, v, true, getString(R.string.onboarding_music_audio_select_text), VerticalPosition.TOP, ArrowStyle.BOTTOM_LEFT1, 1.38f, OverlayAlignment.ABOVE_ARROW);
                        }
                    }, 300);
                }
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
                return;
            default:
        }
    }

    @Override
    public void onConsumed(StoreProduct purchase) {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updatePurchaseUI();
        }
    }

    /**
     * The shared movie and flavour are restored before super.onCreate, which gets null, so the
     * framework restores no fragments and the fragments below are created anew. The active filters
     * are cleared in both branches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: ");
        if (savedInstanceState != null) {
            DZDazzleApplication.setMovie((Movie) savedInstanceState.getSerializable("movie"));
            DZDazzleApplication.setmActiveFlavourInfo((HashMap) savedInstanceState.getSerializable("default_flavour"));
            Log.e(TAG, "onCreate: " + DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
            DZDazzleApplication.setActiveVideoFilter(null);
            DZDazzleApplication.setActiveAudioFilter(null);
        } else {
            DZDazzleApplication.setActiveAudioFilter(null);
            DZDazzleApplication.setActiveVideoFilter(null);
        }

        mReceiver = new ConnectivityReceiver(this);

        // The saved clip paths and the MUSIC_OPENED flag are copied onto the intent, where
        // onResume and the permission result read them.
        if (savedInstanceState != null) {
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
        }
        super.onCreate(null);

        // A missing, empty or invalid movie closes the screen with a toast before any layout is
        // set.
        if (DZDazzleApplication.getMovie() == null || DZDazzleApplication.getMovie().getClipCount() == 0) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (!DZDazzleApplication.getMovie().isValid()) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (getIntent().hasExtra(KEY_PLAYER_MODE) && getIntent().getIntExtra(KEY_PLAYER_MODE, 0) == 3) {
            mInitialMode = EditMode.EXPORT;
        } else {
            MediaSelection selection = MediaSelection.getInstance();
            selection.clearSelection();
        }

        // Mode changes stay queued until onStart sets this flag to true.
        mPlayerActive = false;
        setContentView(R.layout.activity_player_main);


        SharedPreferences pref = AppUtils.getPreferences(getApplicationContext());
        // The text tool defaults are reset on every open: colour index 9, font index 1, alignment
        // index 1.
        pref.edit().putInt("VIZMATO_TEXT_COLOR_INDEX", 9).apply();
        pref.edit().putInt("VIZMATO_TEXT_FONT_INDEX", 1).apply();
        pref.edit().putInt("VIZMATO_TEXT_ALIGNMENT_INDEX", 1).apply();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mCurrentTimeStamp = 0;

        // Full display size; the bar and menu animators compute their y values from
        // mDisplayHeight.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;

        mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);
        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);
        mBlockTouch = findViewById(R.id.block_touch);

        // The fragments are created before setupViews, and setupViews must run before anything
        // reads sharedPreferences.
        createThumbnailFragment();
        createVideoFragment();

        setupViews();

        // The menu button scales up or down; when each animation ends, the whole menu is shown or
        // hidden.
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFloatingActionMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFloatingActionMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCutConflict() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onCutConflict();
        }
    }

    /**
     * While a cut is being marked, the cut overlay and hint show and the play button hides. When
     * it ends they hide, and the play button comes back only if playback is stopped.
     */
    @Override
    public void onCutSegment(boolean cutStarted) {
        if (cutStarted) {
            mClipCutOverlay.setVisibility(View.VISIBLE);
            mClipHintText.setVisibility(View.VISIBLE);
            if (mPlayPauseButton.getVisibility() == View.VISIBLE) {
                mPlayPauseButton.setVisibility(View.GONE);
            }
        } else {
            mClipCutOverlay.setVisibility(View.GONE);
            mClipHintText.setVisibility(View.GONE);
            if (!mPlayerFragment.isPlaying()) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The pending intent is cleared first, so a decoder release that follows starts no other
        // screen.
        mActionOnPlayerRelease = null;
        if (mPlayerFragment != null) {
            mPlayerFragment.stopRenderingVideoIfPlaying();
        }

        sharedPreferences = AppUtils.getPreferences(getApplicationContext());
        sharedPreferences.edit().putBoolean(CoachMarkKeys.musicSelectionKey, false).apply();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mTimelineController != null) {
            mTimelineController = null;
        }

        if (mPlayerFragment != null) {
            mPlayerFragment = null;
        }

        if (mVideoTimeUpdater != null) {
            mVideoTimeUpdater = null;
        }
        if (mVideoCurrentLocationText != null) {
            mVideoCurrentLocationText = null;
        }
        if (mDurationText != null) {
            mDurationText = null;
        }


        if (mTextRemoveFilter != null) {
            mTextRemoveFilter = null;
        }

        if (mCurrentTrack != null) {
            mCurrentTrack = null;
        }

        if (mTextIndicator != null) {
            mTextIndicator.setImageResource(android.R.color.transparent);
            mTextIndicator = null;
        }

        if (mViewLocationRect != null) {
            mViewLocationRect = null;
        }

        if (mActionOnPlayerRelease != null) {
            mActionOnPlayerRelease = null;
        }

        super.onDestroy();
    }

    /**
     * The helper handles the conflict first; in TEXT mode the text filter is then cleared as well.
     */
    @Override
    public void onEffectConflict() {
        mCurrentFragmentHelper.onEffectConflict();
        if (mCurrentMode == EditMode.TEXT) {
            selectTextFilter(200, null);
        }
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfAudioInstantAction();
        }
    }

    /**
     * Scrolls the text overlay back to the current time on the UI thread.
     */
    @Override
    public void onEndOfTextInstantAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTextOverlay(false, -1L);
            }
        });
    }

    @Override
    public void onEndOfVideoInstantAction() {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfVideoInstantAction();
        }

        // During onboarding the frame is redrawn and the player fragment highlights its coach-mark
        // area on the UI thread.
        if (coachMarkOverlay != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerFragment.refreshFrame();
                    playerFragment.showCoachMarkRect();
                }
            });
        }
    }

    /**
     * At the end of the movie the player seeks to 0. Outside CLIP, the timeline and time text
     * return to the start as if a seek to 0 had arrived, and the timeline is marked paused.
     */
    @Override
    public void onEosReached() {
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStopIdentifier);
        mPlayerFragment.seekTo(0);
        mCurrentFragmentHelper.onEosReached();
        if (mCurrentMode != EditMode.CLIP) {
            onSeekVideo(0);
            mTimelineController.markPaused();
        }
    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onError(String error, boolean finish) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        if (finish) {
            finish();
        }
    }

    @Override
    public void onFailed(StoreProduct product, int resultCode) {

    }

    /**
     * Removes filters 0 and 1 from the player, whatever the value of show.
     */
    public void onFilterOverlayChange(boolean show) {
        mPlayerFragment.removeFilter(0);
        mPlayerFragment.removeFilter(1);
    }

    @Override
    public void onFloatingMenuClose() {
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
    }

    /**
     * While onboarding runs, opening the menu points the overlay at the music button after 500 ms.
     */
    @Override
    public void onFloatingMenuStart() {
        if (coachMarkOverlay != null) {
            coachMarkOverlay.show(500, mMusicFab, true, getString(R.string.onboarding_music_audio_select_text), VerticalPosition.TOP, ArrowStyle.BOTTOM_LEFT1, 1.38f, OverlayAlignment.ABOVE_ARROW);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DZEditActivity.USE_NEW_ACTIVITY_FOR_PREVIEW) {
                    Intent toStart = new Intent(DZEditActivity.this, PreviewExportActivity.class);
                    startActivity(toStart);
                    mPlayerFragment.stopRenderingVideo();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        overridePendingTransition(R.animator.enter_small, R.animator.exit_big);
                    } else {
                        overridePendingTransition(R.anim.enter_small, R.anim.exit_big);
                    }
                }
            }
        }, 50);
    }

    /**
     * Builds one AnimatorSet when a mode fragment is ready. It plays the bottom bar move for the
     * new mode, the new helper's start animators and the previous helper's end animators together.
     * When the set ends, onAnimationFinished ends the switch.
     */
    @Override
    public void onFragmentCreated() {

        // Nothing is animated until storage permission is granted. A known preview size is handed
        // to the new helper first.
        if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {
            if (mPlayerWidth > 0) {
                mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();

            // PLAYER places the bar at the bottom edge and slides it up by the IA bar height, e.g.
            // 1920 − 300 − 200 = 1420. The helper learns the play state only once the player is
            // initialised.
            if (mCurrentMode == EditMode.PLAYER) {
                if (mPlayerFragment.isPlayerInitialized()) {
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }

                final int height = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
                float y = mDisplayHeight - mBottomBarLayout.getHeight();
                mBottomBarLayout.setY(y);
                mBottomBarLayout.setVisibility(View.VISIBLE);

                y = mDisplayHeight - height - mBottomBarLayout.getHeight();
                ObjectAnimator animatorIABar = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
                animatorIABar.setDuration(250);
                animators.add(animatorIABar);

            } else if (mCurrentMode == EditMode.TEXT) {
                final float y = mDisplayHeight - mBottomBarLayout.getHeight();
                ObjectAnimator animatorTimeline = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
                animatorTimeline.setDuration(250);
                animators.add(animatorTimeline);
            } else if (mCurrentMode == EditMode.CLIP) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                final float y = mDisplayHeight;
                ObjectAnimator animatorTimeline = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
                animatorTimeline.setDuration(250);
                animatorTimeline.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBottomBarLayout.setVisibility(View.GONE);
                        animation.removeListener(this);
                        animation.setTarget(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animators.add(animatorTimeline);
            } else if (mCurrentMode == EditMode.EXPORT) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                final float y = mDisplayHeight;
                ObjectAnimator animatorTimeline = ObjectAnimator.ofFloat(mBottomBarLayout, "y", y);
                animatorTimeline.setDuration(250);
                animatorTimeline.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBottomBarLayout.setVisibility(View.GONE);
                        animation.removeListener(this);
                        animation.setTarget(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animators.add(animatorTimeline);
            }

            // The new helper's start animators and the old helper's end animators play together
            // with the bar move, and the end of the set calls onAnimationFinished.
            animators.addAll(mCurrentFragmentHelper.getStartAnimators());
            if (mPreviousFragmentHelper != null) {
                animators.addAll(mPreviousFragmentHelper.getEndAnimators());
            }
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationFinished();
                }
            });
            animatorSet.start();
        }
    }

    /**
     * With the keyboard shown, the preview loses its top margin. With it hidden, the margin
     * returns to the toolbar height and, in PLAYER mode, the overlay is recomputed 500 ms later.
     */
    @Override
    public void onKeyboardToggled(boolean shown) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        if (shown) {
            params.topMargin = 0;
            CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStartIdentifier);
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentMode == EditMode.PLAYER) {
                        updateOverlay();
                    }
                }
            }, 500);
            if (helpButton != null && isHelpButtonVisible) {
                helpButton.setVisibility(View.VISIBLE);
            }
        }
        mResizeablePreview.setLayoutParams(params);
        if (mCurrentMode == EditMode.TEXT) {
            mTextIndicator.setEnabled(true);
        }
    }

    @Override
    public void onLowMemory() {
        Log.e(TAG, "onLowMemory: ");
        super.onLowMemory();
    }

    /**
     * Central pause handler, also reached directly from changeFlavour when the player is idle.
     * mEnterClip takes priority over everything else, and during a mode animation nothing else
     * runs.
     */
    @Override
    public void onMediaPaused() {
        mVideoPreview.setKeepScreenOn(false);
        if (mEnterClip) {
            mPlayerFragment.restartPlayer();
            mEnterClip = false;
        } else if (!mInAnimation) {
            if (mCurrentMode == EditMode.PLAYER) {
                final DZPlayerModeHelper playerModeHelper = (DZPlayerModeHelper) mCurrentFragmentHelper;
                playerModeHelper.setPlaying(mPlayerFragment.isPlaying());
                mTimelineController.markPaused();
                if (mAsyncChangeFlavour) {
                    playerModeHelper.updateFlavour(mAsyncNewFlavour);
                    mPlayerFragment.changeFlavour(mAsyncNewFlavour, !mMusicUpdate);
                    mMusicUpdate = false;
                    mAsyncChangeFlavour = false;

                    boolean audioPresent = true;

                    Object filenameDAta = mAsyncNewFlavour.get("FLAVOUR_AUDIO_PATH");
                    // Audio counts as absent only for the Integer -1 marker. The movie rewinds to
                    // 0 unless the flavour id is 400 and there is no audio, e.g. id 400 with a
                    // path rewinds, id 400 with -1 does not.
                    if (filenameDAta instanceof Integer && (Integer) filenameDAta == -1) {
                        audioPresent = false;
                    }
                    if (((Integer) mAsyncNewFlavour.get("FLAVOUR_ID")).intValue() != 400 || audioPresent) {
                        mPlayerFragment.seekTo(0);
                        mPlayerFragment.previewVideoFrame(0, false);
                        seekTimeLineToStart();
                    }

                    mTimelineController.applyFilterType(((DZPlayerModeHelper) mCurrentFragmentHelper).getCurrentMode());
                    mTimelineController.showOverlay();
                }
                // For flavour id 400 or 0, the audio is set to the -1 marker with volume 50. Any
                // other flavour selects the audio filter named by its default_filter_id.
                if (mUpdateThemeMusic) {
                    mUpdateThemeMusic = false;
                    final HashMap<String, Object> activeFlavour = DZDazzleApplication.getmActiveFlavourInfo();
                    if ((((Integer) activeFlavour.get("FLAVOUR_ID")).intValue() == 400) || (((Integer) activeFlavour.get("FLAVOUR_ID")).intValue() == 0)) {
                        activeFlavour.put("FLAVOUR_AUDIO_PATH", -1);
                        activeFlavour.put("SEEK_VALUE", 50);
                        DZDazzleApplication.setmActiveFlavourInfo(activeFlavour);
                    } else {
                        selectFilter(EffectCatalog.getAudioFilterById(((Integer) activeFlavour.get("default_filter_id")).intValue()));
                    }
                }
            } else if (mCurrentMode == EditMode.TEXT) {
                // In TEXT mode the indicator selection is refreshed, and the buttons reset when a
                // text lies at the paused position.
                mTimelineController.markPaused();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSeek(false);

                        Filter2 currentfilter = getMovie().getFilterListAt(getCurrentTimestamp()).getFilterAt(getCurrentTimestamp());
                        if (currentfilter != null) {

                            updateRemoveFilterViews();
                        }
                    }
                });
            } else if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper) mCurrentFragmentHelper).onMediaPaused();
            } else if (mCurrentMode == EditMode.EXPORT) {
                mTimelineController.markPaused();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Filter2 currentfilter = getMovie().getFilterListAt(getCurrentTimestamp()).getFilterAt(getCurrentTimestamp());
                        if (currentfilter != null) {
                            updateRemoveFilterViews();
                        }
                    }

                });
            }
        }

    }

    @Override
    public void onMediaSeek() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onMediaSeek();
        }
    }

    @Override
    public void onModeChanged(int mode) {
        mTimelineController.applyFilterType(mode);
        refreshTimeline(mCurrentTimeStamp);
    }

    @Override
    public void onOverlayClicked() {
        setPulseAnimationOnRemoveFilter();
    }

    /**
     * While an overlay exists, the playback state is saved and one onboarding timer is cancelled
     * with its remaining time: secondRunnable when it exists, otherwise the immediate runnable,
     * which also sets handlerPaused. The connectivity receiver is unregistered, and onResume
     * registers it again.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: ");
        if (coachMarkOverlay != null) {
            isPlayerPlaying = mPlayerFragment.isPlaying();
            if (secondHandler != null && secondRunnable != null) {
                // A step due at 10,000 and paused at 7,000 leaves 3,000 ms; a negative result
                // means the step was already due.
                handlerTimeLeft = handlerEndTime - System.currentTimeMillis();
                secondHandler.removeCallbacks(secondRunnable);
            } else if (handler != null && runnable != null) {
                handlerPaused = true;
                handlerTimeLeft = handlerEndTime - System.currentTimeMillis();
                handler.removeCallbacks(runnable);
            }

            Log.d(TAG, "onPause: " + isPlayerPlaying);
        }
        mReceiver.unregister();
        super.onPause();
    }

    /**
     * A restart outside CLIP starts the switch into CLIP mode; inside CLIP the clip helper handles
     * it.
     */
    @Override
    public void onPlayerRestart() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onPlayerRestart();
        } else {
            changeMode(EditMode.CLIP);
        }
    }

    /**
     * Called once the player is ready, and enters the initial mode, which changeMode holds back if
     * the activity is stopped.
     */
    @Override
    public void onPlayerSetup() {
        changeMode(mInitialMode);
    }

    /**
     * PLAYER refreshes its purchase prompt. EXPORT refreshes its store items only for the
     * watermark purchase.
     */
    @Override
    public void onPurchase(StoreProduct purchase) {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updatePurchaseUI();
        } else if (mCurrentMode == EditMode.EXPORT) {
            if (purchase.getInternalIdentifier() == REMOVE_WATER_MARK_PURCHASE_ID) {
                ((DZExportModeHelper) mCurrentFragmentHelper).onRefreshStoreItems();
            }
        }
    }

    /**
     * Last step of leaving the editor, reached after stopRenderingVideo. Rendering is released,
     * then the pending intent starts (saving or reversing) or the temp files and shared movie are
     * cleared. The text coach marks are dismissed and the activity finishes with a fade.
     */
    @Override
    public void onReleaseDecoder() {
        mVideoPreview.setKeepScreenOn(false);
        mPlayerFragment.release();
        // Without a pending intent the editor is being closed, so the temp folder and the shared
        // movie are cleared.
        if (mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        } else {
            AppUtils.clearTempFolder();
            DZDazzleApplication.setMovie(null);
        }
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStartIdentifier);
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.textIndicatorStopIdentifier);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request 14 counts the granted results. A grant needs at least one result and all of
            // them granted: one denied out of two counts as a denial.
            case 14:
                int granted = 0;
                for (int permission : grantResults) {
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        granted++;
                    }
                }

                if (grantResults.length > 0 && granted == grantResults.length) {

                    // The movie is rebuilt from the saved clip paths. This relies on getMovie
                    // supplying a movie after setMovie(null); each path becomes a clip with the
                    // duration that EffectsPlayer reads from the file.
                    String[] saveMovie = getIntent().getStringArrayExtra("SAVE_MOVIE");
                    if (saveMovie != null) {
                        DZDazzleApplication.setMovie(null);
                        Movie movie = DZDazzleApplication.getMovie();
                        movie.clearClips();
                        for (String aSaveMovie : saveMovie) {
                            long duration = EffectsPlayer.getDuration(aSaveMovie);
                            movie.addClip(new Clip(aSaveMovie, duration), movie.getClipCount());
                        }

                    }
                    mPermissionDenyView.setVisibility(View.GONE);
                    mPlayerFragment.onPermissionsGranted();
                    mTimelineController.reloadTimeline();
                    onPermissionsGranted();
                } else {
                    // The deny fragment is created only once. commitAllowingStateLoss lets the
                    // commit go through even if the state has already been saved.
                    if (mPermissionDenyFragment == null) {
                        mPermissionDenyFragment = new DZPermissionDenyFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("CAMERA_MODE", false);
                        mPermissionDenyFragment.setArguments(args);

                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.player_permission_view, mPermissionDenyFragment);
                        ft.commitAllowingStateLoss();
                    }
                    mPermissionDenyView.setVisibility(View.VISIBLE);
                    mPermissionDenied = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart: ");
    }

    /**
     * Also handles permission granted outside the app: if the deny view shows but storage is now
     * granted, the same setup as a grant runs. No request is made while the music picker is open
     * or after a denial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        AppUtils.requestAudioFocus(this);

        // The deny fragment, if any, is released once storage is available.
        if (PermissionUtils.hasPermissions(DZEditActivity.this, STORAGE_PERMISSION)) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {

                String[] saveMovie = getIntent().getStringArrayExtra("SAVE_MOVIE");
                if (saveMovie != null) {
                    DZDazzleApplication.setMovie(null);
                    Movie movie = DZDazzleApplication.getMovie();
                    movie.clearClips();
                    for (String aSaveMovie : saveMovie) {
                        long duration = EffectsPlayer.getDuration(aSaveMovie);
                        movie.addClip(new Clip(aSaveMovie, duration), movie.getClipCount());
                    }

                }

                mPermissionDenyView.setVisibility(View.GONE);
                mPlayerFragment.onPermissionsGranted();
                mTimelineController.reloadTimeline();
                onPermissionsGranted();
            }
        } else if (getIntent().getBooleanExtra("MUSIC_OPENED", false) || mPermissionDenied) {

        } else {
            // Request code 14 brings the answer to onRequestPermissionsResult.
            PermissionUtils.requestPermissions(DZEditActivity.this, STORAGE_PERMISSION, 14);
        }

        // This resumes the onboarding timer saved in onPause with handlerTimeLeft and restores
        // playback if it was running. After the last animation only playback is restored.
        if (coachMarkOverlay != null) {
            if (coachMarkLastAnimation) {
                if (isPlayerPlaying)
                    togglePlayer();
            } else {
                if (secondHandler != null) {
                    if (handlerTimeLeft > 0)
                        secondHandler.postDelayed(secondRunnable, handlerTimeLeft);
                    if (isPlayerPlaying)
                        togglePlayer();
                }
            }
        }
        // The immediate onboarding runnable cancelled in onPause is posted again with the time
        // that was left, and playback resumes if it was running.
        if (handlerPaused) {
            handlerPaused = false;
            if (handler != null) {
                handler.postDelayed(runnable, handlerTimeLeft);
                if (isPlayerPlaying)
                    togglePlayer();
            }
        }

        mReceiver.register();
    }

    @Override
    public void onSaveClick() {
    }

    /**
     * Saves the clip paths (used to rebuild the movie after a permission grant), the MUSIC_OPENED
     * flag, and the movie, filters and flavour. onCreate reads back the movie, flavour, paths and
     * flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Movie movie = DZDazzleApplication.getMovie();
        if (movie != null) {
            String[] paths = new String[movie.getClipCount()];
            for (int i = 0; i < movie.getClipCount(); i++) {
                paths[i] = movie.getClip(i).getPath();
            }
            outState.putStringArray("SAVE_MOVIE", paths);
        }
        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        outState.putSerializable("movie", DZDazzleApplication.getMovie());
        outState.putSerializable("default_video_filter", DZDazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", DZDazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", DZDazzleApplication.getmActiveFlavourInfo());
        Log.e(TAG, "onSaveInstanceState: " + outState.getSerializable("default_flavour"));
        super.onSaveInstanceState(outState);
    }

    /**
     * Player seek report in timeline units. A seek to 2500 stores 2,500,000, moves the timeline
     * outside CLIP, and sends 2 to the time text. Each mode then updates its own view of the
     * position.
     */
    @Override
    public void onSeekVideo(long seekPoint) {
        mCurrentTimeStamp = seekPoint * 1000;
        if (mCurrentMode != EditMode.CLIP) {
            mTimelineController.onPlaybackPosition(seekPoint);
            if (mVideoTimeUpdater.setDuration(seekPoint / 1000)) {
                runOnUiThread(mVideoTimeUpdater);
            }
        }

        if (mCurrentMode == EditMode.TEXT) {
            updateSeek(true);

        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mCurrentTimeStamp);
        } else if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onSeekVideo(seekPoint);
        } else if (mCurrentMode == EditMode.EXPORT) {
            ((DZExportModeHelper) mCurrentFragmentHelper).onSeekVideo(seekPoint);
        }
    }

    /**
     * Stores the preview size for helpers created later and passes it to the current one, then
     * previews the frame at the current time on the UI thread.
     */
    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        runOnUiThread(new DZEditActivity$37(this));
        mPlayerFragment.setPostEditing(true);
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerFragment.previewVideoFrame(mCurrentTimeStamp, false);
            }
        });
        refreshFrame();
    }

    /**
     * Replays a mode change that arrived while stopped, then releases any previous helper that the
     * animation end could not release.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
        mPlayerActive = true;
        if (mWaitingForMode != null) {
            changeMode(mWaitingForMode);
            mWaitingForMode = null;
        }
        if (mPreviousFragmentHelper != null) {
            mPreviousFragmentHelper.release();
            mPreviousFragmentHelper = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
        mPlayerActive = false;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {

    }

    /**
     * Timeline scroll in timeline units, e.g. 4000 stores 4,000,000. The frame is previewed only
     * while paused, and fromUser is passed on. TEXT updates the selection and PLAYER the remove
     * button.
     */
    @Override
    public void onTimeLineScrolled(long timestamp, boolean fromUser) {
        mCurrentTimeStamp = timestamp * 1000;
        if (!mPlayerFragment.isPlaying()) {
            mPlayerFragment.previewVideoFrame(mCurrentTimeStamp, fromUser);
        }
        if (mVideoTimeUpdater.setDuration(timestamp / 1000)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        if (mCurrentMode == EditMode.TEXT) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            final long tempStamp = mCurrentTimeStamp;
            refreshTimeline(tempStamp);
        }

    }

    @Override
    public void onTrimMemory(int level) {
        Log.e(TAG, "onTrimMemory: ");
        super.onTrimMemory(level);
    }

    /**
     * Pauses with the list overlay forced on, and mHideIaBar stops updateOverlay from turning it
     * off until a seek clears the flag.
     */
    @Override
    public void pausePlayback() {
        mHideIaBar = true;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).setEnableRecyclerViewOverlay(true);
        }
        pausePlayer();
    }

    /**
     * Does nothing when the player is not playing. Outside CLIP the helper learns the new state
     * here; the clip helper follows the willPlayerPause and didPlayerPause callbacks instead.
     */
    @Override
    public void pausePlayer() {
        if (mPlayerFragment.isPlaying()) {
            mPlayerFragment.pausePlayer();
            if (mCurrentMode != EditMode.CLIP) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            }
        }

    }

    /**
     * The screen is kept on, and play is posted after 50 ms, or 200 ms outside CLIP while the
     * timeline still scrolls.
     */
    @Override
    public void playPlayer() {
        mVideoPreview.setKeepScreenOn(true);
        int delay = 50;
        if (mCurrentMode != EditMode.CLIP) {
            if (mTimelineController.isScrolling()) {
                delay = 200;
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new DZEditActivity$38(this), delay);
    }

    @Override
    public void previewVideoFrame(long timestamp, boolean fromTouch) {
        mPlayerFragment.previewVideoFrame(timestamp, fromTouch);
    }

    /**
     * Redraws only outside a switch animation; during the animation the frame is left as it is.
     */
    @Override
    public void refreshFrame() {
        if (!mInAnimation) {
            mPlayerFragment.refreshFrame();
        }
    }

    @Override
    public void removeAllText() {
        getMovie().clearEffects();
        mTimelineController.scrollToPosition(false, 0);
    }

    @Override
    public void removeCurrentFilter() {
        removeFilterAt(mCurrentTimeStamp);
    }

    /**
     * A selected indicator means a text is still open, so its open segment is deleted and the
     * buttons, selection and text effect are reset. Otherwise the finished text at the current
     * time is removed.
     */
    @Override
    public void removeCurrentText() {
        if (mTextIndicator.isSelected()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);

            updateRemoveFilterViews();
            updateTextSelected(false);
            selectTextFilter(200, null);
            mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        } else {
            removeFilterAt(mCurrentTimeStamp);
        }
    }

    @Override
    public void removeCutSegment(long utc) {
        mPlayerFragment.removeCutSegment(utc);
    }

    /**
     * Continues onboarding while it applies and has started. In every case, the next four
     * refreshTimeline calls are then skipped and the filter at index is removed.
     */
    @Override
    public void removeFilter(int index) {
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences) && coachMarkFirstAnimation) {
            // The counter starts at 1, and each coachMarkAnimation raises it. Below 3 another
            // mirror prompt is scheduled after a delay chosen per onboarding video; at 3 or more
            // the last step follows.
            if (numOfCoachFilterApplied < 3) {
                String str;
                final int timer;
                if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                    timer = 10200;
                } else if (DZDazzleApplication.getOnboardingVideoId() == 1) {
                    playerFragment.scrollRecyclerView(9);
                    timer = 2000;
                } else {
                    playerFragment.scrollRecyclerView(19);
                    timer = 8890;
                }
                str = getString(R.string.onboarding_edit_add_mirror_effects_text);
                coachMarkAnimation(3, timer, str);
            } else {
                // Last onboarding step: tapping the video now closes the mark, playback toggles,
                // and the overlay shows a blank mark over the video.
                coachMarkFirstAnimation = false;
                final View surfaceView;

                surfaceView = mPlayerFragment.getSurfaceView();

                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMark();
                    }
                });

                coachMarkLastAnimation = true;
                togglePlayer();
                if (coachMarkOverlay != null) {
                    coachMarkOverlay.show(300, surfaceView, false, " ", null, 1.0f);
                }
            }
        }
        // Skipping four refreshes keeps refreshTimeline from changing the remove button while the
        // removal is applied.
        skipRemoveButtonUpdate = 4;
        mPlayerFragment.removeFilter(index);
    }

    @Override
    public void removeLastText() {
        // An open text segment is deleted in the player; a finished one is removed from the list.
        // Either way the overlay goes back to 0 and the text filter is cleared.
        FilterList filterList = DZDazzleApplication.getMovie().getFilterListAt(mCurrentTimeStamp);
        if (filterList.hasOpenSegment()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
        } else {
            filterList.removeAt(mCurrentTimeStamp);
        }

        mTimelineController.scrollToPosition(false, 0);
        selectTextFilter(200, null);
    }

    @Override
    public void repositionClip(int from, int to) {
        mPlayerFragment.repositionClip(from, to);
    }

    /**
     * The preview's height is set to the value passed in.
     */
    @Override
    public void resizePreviewHeight(int toolbarHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        params.height = toolbarHeight;
        mResizeablePreview.setLayoutParams(params);
    }

    /**
     * Restarts and treats it as a seek to 0, so the timeline and time text return to the start.
     */
    @Override
    public void restartPlayer() {
        mPlayerFragment.restartPlayer();
        onSeekVideo(0);
        mTimelineController.markPaused();
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void seekTo(long timestamp) {
        mPlayerFragment.seekTo(timestamp);
    }

    /**
     * Frame seek in timeline units: 4000 stores 4,000,000 and shows 4. The mode views and time
     * text update; the player seeks only while paused. The flag set by pausePlayback is cleared
     * and the overlay turned off.
     */
    @Override
    public void seekToFrame(long seekTime) {
        mCurrentTimeStamp = seekTime * 1000;
        if (mCurrentMode == EditMode.TEXT) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(seekTime * 1000);
        }
        if (mVideoTimeUpdater.setDuration(seekTime / 1000)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        // A playing player moves on by itself, so only a paused one is seeked to the new frame.
        if (!mPlayerFragment.isPlaying()) {
            mPlayerFragment.seekTo(seekTime * 1000);
        }
        mHideIaBar = false;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).setEnableRecyclerViewOverlay(false);
        }
    }

    @Override
    public void selectClip(int clipNumber) {
        mPlayerFragment.selectClip(clipNumber);
    }

    /**
     * The effect is applied to the player and the timeline. While onboarding applies, the counter
     * decides the prompt: below 2 the first mirror prompt, otherwise the stop prompt when an
     * overlay exists, each after a delay chosen per onboarding video.
     */
    @Override
    public void selectFilter(final HashMap<String, Object> effect) {
        mPlayerFragment.selectFilterAsync(effect);
        mTimelineController.applyFilterSettings(effect);
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            String str;
            final int index;
            final int timer;
            // coachMarkAnimation is the call that raises the counter, so the first filter picked
            // gets the first prompt.
            if (numOfCoachFilterApplied < 2) {
                if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                    index = 3;
                    timer = 4850;
                } else if (DZDazzleApplication.getOnboardingVideoId() == 1) {
                    index = 2;
                    timer = 5090;
                } else {
                    index = 2;
                    timer = 3160;
                }
                str = getString(R.string.onboarding_edit_add_mirror_effects_text);
                coachMarkAnimation(index, timer, str);
            } else {
                if (coachMarkOverlay != null) {
                    numOfCoachFilterApplied++;
                    final int index1;
                    final String str1;
                    index1 = 3;
                    if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                        timer = 5500;
                    } else if (DZDazzleApplication.getOnboardingVideoId() == 1) {
                        timer = 4030;
                    } else {
                        timer = 6990;
                    }

                    str1 = getString(R.string.onboarding_edit_stop_mirror_effect);
                    coachMarkAnimation(index1, timer, str1);
                }
            }
        }
    }

    @Override
    public void selectTextFilter(int id, AudioFilter audioFilter) {
        mPlayerFragment.selectTextFilter(id, audioFilter);
    }

    /**
     * Entering CLIP plays with the default flavour, with no instant actions and with the current
     * effects removed. Leaving restores the active flavour and turns instant actions back on.
     */
    @Override
    public void setClipMode(boolean value) {
        if (value) {
            mPlayerFragment.changeFlavour(AppUtils.createDefaultFlavour(), false);
        }

        mPlayerFragment.enableInstantActions(!value);

        if (value) {
            mPlayerFragment.removeCurrentEffects();
        } else {
            mPlayerFragment.changeFlavour(DZDazzleApplication.getmActiveFlavourInfo(), false);
        }
    }

    @Override
    public void setDrawText(boolean drawText) {
        mPlayerFragment.setDrawText(drawText);
    }

    @Override
    public void setMixFactor(int i) {
        mPlayerFragment.setMixFactor(i);
    }

    /**
     * The button's selected state records whether it is shown, so repeated calls with the same
     * value do nothing. Show grows it from scale 0 and alpha 0.5 to 1 in 500 ms; hide grows it
     * from 0 to 1.5 while it fades out, then sets it GONE.
     */
    @Override
    public void showClipPPButton(boolean show) {
        if (show) {
            if (!mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0f);
                mPlayPauseButton.setScaleY(0f);
                mPlayPauseButton.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(500).start();
            }
        } else {
            if (mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1.0f);
                mPlayPauseButton.setScaleX(0f);
                mPlayPauseButton.setScaleY(0f);
                mPlayPauseButton.animate().alpha(0.0f).scaleX(1.5f).scaleY(1.5f).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayPauseButton.setVisibility(View.GONE);
                    }
                }).start();
            }
        }
    }

    /**
     * With animation, hiding closes the menu and the scale-down's end listener sets it GONE.
     * Without animation it is hidden at once.
     */
    @Override
    public void showFab(boolean show, boolean animation) {
        if (show) {
            mFloatingActionMenu.setVisibility(View.VISIBLE);
            if (animation) {
                mFloatingActionMenu.getMenuButton().startAnimation(mShowAnimation);
            }
        } else {
            if (animation) {
                mFloatingActionMenu.close(false);
                mFloatingActionMenu.getMenuButton().startAnimation(mHideAnimation);
            } else {
                mFloatingActionMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The player fragment passes the prompt's text and its y position; the prompt is shown there
     * with that text, or hidden. The tag is what the prompt's click offers in the store.
     */
    @Override
    public void showPurchaseCTA(final boolean show, final String productName, final float width, Object tag) {
        mResizeablePreview.post(new DZEditActivity$34(this, show, productName, width));

        // The tag is stored at once, while the prompt's layout change waits for the preview's next
        // pass.
        mPurchaseCTA.setTag(tag);
    }

    /**
     * Skipping removes the overlay and cancels both onboarding timers. From then on, a tap on the
     * video toggles playback.
     */
    @Override
    public void skipCoachMarkOverlay() {
        if (coachMarkOverlay != null && mParentLayout != null) {
            mParentLayout.removeView(coachMarkOverlay);
            coachMarkOverlay = null;
            if (secondHandler != null && secondRunnable != null) {
                secondHandler.removeCallbacks(secondRunnable);
            }
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = null;
            secondHandler = null;
            final View surfaceView = mPlayerFragment.getSurfaceView();
            AnalyticsManager.getInstance(this).trackTutorialSkip(edit);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayer();
                }
            });
        }
    }

    /**
     * Ignored during a pause in progress; otherwise pauses a playing player or posts play.
     */
    @Override
    public void togglePlayer() {
        if (!mStatePausing) {
            if (mPlayerFragment.isPlaying()) {
                pausePlayer();
            } else {
                playPlayer();
            }
        }
    }

    public void translateView(long timestamp) {
    }

    @Override
    public void updateActiveFlavour() {
        updateActiveFlavourAudio();
    }

    @Override
    public void updateCurrentTextEffect() {
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void updateCutSegment(final ArrayList<CutSegment> cutTrack) {
        mPlayerFragment.updateCutSegment(cutTrack);
    }

    /**
     * Enables the list overlay when the segment under the scrubber matches the selected action
     * mode: ids of 51 or less pair with mode 0, higher ids with mode 1. Id 40 under mode 0 enables
     * it, and id 60 under mode 0 disables it; no segment disables it.
     */
    @Override
    public void updateOverlay() {
        if (!mHideIaBar) {
            final DZPlayerModeHelper modeHelper = (DZPlayerModeHelper) mCurrentFragmentHelper;
            if (mCurrentSegment != null) {
                final int modeId = mCurrentSegment.getModeId();
                // isVideoEffect is true for mode ids up to 51 and false above.
                boolean isVideoEffect = modeId > 51 ? false : true;
                if (InstantActionSelectionView.getSelectedMode() == 0 && isVideoEffect) {
                    modeHelper.setEnableRecyclerViewOverlay(true);
                } else if (InstantActionSelectionView.getSelectedMode() == 1 && !isVideoEffect) {
                    modeHelper.setEnableRecyclerViewOverlay(true);
                } else {
                    modeHelper.setEnableRecyclerViewOverlay(false);
                }
            } else {
                modeHelper.setEnableRecyclerViewOverlay(false);
            }
        }
    }

    /**
     * -1 means the current time, converted back to timeline units: 3,000,000 becomes 3000.
     */
    @Override
    public void updateTextOverlay(boolean show, long timestamp) {
        if (timestamp == -1) {
            timestamp = mCurrentTimeStamp / 1000;
        }
        mTimelineController.scrollToPosition(show, timestamp);

    }

    /**
     * The timeline's scrubber colour follows the selection, which onDestroy leaves alone because
     * of the null check on the timeline.
     */
    @Override
    public void updateTextSelected(boolean selected) {
        mTextIndicator.setSelected(selected);
        if (mTimelineController != null) {
            if (selected) {
                mTimelineController.setOverlayColor(mTextScrubberColor);
            } else {
                mTimelineController.setOverlayColor(Color.WHITE);
            }
        }
    }

    @Override
    public void updateTextTracks(ArrayList<Filter2> textTracks, ArrayList<AudioFilter> textData) {
        mPlayerFragment.updateTextTracks(textTracks, textData);
    }

    /**
     * Touch stays blocked until didPlayerLoad. The clip helper is told only outside a switch
     * animation.
     */
    @Override
    public void willPlayerLoad() {
        mBlockTouch.setVisibility(View.VISIBLE);
        if (!mInAnimation) {
            if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper) mCurrentFragmentHelper).willPlayerLoad();
            }
        }
    }

    /**
     * Starts the pause window that didPlayerPause ends; togglePlayer ignores taps until then.
     */
    @Override
    public void willPlayerPause() {
        mStatePausing = true;
        mCurrentFragmentHelper.setPausing(true);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).willPlayerPause();
        }
    }

    /**
     * The four screens the editor switches among. mCurrentMode is null until the first changeMode.
     */
    static enum EditMode {

        TEXT(),
        PLAYER(),
        CLIP(),
        EXPORT();

    }
}
