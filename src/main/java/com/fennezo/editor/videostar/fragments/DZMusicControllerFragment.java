/*
 * Shows a music track controller with a seek bar, play/pause, previous/next and no-music buttons,
 * and a title line that includes the artist. playAudio releases any current MediaPlayer, opens the
 * given item and plays it from the item's start position. If the fragment is not yet added,
 * playAudio stores the item and onCreateView loads it later. The seek bar's primary progress
 * (mirrored in mProgress) is the chosen start point, reported to the host through
 * IMusicControlCallback. The secondary progress follows playback through a handler loop that runs
 * every DELAY_TIME ms while playing. A separate AudioPreviewPlayer plays the same file for volume
 * previews.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.decode.AudioPreviewPlayer;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.io.File;
import java.util.Objects;

public class DZMusicControllerFragment extends Fragment implements MediaPlayer
        .OnCompletionListener, View
        .OnClickListener {
    /**
     * Log tag, used by setSeekBarForOnboarding.
     */
    static final String TAG = DZMusicControllerFragment.class.getSimpleName();
    private static final float ALPHA_DISABLED = 0.3f;
    /**
     * Interval in ms between seek bar refresh ticks; setPlayingButton schedules the first tick
     * with a literal 100 instead.
     */
    private static final int DELAY_TIME = 100;
    private static final boolean VERBOSE = false;


    /**
     * Primary progress holds the start point in ms and secondary progress holds the current
     * playback position.
     */
    AppCompatSeekBar mPlayerSeekBar;
    private ImageButton mNoMusicSelected;
    private ImageButton mPlayPause;
    private ImageButton mPreviousMusic;
    private TextView mEndTimeTextView;
    private ImageButton mNextMusic;
    private TextView mTrackTitle;
    private int mArtistColor;

    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;

    MediaPlayer mPlayer;
    /**
     * Start point in ms. The seek bar listener keeps it in sync, and the refresh loop and
     * completion handling reapply it to the bar.
     */
    int mProgress;
    /**
     * Set by onCompletion. When it is true, the next play press seeks back to mProgress before
     * starting.
     */
    boolean mHasFinished = false;

    /**
     * Item handed to playAudio before the fragment was added. Only the latest one is kept, and
     * onCreateView consumes it.
     */
    private MediaItem mActiveAudio = null;
    TextView mStartTimeTextView;
    /**
     * Created in setUpPlayer and nulled in stopPreviousPlayer. setPlayingButton checks it, so the
     * refresh loop runs only while a player exists.
     */
    Handler mHandler;
    /**
     * Host activity, assigned by the cast in onAttach.
     */
    IMusicControlCallback mMusicControlCallback;
    /**
     * Volume range for test player
     */
    private int mStartupPercentage = 100;
    /**
     * Volume preview player
     */
    private AudioPreviewPlayer mVolumePreviewPlayer;
    /**
     * Path of the last track that opened successfully; startVolumePreview plays this file.
     */
    private String mAudioPath;
    /**
     * Each tick pushes the duration as max, reapplies mProgress as primary progress, reports it to
     * the host, and shows the live position as secondary progress and start time. The loop
     * reschedules itself until setPlayingButton(false) or onDestroy removes it.
     */
    private Runnable moveSeekBarRunnable = new Runnable() {
        public void run() {
            int currentPos = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();

            mPlayerSeekBar.setMax(duration);
            mPlayerSeekBar.setProgress(mProgress);
            updateSeekOffset();
            mPlayerSeekBar.setSecondaryProgress(currentPos);
            mHandler.postDelayed(this, DELAY_TIME);
            mStartTimeTextView.setText(AppUtils.formatDuration(currentPos));
        }
    };
    /**
     * Dragging only records the value; the player is moved once, when the drag ends.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A new start point replaces the finished state, so play will not seek again to a
            // value the drag already applied.
            mHasFinished = false;
            CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicStartPointKey);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With no player (no-music state), a drag still updates mProgress but nothing is
            // reported or seeked.
            if (mPlayer != null) {
                mMusicControlCallback.startPositionOfTrack(mProgress);
                mPlayer.seekTo(mProgress);
                // Posting runs this after the current message, so the bar shows mProgress even
                // after the setMax call below.
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerSeekBar.setProgress(mProgress);
                    }
                });
                mPlayerSeekBar.setMax(mPlayer.getDuration());
                // The refresh loop fills this in again once playback is running.
                mPlayerSeekBar.setSecondaryProgress(0);
                mStartTimeTextView.setText(AppUtils.formatDuration((long) mPlayer
                        .getCurrentPosition()));
            }
        }
    };

    private void disableButton(ImageButton button) {
        button.setAlpha(ALPHA_DISABLED);
    }

    private void enableButton(ImageButton button) {
        button.setAlpha(1.0f);
    }

    /**
     * Sets the enabled state first and then the alpha. When enabling, previous/next are checked
     * again afterwards, so a host with no neighbouring track leaves those buttons dimmed and
     * inactive.
     */
    private void enableButtons(boolean enable) {
        mNextMusic.setEnabled(enable);
        mNoMusicSelected.setEnabled(enable);
        mPlayPause.setEnabled(enable);
        mPreviousMusic.setEnabled(enable);

        if (enable) {
            enableButton(mNextMusic);
            enableButton(mNoMusicSelected);
            enableButton(mPlayPause);
            enableButton(mPreviousMusic);
            // do not start coach mark when keyboard is used
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The start-point coach mark is shown only when no soft keyboard is taking text input.
            if(!inputMethodManager.isAcceptingText()) // verify if the soft keyboard is open
                CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.musicStartPointKey,
                        getContext());
        } else {
            CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicStartPointKey);
            disableButton(mNextMusic);
            disableButton(mNoMusicSelected);
            disableButton(mPlayPause);
            disableButton(mPreviousMusic);
        }

        // Must come after the block above, which has just given previous/next full alpha
        // unconditionally.
        if (enable) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }


    /**
     * Couples enabled state with alpha: fully opaque when clickable, ALPHA_DISABLED otherwise.
     */
    private void enableClick(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(ALPHA_DISABLED);
        }
    }

    /**
     * Keeps the screen on while playing. Pending ticks are removed before a new one is posted, so
     * only one refresh loop is ever queued. Without a handler, only the icon changes.
     */
    private void setPlayingButton(boolean isPlaying) {
        if (isPlaying) {
            mPlayPause.setKeepScreenOn(true);
            mPlayPause.setImageDrawable(mPauseDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarRunnable);
                mHandler.postDelayed(moveSeekBarRunnable, 100);
            }
        } else {
            mPlayPause.setKeepScreenOn(false);
            mPlayPause.setImageDrawable(mPlayDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarRunnable);
            }
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be opened. In that case a toast is
     * shown and the method returns, leaving mPlayer null and the seek bar in its earlier look.
     */
    private void setUpPlayer(MediaItem activeAudio) {
        mPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(activeAudio
                .getOutputPath())));

        if (mPlayer == null) {
            Toast.makeText(getContext(), R.string.music_playback_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // mutate() keeps this alpha change from affecting other users of the same thumb drawable.
        // It undoes the hidden thumb set by setViewForNoMusic.
        mPlayerSeekBar.getThumb().mutate().setAlpha(255);
        mPlayerSeekBar.setAlpha(1.0f);
        mAudioPath = activeAudio.getOutputPath();
        mPlayer.setOnCompletionListener(this);
        mHandler = new Handler();
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        // The item's start point, in ms, is used both on the bar and in
        // mProgress.
        mPlayerSeekBar.setProgress(activeAudio.getStartPosition());
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);

        // Assigned directly so mProgress holds the item's start point whether or not the listener
        // ran for setProgress above.
        mProgress = activeAudio.getStartPosition();
        startPlayer();
    }

    private void setViewForNoMusic() {
        setPlayingButton(false);
        mTrackTitle.setText(getResources().getString(R.string.no_music_text));
        mPlayerSeekBar.setProgress(0);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);
        mPlayerSeekBar.getThumb().mutate().setAlpha(0);
        mPlayerSeekBar.setAlpha(0.3f);
        enableButtons(false);
        mEndTimeTextView.setText("");
        mStartTimeTextView.setText("");
    }

    private void setupViews(View v) {
        mPlayerSeekBar = (AppCompatSeekBar) v.findViewById(R.id.player_seek_bar);
        mPlayPause = (ImageButton) v.findViewById(R.id.play_pause_button);
        mPreviousMusic = (ImageButton) v.findViewById(R.id.previous_track);
        mTrackTitle = (TextView) v.findViewById(R.id.track_title);
        mEndTimeTextView = (TextView) v.findViewById(R.id.end_time);
        mStartTimeTextView = (TextView) v.findViewById(R.id.start_time);
        mTrackTitle.setSelected(true);
        mNoMusicSelected = (ImageButton) v.findViewById(R.id.no_music_track);

        mNoMusicSelected.setOnClickListener(this);

        Typeface novecentoRegular = DZDazzleApplication.getAppTypeface();
        mEndTimeTextView.setTypeface(novecentoRegular);
        mStartTimeTextView.setTypeface(novecentoRegular);
        mTrackTitle.setTypeface(novecentoRegular);
        mNextMusic = (ImageButton) v.findViewById(R.id.next_track);
        mPlayPause.setOnClickListener(this);
        mPreviousMusic.setOnClickListener(this);
        mNextMusic.setOnClickListener(this);
        mPlayerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mArtistColor = AppUtils.resolveColor(getContext(), R.color.music_secondary_text_color);

        mPlayDrawable = AppUtils.loadDrawable(getContext(), R.drawable.play_icon,
                getResources());
        mPauseDrawable = AppUtils.loadDrawable(getContext(), R.drawable.stop_icon,
                getResources());
    }

    /**
     * Starts playback and then seeks to the bar's primary progress, so audio begins at the chosen
     * start point.
     */
    private void startPlayer() {
        setPlayingButton(true);
        mPlayer.start();
        mPlayer.seekTo(mPlayerSeekBar.getProgress());
    }

    /**
     * The icon is reset while mHandler is still set, so the refresh loop is removed before the
     * handler reference is dropped. The player is then stopped, reset and released, and a
     * completed state is cleared.
     */
    private void stopPreviousPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.pause();
            setPlayingButton(false);
            mHandler = null;
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mHasFinished = false;
        }
    }

    /**
     * Called on each refresh tick and seek bar update. The null check covers calls before onAttach
     * and after onDestroy.
     */
    final void updateSeekOffset() {
        if (mMusicControlCallback != null)
            mMusicControlCallback.startPositionOfTrack(mProgress);
    }

    /**
     * Adjust volume for the volume preview
     *
     * @param percentage volume coverage in percentage
     */
    public void adjustVoulme(int percentage) {
        // Stored even with no preview running, so the next startVolumePreview starts at this level.
        mStartupPercentage = percentage;
        if (mVolumePreviewPlayer != null) {
            mVolumePreviewPlayer.setVolumePercentage(percentage);
        }
    }

    /**
     * Start the volume preview with given volume coverage
     */
    public void startVolumePreview() {
        // Pauses the main track and tells the host it is no longer playing. The preview starts
        // only if some track has been opened.
        pausePlayer();
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);

        if (mAudioPath != null) {
            mVolumePreviewPlayer = new AudioPreviewPlayer(new File(mAudioPath),
                    new File(
                            AudioClipsManager.getBasePath() +
                                    AudioClipsManager.VIZTUNES_DIR + File.separator + "dummy.mp3"),
                    0L);
            // Applies the level stored by adjustVoulme, even if it was set before the preview
            // existed.
            mVolumePreviewPlayer.setVolumePercentage(mStartupPercentage);
            mVolumePreviewPlayer.start();
        }
    }

    /**
     * Stop the volume preview
     */
    public void stopVolumePreview() {
        // Safe to call with no preview running; onDestroy relies on this.
        if (mVolumePreviewPlayer != null) {
            mVolumePreviewPlayer.release();
            mVolumePreviewPlayer = null;
        }
    }

    /**
     * True from a successful setUpPlayer until stopPreviousPlayer or onDestroy releases the
     * player.
     */
    public boolean hasAudio() {
        return mPlayer != null;
    }

    public boolean isPlaying() {
        return mPlayer == null ? false : mPlayer
                .isPlaying();
    }

    /**
     * The view is reset first, so setPlayingButton(false) removes the refresh loop while mHandler
     * still exists; the player is released after that.
     */
    public void noMusicSelection() {
        setViewForNoMusic();
        stopPreviousPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement IMusicControlCallback.
        mMusicControlCallback = (IMusicControlCallback) context;
    }

    @Override
    public void onClick(View v) {
        // Previous, next and no-music are forwarded to the host. The no-music case does not
        // release the player here.
        switch (v.getId()) {
            case R.id.play_pause_button:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) pausePlayer();
                    else {
                        // After completion the player sits at the end of the track. For example,
                        // with a start point of 5000 ms, the next play press seeks to 5000 and
                        // plays from there.
                        if (mHasFinished)
                            mPlayer.seekTo(mProgress);
                        mHasFinished = false;
                        mPlayer.start();
                        setPlayingButton(true);
                        mMusicControlCallback.onTogglePlayPause(true);
                    }
                }
                break;

            case R.id.previous_track:
                mMusicControlCallback.onSelectingPreviousTrack();
                break;

            case R.id.next_track:
                mMusicControlCallback.onSelectingNextTrack();
                break;

            case R.id.no_music_track:
                CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicStartPointKey);
                mMusicControlCallback.onSelectingNoMusic();
                setPlayingButton(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        mPlayerSeekBar.setProgress(mProgress);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(mPlayer.getDuration());
        mStartTimeTextView.setText(AppUtils.formatDuration((long) mPlayer.getDuration()));
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
        mHasFinished = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A stored item is loaded and paused at once, so the title and times appear but playback
        // waits for the user.
        View rootView = inflater.inflate(R.layout.music_controller_layout, container, false);
        setupViews(rootView);
        if (mActiveAudio != null) {
            playAudio(mActiveAudio);
            pausePlayer();
            mActiveAudio = null;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the preview and the main player, clears all pending handler work (which ends
        // the refresh loop), and drops the view, drawable and callback references.
        CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.musicStartPointKey);

        stopVolumePreview();

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mNoMusicSelected != null) {
            mNoMusicSelected.setImageResource(android.R.color.transparent);
            mNoMusicSelected = null;
        }

        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }

        if (mNextMusic != null) {
            mNextMusic.setImageResource(android.R.color.transparent);
            mNextMusic = null;
        }

        if (mPreviousMusic != null) {
            mPreviousMusic.setImageResource(android.R.color.transparent);
            mPreviousMusic = null;
        }

        if (mTrackTitle != null) {
            mTrackTitle = null;
        }

        if (mEndTimeTextView != null) {
            mEndTimeTextView = null;
        }

        if (mStartTimeTextView != null) {
            mStartTimeTextView = null;
        }

        if (mMusicControlCallback != null) {
            mMusicControlCallback = null;
        }

        if (mPlayDrawable != null) {
            mPlayDrawable = null;
        }

        if (mPauseDrawable != null) {
            mPauseDrawable = null;
        }

        if (moveSeekBarRunnable != null) {
            moveSeekBarRunnable = null;
        }

        mMusicControlCallback = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the preview and the main track are paused when the fragment leaves the foreground.
        if(mVolumePreviewPlayer != null && mVolumePreviewPlayer.isPlaying()) {
            mVolumePreviewPlayer.pause();
        }
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the preview resumes; the main track stays paused until play is pressed.
        if(mVolumePreviewPlayer != null && !mVolumePreviewPlayer.isPlaying()) {
            mVolumePreviewPlayer.resume();
        }
    }

    /**
     * Does nothing unless the fragment is added. When added, it always resets the icon and
     * notifies the host, even if the player was already paused or absent.
     */
    public void pausePlayer() {
        if(isAdded()) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            setPlayingButton(false);
            mMusicControlCallback.onTogglePlayPause(false);
        }
    }

    /**
     * The title is white, followed by two spaces at full and half size, then the artist. For
     * example, title "Song" with artist "Band" becomes "Song  [Band]". The end time comes from the
     * item's duration, not from the player.
     */
    public void playAudio(MediaItem activeAudio) {
        if (!isAdded()) {
            mActiveAudio = activeAudio;
        } else {

            enableButtons(true);
            Spannable titletext = new SpannableString(activeAudio.getTitle());
            titletext.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titletext
                    .length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            mTrackTitle.setText(titletext);
            Spannable paddingText = new SpannableString(" ");
            paddingText.setSpan(new RelativeSizeSpan(1.0f), 0, 1, 0);
            mTrackTitle.append(paddingText);
            paddingText = new SpannableString(" ");
            paddingText.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
            mTrackTitle.append(paddingText);
            String path = "";
            // The artist is shown in brackets after the title, at two-thirds size in the secondary
            // color.
            if (!Objects.equals(activeAudio.getArtistName(), "")) {
                path = "[" + activeAudio.getArtistName() + "]";
            }
            Spannable artistNameText = new SpannableString(path);
            artistNameText.setSpan(new RelativeSizeSpan(0.666f), 0, path
                    .length(), 33);
            artistNameText.setSpan(new AlignmentSpan() {
                @Override
                public Layout.Alignment getAlignment() {
                    return Layout.Alignment.ALIGN_CENTER;
                }
            }, 0, path.length(), 0);
            artistNameText.setSpan(new ForegroundColorSpan(mArtistColor), 0,
                    artistNameText.length(), 33);
            mTrackTitle.append(artistNameText);
            mEndTimeTextView.setText(AppUtils.formatDuration(activeAudio.getDuration()));
            // Releases the current player before opening the new one, so at most one MediaPlayer
            // is held.
            stopPreviousPlayer();
            setUpPlayer(activeAudio);

            // the player stays null when the track could not be opened
            if (mPlayer != null)
                mStartTimeTextView.setText(AppUtils.formatDuration(mPlayer.getCurrentPosition
                        ()));
        }
    }

    /**
     * Posted to the bar's queue, so it runs after pending view work. It sets a fixed progress and
     * then takes the same path as the end of a user drag: the host is notified and the player
     * seeks.
     */
    public void setSeekBarForOnboarding() {
        mPlayerSeekBar.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: setSeekbar");
                mPlayerSeekBar.setProgress(2090);
                seekBarListener.onStopTrackingTouch(mPlayerSeekBar);
            }
        });
    }

    /**
     * Re-queries the host for neighbouring tracks. It does nothing without a player, so the
     * no-music state keeps previous/next disabled.
     */
    public void updateMusicControls() {
        if (mPlayer != null) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }

    /**
     * Host contract. startPositionOfTrack receives the start point in ms and is called on every
     * refresh tick, not only when the value changes.
     */
    public interface IMusicControlCallback {
        void onSelectingPreviousTrack();

        void onSelectingNextTrack();

        void onSelectingNoMusic();

        void onTogglePlayPause(boolean isPlaying);

        void startPositionOfTrack(int progress);

        boolean hasPreviousTrack();

        boolean hasNextTrack();
    }
}
