/*
 * A support-library Fragment that shows a grid of recommended videos and streams the chosen one
 * into a TextureView, with a play/pause button, a seek bar and time labels. A gallery tap reaches
 * onVideoSelection, which resets the controls and queues MSG_PREPARE to MediaPlayerHandler, which
 * runs on a looper thread whose body is this fragment's run(). That handler alone creates, starts,
 * pauses and releases the shared mMediaPlayer. The player's callbacks come back on that thread, so
 * their UI work goes through runOnUiThread. onCreateView must start the thread and wait for the
 * handler before setUpView, because setUpView already sends it messages. GenreLoadTask fills the
 * list through onCompletion(ArrayList), and a 10 ms polling runnable mirrors the playback position
 * into the seek bar.
 */
package com.fennezo.editor.videostar.fragments;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.RecommendedGalleryAdapter;
import com.fennezo.editor.videostar.adapters.VideoSelectionListener;
import com.fennezo.editor.videostar.download.CloudConfig;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.services.GenreLoadTask;
import com.fennezo.editor.videostar.services.CompletionListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves as the player, texture, seek bar and gallery listener, as GenreLoadTask's
 * CompletionListener, and as the Runnable body of the player thread.
 */
public class DZRecommendedFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener, VideoSelectionListener, CompletionListener, Runnable {

    /**
     * A compile-time true, so every debug log guarded by it is emitted.
     */
    private static final boolean VERBOSE = true;
    private static final String TAG = "DZRecommendedFragment";
    RecommendedGalleryAdapter mAdapter;
    TextureView mPreview;
    ProgressBar progressBar;
    RelativeLayout mVideoViewLayout;
    ImageView mVideoThumbnail;
    ImageButton mPlayPause;
    int mMediaPlayerStopTime;
    /**
     * Written on the player thread by MSG_PREPARE and MSG_CLEAR and read on the UI thread by
     * clicks, seek bar callbacks and the polling runnable; volatile makes those writes visible
     * across the two threads.
     */
    volatile MediaPlayer mMediaPlayer;
    Surface mPreviewSurface;
    /**
     * Created anew each time playback resumes, only to post mHideControlsRunnable; the runnable
     * sets it back to null, so the null checks before removeCallbacks skip an already finished
     * hide.
     */
    Handler handler;
    TextView mVideoDuration;
    TextView mCurrentDuration;
    TextView mExplanatoryTextView;
    /**
     * Set in onPrepared and cleared on completion, selection and deselection; it gates every
     * getDuration and getCurrentPosition call made from the UI thread, so they are only made once
     * preparation has finished.
     */
    AtomicBoolean isMediaPlayerPrepared = new AtomicBoolean(false);
    SeekBar mSeekBar;
    Handler mVideoThumbnailHandler;
    /**
     * Created lazily on the UI thread in onPrepared and set to null on deselection and destroy, so
     * the next onPrepared builds a fresh one.
     */
    Handler mDurationHandler;
    /**
     * Last percentage pushed to the seek bar by the polling runnable.
     */
    int mProgress;
    RecyclerView mRecyclerView;
    /**
     * The selection marker inside the grid item highlighted for an auto-selected video; it is
     * hidden and dropped before any new selection or deselection.
     */
    ImageView mSelectedImageView;
    /**
     * Set through setDefaultVideoUrl; the next onCompletion(list) resolves it to mDefaultVideo,
     * auto-selects that video once and then sets it back to null.
     */
    String mDefaultVideoUrl;
    RecommendedVideo mDefaultVideo;
    private int position;
    private ArrayList<RecommendedVideo> mRecommendedVideos;
    private VideoSelectionListener selectionCallback;
    private Thread mMediaPlayerThread;
    /**
     * Monitor for the start-up and exit handshake between onCreateView and the player thread's
     * run().
     */
    private final Object mReadyLock = new Object();
    /**
     * Assigned by the player thread inside run() and replaced each time onCreateView starts a new
     * thread.
     */
    DZRecommendedFragment.MediaPlayerHandler mMediaPlayerHandler = null;
    private TextView mRecommendedTitleTextView;
    /**
     * True while the user drags the seek bar; the polling runnable then leaves the bar and label
     * alone so it does not pull the thumb back under the finger.
     */
    boolean mIsSeekbarTouchActive = false;
    /**
     * Posted with zero delay when playback resumes, so the controls vanish on the next main loop
     * pass; clearing handler marks that no hide is pending.
     */
    Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            mPlayPause.setVisibility(View.GONE);
            mVideoDuration.setVisibility(View.GONE);
            mCurrentDuration.setVisibility(View.GONE);
            handler = null;
        }
    };

    /**
     * Reveals the texture view only while the thumbnail view is bound, then drops its handler
     * reference.
     */
    Runnable mShowPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoThumbnail != null) {
                mPreview.setVisibility(View.VISIBLE);
                mVideoThumbnailHandler = null;
            }
        }
    };
    /**
     * Reschedules itself every 10 ms whether or not it did any work, so it keeps running until
     * removeCallbacks takes it off mDurationHandler.
     */
    Runnable mDurationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!mIsSeekbarTouchActive && (mMediaPlayer != null) && (isMediaPlayerPrepared.get())) {
                    long totalDuration = mMediaPlayer.getDuration();
                    long currentDuration = mMediaPlayer.getCurrentPosition();

                    // Example: position 30000 of a 120000 ms video gives 25, matching the bar's
                    // maximum of 100.
                    mProgress = (getProgressPercentage(currentDuration, totalDuration));
                    mCurrentDuration.setText(AppUtils.formatTime(currentDuration));
                    if (mSeekBar != null) {
                        mSeekBar.setProgress(mProgress);
                    }
                }

                // Run again after 10 milliseconds
                mDurationHandler.postDelayed(this, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setSelectionCallback(VideoSelectionListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Works in double and truncates, so 59999 of 60000 ms gives 99.998 and then 99. A zero total
     * gives NaN when the position is also 0, whose intValue is 0, and Infinity otherwise, whose
     * intValue is Integer.MAX_VALUE.
     */
    final int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentMillis = (int) (currentDuration);
        long totalMillis = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentMillis) / totalMillis) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Appends, in their incoming order, only the videos whose id is not already in the list;
     * entries already present are left as they are. New ids are checked against the old list
     * alone, so one id repeated within newVideos is appended as often as it appears there.
     */
    private void mergeTwoList(ArrayList<RecommendedVideo> newVideos) {
        ArrayList<RecommendedVideo> separatedVideos = new ArrayList<>();
        for (int i = 0; i < newVideos.size(); i++) {
            int j = 0;
            for (; j < mRecommendedVideos.size(); j++) {
                if (mRecommendedVideos.get(j).getId().equals(newVideos.get(i).getId())) {
                    break;
                }
            }
            // j only reaches the size when the inner loop found no matching id.
            if (j == mRecommendedVideos.size()) {
                separatedVideos.add(newVideos.get(i));
            }
        }
        if (separatedVideos.size() > 0) {
            Log.e(TAG, "mergeTwoList: change");
            mRecommendedVideos.addAll(separatedVideos);
            // mRecommendedVideos is the same list object the adapter was built with or given, so
            // appending to it and notifying is enough to refresh the grid.
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "mergeTwoList: no change ");
        }
    }

    /**
     * Drops the runnable while the fragment is detached (getActivity() null), so player-thread
     * callbacks that arrive late do no UI work.
     */
    final void runOnUiThread(Runnable runnable) {
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    /**
     * Only hides the button and queues the path as the message object; building and preparing the
     * player happen on the player thread.
     */
    private void setUpMediaPlayer(String path) {
        try {
            mPlayPause.setVisibility(View.GONE);
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_PREPARE, path));
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, creates an empty list shared with the adapter, starts GenreLoadTask, whose
     * result arrives in onCompletion(ArrayList), and wires the texture, seek bar and click
     * listeners.
     */
    private void setUpView(View rootView) {
        mVideoViewLayout = (RelativeLayout) rootView.findViewById(R.id.videoViewLayout);
        // MSG_RESUME restarts a player only if one still exists; when there is none the handler
        // does nothing.
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_RESUME));
        mVideoThumbnail = (ImageView) rootView.findViewById(R.id.video_thumbnail);
        mPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommended_video_recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mRecommendedVideos = new ArrayList<>();
        mAdapter = new RecommendedGalleryAdapter(getActivity(), this, mRecommendedVideos);
        new GenreLoadTask(getActivity(), this).execute();
        mRecyclerView.setAdapter(mAdapter);
        // This two-column manager is replaced by the one setupRecyclerView builds from the
        // column-count resource.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mPreview = (TextureView) rootView.findViewById(R.id.textureView);
        mExplanatoryTextView = (TextView) rootView.findViewById(R.id.explanatory_text);
        mRecommendedTitleTextView = (TextView) rootView.findViewById(R.id.recommended_video_title);

        mExplanatoryTextView.setTypeface(DZDazzleApplication.getAppTypeface());
        mRecommendedTitleTextView.setTypeface(DZDazzleApplication.getAppTypeface());

        mPreview.setSurfaceTextureListener(this);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // Posted so it runs after layout, when the heights are known: it centres the bar on the
        // bottom edge of the video area, raised by the dimension resource.
        mVideoViewLayout.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setY(mVideoViewLayout.getY() + mVideoViewLayout.getHeight() - (mSeekBar.getHeight() / 2) - getResources().getDimension(R.dimen.edit_download_progress_outer_width));
            }
        });

        // A maximum of 100 makes progress a percentage, the unit used by getProgressPercentage,
        // onProgressChanged and onStopTrackingTouch.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(this);
        mVideoDuration = (TextView) rootView.findViewById(R.id.video_duration);
        mVideoDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        mCurrentDuration = (TextView) rootView.findViewById(R.id.current_duration);
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        // Across the fragment, the selected state of this button stands for paused or stopped
        // playback, and unselected for playing.
        mPlayPause.setImageDrawable(StateDrawables.createTriStateDrawable(getActivity(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the volatile field so the null check and isPlaying act on one instance;
                // isPlaying throws IllegalStateException on a released player, and the click is
                // then ignored.
                MediaPlayer player = mMediaPlayer;
                if (player != null) {
                    boolean playing;
                    try {
                        playing = player.isPlaying();
                    } catch (IllegalStateException e) {
                        return;
                    }
                    if (playing) {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_PAUSE));
                        mPlayPause.setSelected(true);
                        if (handler != null)
                            if (mHideControlsRunnable != null)
                                handler.removeCallbacks(mHideControlsRunnable);
                    } else {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_RESUME));
                        mPlayPause.setSelected(false);
                        // A new handler each time posts the hide at once, so the button disappears
                        // as soon as playback is asked to resume.
                        handler = new Handler();
                        handler.postDelayed(mHideControlsRunnable, 0L);
                    }
                }
            }
        });
        setupRecyclerView();

        // A tap on the video acts only while playback runs (button not selected) and pauses it
        // through the button's own click path, which also cancels any pending hide.
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPlayPause.isSelected()) {
                    mPlayPause.performClick();
                    if (handler != null)
                        if (mHideControlsRunnable != null)
                            handler.removeCallbacks(mHideControlsRunnable);
                }
            }
        });
    }

    /**
     * The integer resource gives the column count, used for both the item decoration and the grid
     * manager. Any exception is swallowed, leaving the settings applied before it in place.
     */
    private void setupRecyclerView() {
        try {
            int spacing = getResources().getInteger(R.integer.gallery_grid_num_of_column);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 10, true));
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spacing));

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } catch (Exception ignored) {
        }
    }

    /**
     * The first tick comes 10 ms later; it needs mDurationHandler, which onPrepared creates.
     */
    private void updateProgressBar() {
        mDurationHandler.postDelayed(mDurationRunnable, 10);
    }

    /**
     * Full reset used after a network failure or a failed prepare. Deselection is reported to the
     * callback only when the adapter exists, and the player is released only if one is held. The
     * polling runnable is not removed; it keeps rescheduling itself but skips its work once the
     * player field is null.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.hideSelection();
            if (selectionCallback != null) {
                selectionCallback.onVideoDeselection();
            }
        }
        if (handler != null)
            if (mHideControlsRunnable != null)
                handler.removeCallbacks(mHideControlsRunnable);
        if ((mMediaPlayer != null))
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
        if (mSelectedImageView != null) {
            mSelectedImageView.setVisibility(View.GONE);
            mSelectedImageView = null;
        }
        if (mAdapter != null)
            mAdapter.hideSelection();
        mExplanatoryTextView.setVisibility(View.VISIBLE);
        mVideoDuration.setText("");
        mCurrentDuration.setText("");
        mPlayPause.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mPreview.setVisibility(View.GONE);
        mVideoThumbnail.setVisibility(View.GONE);
    }

    /**
     * The null check lets this be called before the view exists.
     */
    public void enableExplanatoryText() {
        if (mExplanatoryTextView != null)
            mExplanatoryTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage fits the 0..100 scale of the bar.
        mSeekBar.setSecondaryProgress(percent);
        if (VERBOSE) Log.d(TAG, "onBufferingUpdate: " + percent);
    }

    /**
     * Playback end releases the player. Replaying needs a new selection, since MSG_RESUME does
     * nothing when the player is null.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared first, so the polling runnable and seek bar stop reading the player before
        // MSG_CLEAR releases it.
        isMediaPlayerPrepared.set(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setSelected(true);
                // Queued from the UI thread; the release itself happens on the player thread.
                mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
                if (handler != null)
                    if (mHideControlsRunnable != null)
                        handler.removeCallbacks(mHideControlsRunnable);
                mSeekBar.setProgress(0);
            }
        });
    }

    /**
     * When the list is still empty, the task's list replaces it and goes to the adapter, so
     * mRecommendedVideos then refers to that list. Otherwise only new ids are merged. A null
     * result skips that step, but the default lookup still runs over the current list.
     */
    @Override
    public void onCompletion(ArrayList<RecommendedVideo> recommendedVideos) {
        Log.e("notification", "onCompletion: ");
        if (recommendedVideos != null) {
            if (mRecommendedVideos == null || mRecommendedVideos.size() <= 0) {
                mRecommendedVideos = recommendedVideos;
                mAdapter.setVideos(recommendedVideos);
            } else {
                mergeTwoList(recommendedVideos);
            }
        }
        if (mDefaultVideoUrl != null) {
            if (mRecommendedVideos != null) {
                // No break, so when several videos share the URL the last match wins.
                for (RecommendedVideo video : mRecommendedVideos) {
                    if (video.getUrl().equals(mDefaultVideoUrl)) {
                        mDefaultVideo = video;
                    }
                }
                // After 800 ms the default video is selected with position 0, which takes
                // onVideoSelection's scroll-and-highlight branch. The URL is then cleared whether
                // or not a match was found, so later refreshes do not reselect it.
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDefaultVideoUrl != null && mDefaultVideo != null) {
                            onVideoSelection(mDefaultVideo, mAdapter.getThumbnailForVideo(mDefaultVideo.getId()), 0);
                        }
                        mDefaultVideoUrl = null;
                    }
                }, 800);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudConfig.configure(getContext(), true);
        View rootView = inflater.inflate(R.layout.fragment_dzrecommended, container, false);
        DZRecommendedFragment.MediaPlayerHandler oldHandler = mMediaPlayerHandler;
        // The thread runs this fragment's run(), which builds mMediaPlayerHandler on the thread's
        // own looper.
        mMediaPlayerThread = new Thread(this, TAG);
        // The player thread is started while this thread holds mReadyLock, so its notify in run()
        // cannot fire before wait() releases the lock. Waiting here guarantees mMediaPlayerHandler
        // exists before setUpView sends it MSG_RESUME.
        synchronized (mReadyLock) {
            try {
                mMediaPlayerThread.start();
                mReadyLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The old view's player thread is quit only now, so its exit notify cannot end the wait
        // above early.
        if (oldHandler != null)
            oldHandler.getLooper().quitSafely();
        setUpView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MSG_CLEAR is queued before quitSafely, and quitSafely still delivers messages already
        // due, so the player release runs before the loop ends.
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
        // The player thread ends once the release has run.
        mMediaPlayerHandler.getLooper().quitSafely();
        // The pending callbacks are removed before the handlers and runnables are set to null, so
        // nothing posted earlier reaches the destroyed fragment.
        if (mDurationHandler != null)
            if (mDurationRunnable != null)
                mDurationHandler.removeCallbacks(mDurationRunnable);
        if (mMediaPlayerHandler != null) mMediaPlayerHandler = null;
        if (mMediaPlayerThread != null) mMediaPlayerThread = null;
        if (mVideoThumbnailHandler != null)
            if (mShowPreviewRunnable != null)
                mVideoThumbnailHandler.removeCallbacks(mShowPreviewRunnable);
        if (mVideoViewLayout != null) mVideoViewLayout = null;
        mVideoThumbnailHandler = null;
        mShowPreviewRunnable = null;
        mDurationHandler = null;
        mDurationRunnable = null;
    }

    /**
     * The player is released when the view goes; the thread itself keeps looping until the next
     * onCreateView or onDestroy quits it.
     */
    @Override
    public void onDestroyView() {
        if (handler != null)
            if (mHideControlsRunnable != null)
                handler.removeCallbacks(mHideControlsRunnable);
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
        super.onDestroyView();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, so an error takes the same release
     * path as the end of playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (VERBOSE) Log.d(TAG, "onError: " + what);
        return false;
    }

    /**
     * Only hides the preview, spinner and seek bar; no player message is sent here.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mVideoThumbnailHandler != null) {
            if (mShowPreviewRunnable != null) {
                mVideoThumbnailHandler.removeCallbacks(mShowPreviewRunnable);
                mVideoThumbnailHandler = null;
            }
        }
        progressBar.setVisibility(View.GONE);
        mPreview.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
    }

    /**
     * Runs on the player thread. MSG_PLAY is queued to that same thread, so start happens after
     * this callback returns; the UI part shows the button until MSG_PLAY's own UI step hides it.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        isMediaPlayerPrepared.set(true);
        if (mMediaPlayerHandler != null) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.MSG_PLAY));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setSelected(true);
                mSeekBar.setSecondaryProgress(0);
                // Built inside the UI runnable, so the new Handler binds to the main looper, where
                // the polling runnable must run to touch views.
                if (mDurationHandler == null)
                    mDurationHandler = new Handler();
                updateProgressBar();
            }
        });
    }

    /**
     * Runs for both user and programmatic changes and only relabels the current time. Example:
     * progress 25 of a 200000 ms video shows 50000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isMediaPlayerPrepared.get()) {
            long currentPosition = (mMediaPlayer.getDuration() * progress) / 100;
            mCurrentDuration.setText(AppUtils.formatTime(currentPosition));
        }
    }

    /**
     * Only hides a play button left visible from before the pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPlayPause.getVisibility() == View.VISIBLE) {
            mPlayPause.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing goes through the handler, which also shows the button selected; the time labels stay
     * visible while dragging.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = true;
        mPlayPause.setVisibility(View.VISIBLE);
        mVideoDuration.setVisibility(View.VISIBLE);
        mCurrentDuration.setVisibility(View.VISIBLE);
        if ((mMediaPlayer != null))
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_PAUSE));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = false;
        if ((mMediaPlayer != null) && isMediaPlayerPrepared.get()) {
            int totalDuration = mMediaPlayer.getDuration();
            // Maps the 0..100 bar back to milliseconds. Example: progress 40 of a 90000 ms video
            // seeks to 36000. Playback then resumes through MSG_RESUME.
            int currentPosition = (int) (seekBar.getProgress() / 100.0F * totalDuration);
            // The seek is issued on the UI thread, while the restart is queued to the player
            // thread.
            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_RESUME));
        }
        // Whether or not a seek happened, the controls are hidden again and polling is started
        // once more.
        handler = new Handler();
        handler.postDelayed(mHideControlsRunnable, 0L);
        updateProgressBar();
    }

    /**
     * If a player already exists, the new surface is attached now; otherwise MSG_PREPARE picks
     * mPreviewSurface up when it builds the player, with null when no texture is available yet.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mPreviewSurface = new Surface(surface);
        try {
            if (VERBOSE) Log.d(TAG, "onSurfaceTextureAvailable: start");
            if (mMediaPlayer != null)
                mMediaPlayer.setSurface(mPreviewSurface);
            if (VERBOSE) Log.d(TAG, "onSurfaceTextureAvailable: end");
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true tells TextureView to release the SurfaceTexture itself. The Surface made from
     * it is released here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Reached from the gallery adapter. It stops polling and drops mDurationHandler so the next
     * onPrepared creates one, reports the deselection onward, releases any player and restores the
     * idle layout.
     */
    @Override
    public void onVideoDeselection() {
        if (mSelectedImageView != null) {
            mSelectedImageView.setVisibility(View.GONE);
            mSelectedImageView = null;
        }
        isMediaPlayerPrepared.set(false);
        if (mDurationHandler != null)
            if (mDurationRunnable != null) {
                mDurationHandler.removeCallbacks(mDurationRunnable);
                mDurationHandler = null;
            }
        if (selectionCallback != null) {
            selectionCallback.onVideoDeselection();
        }
        if ((mMediaPlayer != null))
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
        if (mVideoThumbnailHandler != null)
            if (mShowPreviewRunnable != null) {
                mVideoThumbnailHandler.removeCallbacks(mShowPreviewRunnable);
                mVideoThumbnailHandler = null;
            }
        mExplanatoryTextView.setVisibility(View.VISIBLE);
        mVideoThumbnail.setVisibility(View.GONE);
        mCurrentDuration.setText("");
        mVideoDuration.setText("");
        progressBar.setVisibility(View.GONE);
        mPreview.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mPlayPause.setVisibility(View.GONE);
    }

    /**
     * Entry point for gallery taps and for the default auto-selection. Offline, it shows a dialog
     * and calls clearSelection. Otherwise it resets the bar and labels, shows the spinner and
     * thumbnail, queues MSG_PREPARE, and for position 0 scrolls to and marks the item with the
     * same URL.
     */
    @Override
    public void onVideoSelection(RecommendedVideo video, Bitmap thumbnail, int position) {
        String videoUrl = video.getUrl();
        if (mSelectedImageView != null) {
            mSelectedImageView.setVisibility(View.GONE);
            mSelectedImageView = null;
        }
        if (AppUtils.isNetworkAvailable(getContext())) {
            this.position = position;
            // A single space rather than empty text blanks the title.
            mRecommendedTitleTextView.setText(" ");
            isMediaPlayerPrepared.set(false);
            if (selectionCallback != null) {
                selectionCallback.onVideoSelection(video, thumbnail, position);
            }

            mSeekBar.setProgress(0);
            mSeekBar.setSecondaryProgress(0);
            mCurrentDuration.setText(R.string.initial_time);
            try {
                // The duration is taken from the selected video itself, since position 0 may not
                // be its index in the list.
                mVideoDuration.setText(video.getDuration());
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
            if (mVideoThumbnailHandler != null) {
                if (mShowPreviewRunnable != null) {
                    mVideoThumbnailHandler.removeCallbacks(mShowPreviewRunnable);
                    mVideoThumbnailHandler = null;
                }
            }
            mPreview.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            mExplanatoryTextView.setVisibility(View.GONE);
            mPlayPause.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            // The thumbnail set below covers the area until MSG_PLAY swaps it for the preview.
            setUpMediaPlayer(videoUrl);

            if (thumbnail != null) {
                mVideoThumbnail.setImageBitmap(thumbnail);
                mVideoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mVideoThumbnail.setVisibility(View.VISIBLE);
            } else {
                mVideoThumbnail.setVisibility(View.GONE);
            }
            // Only the first item whose URL matches is handled; the break sits inside the null
            // check, so it happens only when the grid exists.
            if (position == 0) {

                for (int i = 0; i < mRecommendedVideos.size(); i++) {
                    if (video.getUrl().equals(mRecommendedVideos.get(i).getUrl())) {
                        if (mRecyclerView != null) {
                            final int index = i;
                            mRecyclerView.scrollToPosition(i);
                            // Posted so the scroll has been laid out; findViewByPosition returns
                            // null for an item not laid out, and then no marker is shown.
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSelectedImageView != null) {
                                        mSelectedImageView.setVisibility(View.GONE);
                                        mSelectedImageView = null;
                                    }
                                    View item = mRecyclerView.getLayoutManager().findViewByPosition(index);
                                    if (item != null)
                                        mSelectedImageView = (ImageView) item.findViewById(R.id.gallery_item_selected);
                                    if (mSelectedImageView != null) {
                                        mSelectedImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
        } else {
            DialogUtils.showMessageDialog(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
            clearSelection();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Sends MSG_CLEAR, so the player is released; watching again needs a new selection.
     */
    public void pauseVideo() {
        if ((mMediaPlayer != null))
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(DZRecommendedFragment.MediaPlayerHandler.MSG_CLEAR));
    }

    /**
     * Reruns the task; the results are merged by id in onCompletion(ArrayList).
     */
    public void refreshAdapter() {
        Log.e("notification", "refreshAdapter: ");
        new GenreLoadTask(getActivity(), this).execute();
    }

    /**
     * Player thread body. The handler is created after Looper.prepare so it binds to this thread's
     * looper, and the notify wakes onCreateView; loop() returns only once the looper is quit.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyLock) {
            Log.v(TAG, "Create Handler");
            mMediaPlayerHandler = new DZRecommendedFragment.MediaPlayerHandler(this);
            Log.v(TAG, "Start");
            mReadyLock.notify();
        }
        Looper.loop();
        // The exit notify wakes any thread still waiting on mReadyLock when this thread ends.
        synchronized (mReadyLock) {
            Log.i(TAG, "MediaPlayerHandler thread exiting");
            mReadyLock.notify();
        }
    }

    /**
     * Read by the next onCompletion(list), which auto-selects the matching video and then clears
     * the URL.
     */
    public void setDefaultVideoUrl(String defaultVideoUrl) {
        mDefaultVideoUrl = defaultVideoUrl;
        Log.i(TAG, "setDefaultVideoUrl: " + defaultVideoUrl);
    }

    /**
     * Resolves the URL to a local path through AppUtils and prepares it, without touching
     * selection or the grid.
     */
    public void startMediaPlayer(String url) {
        setUpMediaPlayer(AppUtils.getLocalFilePath(getActivity(), url));
    }

    /**
     * All player work is serialized through this handler on the player thread. MSG_CLEAR releases
     * the player and nulls it. MSG_RESUME only resumes an existing player and never builds one.
     * Only MSG_PREPARE creates a player.
     */
    private class MediaPlayerHandler extends Handler {
        public static final int MSG_PREPARE = 2;
        public static final int MSG_PLAY = 3;
        public static final int MSG_PAUSE = 5;
        public static final int MSG_CLEAR = 0;
        public static final int MSG_RESUME = 1;
        /**
         * A weak reference, so handleMessage drops every message once the fragment has been
         * collected.
         */
        private WeakReference<DZRecommendedFragment> fragmentWeakReference;

        public MediaPlayerHandler(DZRecommendedFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentWeakReference.get() == null)
                return;
            switch (msg.what) {
                // Any previous player is released first, so only one is held at a time. The
                // listeners are set before prepareAsync so no callback is missed; a failure resets
                // the selection on the UI thread.
                case MSG_PREPARE: {
                    String path = (String) msg.obj;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setSurface(mPreviewSurface);
                    mMediaPlayer.setOnBufferingUpdateListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnCompletionListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnPreparedListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnVideoSizeChangedListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnErrorListener(DZRecommendedFragment.this);
                    try {
                        mMediaPlayer.setDataSource(path);
                        // Playback starts from onPrepared, once the player is prepared.
                        mMediaPlayer.prepareAsync();
                    } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearSelection();
                            }
                        });
                    }
                    break;
                }
                // MSG_PLAY is sent only from onPrepared, so the seek to 0 makes each prepared
                // video play from its start. Preview, thumbnail and spinner are swapped only while
                // the preview is still hidden.
                case MSG_PLAY: {
                    if (VERBOSE) Log.d(TAG, "handleMessage: " + MSG_PLAY);
                    if ((mMediaPlayer != null)) {
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.setOnVideoSizeChangedListener(DZRecommendedFragment.this);
                        mMediaPlayer.setOnErrorListener(DZRecommendedFragment.this);
                        if (!mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPreview.getVisibility() != View.VISIBLE) {

                                        mPreview.setVisibility(View.VISIBLE);
                                        mVideoThumbnail.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    mPlayPause.setVisibility(View.GONE);
                                    mSeekBar.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    }
                    break;
                }
                // Shows the button as selected, the paused state, on the UI thread after pausing.
                case MSG_PAUSE: {
                    if (VERBOSE) Log.d(TAG, "handleMessage: " + MSG_PAUSE);
                    if ((mMediaPlayer != null)) {
                        mMediaPlayer.pause();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayPause.setVisibility(View.VISIBLE);
                                mPlayPause.setSelected(true);
                            }
                        });
                    }
                    break;
                }
                // Releases the player and nulls the field; the prepared flag is left to the
                // callers.
                case MSG_CLEAR: {
                    if (VERBOSE) Log.d(TAG, "handleMessage: " + MSG_CLEAR);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    } else {
                        if (VERBOSE) Log.d(TAG, "handleMessage: mediaplayer is null");
                    }
                    break;
                }
                // Starts only an existing player and re-attaches the size and error listeners; the
                // UI step hides the play button.
                case MSG_RESUME: {
                    if (VERBOSE) Log.d(TAG, "handleMessage: " + MSG_RESUME);
                    if ((mMediaPlayer != null)) {
                        mMediaPlayer.start();
                        mMediaPlayer.setOnVideoSizeChangedListener(DZRecommendedFragment.this);
                        mMediaPlayer.setOnErrorListener(DZRecommendedFragment.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayPause.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
                }
                default: {
                    if (VERBOSE) Log.d(TAG, "handleMessage: invalid message");
                }
            }
        }
    }
}
