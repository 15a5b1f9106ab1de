package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.ClipTimelineAdapter;
import com.fennezo.editor.videostar.adapters.CutSegmentListener;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkListener;
import com.fennezo.editor.videostar.coachmark.CoachMark;
import com.fennezo.editor.videostar.customui.cutheader.CutHeaderListener;
import com.fennezo.editor.videostar.customui.customSeekBar.ColorSegment;
import com.fennezo.editor.videostar.customui.customSeekBar.CustomSeekBar;
import com.fennezo.editor.videostar.gallery.Timeline;
import com.fennezo.editor.videostar.gallery.TimelineController;
import com.fennezo.editor.videostar.thumbnails.ThumbnailCache;
import com.fennezo.editor.videostar.thumbnails.TimelineFrame;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DurationTextUpdater;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.videocreation.FrameCallback;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class DZClipFragment extends Fragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, CoachMarkListener,
        CutHeaderListener, CutSegmentListener, DZClipModeHelper, ConfirmCallback, FrameCallback {

    private static final String TAG = DZClipFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int STACK_DEEP = 4;

    CoachMark coachMarkWindow;
    SharedPreferences sharedPreferences;
    private boolean mLibraryStatus = false;


    boolean mCheckForOnGoingSegment;
    boolean mStateResume = false;
    boolean mStatePausing = false;
    boolean mOnItemSwipe = false;
    Runnable mCoachMarkerRunnable;
    private boolean mIsCreated;

    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();
    private boolean start = true;

    private ThumbnailCache mGenerator;
    private ArrayList<TimelineFrame> mFrameObjects;
    private ClipTimelineAdapter mClipListAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private CutSegment mEmptySegment;
    private CutSegment mNextClippedSegment;
    private long mNextClippedSegmentTimeStamp;
    private GestureDetector gestureDetector;

    private final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private TimelineUpdater mTimelineUpdater;
    private ThumbnailUpdater mThumbnailUpdater;
    private long mLastSeekPoint;
    private ArrayList<CutSegment> mBackupCutSegment;
    DZPlayerCallback mPlayerCallback;
    private Handler mCoachMarkerHandler;
    private boolean mWaitPauseFinish = false;
    private boolean mWaitRestartFinish = false;
    private DurationTextUpdater mVideoTimeUpdater;
    int mPreviewFullHeight = -1;
    private boolean coachMarkStopIsActive = false;
    private boolean isFragmentActive = true;

    RecyclerView mClipList;
    View mClipParentLayout;
    View mClipVideoHolder;
    ImageView mPullView;
    CustomSeekBar mSeekbar;
    TextView mCurrentTime, mTotaLTime;
    Movie mMovie;
    long mMovielengthMill;

    int Colors[] = {Color.argb(255, 211, 211, 211),
            Color.argb(255, 195, 195, 195),
            Color.argb(255, 187, 187, 187),
            Color.argb(255, 158, 158, 158),
            Color.argb(255, 132, 132, 132),
            Color.argb(255, 109, 109, 109),
            Color.argb(255, 81, 81, 81),
            Color.argb(255, 61, 61, 61),
            Color.argb(255, 46, 46, 46),
            Color.argb(255, 29, 29, 29),

    };

    /**
     * Seekbar progress is movie time divided by 1000, so it is multiplied back before it reaches
     * the cut-header handlers. Only user drags are forwarded; programmatic setProgress calls do
     * not seek.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                updateCurrentTime(progress);
                onCutHeaderMove(progress * 1000L);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onCutHeaderDragUp(seekBar.getProgress() * 1000L);
        }
    };

    /**
     * Drag handle for the video holder. Every touch is consumed, but nothing moves unless the
     * player reports playing. The holder's Y is kept between 0 and maxValue.
     */
    private View.OnTouchListener mListener = new View.OnTouchListener() {
        private int originalY;
        private int itemViewY;
        private int maxValue = -1, border = 24;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int X = (int) event.getRawX(), Y = (int) event.getRawY();

            if (!mPlayerCallback.isPlaying()) {
                return true;
            }
            v.onTouchEvent(event);
            resetList();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    originalY = Y;
                    itemViewY = (int) mClipVideoHolder.getY();
                    // maxValue is computed once, on the first press, as layout_height minus status
                    // bar minus clip_min_list_height; border is its midpoint. Example: 600 - 24 -
                    // 200 = 376 gives a border of 188.
                    if (maxValue == -1) {
                        maxValue = (int) getResources().getDimension(R.dimen.layout_height) - AppUtils.getStatusBarHeight(getContext()) -
                                ((int) getResources().getDimension(R.dimen.clip_min_list_height));
                    }
                    border = (maxValue / 2);
                    break;
                }
                // The snap target depends on where the holder was when the press began
                // (itemViewY), not where it was released. From below border it snaps to maxValue,
                // otherwise to 0. If maxValue is still -1, this case falls through into
                // ACTION_MOVE, which does nothing for the same reason.
                case MotionEvent.ACTION_UP: {
                    if (maxValue != -1) {
                        long currentTime = 0;
                        if (itemViewY > border) {
                            if (mClipVideoHolder.getY() < maxValue) {
                                mClipVideoHolder.animate()
                                        .setStartDelay(0)
                                        .y(maxValue)
                                        .setDuration(250)
                                        .start();
                                mPullView.setRotation(0f);
                                currentTime = 0;
                            }
                        } else {
                            if (mClipVideoHolder.getY() > 0) {
                                mClipVideoHolder.animate()
                                        .setStartDelay(0)
                                        .y(0)
                                        .setDuration(250)
                                        .start();
                                mPullView.setRotation(180f);
                                currentTime = 1;
                            }
                        }
                        mClipVideoHolder.postDelayed(() -> {
                            if (coachMarkWindow != null) {
                                coachMarkWindow.dismissAndCount();
                            }
                            updateList();
                        }, 250);

                        // 1 only when an upward snap to 0 was started. It is passed to the adapter
                        // after the 250 ms snap and list resize have run.
                        final long finalCurrentTime = currentTime;
                        Handler handler = new Handler();
                        handler.postDelayed(() ->
                                mClipListAdapter.itemHandler(finalCurrentTime), 500);

                        break;
                    }
                }
                case MotionEvent.ACTION_MOVE: {
                    if (maxValue != -1) {
                        int deltaY = Y - originalY;
                        int clipY = itemViewY + deltaY;

                        // Positions outside 0..maxValue are not applied, so the holder stays at
                        // its last valid position instead of being clamped to the edge.
                        if (clipY >= 0 && clipY <= maxValue) {
                            mClipVideoHolder.setY(clipY);

                            if (clipY > border) {
                                mPullView.setRotation(0f);
                            } else {
                                mPullView.setRotation(180f);
                            }
                        }

                        updateList();

                        // Within 50 px of maxValue, the holder is pinned to maxValue on the next
                        // layout pass and the list gets full height.
                        if (clipY > (maxValue - 50)) {
                            mClipParentLayout.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            mClipParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            mClipVideoHolder.setY(maxValue);
                                            resetList();
                                            if ((maxValue < 5 && mPreviewFullHeight == -1) || mPreviewFullHeight == maxValue) {
                                                mPreviewFullHeight = (int) mClipVideoHolder.getY();
                                            }
                                        }
                                    });
                        }
                    }
                    break;
                }
            }
            return true;
        }
    };
    private final AtomicBoolean mUpdateClippedSegments = new AtomicBoolean(false);
    private final AtomicBoolean HAS_PENDING_SEEK = new AtomicBoolean(false);
    private final AtomicBoolean HAS_PENDING_RESUME = new AtomicBoolean(false);
    private final AtomicBoolean IS_SKIPPING = new AtomicBoolean(false);

    @Override
    public void addCutSegment(long startTime, long endTime) {
        mPlayerCallback.addCutSegment(startTime, endTime);
    }

    @Override
    public void endOpenCutSegment(long time) {
        mPlayerCallback.endOpenCutSegment(time);
    }

    @Override
    public void removeCutSegment(long time) {
        mPlayerCallback.removeCutSegment(time);
        refreshCutSegments();
    }

    @Override
    public void openNewCutSegment() {
        refreshCutSegments();
    }

    /**
     * The preview shows the cut overlay while the frame under the cut header lies in a cut.
     */
    @Override
    public void onCutSegmentVisible(boolean showing) {
        mPlayerCallback.onCutSegment(showing);
    }

    @Override
    public void onAddClip() {
        openLibraryActivity();
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        mPlayerCallback.repositionClip(fromPos, toPos);
        mUpdateClippedSegments.set(true);
    }

    /**
     * The last clip is kept, as the list keeps its last row.
     */
    @Override
    public void onItemRemoved(int removePos) {
        if (mMovie.getClipCount() > 1) {
            mPlayerCallback.deleteClip(removePos);
            mUpdateClippedSegments.set(true);
        }
        mOnItemSwipe = false;
        enablePlayPauseButton();
    }

    /**
     * A row swiped open shows its delete button: playback pauses and the play button hides until
     * the row closes.
     */
    @Override
    public void onItemSwipe() {
        mOnItemSwipe = true;
        pausePlayer();
        disablePlayPauseButton();
    }

    @Override
    public void onSwipeCancel() {
        mOnItemSwipe = false;
        enablePlayPauseButton();
    }

    /**
     * The seek bar redraws the movie's cuts, and the next position report looks up the next cut
     * to skip again.
     */
    private void refreshCutSegments() {
        mSeekbar.rebuildSegments(mPlayerCallback.getCurrentTimestamp());
        mUpdateClippedSegments.set(true);
    }

    @Override
    public void blockCutSlider() {
        mClipListAdapter.clearSelection();
    }

    @Override
    public boolean checkForFrameVisibility(long pts) {
        return false;
    }

    @Override
    public void coachMarkDidDisappeared(Context context, String coachMarkID, String key) {

        coachMarkWindow = null;
    }

    @Override
    public void didPlayerLoad() {
        if (mClipListAdapter != null) {
            updateRecyclerView(mPlayerCallback.getCurrentTimestamp() / 1000);
        }
    }

    /**
     * The pause has finished, so a resume requested during it (see resumePlayer) is carried out
     * now.
     */
    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        if (mStateResume) {
            resumePlayer();
            mStateResume = false;
        }
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public void onBackPressed() {
        closeCoachMarkWindow();

        showCloseDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_clip:
                mPlayerCallback.onCutSegment(false);
                onBackPressed();
                break;
            // The open cut is closed before the playable check, so the check sees that cut
            // applied. With nothing playable, the fragment stays after a toast.
            case R.id.done_clip:
                mPlayerCallback.closeOpenCut();
                if (!DZDazzleApplication.getMovie().hasPlayableContent()) {
                    Toast.makeText(getContext(), R.string.err_nothing_to_play, Toast.LENGTH_SHORT).show();
                    return;
                }
                mSeekbar.pauseUpdates();
                mClipListAdapter.release();
                mPlayerCallback.onCutSegment(false);
                view.setEnabled(false);
                view.setVisibility(View.GONE);
                if (mLibraryStatus) {
                    DZDazzleApplication.setLibraryStatus(true);
                }
                AnalyticsManager.getInstance(getContext()).trackVideoCut();
                finish();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLibraryStatus = false;
        View view = inflater.inflate(R.layout.fragment_clip, container, false);
        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        setupToolbar(view);
        setupViews(view);
        setUpClipList(view);
        mPlayerCallback.onFragmentCreated();
        mPlayerCallback.refreshFrame();
        mClipVideoHolder.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // If permissions were granted before the view existed, the movie is already loaded, and
        // the seekbar and cut cache are built here.
        if (mMovie != null) {
            generateSeekbar();
            willPlayerLoad();
        }
        mPreviewFullHeight = mPlayerCallback.getPreviewHeight();
        return view;
    }

    @Override
    public void onCutConflict() {
        mClipListAdapter.onCutConflict();
    }

    /**
     * Seeks on release, then checks again 250 ms later. If the player position still differs from
     * the target at seekbar resolution, the seek is issued again. The seekbar and clock get the
     * time divided by 1000.
     */
    @Override
    public void onCutHeaderDragUp(long time) {
        updateCurrentTime(time / 1000);
        mSeekbar.setProgress((int) (time / 1000));
        seekTo(time);
        mSeekbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                long pos = mPlayerCallback.getCurrentTimestamp();
                if ((pos / 1000) != (time / 1000)) {
                    seekTo(time);
                }
            }
        }, 250);
    }

    @Override
    public void onCutHeaderMove(long time) {
        updateCurrentTime(time / 1000);
        mSeekbar.setProgress((int) (time / 1000));
        if (mPlayerCallback.isPaused()) {
            previewVideoFrame(time);
        }
    }


    @Override
    public void onDestroyView() {
        if (mClipListAdapter != null) {
            mClipListAdapter.destroy();
        }
        mClipListAdapter = null;
        if (mGenerator != null) {
            mGenerator.clearCache();
            mGenerator = null;
        }
        isFragmentActive = false;
        super.onDestroyView();
    }

    /**
     * End of stream: the next position report refreshes the cut cache with ongoing-segment
     * checking on, and the seekbar returns to 0.
     */
    @Override
    public void onEosReached() {
        mCheckForOnGoingSegment = true;
        mUpdateClippedSegments.set(true);
        updateSeekUI(0);
    }

    @Override
    public void onEffectConflict() {

    }

    @Override
    public void onFrameGenerationError() {

    }


    @Override
    public void onFrameReceived(Bitmap bitmap, String timestamp, int position) {
        if (bitmap != null) {
            ThumbnailUpdater updater = new ThumbnailUpdater(mThumbnailUpdater.recyclerViewAdapter);
            updater.setParams(position);
            UI_HANDLER.post(updater);
        }
    }


    @Override
    public void onGlobalLayout() {
        if (start) {
            start = false;
        }
    }


    /**
     * Three cases, by why the pause happened. A finish request comes first and turns into a
     * restart. A pending skip seeks to the end of the cut segment and arms HAS_PENDING_RESUME.
     * Otherwise it was an ordinary pause and only UI state changes. compareAndSet makes the skip
     * seek fire once per pause.
     */
    @Override
    public void onMediaPaused() {
        if (mWaitPauseFinish) {
            mWaitRestartFinish = true;
            mPlayerCallback.restartPlayer();
        } else if (HAS_PENDING_SEEK.compareAndSet(true, false)) {
            long seekPoint = mNextClippedSegment.getEndTime();
            HAS_PENDING_RESUME.set(true);
            mPlayerCallback.seekTo(seekPoint);
        } else {
            mStatePausing = false;
            setPlaying(mPlayerCallback.isPlaying());
            // After a swipe, the play/pause button is hidden once more.
            if (mOnItemSwipe) {
                disablePlayPauseButton();
                mOnItemSwipe = false;
            }
        }
    }

    /**
     * Completes a skip. Only a seek requested by onMediaPaused restarts playback. The refresh that
     * follows runs with ongoing-segment checking off, unlike after a user seek. IS_SKIPPING is
     * cleared last, so position reports resume only after play has been requested.
     */
    @Override
    public void onMediaSeek() {
        if (HAS_PENDING_RESUME.compareAndSet(true, false)) {
            mCheckForOnGoingSegment = false;
            mUpdateClippedSegments.set(true);
            mPlayerCallback.playPlayer();
            IS_SKIPPING.set(false);
        }
    }

    @Override
    public void onMovieUpdated() {
        refreshPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCoachMarkerHandler != null) {
            mCoachMarkerHandler.removeCallbacks(mCoachMarkerRunnable);
        }
    }

    @Override
    public void onPermissionsGranted() {
        // Snapshot of the cut tracks before any edit. showCloseDialog compares against it, and
        // onPositiveClicked restores it to discard changes.
        mBackupCutSegment = mPlayerCallback.getDuplicateCutTracks();
        mMovie = DZDazzleApplication.getMovie();
        // Sentinel segment placed past the end of the movie. It must be rebuilt whenever the
        // duration changes, as updateMovie does.
        mEmptySegment = new CutSegment(mMovie.getDuration() + 2000, mMovie.getDuration() + 2000);
        setupFrameGenerator();
        if (mTotaLTime != null) {
            mTotaLTime.setText(AppUtils.formatTime(mMovie.getDuration() / 1000));
        }
        TimelineController timelineController = new TimelineController(new Timeline(mMovie));
        mGenerator.setMediaInfo(timelineController);
        mClipListAdapter = new ClipTimelineAdapter(getContext(), this, mFrameObjects, mGenerator, timelineController);
        mClipListAdapter.setCutListener(this);

        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The swipe manager wraps the drag-drop wrapper, which wraps the adapter. The list gets
        // the outermost wrapper.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mClipListAdapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        // The view may not exist yet. In that case setUpClipList does the same setup from
        // mWrappedAdapter when the view is created. Both paths attach guard, swipe and drag-drop
        // in this order.
        if (mClipList != null) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mClipList.setLayoutManager(layoutManager);
            mClipList.setAdapter(mWrappedAdapter);
            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mClipList);
            mRecyclerViewSwipeManager.attachRecyclerView(mClipList);
            mRecyclerViewDragDropManager.attachRecyclerView(mClipList);
            mClipListAdapter.notifyDataSetChanged();
        }
        if (mSeekbar != null) {
            generateSeekbar();
            mTimelineUpdater = new TimelineUpdater(mSeekbar, mClipListAdapter);
        }
        mThumbnailUpdater = new ThumbnailUpdater(mClipListAdapter);

        willPlayerLoad();
        updateRecyclerView(mPlayerCallback.getCurrentTimestamp() / 1000);
    }

    /**
     * finishCurrentMode runs only when the restart came from finish(), after pending thumbnail
     * work is dropped. Every restart also looks up the next cut from time zero.
     */
    @Override
    public void onPlayerRestart() {
        mCheckForOnGoingSegment = true;
        updateCache(0);
        if (mWaitRestartFinish) {
            if (mGenerator != null) {
                mGenerator.clearPending();
            }
            mPlayerCallback.finishCurrentMode();
        }
    }

    /**
     * Discard path: library status is passed on, updates stop, and the backup cut tracks replace
     * the edited ones before finish commits.
     */
    @Override
    public void onPositiveClicked() {
        if (mLibraryStatus) {
            DZDazzleApplication.setLibraryStatus(true);
        }
        mSeekbar.pauseUpdates();
        mClipListAdapter.release();
        mPlayerCallback.updateCutSegment(mBackupCutSegment);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called with the player position at seekbar resolution, multiplied by 1000 back to movie
     * time. While a skip is under way every report is dropped, so the pause, seek and play
     * sequence of the skip is not disturbed.
     */
    @Override
    public void onSeekVideo(long timestamp) {
        if (IS_SKIPPING.get()) {
            return;
        }
        timestamp *= 1000;
        // The cut cache is refreshed lazily from the first position report after something set the
        // flag: end of stream, a finished skip or a movie change.
        if (mUpdateClippedSegments.compareAndSet(true, false)) {
            updateCache(timestamp);
        }
        // Reached a cut segment: pause first, then seek past it once paused
        if (timestamp >= mNextClippedSegmentTimeStamp) {
            IS_SKIPPING.set(true);
            HAS_PENDING_SEEK.set(true);
            mPlayerCallback.pausePlayer();
        } else {
            updateSeekUI(timestamp / 1000);
        }
    }

    @Override
    public void onSizeUpdated(int videoWidth, int videoHeight) {
    }

    public void onStartDrag(RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean onTouchPreview(MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            mPlayerCallback.togglePlayer();
        }
        return true;
    }

    public void onViewReposition(int position) {
        pausePlayer();
        mPlayerCallback.selectClip(position);
    }

    @Override
    public void pausePlayer() {
        if (!IS_SKIPPING.get()) {
            if (mPlayerCallback.isPlaying()) {
                mPlayerCallback.pausePlayer();
            }
        }
    }

    @Override
    public void release() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void releaseExtractor() {

    }

    /**
     * While a pause is still in flight (willPlayerPause seen, no pause callback yet), the resume
     * is deferred and replayed from didPlayerPause. If the last user seek landed inside the next
     * cut segment, playback starts from that segment's end instead. mLastSeekPoint becomes -1 so
     * this happens once per seek.
     */
    public void resumePlayer() {
        if (mStatePausing) {
            mStateResume = true;
        } else if (!IS_SKIPPING.get()) {
            if (mLastSeekPoint >= mNextClippedSegmentTimeStamp && mLastSeekPoint < mNextClippedSegment.getEndTime()) {
                mLastSeekPoint = -1;
                mCheckForOnGoingSegment = false;
                mUpdateClippedSegments.set(true);
                mPlayerCallback.seekTo(mNextClippedSegment.getEndTime());
                mPlayerCallback.playPlayer();
                setPlaying(mPlayerCallback.isPlaying());
            } else {
                mPlayerCallback.playPlayer();
                setPlaying(mPlayerCallback.isPlaying());
            }
        }
    }


    @Override
    public void setPausing(boolean pausing) {

    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlayerCallback.showClipPPButton(!playing);
    }

    /**
     * Asks only when the cut tracks differ from the snapshot. Otherwise it takes the discard path,
     * which restores an identical snapshot.
     */
    @Override
    public void showCloseDialog() {
        if (mPlayerCallback.checkChangeInClip(mBackupCutSegment)) {
            mPlayerCallback.pausePlayer();
            DialogUtils.showOkCancelDialog(getActivity(), R.string.discard_changes_text, this);
        } else {
            onPositiveClicked();
        }
    }

    /**
     * time is at seekbar resolution and is divided again by 1000 before it reaches the clock text.
     */
    public void updateCurrentTime(long time) {
        mVideoTimeUpdater.setDuration(time / 1000);
        mPlayerCallback.runOnUIThread(mVideoTimeUpdater);
    }

    public void updateMovie() {
        mEmptySegment = new CutSegment(mMovie.getDuration() + 2000, mMovie.getDuration() + 2000);
        mUpdateClippedSegments.set(true);
    }

    @Override
    public void willPlayerLoad() {
        mCheckForOnGoingSegment = true;
        updateCache(0);
    }

    @Override
    public void willPlayerPause() {
        mStatePausing = true;
    }

    /**
     * Returns true only on a completed single tap, so onTouchPreview toggles playback on taps and
     * not on drags.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    static class ThumbnailUpdater implements Runnable {
        private int position;
        private ClipTimelineAdapter recyclerViewAdapter;

        ThumbnailUpdater(ClipTimelineAdapter adapter) {
            recyclerViewAdapter = adapter;
        }

        public void setParams(int pos) {
            position = pos;
        }

        @Override
        public void run() {
            recyclerViewAdapter.notifyItemChanged(position);
        }
    }

    static class TimelineUpdater implements Runnable {

        private CustomSeekBar seekBar;
        private ClipTimelineAdapter recyclerViewAdapter;
        long timestamp;

        TimelineUpdater(CustomSeekBar seekBar, ClipTimelineAdapter adapter) {
            this.seekBar = seekBar;
            this.recyclerViewAdapter = adapter;
        }

        @Override
        public void run() {
            seekBar.setProgress((int) (timestamp));
            recyclerViewAdapter.onPlayheadChanged(timestamp * 1000);
        }
    }

    private void closeCoachMarkWindow() {
        if (mClipListAdapter != null) {
            if (mClipListAdapter.hintHandler != null && mClipListAdapter.hintRunnable != null) {
                mClipListAdapter.hintHandler.removeCallbacks(mClipListAdapter.hintRunnable);
                mClipListAdapter.hintHandler = null;
                mClipListAdapter.hintRunnable = null;
            }

            if (mClipListAdapter.tooltip != null) {
                mClipListAdapter.tooltip.dismissAndCount();
            }
        }

        if (coachMarkWindow != null) {
            coachMarkWindow.dismissAndCount();
        }

        coachMarkWindow = null;
    }


    private int calculateNoOfThumbnailNeeded() {
        return AppUtils.getCutItemCount(getContext());
    }

    final void disablePlayPauseButton() {
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.showClipPPButton(false);
            }
        });
    }

    final void enablePlayPauseButton() {
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.showClipPPButton(true);
            }
        });
    }

    /**
     * Leaves the mode only after the player has restarted. When stopped, it restarts directly and
     * onPlayerRestart sees mWaitRestartFinish. When playing, it pauses first and onMediaPaused
     * turns mWaitPauseFinish into the restart. Changes are committed to the movie before either
     * path.
     */
    private void finish() {
        Log.e(TAG, "finish: ");
        DZDazzleApplication.getMovie().commitChanges();
        if (!mPlayerCallback.isPlaying()) {
            mWaitRestartFinish = true;
            mPlayerCallback.restartPlayer();
        } else {
            mWaitPauseFinish = true;
            mPlayerCallback.pausePlayer();
        }
    }

    /**
     * Builds frameCount thumbnails per clip, one at the end of each step from the clip start; the
     * start itself gets none. Example: duration 10,000,000 and frameCount 10 give steps of
     * 1,000,000 and frames from start + 1,000,000 to start + 10,000,000. frameCount must be
     * positive.
     */
    private void generateFrameObjects() {
        mFrameObjects.clear();
        int frameCount = calculateNoOfThumbnailNeeded();
        for (int i = 0; i < mMovie.getClipCount(); i++) {
            Clip clip = mMovie.getClip(i);
            long timeStep = clip.duration / frameCount;
            long time = clip.getStartTime() + timeStep;

            while (time <= clip.getEndTime()) {
                TimelineFrame frame = new TimelineFrame();
                // Stored at seekbar resolution and 500 before the step end, so the last frame
                // falls inside the clip rather than on its end.
                frame.setTimestamp((time / 1000) - 500);

                frame.position = i;

                mFrameObjects.add(frame);
                time += timeStep;
            }
        }
    }

    /**
     * Seekbar max is movie duration / 1000, and each clip gets a band whose width is its share of
     * that length. Example: a clip of 3,000 in a 12,000 movie gets 25%. Clip i takes Colors[i], so
     * the clip count must not exceed the ten shades listed.
     */
    final void generateSeekbar() {
        ColorSegment colorSegment;
        int index = 0;
        ArrayList<ColorSegment> segments = new ArrayList<>();
        mMovielengthMill = mMovie.getDuration() / 1000;
        mSeekbar.setMax((int) mMovielengthMill);
        Random random = new Random();

        for (Clip clip : mMovie.getClips()) {
            colorSegment = new ColorSegment();
            int color = Colors[index];
            index++;
            double width = (((double) (clip.duration / 1000) / mMovielengthMill) * 100);
            colorSegment.widthPercent = (float) width;
            colorSegment.color = color;
            segments.add(colorSegment);
        }
        mSeekbar.setColorSegments(segments);
        mSeekbar.invalidate();
    }

    private static String getMethodInfo() {
        return Thread.currentThread().getStackTrace()[4].getMethodName() + " -> " + Thread.currentThread().getStackTrace()[STACK_DEEP].getLineNumber();

    }

    final void openLibraryActivity() {
        mLibraryStatus = true;
        DZDazzleApplication.setLibraryStatus(true);
        if (mPlayerCallback.isPlaying()) {
            mPlayerCallback.pausePlayer();
        }
        mPlayerCallback.addClipsFromLibrary();
    }

    final void previewVideoFrame(long time) {
        mPlayerCallback.previewVideoFrame(time, false);
    }

    private void refreshPlayer() {
        updateMovie();
        generateSeekbar();
        mTotaLTime.setText(AppUtils.formatDuration(DZDazzleApplication.getMovie().getDuration() / 1000));
        mClipListAdapter.setMediaSource(DZDazzleApplication.getMovie());
        refreshTimeline();
        if (mPlayerCallback.isPlaying()) {
            pausePlayer();
        }
        mClipListAdapter.onPlayheadChanged(mPlayerCallback.getCurrentTimestamp());
        mSeekbar.rebuildSegments(mPlayerCallback.getCurrentTimestamp());
    }

    final void refreshTimeline() {
        mGenerator.clearPending();
        generateFrameObjects();
        mGenerator.start(DZDazzleApplication.getMovie(), mFrameObjects);
        mClipListAdapter.setFrames(mFrameObjects);
        mClipListAdapter.notifyDataSetChanged();
    }

    final void resetList() {
        int height = mClipParentLayout.getHeight();
        RelativeLayout.LayoutParams lParam = ((RelativeLayout.LayoutParams) mClipList.getLayoutParams());
        lParam.height = height;
        mClipList.setLayoutParams(lParam);
    }

    /**
     * User seek, ignored during a skip. Looks up the next cut from the target with ongoing-segment
     * checking on, and records the target for resumePlayer.
     */
    final void seekTo(long time) {
        if (IS_SKIPPING.get()) {
            return;
        }
        mCheckForOnGoingSegment = true;
        updateCache(time);
        mLastSeekPoint = time;
        mPlayerCallback.seekTo(time);
    }

    private void setUpClipList(View parentView) {
        mClipVideoHolder = parentView.findViewById(R.id.clip_video_holder);
        mClipParentLayout = parentView.findViewById(R.id.clip_parent_layout);
        mClipList = (RecyclerView) parentView.findViewById(R.id.clip_video_list);
        mClipList.setHasFixedSize(true);
        if (mWrappedAdapter != null) {

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mClipList.setLayoutManager(layoutManager);
            mClipList.setAdapter(mWrappedAdapter);

            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mClipList);
            mRecyclerViewSwipeManager.attachRecyclerView(mClipList);
            mRecyclerViewDragDropManager.attachRecyclerView(mClipList);

            mClipListAdapter.notifyDataSetChanged();
            mTimelineUpdater = new TimelineUpdater(mSeekbar, mClipListAdapter);
            mThumbnailUpdater = new ThumbnailUpdater(mClipListAdapter);
        }

        GeneralItemAnimator animator = new DraggableItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mClipList.setItemAnimator(animator);
        // Adding dividers
        mClipList.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

        // listYPos plus clip_items_height equals layout_height - status bar -
        // clip_min_list_height. That is the value the drag handler uses as maxValue, so the enter
        // animation ends where a pushed-down holder rests.
        float listYPos = (int) (getResources().getDimension(R.dimen.layout_height) - AppUtils.getStatusBarHeight(getContext()))
                - getResources().getDimension(R.dimen.clip_min_list_height) - getResources().getDimension(R.dimen.clip_items_height);
        mClipVideoHolder.setY(mPlayerCallback.getScreenHeight());
        final Path path = new Path();
        path.moveTo(0, mPlayerCallback.getScreenHeight());
        path.lineTo(0, listYPos);

        // Moves the holder along a straight vertical path from the screen bottom to listYPos,
        // offset by clip_items_height, and resizes the list every frame. Play/pause is hidden
        // while it runs.
        ValueAnimator startAnim = ObjectAnimator.ofFloat(0f, 1f);
        final float height = getResources().getDimension(R.dimen.clip_items_height);
        startAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float[] pos = new float[2];
                PathMeasure pathMeasure = new PathMeasure(path, false);
                pathMeasure.getPosTan(pathMeasure.getLength() * t, pos, null);
                mClipVideoHolder.setY(pos[1] + height);
                updateList();

            }
        });
        startAnim.setDuration(500);
        startAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                coachMarkStopIsActive = true;
                disablePlayPauseButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coachMarkStopIsActive = false;
            }
        });
        mStartAnimators.add(startAnim);

        // End Animator
        ValueAnimator endAnim = ObjectAnimator.ofFloat(0f, 1f);
        // Slides the holder from 0 to clip_items_height. After it ends, the next layout pass gives
        // the list full height and puts the holder back at 0.
        endAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                mClipVideoHolder.setY(t * height);
                updateList();

            }
        });
        endAnim.setDuration(500);
        endAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateList();
                enablePlayPauseButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mClipParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once: resetList lays the list out again, which would call this again.
                        mClipParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resetList();
                        mClipVideoHolder.setY(0);
                    }
                });
            }
        });
        mEndAnimators.add(endAnim);
        sharedPreferences = AppUtils.getPreferences(getActivity());
        // With the overlay enabled and the editor start counter below 1, item 1 is hidden after
        // 500 ms, and only if the adapter has more than one item.
        if (sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)
                && sharedPreferences.getInt(CoachMarkKeys.clipEditorStartKey, 0) < 1) {
            mClipList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mClipListAdapter != null && mClipListAdapter.getItemCount() > 1) {
                        mClipListAdapter.onItemHidden(1);
                    }
                }
            }, 500);

            // The start hint points at the first row's cut button once the list has come in.
            // Dismissing it counts it, so it is shown once; onPause drops it while pending.
            mCoachMarkerHandler = new Handler();
            mCoachMarkerRunnable = new Runnable() {
                @Override
                public void run() {
                    View cutButton = mClipList.findViewById(R.id.cut_button);
                    if (cutButton != null && getActivity() != null) {
                        coachMarkWindow = new CoachMark(getActivity(), 3,
                                "Drag the pointer to the place where you want to cut the clip. Tap on the pointer to start removing video",
                                CoachMarkKeys.clipEditorStartKey, CoachMarkKeys.clipEditorStartKey, null);
                        coachMarkWindow.setListener(DZClipFragment.this);
                        coachMarkWindow.setTouchable(true);
                        coachMarkWindow.showDelayedWithArrow(cutButton, 0, 0);
                    }
                }
            };
            mCoachMarkerHandler.postDelayed(mCoachMarkerRunnable, 1000);
        }
    }

    private void setupFrameGenerator() {
        mFrameObjects = new ArrayList<>();
        mGenerator = new ThumbnailCache(this, 0);
        generateFrameObjects();
        mGenerator.start(mMovie, mFrameObjects);
    }

    private void setupToolbar(View parentView) {
        ((TextView) parentView.findViewById(R.id.toolbar_title_clip))
                .setTypeface(DZDazzleApplication.getLibraryTypeface());
        parentView.findViewById(R.id.done_clip).setOnClickListener(this);
        parentView.findViewById(R.id.back_clip).setOnClickListener(this);

        ViewGroup toolbar = (ViewGroup) parentView.findViewById(R.id.toolbar_clip);
        toolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
        ObjectAnimator obj = ObjectAnimator.ofFloat(toolbar, "y", 0f);
        obj.setDuration(250);
        obj.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                enablePlayPauseButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        mStartAnimators.add(obj);

        ObjectAnimator obj2 = ObjectAnimator.ofFloat(toolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        obj2.setDuration(250);
        obj2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disablePlayPauseButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        mEndAnimators.add(obj2);
    }

    private void setupViews(View parentView) {
        parentView.findViewById(R.id.pull_layout).setOnTouchListener(mListener);
        mPullView = (ImageView) parentView.findViewById(R.id.pull_button);
        mSeekbar = (CustomSeekBar) parentView.findViewById(R.id.seek_bar_clip);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mTotaLTime = (TextView) parentView.findViewById(R.id.player_total_time_textview);
        mCurrentTime = (TextView) parentView.findViewById(R.id.player_current_time_textview);
        mVideoTimeUpdater = new DurationTextUpdater(mCurrentTime);
        if (mMovie != null) {
            mTotaLTime.setText(AppUtils.formatTime(mMovie.getDuration() / 1000));
        }
        mTotaLTime.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentTime.setTypeface(DZDazzleApplication.getAppTypeface());
    }

    /**
     * Keeps mNextClippedSegment and its start time for onSeekVideo. At or past the movie end, or
     * when no further cut exists, the sentinel mEmptySegment is used. Its start lies 2000 past the
     * duration, so playback never reaches it and nothing is skipped. Example: duration 60,000,000
     * gives a sentinel starting at 60,002,000.
     */
    final void updateCache(long time) {
        if (time >= mMovie.getDuration()) {
            mNextClippedSegment = mEmptySegment;
            mNextClippedSegmentTimeStamp = mNextClippedSegment.getStartTime();
        } else {
            mNextClippedSegment = mMovie.getNextCutSegment(time, mCheckForOnGoingSegment);
            if (mNextClippedSegment == null) {
                mNextClippedSegment = mEmptySegment;
            }
            mNextClippedSegmentTimeStamp = mNextClippedSegment.getStartTime();
        }
    }

    /**
     * The list gets whatever height remains of the parent below the holder and its item row.
     * resetList instead gives it the full parent height.
     */
    final void updateList() {
        int height = mClipParentLayout.getHeight();
        RelativeLayout.LayoutParams lParam = ((RelativeLayout.LayoutParams) mClipList.getLayoutParams());
        lParam.height = (int) (height - mClipVideoHolder.getY() - getResources().getDimension(R.dimen.clip_items_height));
        mClipList.setLayoutParams(lParam);
    }

    final void updateRecyclerView(long timestamp) {
        mClipListAdapter.onPlayheadChanged(timestamp * 1000);
        if (mSeekbar != null) {
            mSeekbar.rebuildSegments(timestamp * 1000);
        }
    }

    /**
     * timeOnTime is at seekbar resolution; TimelineUpdater multiplies it by 1000 for the adapter.
     * Posting to the main looper lets callers be on any thread.
     */
    private void updateSeekUI(final long timeOnTime) {
        mTimelineUpdater.timestamp = timeOnTime;
        UI_HANDLER.post(mTimelineUpdater);
    }
}
