package com.fennezo.editor.videostar.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.ShareAppAdapter;
import com.fennezo.editor.videostar.adapters.OnAppSelectedListener;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.ShareTargetComparator;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment.CompletionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own seek bar listener, its own share-list listener (ShareAppAdapter calls
 * onSelectingApp) and its own converter completion callback (onCompletion(int)).
 */
public class PreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnAppSelectedListener, CompletionCallback
{
    private static final String TAG = "PreviewActivity";
    private static final boolean VERBOSE = false;
    private DrawerLayout mParent;
    private FrameLayout mRootLayout;
    private FrameLayout mTouchOverlay;
    private Bitmap mBitmap;
    private TextView mDuration;
    private MediaConverterFragment mMediaConverterFragment;
    /**
     * Optional "Source" extra. It is only logged.
     */
    String mSource;
    TextView mCurrentDuration;
    String mVideoPath = null;
    ImageView mThumbnailImageView;
    ImageButton mPlayPause, mGalleryShare;
    AppCompatSeekBar mSeekBar;
    VideoView video_player_view;
    FrameLayout mSharepanel;
    /**
     * Total length as display text. It comes from the "video_duration" extra, or is computed in
     * validateIntent when that extra is absent.
     */
    String mVidoDuration;
    private Toolbar toolbar;
    ProgressBar mProgressbar;
    View mValidationProgressLayout;
    Context context;

    /**
     * Bound to the main looper so that UpdateVideoTime can touch the views. onDestroy sets it to
     * null after removing its callbacks, so nothing may post to it after that.
     */
    Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true by startPlayer once the video URI is attached. While it is false, togglePlayback
     * delays start() by one second instead of starting at once.
     */
    boolean playerstatus;
    /**
     * True while playback has been requested. The OnPreparedListener in startPlayer only
     * auto-starts when this is true.
     */
    boolean mVideoPlayerStatus = false;
    boolean mAnimationStatus = true;
    Intent mShare = null;
    ShareAppAdapter mShareadapter = null;

    /**
     * Parallel lists consumed by loadMovies: index i of invalidAudio and invalidVideo describes
     * the clip path at index i of invalidClips.
     */
    ArrayList<String> invalidClips = new ArrayList<>();
    ArrayList<Boolean> invalidAudio = new ArrayList<>();
    ArrayList<Boolean> invalidVideo = new ArrayList<>();
    MovieValidation mMovieValidation = null;
    int falg = 0;
    /**
     * True when the launch intent carries the "PREVIEW_START_PLAY_ON_LAUNCH" key, whatever its
     * value.
     */
    boolean mStartOnInit = false;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int mResumePosition;
    /**
     * One-shot guard. onCreate sets it, and startPlayer clears it after the first setup, so
     * repeated calls from the transition listener and the recreate path attach the URI only once.
     */
    private boolean mEntryTransition = false;
    /**
     * True when onCreate received a saved state. In that case playback setup does not wait for the
     * enter transition.
     */
    private boolean mBackgroundLaunch = false;

    /**
     * Builds the delete confirmation once, from initToolBar. "Yes" removes the MediaStore row for
     * mVideoPath, deletes the file itself and then leaves through backToHome. "No" only dismisses.
     */
    private void createAlertDialogue()
    {
        alertDialogBuilder = new AlertDialog.Builder(this, R.style.SaveChangesDialog);
        alertDialogBuilder.setMessage(R.string.delete_confirm_text);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The MediaStore id is looked up by file path. If no row matches, the id is 0 and
                // the URI targets row 0.
                getContentResolver().delete(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, getVideoIdFromMediaStore(mVideoPath, PreviewActivity.this)), null, null);
                new File(mVideoPath).delete();
                backToHome();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no, null);
        alertDialog = alertDialogBuilder.create();
    }


    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;

    public static Uri getContentUri(Context context, String filePath)
    {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            cursor.close();
            uri = Uri.withAppendedPath(baseUri, "" + id);
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        return uri;
    }

    /**
     * Wires the playback controls. It must run after setContentView and after video_player_view
     * has been found in onCreate, since it installs the VideoView completion listener. It also
     * starts the first UpdateVideoTime cycle, 10 ms later.
     */
    private void getInit()
    {

        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);

        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);

        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        mDuration.setText(mVidoDuration);
        // Throughout this class, selected=true on the play button marks the paused or stopped
        // state, and selected=false marks playing.
        mPlayPause.setImageDrawable(StateDrawables.createTriStateDrawable(PreviewActivity.this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        // The starting progress of 30 is replaced by the first UpdateVideoTime run about 10 ms
        // later.
        mSeekBar.setProgress(30);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);

        // At the end of the video the player is hidden and rewound to 0, the clock is reset to
        // 00:00 and the button shows the paused state. updateProgressBar then schedules the time
        // updater again.
        video_player_view.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer arg0)
            {
                video_player_view.setVisibility(View.GONE);
                mSeekBar.setProgress(0);
                mPlayPause.setSelected(true);
                mCurrentDuration.setText("00:00");
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);

                updateProgressBar();
            }
        });

        mTouchOverlay.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN toggles playback. A disabled VideoView consumes the touch by
                // returning true. Otherwise false is returned, so the overlay does not claim the
                // rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (!video_player_view.isEnabled())
                        return true;

                    if (video_player_view.isPlaying())
                    {
                        togglePlayback();
                    }
                    else
                    {
                        togglePlayback();
                    }
                }
                return false;
            }
        });

    }

    /**
     * The returned height is ceil(25 × display density) pixels. For example, at density 2.75 that
     * is ceil(68.75) = 69 px. loadMovies uses it as top padding for the converter container.
     */
    private int getStatusBarHeight()
    {
        Rect rect = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        View layout = win.findViewById(Window.ID_ANDROID_CONTENT);
        layout.getTop();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin = (int) Math.ceil(25 * metrics.density);
        return margin;
    }


    /**
     * Returns the MediaStore _ID of the row whose DATA column equals path, or 0 when nothing
     * matches or the cursor is null. If several rows match, the loop keeps the last one in
     * ascending TITLE order.
     */
    public static int getVideoIdFromMediaStore(String path, Context context)
    {
        final String[] projection;
        int int_ID = 0;
        ContentResolver cr = context.getContentResolver();
        projection = new String[]{Media._ID,};
        Cursor cursor;

        cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, Media.DATA + "=?", new String[]{path}, MediaStore.Video.Media.TITLE + " ASC");

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int_ID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Media._ID)));

            }
            cursor.close();
        }

        return int_ID;

    }

    /**
     * Two branches depending on whether any clips were flagged. With flagged clips, it packs them
     * into the fragment arguments, clears the three lists and shows the converter over the screen.
     * Otherwise it goes straight to the result or to the editor. It needs launch extras, because
     * getIntent().getExtras() is dereferenced in the else branch.
     */
    final void loadMovies()
    {
        if (invalidClips.size() > 0)
        {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(AppUtils.resolveColor(PreviewActivity.this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Bundle args = new Bundle();
            args.putString("message", "Loading your videos");
            //pass on invalid files to the converter fragment
            args.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            // The Bundle holds primitive boolean arrays, so the boxed lists are copied element by
            // element. Each array keeps the same order as INVALID_CLIPS.
            boolean[] tempAudio = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++)
            {
                tempAudio[i] = invalidAudio.get(i);
            }
            args.putBooleanArray("INVALID_AUDIO", tempAudio);

            boolean[] tempVideo = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++)
            {
                tempVideo[i] = invalidVideo.get(i);
            }
            args.putBooleanArray("INVALID_VIDEO", tempVideo);

            mMediaConverterFragment.setArguments(args);

            // The lists are cleared only after their contents have been copied into args, so the
            // fragment still receives the full data.
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();

            fragmentTransaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            fragmentTransaction.commit();

            View container = findViewById(R.id.converter_progress_layout);
            // The status-bar padding is added only when the window is not fullscreen. In
            // fullscreen no status bar covers the container.
            boolean mFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!mFullscreen)
                container.setPadding(0, getStatusBarHeight(), 0, 0);
            container.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null)
            {
                mValidationProgressLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();

            // With "update_movie" set, the caller gets result code 14 and the original intent
            // back. Without it, the first flavour becomes active and DZEditActivity is opened in
            // place of this screen.
            if (getIntent().getExtras().getBoolean("update_movie"))
            {
                setResult(14, getIntent());
                finish();
            }
            else
            {
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
                startActivity(new Intent(PreviewActivity.this, DZEditActivity.class));

                finish();
            }

        }


    }

    /**
     * Attaches mVideoPath to the VideoView the first time it is called, and does nothing
     * afterwards (see mEntryTransition). Preparing alone does not start playback: onPrepared
     * starts the video only if togglePlayback has already set mVideoPlayerStatus. It then also
     * hides the thumbnail and the spinner.
     */
    final void startPlayer()
    {

        if (mEntryTransition)
        {
            video_player_view.setVisibility(View.VISIBLE);

            // mVideoPath is a plain file path from the intent, and Uri.parse turns it into a
            // scheme-less URI for the VideoView.
            Uri uri1 = Uri.parse(mVideoPath);
            video_player_view.setVideoURI(uri1);

            video_player_view.setOnPreparedListener(new OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    if (mVideoPlayerStatus)
                    {
                        mThumbnailImageView.setVisibility(View.INVISIBLE);
                        mProgressbar.setVisibility(View.INVISIBLE);
                        if (!video_player_view.isPlaying())
                        {
                            video_player_view.start();
                        }
                    }
                }
            });
            playerstatus = true;
            mEntryTransition = false;
        }
    }


    /**
     * Acts on mVideoPlayerStatus. If playback is requested and the button is in its playing state,
     * it pauses and pops the button back in. Otherwise it starts playback, restarts the time
     * updater and animates the button out. The thumbnail is hidden and the player shown in both
     * cases.
     */
    final void togglePlayback()
    {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus)
        {

            // Pausing requires the button to be unselected, that is in the playing state. A second
            // tap while already paused changes nothing here.
            if (!mPlayPause.isSelected())
            {

                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                // The pause icon grows from scale 0 and alpha 0.5 to full size and opacity over
                // 300 ms.
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0);
                mPlayPause.setScaleY(0);
                mPlayPause.animate().alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                }).start();

            }
        }
        else
        {


            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);

            // Before startPlayer has attached the URI, start() runs after a one-second delay and
            // the spinner stays visible. Once prepared, the OnPreparedListener hides the spinner,
            // because mVideoPlayerStatus is set true a few lines below, before that delay ends.
            if (!playerstatus)
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        video_player_view.start();
                    }
                }, 1000);
            }
            else
            {
                mThumbnailImageView.setVisibility(View.INVISIBLE);
                mProgressbar.setVisibility(View.INVISIBLE);
                video_player_view.start();
            }

            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            // Removing any pending updater before reposting keeps a single 10 ms cycle from being
            // added on top of the one that is already scheduled.
            myHandler.removeCallbacks(UpdateVideoTime);
            updateProgressBar();
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1f);
            mPlayPause.setScaleX(0);
            mPlayPause.setScaleY(0);
            // The play icon is shown at scale 0 and opacity 1, then fades to 0 while growing to
            // 1.5× over 300 ms, so it disappears during playback.
            mPlayPause.animate().alpha(0f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {

                }
            }).start();
        }
    }

    /**
     * Copies the launch extras into fields and returns early if there are none, which leaves
     * mVideoPath null. It runs before super.onCreate and setContentView, so it may only fill
     * fields and must not touch views.
     */
    private void validateIntent()
    {
        Intent intent = getIntent();
        Bundle args;
        if ((args = intent.getExtras()) == null) return;
        if (args.containsKey("Source"))
        {
            mSource = args.getString("Source");
        }
        Log.d(TAG, "validateIntent: " + mSource);
        mVideoPath = args.getString("video_path");
        mVidoDuration = args.getString("video_duration");

        String videoId = args.getString("video_id");
        Log.e(TAG, "validateIntent: " + mVideoPath);

        // When no duration text was passed in, it is computed from
        // EffectsPlayer.getDuration(mVideoPath) divided by 1000 and formatted by
        // AppUtils.formatTime.
        if (mVidoDuration == null)
        {
            long duration = EffectsPlayer.getDuration(mVideoPath) / 1000;
            mVidoDuration = AppUtils.formatTime(duration);
        }
        // The thumbnail is first looked up by the "video_id" extra. If that yields nothing, a
        // full-screen-kind frame is taken from the file itself.
        mBitmap = AppUtils.loadThumbnail(videoId);
        if (mBitmap == null)
            mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        mStartOnInit = args.containsKey("PREVIEW_START_PLAY_ON_LAUNCH");

    }

    /**
     * Stops the time updater and forces portrait before finishing with the shared-element return
     * transition. The thumbnail is made visible and the player hidden, so the transition animates
     * the still image instead of the video surface.
     */
    public void backToHome()
    {
        myHandler.removeCallbacks(UpdateVideoTime);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);

        supportFinishAfterTransition();


    }

    /**
     * Both values are cut to int before a floating-point division, then the result is scaled to
     * 0–100 and truncated. For example, 15000 of 60000 ms gives 0.25 × 100 = 25. With a total of 0
     * the double division gives NaN (cast to 0) for a position of 0, and Infinity (cast to
     * Integer.MAX_VALUE) for a positive position.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration)
    {
        int percentage = (int) ((((double) (int) currentDuration) / (int) totalDuration) * 100);
        return percentage;
    }

    /**
     * Sets up the toolbar and its buttons. It creates the delete dialog first, so the delete click
     * listener finds alertDialog already built.
     */
    public void initToolBar()
    {
        toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        ImageButton mGalleryDelete = (ImageButton) findViewById(R.id.gallery_delete);
        mGalleryShare = (ImageButton) findViewById(R.id.gallery_edit);
        createAlertDialogue();


        mGalleryDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (alertDialog != null)
                    alertDialog.show();
            }
        });
        // Playback and the time updater are stopped before sharing. Sharing proceeds at once when
        // PermissionUtils.requestPermissions returns true. Otherwise onRequestPermissionsResult
        // picks it up under the same request code, 14.
        mGalleryShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                myHandler.removeCallbacks(UpdateVideoTime);
                video_player_view.stopPlayback();
                if (PermissionUtils.requestPermissions(PreviewActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14))
                {
                    shareOnSocialMedia();
                }

            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                backToHome();
            }
        });


        Drawable upArrow = toolbar.getNavigationIcon();
        // An alpha of 178 out of 255 draws the back arrow at about 70% opacity.
        upArrow.setAlpha(178);

    }

    /**
     * Removing the time updater while the user drags stops it from overwriting the thumb position
     * under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

        myHandler.removeCallbacks(UpdateVideoTime);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = video_player_view.getDuration();
        // The seek bar runs 0–100, so the target is progress/100 of the total length in ms. For
        // example, progress 25 of a 60000 ms video seeks to 15000 ms.
        int currentPosition = (int) (seekBar.getProgress() / 100f * totalDuration);

        // forward or backward to certain seconds
        video_player_view.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sharing resumes only for request code 14, with a non-empty result array in which every
        // entry is PERMISSION_GRANTED. A single denial returns without sharing.
        if (requestCode == 14 && grantResults.length > 0)
        {
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            shareOnSocialMedia();
        }
    }

    @Override
    public void onBackPressed()
    {

        // While the converter fragment is attached, Back stops the conversion instead of leaving.
        // The screen is left through onCompletion or through a later Back press.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded())
            mMediaConverterFragment.stop();
        else
            backToHome();
    }

    /**
     * Called by MediaConverterFragment when conversion ends. It removes the fragment, posts the
     * container back to visible but fully transparent, and, for ERROR_OK only, continues the same
     * way as loadMovies' no-conversion branch. The two error codes leave the user on this screen.
     */
    @Override
    public void onCompletion(int result)
    {
        if (mMediaConverterFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }

        final View container = findViewById(R.id.converter_progress_layout);
        container.post(new Runnable()
        {
            @Override
            public void run()
            {
                container.setVisibility(View.VISIBLE);
                container.setAlpha(0f);
            }
        });

        if (result == MediaConverterFragment.ERROR_OK)
        {
            DZDazzleApplication.getMovie();
            //check whether update_movie extra is set

            if (getIntent().getExtras().getBoolean("update_movie"))
            {
                setResult(14, getIntent());
                finish();
            }
            else
            {
                DZDazzleApplication.setLibraryStatus(true);
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
                PreviewActivity.this.startActivity(new Intent(PreviewActivity.this, DZEditActivity.class));
                finish();
                // Passing 0 for both animations makes the switch to the editor happen with no
                // transition animation.
                overridePendingTransition(0, 0);

            }
        }
        else if (result == MediaConverterFragment.ERROR_CONVERSION_FAILED)
        {
            //Error was caught
            PreviewActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });

        }
        else if (result == MediaConverterFragment.ERROR_DISK_FULL)
        {
            //Error was caught
            PreviewActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });

        }

        mAnimationStatus = true;
    }

    /**
     * On any configuration change delivered here, playback is paused and the button is reset to
     * its paused state. The isPortLayout resource then picks the chrome: when it is true the
     * action bar is shown and fullscreen is cleared; when it is false the window goes fullscreen
     * and the action bar is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(AppUtils.resolveColor(this, R.color.transparent));
        super.onConfigurationChanged(newConfig);

        boolean isTablet = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        if (isTablet && getSupportActionBar() != null)
        {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if (getSupportActionBar() != null)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
    }


    /**
     * The order matters here. validateIntent fills the fields that the views need, super.onCreate
     * gets null so no saved fragment state is restored, and the content view must exist before
     * getInit, initToolBar and the player setup. The share list is built last, once mVideoPath is
     * known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mEntryTransition = true;
        mResumePosition = 0;

        boolean isTablet = getResources().getBoolean(R.bool.isPortLayout);

        // The screen opens locked to portrait and switches to sensor orientation 1.5 s later,
        // which keeps the entry transition from running during a rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                handler.removeCallbacks(this);
            }
        }, 1500);

        validateIntent();
        // Any saved state marks a recreated launch, and this alone decides mBackgroundLaunch. The
        // "background_launch" key written in onSaveInstanceState is never read.
        if (savedInstanceState != null)
            mBackgroundLaunch = true;
        else
            mBackgroundLaunch = false;
        super.onCreate(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }

        setContentView(R.layout.activity_saved_preview);
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        if (mBitmap != null)
            mThumbnailImageView.setImageBitmap(mBitmap);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        mSharepanel = (FrameLayout) findViewById(R.id.share_pannel);
        // Despite the field name, mDisplayWidth holds the sharepanel_height dimension, converted
        // to pixels and truncated to int.
        mDisplayWidth = (int) getResources().getDimension(R.dimen.sharepanel_height);


        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        video_player_view.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {

                // Only on API 10 and below, error code -38 is reported as handled (true), so the
                // VideoView takes no further error action. Every other error returns false and is
                // left to the default handling.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    if (what == -38)
                    {
                        return true;
                    }
                }
                return false;
            }
        });

        context = this;
        mParent = (DrawerLayout) findViewById(R.id.parent_layout);
        mRootLayout = (FrameLayout) findViewById(R.id.root_layout);

        initToolBar();



        // Outside the isPortLayout configuration, the action bar starts hidden, which matches the
        // else branch of onConfigurationChanged.
        if (!isTablet && getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        getInit();
        video_player_view.setVisibility(View.INVISIBLE);
        /* Start playback once the shared element enter transition has finished */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // A recreated activity starts the player right away, and an ordinary launch waits for
            // the enter transition to end. mEntryTransition makes sure only the first of these
            // calls attaches the URI.
            if (mBackgroundLaunch)
            {
                startPlayer();
            }
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener()
            {
                @Override
                public void onTransitionStart(Transition transition)
                {
                }

                @Override
                public void onTransitionEnd(Transition transition)
                {
                    if (!mBackgroundLaunch)
                        startPlayer();
                }

                @Override
                public void onTransitionCancel(Transition transition)
                {

                }

                @Override
                public void onTransitionPause(Transition transition)
                {

                }

                @Override
                public void onTransitionResume(Transition transition)
                {

                }
            });
        }
        else
        {
            // Before Lollipop there is no shared-element transition to wait for, so the player is
            // set up immediately.
            startPlayer();
        }
        showCustomChooser(mVideoPath);
    }

    /**
     * Unhooks listeners, recycles the thumbnail bitmap and drops references to views and helpers.
     * Callbacks are removed from myHandler before the handler reference is nulled. After this,
     * anything that still reaches UpdateVideoTime or myHandler would find null.
     */
    @Override
    public void onDestroy()
    {
        alertDialogBuilder = null;
        alertDialog = null;

        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mMovieValidation != null)
        {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }

        if (mSeekBar != null)
        {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }

        if (video_player_view != null)
        {
            video_player_view.setBackgroundResource(0);
            video_player_view = null;
        }

        if (mVideoPath != null)
        {
            mVideoPath = null;
        }

        if (myHandler != null)
        {
            myHandler = null;
        }

        if (context != null)
        {
            context = null;
        }

        if (toolbar != null)
        {
            toolbar = null;
        }

        if (mParent != null)
        {
            mParent = null;
        }

        if (mPlayPause != null)
        {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mDuration != null)
        {
            mDuration = null;
        }

        if (mCurrentDuration != null)
        {
            mCurrentDuration = null;
        }

        if (mRootLayout != null)
        {
            mRootLayout = null;
        }

        if (mTouchOverlay != null)
        {
            mTouchOverlay = null;
        }
        if (mThumbnailImageView != null)
        {
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }

        if (mBitmap != null)
        {
            if (!mBitmap.isRecycled()) mBitmap.recycle();
            mBitmap = null;
        }

        if (UpdateVideoTime != null)
        {
            UpdateVideoTime = null;
        }

        super.onDestroy();
    }

    /**
     * Pauses and remembers the current position in ms, so that onResume can seek back to it.
     */
    @Override
    protected void onPause()
    {
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();

        super.onPause();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    /**
     * On return, the VideoView is resumed and moved back to the saved position, then paused again
     * with the button in its paused state. The user has to tap to continue.
     */
    @Override
    protected void onResume()
    {

        if (mValidationProgressLayout != null)
        {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
        mAnimationStatus = true;
        super.onResume();
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null)
        {

            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Writes a marker flag. onCreate only checks that a saved Bundle exists, not this key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        getIntent().getExtras();

        outState.putBoolean("background_launch", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds an explicit ACTION_SEND intent aimed at the chosen app's activity, with the file's
     * MediaStore content URI as the stream. It reports the share to analytics before launching.
     * The stream extra is null if the file has no MediaStore row.
     */
    @Override
    public void onSelectingApp(ResolveInfo resolveInfo, String video_path)
    {
        @SuppressLint("RestrictedApi") ActivityInfo activity = resolveInfo.activityInfo;
        final PackageManager pm = getPackageManager();
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent app = new Intent(Intent.ACTION_SEND);
        app.setType("video/*");
        app.putExtra(Intent.EXTRA_SUBJECT, "share");
        app.putExtra(Intent.EXTRA_TITLE, "share");
        app.putExtra(Intent.EXTRA_STREAM, PreviewActivity.getContentUri(this, video_path));

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        else
        {
            app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        app.setComponent(name);
        // If the package can no longer be resolved, ai stays null and the analytics label falls
        // back to "(unknown)".
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(name.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
        }

        if (video_path.contains("Clipnova"))
        {
        }

        // The duration from EffectsPlayer is divided by 1,000,000 before it is reported to
        // analytics, with the fixed source label "Library".
        long duration_ns = EffectsPlayer.getDuration(video_path);
        long duration = duration_ns / 1000000L;
        final String app_name = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        AnalyticsManager.getInstance(getBaseContext()).countVideoShared(app_name, duration, "Library");

        startActivity(app);
    }

    @Override
    protected void onStart()
    {

        super.onStart();
    }

    /**
     * stopPlayback releases the VideoView's player, so a later resume has to prepare the video
     * again.
     */
    @Override
    protected void onStop()
    {
        video_player_view.stopPlayback();
        super.onStop();
    }

    /**
     * Converts 0–100 progress to milliseconds in whole seconds. Example: progress 50 of 61500 ms
     * gives total 61 s, then 61 × 0.5 = 30.5, which is truncated to 30 and returned as 30000. The
     * division and the cast both drop fractions.
     */
    public int progressToTimer(int progress, int totalDuration)
    {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        double progressValue = progress / 100.0;
        currentDuration = (int) ((totalDuration * progressValue)) * 1000;
        return currentDuration;
    }

    /**
     * Does nothing when mVideoPath is null. Above API 21 the file is scanned into MediaStore first
     * and the list is rebuilt on the UI thread with the scanned path. At API 21 and below the list
     * is rebuilt directly.
     */
    public void shareOnSocialMedia()
    {
        if (mVideoPath != null)
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            {
                MediaScannerConnection.scanFile(context,
                        new String[]{mVideoPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(final String path, Uri uri)
                            {
                                // the file is now known to the media store, so the share list can resolve it
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showCustomChooser(path);
                                    }
                                });
                            }
                        });
            }
            else
                showCustomChooser(mVideoPath);
        }
    }

    public void showCustomChooser(String filePath)
    {

        final Uri contentUri = PreviewActivity.getContentUri(this, filePath);

        RecyclerView listView = (RecyclerView) findViewById(R.id.listView1);

        final PackageManager pm = getPackageManager();
        mShare = new Intent(Intent.ACTION_SEND);
        mShare.setType("video/*");
        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");
        mShare.putExtra(Intent.EXTRA_STREAM, contentUri);
        mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // A null contentUri (file not in MediaStore) is still attached as the stream. The list of
        // apps depends only on the action and the MIME type.
        List<ResolveInfo> launchables = pm.queryIntentActivities(mShare, 0);
        Collections.sort(launchables, new ShareTargetComparator(pm));
        mShareadapter = new ShareAppAdapter(pm, launchables, filePath, this);
        listView.setAdapter(mShareadapter);
        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(PreviewActivity.this);
        mLayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(mLayoutmanager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event)
            {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event)
            {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {
            }
        });
    }
    /**
     * Runs on the main looper every 10 ms while scheduled. It maps the playback position to 0–100
     * on the seek bar and formats it as mm:ss. For example, 75000 ms gives minutes 75000/1000/60 =
     * 1 and seconds 75 % 60 = 15, so it shows "01:15".
     */
    private Runnable UpdateVideoTime = new Runnable()
    {

        public void run()
        {
            int progress;
            progress = video_player_view.getCurrentPosition();
            long duration = video_player_view.getDuration();
            int percent = getProgressPercentage(progress, duration);
            mSeekBar.setProgress(percent);
            int mnts = (progress / 1000) / 60;
            int sec = (progress / 1000) % 60;


            // When the position reaches 100% of the length, the player is reset the same way as in
            // the VideoView completion listener, which covers the end being reached before that
            // callback fires.
            if (percent == 100)
            {
                video_player_view.setVisibility(View.GONE);
                mSeekBar.setProgress(0);
                mPlayPause.setSelected(true);
                mCurrentDuration.setText("00:00");
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                updateProgressBar();
            }

            // This runs after the reset branch, so at 100% the label is rewritten from the
            // position read at the top of this run, not left at "00:00".
            mCurrentDuration.setText(String.format("%02d", mnts) + ":" + String.format("%02d", sec));


            myHandler.postDelayed(this, 10);
        }
    };
    int mDisplayWidth;


    /**
     * Schedules one UpdateVideoTime run 10 ms from now. Each run then reschedules itself.
     */
    public void updateProgressBar()
    {
        myHandler.postDelayed(UpdateVideoTime, 10);

    }


}
