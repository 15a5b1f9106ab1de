/*
 * Plays one stored video in a fragment, with a still thumbnail, a play/pause button, a seek bar,
 * time labels, and delete, edit, back and share actions. onCreateView reads the path, id and
 * optional transition name and duration from the arguments. It shows the thumbnail, then starts
 * playback at once or after the shared-element enter transition ends. The first rendered frame
 * hides the thumbnail and spinner. While playing, a main-thread Handler repeats UpdateVideoTime to
 * refresh the seek bar and clock; startSeekTracking and stopSeekTracking switch that loop on and
 * off. onPause saves the position and onResume restores it, leaving the video paused there.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.ContentUris;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMyVideosActivity.DZMyVideosValidationCallback;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;

import java.util.List;

/**
 * Displays a video file using the {@link VideoView}
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class DZVideoPreviewFragment extends Fragment {

    private static final String TAG = DZVideoPreviewFragment.class.getSimpleName();

    // Set through setValidationCallback; the edit button passes the video path to it, and when it
    // is null the edit button only stops playback.
    DZMyVideosValidationCallback mValidationCallback;
    private static final boolean VERBOSE = false;

    // Told by exit() that the preview is closing, just before the activity's back handling runs;
    // may be null.
    private DZVideoPreviewCallback mPreviewCallback;

    private static final long DELAY = 16; //60 fps=16 ms, 30fps=33

    private static final int FPS = 60;

    private TextView mCurrentDuration;
    private AppCompatSeekBar mSeekBar;

    // Lets the host learn that the preview is closing; exit() calls it before delegating to the
    // activity's back handling.
    public interface DZVideoPreviewCallback {
        void onPreviewClosed();
    }

    public DZVideoPreviewFragment() {
        //no-op
    }

    // View Refs
    ImageView mPlayPause;
    ProgressBar mProgressbar;
    VideoView mVideoPlayer;

    // Shown until the first video frame renders and shown again by handleExit; it carries the
    // shared-element transition name.
    ImageView mAnimThumbView;

    // Taken from the "video_path" argument and used for playback, the delete lookup, editing,
    // sharing and the fallback duration.
    String mVideoPath;

    // Bound to the main looper so UpdateVideoTime runs on the UI thread and may update the seek
    // bar and text.
    Handler myHandler = new Handler(Looper.getMainLooper());

    // Integer.MAX_VALUE means no saved position. onPause replaces it with the current position,
    // and while it differs from the sentinel the rendering-start handler pauses instead of
    // playing. Only onCreateView resets it.
    int mResumePosition = Integer.MAX_VALUE;
    // Set at the end of onPause so that onResume reopens the player only after a real pause, not
    // on the first resume.
    private boolean mPausedVideo = false;

    public void setPreviewCallback(DZVideoPreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    // Pauses, stops the seek ticker and shows the play button popping in over 300 ms, from zero
    // scale and half alpha to full size and opacity.
    final void pausePlayer() {
        mVideoPlayer.pause();
        stopSeekTracking();

        pausePlayerUI();

        mPlayPause.setAlpha(0.5f);
        mPlayPause.setScaleX(0);
        mPlayPause.setScaleY(0);

        mPlayPause.animate()
                .alpha(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .start();
    }

    // Marks the button selected, the state used while paused, and shows it without animation, for
    // pauses made by code rather than by a tap.
    final void pausePlayerUI() {
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
    }

    // Starts playback and the ticker, then flashes the button: it grows from 0 to 1.5x while
    // fading out over 300 ms. The end action hides it and restores alpha and scale, so the next
    // pause animation starts from known values.
    private void playPlayer() {
        mVideoPlayer.start();
        startSeekTracking();

        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.VISIBLE);
        mPlayPause.setAlpha(1.0f);
        mPlayPause.setScaleX(0);
        mPlayPause.setScaleY(0);
        mPlayPause.animate()
                .alpha(0.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(1.5f)
                .scaleY(1.5f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayPause != null) {
                            mPlayPause.setVisibility(View.GONE);
                            mPlayPause.setAlpha(1.0f);
                            mPlayPause.setScaleX(1.0f);
                            mPlayPause.setScaleY(1.0f);
                        }
                    }
                })
                .start();
    }

    // Hides the button at once without animation; used when the first frame renders and playback
    // continues.
    final void playPlayerUI() {
        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.GONE);
    }

    // Shows the spinner, hands the URI to the VideoView and registers the listeners. The VideoView
    // is made visible last; it stays hidden from onCreateView until now.
    final void startPlayer() {
        mProgressbar.setVisibility(View.VISIBLE);

        Uri uri = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(uri);

        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player is prepared; the info listener may pause
                // it again at the first frame when returning from onPause.
                mp.start();
                // Refreshing after each seek keeps the seek bar and clock correct even when the
                // video is paused and the ticker is off.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        updateSeekTime();
                    }
                });

                // At the end the ticker stops, the video rewinds to 0 and the play button shows,
                // so the next tap plays from the start.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSeekTracking();
                        mVideoPlayer.seekTo(0);
                        updateSeekTime();
                        pausePlayerUI();
                    }
                });

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        boolean handled = false;
                        // On the first frame the spinner and thumbnail are hidden. A saved
                        // position means this open follows onPause, so the video stays paused
                        // instead of playing.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                            if (mResumePosition != Integer.MAX_VALUE) {
                                mVideoPlayer.pause();
                                stopSeekTracking();
                                pausePlayerUI();
                            } else {
                                startSeekTracking();
                                playPlayerUI();
                            }

                            mProgressbar.setVisibility(View.GONE);
                            mAnimThumbView.setVisibility(View.GONE);
                            handled = true;
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mProgressbar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        return handled;
                    }
                });
            }
        });

        mVideoPlayer.setVisibility(View.VISIBLE);
    }

    // Posts the runnable at once; it then reschedules itself until stopSeekTracking removes the
    // pending post.
    final void startSeekTracking() {
        myHandler.post(UpdateVideoTime);
    }

    final void stopSeekTracking() {
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    final void togglePlayer() {
        if (mVideoPlayer.isPlaying()) {
            pausePlayer();
        } else {
            playPlayer();
        }
    }

    // Progress is a whole percentage of the duration. For example, position 15000 ms of 60000 ms
    // gives 15000 * 100 / 60000 = 25. Integer division truncates, so 59999 of 60000 gives 99.
    final void updateSeekTime() {
        int duration = mVideoPlayer.getDuration();
        int mCurrentPosition = mVideoPlayer.getCurrentPosition();
        int progress = mCurrentPosition * 100 /
                duration;
        mSeekBar.setProgress(progress);
        mCurrentDuration.setText(AppUtils.formatTime(mCurrentPosition));
    }


    // Refreshes the seek bar and clock, then reposts itself after DELAY ms, so it runs about every
    // 16 ms until removed.
    Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            updateSeekTime();
            myHandler.postDelayed(UpdateVideoTime, DELAY);
        }
    };

    // Does nothing once the fragment is detached; otherwise it notifies the preview callback and
    // lets the activity's back handling close the preview.
    public void exit() {
        if (getActivity() != null) {
            if (mPreviewCallback != null) mPreviewCallback.onPreviewClosed();
            getActivity().onBackPressed();
        }
    }

    // The framework asks for this while building the return transition. handleExit runs here as a
    // side effect, so the video is already stopped and the still thumbnail shown when the shared
    // element animates back.
    @Override
    public Object getSharedElementReturnTransition() {
        handleExit();
        return super.getSharedElementReturnTransition();
    }

    // Stops playback, clears the video background, and brings the thumbnail to the front and makes
    // it visible. The video view is hidden, so only the still image takes part in the return
    // animation.
    public void handleExit() {
        mVideoPlayer.stopPlayback();
        mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);

        mAnimThumbView.bringToFront();
        mAnimThumbView.setVisibility(View.VISIBLE);

        mVideoPlayer.setVisibility(View.GONE);
    }

    // Wires the toolbar: delete after confirmation, edit through the validation callback, and back
    // through exit().
    public void initToolbar(View root) {
        ImageButton deleteBtn = (ImageButton) root.findViewById(R.id.gallery_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the video does not keep playing behind the confirmation dialog.
                pausePlayer();

                DialogUtils.showConfirmDialog(getContext(), R.string.delete_confirm_text, R.string.yes, R.string.no, new ConfirmCallback() {
                    @Override
                    public void onPositiveClicked() {
                        // Finds the media store id for the path, builds its external video content
                        // URI and deletes that row. It then sets the application's library status
                        // flag to true and closes the preview.
                        int id = AppUtils.getVideoId(mVideoPath, getContext());
                        Uri artUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        getContext().getContentResolver().delete(artUri, null, null);
                        DZDazzleApplication.setLibraryStatus(true);
                        exit();
                    }
                });
            }
        });

        root.findViewById(R.id.gallery_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the path goes to the callback; with no callback this is
                // all the tap does.
                mVideoPlayer.stopPlayback();
                if(mValidationCallback != null) {
                    mValidationCallback.editVideo(mVideoPath);
                }
            }
        });

        root.findViewById(R.id.toolbar_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_preview, container, false);

        // Resetting the sentinel makes a freshly created view play at the first frame instead of
        // pausing.
        mResumePosition = Integer.MAX_VALUE;
        // The arguments must hold "video_path" and "video_id"; each value is turned into a string
        // with toString.
        mVideoPath = getArguments().get("video_path").toString();
        String id = getArguments().get("video_id").toString();

        mAnimThumbView = (ImageView) root.findViewById(R.id.my_vid_preview_img);
        mVideoPlayer = (VideoView) root.findViewById(R.id.my_vid_video_preview);
        mVideoPlayer.setVisibility(View.GONE);

        // Returning true marks the error handled, so VideoView does not show its own error dialog;
        // this dialog's positive button closes the preview.
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Something went wrong, display an error dialog that closes the preview
                if (getActivity() != null) {
                    DialogUtils.showDismissableDialog(getActivity(), getString(R.string.android_player_error), new ConfirmCallback() {
                        @Override
                        public void onPositiveClicked() {
                            exit();
                        }
                    });
                }

                return true;
            }
        });

        // Giving the thumbnail the passed transition name pairs it with the source view for the
        // shared-element animation.
        if (getArguments().containsKey("TRANSITION_NAME")) {
            String transitionName = getArguments().getString("TRANSITION_NAME");
            ViewCompat.setTransitionName(mAnimThumbView, transitionName);
        }

        // The thumbnail comes from AppUtils by id; if that yields null, a full-screen frame is
        // decoded from the video file.
        Bitmap bitmap = AppUtils.loadThumbnail(id);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
        mAnimThumbView.setImageBitmap(bitmap);

        mProgressbar = (ProgressBar) root.findViewById(R.id.preview_progress);
        mProgressbar.setVisibility(View.GONE);

        //Initialise Toolbar
        initToolbar(root);

        // With an enter shared transition on Lollipop or later, playback waits until the
        // transition ends so the thumbnail animates in first. Otherwise playback starts
        // immediately.
        if (getSharedElementEnterTransition() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    startPlayer();
                }
            });
        } else {
            startPlayer();
        }

        // A tap on the video area pauses or plays depending on whether the player is currently
        // playing.
        root.findViewById(R.id.my_vid_video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayer();
            }
        });

        mSeekBar = (AppCompatSeekBar) root.findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);

        // Dragging stops the ticker so timed updates do not move the thumb under the finger.
        // Release converts the percentage to milliseconds: progress 25 of a 60000 ms video gives
        // 0.25 * 60000 = 15000.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopSeekTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progress = (float) seekBar.getProgress() / 100;
                int seekTo = (int) (progress * mVideoPlayer.getDuration());
                mVideoPlayer.seekTo(seekTo);

                // If the video is playing, the ticker restarts; if paused, one refresh shows the
                // new position.
                if (mVideoPlayer.isPlaying()) {
                    startSeekTracking();
                } else {
                    updateSeekTime();
                }
            }
        });

        // The button's drawable is built by StateDrawables from the pause image twice and the play
        // image once; its selected state is toggled by the pause and play methods.
        mPlayPause = (ImageView) root.findViewById(R.id.preview_play_pause);
        mPlayPause.setImageDrawable(StateDrawables.createTriStateDrawable(getContext(),
                R.drawable.pause_button,
                R.drawable.pause_button,
                R.drawable.play_button));

        TextView duration = (TextView) root.findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) root.findViewById(R.id.current_duration_text);
        duration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        // The total label uses the "video_duration" argument through formatSeconds when present;
        // otherwise it uses EffectsPlayer's duration for the path divided by 1000, through
        // formatTime.
        String durationText = getArguments().getString("video_duration");
        duration.setText(durationText == null ?
                AppUtils.formatTime(EffectsPlayer.getDuration(mVideoPath) / 1000) :
                AppUtils.formatSeconds(durationText));

        // AppUtils fills this list with share targets for the video path.
        RecyclerView list = (RecyclerView) root.findViewById(R.id.preview_share_list);

        AppUtils.setupShareList(list, getContext(), mVideoPath);

        return root;
    }


    // Stopping the ticker first keeps the runnable from updating views that are being torn down.
    @Override
    public void onDestroyView() {
        stopSeekTracking();
        mSeekBar.setProgress(0);
        super.onDestroyView();
    }

    // The position is saved before pausing and stopping, because stopPlayback releases the player.
    // The flag is set last so onResume knows to reopen it.
    @Override
    public void onPause() {
        mResumePosition = mVideoPlayer.getCurrentPosition();
        pausePlayer();
        mVideoPlayer.stopPlayback();
        super.onPause();
        mPausedVideo = true;
    }

    // resume reopens the video, and the seek is applied once it is prepared. Because
    // mResumePosition now holds a real position, the rendering-start handler pauses at that frame
    // instead of playing.
    @Override
    public void onResume() {
        super.onResume();
        if (mPausedVideo) {
            mVideoPlayer.resume();
            mVideoPlayer.seekTo(mResumePosition);
            mPausedVideo = false;
        }
    }

    // Stores the callback the edit button uses; it may be null.
    public void setValidationCallback(DZMyVideosValidationCallback mValidationCallback) {
        this.mValidationCallback = mValidationCallback;
    }

}
