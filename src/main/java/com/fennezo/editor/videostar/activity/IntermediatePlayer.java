/*
 * Shows a full-screen preview of one video passed in the launching intent, with a play/pause
 * button, a seek bar and elapsed/total time labels. Pressing edit stops playback and starts a
 * background MovieValidation task, which loads the shared movie with this single clip and sorts
 * out whether it can be used directly, needs conversion, or must be rejected. Any conversion work
 * is queued in three parallel lists that loadMovies hands to a MediaConverterFragment; the
 * fragment reports back through onCompletion. Either path ends by returning result 14 to the
 * caller when the update_movie extra is set, or by opening DZEditActivity.
 */
package com.fennezo.editor.videostar.activity;

import android.animation.TypeEvaluator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews a picked video and, on edit, validates it and opens it in the editor.
 */
public class IntermediatePlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaConverterFragment.CompletionCallback {

    private static final String TAG = IntermediatePlayer.class.getSimpleName();


    /**
     * Shared by the lifecycle callbacks, the seek handlers and the play toggle; it is set to null
     * in onDestroy.
     */
    VideoView video_player_view;
    ImageButton mPlayPause;
    TextView mCurrentDuration, mDuration;
    ProgressBar mProgressbar;

    ImageView mThumbnailImageView;
ImageButton mGalleryDone;
    private TextView mCameraButton;

    private TextView mEdit;


    private Bitmap mBitmap;
    /**
     * Both come from the intent extras in validateIntent; the duration is preformatted display
     * text, not a number.
     */
    String mVideoPath = null, mVidoDuration;
    AppCompatSeekBar mSeekBar;
    /**
     * Bound to the main looper so the polling runnable can touch views directly.
     */
    Handler myHandler = new Handler(Looper.getMainLooper());
    private Context context;
    boolean playerstatus;
    private Toolbar toolbar;
    View mValidationProgressLayout;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int mResumePosition;
    /**
     * True only while the VideoView has been started by the toggle; completion, pause,
     * configuration changes and resume set it back to false.
     */
    boolean mVideoPlayerStatus = false;
    private MediaConverterFragment mMediaConverterFragment;
    /**
     * These three lists run in parallel: index i describes one clip queued for conversion.
     * MovieValidation fills them and loadMovies copies them into the converter's arguments and
     * then clears them.
     */
    ArrayList<String> invalidClips = new ArrayList<>();
    ArrayList<Boolean> invalidAudio = new ArrayList<>();
    ArrayList<Boolean> invalidVideo = new ArrayList<>();
    /**
     * Kept so a second edit press is ignored while a validation is still running.
     */
    private MovieValidation mMovieValidation = null;
    int falg = 0;


    /**
     * Polls the player every 10 ms to move the seek bar and the elapsed-time label. It reposts
     * itself, so it runs until it is removed from the handler, as the seek-drag start and
     * backToHome do.
     */
    private Runnable UpdateVideoTime = new Runnable() {

        public void run() {

            // Both values are in milliseconds; they are turned into a 0–100 seek bar value
            // matching setMax(100).
            long totalDuration = video_player_view.getDuration();
            long currentDuration = video_player_view.getCurrentPosition();
            int progress = getProgressPercentage(currentDuration, totalDuration);
            mSeekBar.setProgress(progress);
            mSeekBar.setProgress(progress);
            // Displaying time completed playing
            mCurrentDuration.setText(AppUtils.formatTime(currentDuration));
            // Running this thread again after 10 milliseconds
            myHandler.postDelayed(this, 10);

        }
    };

    /**
     * The result does not depend on the window frame that is read; it is 25 dp converted to pixels
     * and rounded up. For example, density 2.75 gives ceil(68.75) = 69 px.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the given file path and returns its
     * _ID. If several rows match, the loop keeps the last one in title order; if none match or the
     * cursor is null the result is 0.
     */
    public static int getVideoIdFromMediaStore(String videoPath, Context context) {

        ContentResolver videocursor = context.getContentResolver();
        Uri videouri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String MEDIA_DATA = MediaStore.Video.Media.DATA + "=?";
        String[] MEDIA_PATH = new String[]{videoPath};
        int videoId = 0;
        Cursor videoCursor = videocursor.query(videouri, new String[]{MediaStore.Video.Media._ID}, MEDIA_DATA, MEDIA_PATH, MediaStore.Video.Media.TITLE + " ASC");
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                videoId = Integer.parseInt(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));

            }
            videoCursor.close();
        }
        return videoId;
    }

    /**
     * Runs after a successful validation. If any clip needs conversion it shows the converter
     * fragment, and the navigation waits for onCompletion; otherwise it navigates right away.
     */
    final void loadMovies() {
        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(AppUtils.resolveColor(this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("message", "Loading your videos");
            // Clip paths, audio flags and video flags go in as separate arrays whose indices must
            // line up, so the lists have to be the same length here.
            bundle.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));

            // Bundles accept only primitive boolean arrays, so the Boolean lists are unboxed
            // element by element.
            boolean[] invalidAudioAll = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++) {
                invalidAudioAll[i] = invalidAudio.get(i);
            }
            bundle.putBooleanArray("INVALID_AUDIO", invalidAudioAll);


            boolean[] invalidVideoall = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++) {
                invalidVideoall[i] = invalidVideo.get(i);
            }
            bundle.putBooleanArray("INVALID_VIDEO", invalidVideoall);


            mMediaConverterFragment.setArguments(bundle);

            // The lists are cleared only after the arrays are copied out, so a later validation
            // starts from empty lists while the fragment keeps its own data.
            if (invalidVideo != null) {
                invalidVideo.clear();
            }
            if (invalidAudio != null) {
                invalidAudio.clear();
            }
            if (invalidClips != null) {
                invalidClips.clear();
            }
            ft.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            ft.commit();
            View layout = findViewById(R.id.converter_progress_layout);
            // The activity may have left full screen after a configuration change; then the
            // overlay is pushed down below the status bar height.
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                layout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            layout.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null) {
                mValidationProgressLayout.setVisibility(View.GONE);
            }

        } else {
            if (invalidVideo != null) {
                invalidVideo.clear();
            }
            if (invalidAudio != null) {
                invalidAudio.clear();
            }
            if (invalidClips != null) {
                invalidClips.clear();
            }
            // If the caller asked only to update an existing movie, result code 14 is returned
            // with the original intent instead of opening the editor.
            if(getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }else {
                // A fresh edit session starts with the first flavour selected before the editor
                // activity opens.
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
                Intent intent = new Intent(this, DZEditActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }
    }

    /**
     * Validates the previewed file off the main thread. It rebuilds the shared movie with the file
     * as its only clip at index 0 and returns true when the clip can be used as is or after
     * conversion.
     */
    class MovieValidation extends AsyncTask<String, Void, Boolean> {

        /**
         * Set when a format check returns code 3; onPostExecute uses it to choose the load-video
         * error text over the generic load-movie text.
         */
        boolean mInvalidVideo=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... path) {
            boolean checkStatus = true;
            int flag=0;
            try {
                final Movie
                        movie = DZDazzleApplication.getMovie();
                // The shared movie is cleared and reloaded first, so the previewed file becomes
                // its only clip.
                movie.clearClips();
                movie.load();
                try {
                    String videopath = mVideoPath;
                    // The clip is added before the format check so the movie duration test below
                    // can see it; a rejected clip is removed again at index 0.
                    long duration = EffectsPlayer.getDuration(videopath);
                    Log.d("invalid","Validation: "+videopath);
                    Clip clip = new Clip(videopath, duration);
                    movie.sourceNames = new ArrayList<String>();
                    movie.sourceNames.add("My Videos");
                    movie.addClip(clip, 0);

                    // Each code in the returned list is handled in turn. Codes 0, 3 and 4 reject
                    // the file, code 4 also stops the loop, and code 1 queues the file for
                    // conversion. Any other code is ignored.
                    List<Integer> formats = EffectsPlayer.getUnsupportedFormats(videopath, DZDazzleApplication.getUnSupportedFeatures());
                    for (Integer format : formats) {

                        if (format == 0) {
                            checkStatus = false;
                        } else if (format == 1) {
                            Log.d("invalid","Validation:conversion"+videopath);
                            // Local marker that the path must be added to invalidClips once the
                            // loop is done.
                            flag=1;
                            invalidVideo.add(true);
                        } else if (format == 3) {
                            checkStatus = false;
                            mInvalidVideo=true;
                        } else if (format == 4) {
                            checkStatus = false;
                            break;
                        }
                    }

                    if (!checkStatus) {
                        Log.d("invalid","validateMovie: "+videopath);
                        movie.removeClip(0);
                     // The rejected clip no longer counts toward the library total.
                     DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount()-1);
                    }
                    // Pads the shorter flag list with false so both lists stay the same length as
                    // the clip list. For example, one code-1 result gives invalidVideo [true],
                    // then invalidAudio gets [false] and invalidClips [path].
                    if(invalidAudio.size()>invalidVideo.size()){
                        invalidVideo.add(false);
                    }else if(invalidAudio.size()<invalidVideo.size()){
                        invalidAudio.add(false);
                    }
                    if(flag==1) {
                        invalidClips.add(videopath);
                    }



                } catch (NullPointerException exception) {
                    // A null anywhere while building the clip makes the file fail validation
                    // instead of ending the task.
                    exception.printStackTrace();
                    checkStatus = false;
                }
                // An empty movie, such as one whose only clip was removed above, is reported as
                // unplayable as well as failing.
                if (movie.getDuration() <= 0) {
                    checkStatus = false;
                    // Toasts need the UI thread; this runs on the task's worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IntermediatePlayer.this, "Can't play this file", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception exception) {
                // Any other error while loading the movie makes the result false, which
                // onPostExecute turns into an error message.
                checkStatus = false;
            }
            return checkStatus;
        }

        /**
         * Opens the validated movie, or reports why it could not be loaded.
         *
         * @param status The result of the operation computed by {@link #doInBackground}.
         */
        @Override
        protected void onPostExecute(Boolean status) {

            // This runs on the main thread, so loadMovies can change fragments and start
            // activities directly.
            if (status) {
                loadMovies();
            } else {
                // On failure the library count is reset to 0, not decremented.
                DZDazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mInvalidVideo){
                            DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_video);
                        }
                        else{
                            DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_movie);
                        }

                    }
                });
            }
        }
    }

    /**
     * Linear interpolation between two numbers, returned as a float. For example, start 0, end 10
     * and fraction 0.3 give 3.0.
     */
    class TestEvaluator implements TypeEvaluator<Number> {

        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {
            float startFloat = startValue.floatValue();
            return startFloat + fraction * (endValue.floatValue() - startFloat);
        }

    }

    /**
     * Must run after setContentView and after video_player_view is assigned, because it wires
     * listeners onto the player. A selected button means paused and an unselected one means
     * playing, and the toggle and completion handlers keep to that.
     */
    private void setupViews() {


        mCameraButton = (TextView) findViewById(R.id.camera);
        mCameraButton.setTypeface(DZDazzleApplication.getAppTypeface());
        mEdit = (TextView) findViewById(R.id.edit);

        mCameraButton.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mEdit.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);


        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        // Shows the total duration text prepared in validateIntent.
        mDuration.setText(mVidoDuration);
        mPlayPause.setImageDrawable(StateDrawables.createTriStateDrawable(IntermediatePlayer.this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);


        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);


        mSeekBar.setPadding(0, 0, 0, 0);
        // The 0–100 range matches getProgressPercentage and progressToTimer.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);


        // At the end of playback the player rewinds to 0 and the thumbnail and play button come
        // back, so the next toggle starts from the beginning.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);

            }
        });


        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayPauseToggle();


            }
        });

        // The toggle runs for each touch event delivered to the player view. Returning false
        // leaves the event unconsumed.
        video_player_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPlayPauseToggle();
                return false;
            }
        });


    }

    /**
     * Reads the video path and duration text from the extras and builds the thumbnail. When no
     * duration text was passed, it uses the player's duration divided by 1000, then formatted.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString("video_path");
            mVidoDuration = bundle.getString("video_duration");
            if (mVidoDuration == null) {
                mVidoDuration = AppUtils.formatTime(EffectsPlayer.getDuration(mVideoPath)/1000);

            }

            // ThumbnailUtils returns null when no frame can be extracted, which is why onCreate
            // checks the bitmap before using it.
            mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

        }
    }

    /**
     * Stops the time polling before leaving so the runnable does not keep running after the views
     * are hidden.
     */
    public void backToHome() {

        myHandler.removeCallbacks(UpdateVideoTime);
        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        // Starts the first resume at the beginning of the video.
        mResumePosition = 0;
        super.onCreate(savedInstanceState);
        boolean mIsLandscape = false;
        // When the isPortLayout resource is false, the action bar is hidden further down.
        mIsLandscape = getResources().getBoolean(R.bool.isPortLayout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before setContentView so the path, duration text and thumbnail are ready when the
        // views are set up.
        validateIntent();
        setContentView(R.layout.intermediate_player);
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        if (mBitmap != null) {
            mThumbnailImageView.setImageBitmap(mBitmap);
        }
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);


        Uri video = Uri.parse(mVideoPath);
        video_player_view.setVideoURI(video);
        video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the player is prepared its background is set to the transparent colour
                // resource so the video frame shows.
                falg=1;
                video_player_view.setBackgroundColor(AppUtils.resolveColor(IntermediatePlayer.this, R.color.transparent));


            }
        });
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        context = IntermediatePlayer.this;
        initToolBar();

        // The support action bar exists only after initToolBar, so this check has to come after
        // it.
        if(!mIsLandscape) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        setupViews();

    }

    public void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


    }

    @Override
    public void onBackPressed() {

        // While the converter fragment is attached, Back stops the conversion rather than leaving
        // the screen.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded())
            mMediaConverterFragment.stop();
        else
            backToHome();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.camera: {

                backToHome();

                break;
            }
            case R.id.edit: {
                // An AsyncTask instance can run only once, so each press makes a new one, but only
                // after any earlier run has finished.
                if (mMovieValidation != null && mMovieValidation.getStatus() != AsyncTask.Status.FINISHED) {
                    break;
                }
                AnalyticsManager.getInstance(this).trackContinueToEdit();
                // Playback is stopped before validation starts; the error paths in onCompletion
                // set the video URI again to restore the preview.
                video_player_view.stopPlayback();
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
                break;
            }

        }
    }


    /**
     * Callback from the converter fragment. It always removes the fragment and hides its
     * container, then either navigates the same way as loadMovies or shows an error and reloads
     * the preview. Other status values only do the cleanup.
     */
    @Override
    public void onCompletion(int status) {
        if (mMediaConverterFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mMediaConverterFragment);
            ft.commit();
            mMediaConverterFragment = null;
        }
        final View layout = findViewById(R.id.converter_progress_layout);
        // The hide is posted so it runs after the pending fragment transaction, not in the middle
        // of it.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
            }
        });
        if (status == MediaConverterFragment.ERROR_OK) {
            Movie movie = DZDazzleApplication.getMovie();
            if(getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
            }else {
                // Unlike the direct path in loadMovies, the converted path also sets the library
                // status to true before opening the editor.
                DZDazzleApplication.setLibraryStatus(true);
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
                Intent intent = new Intent(this, DZEditActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (status == MediaConverterFragment.ERROR_CONVERSION_FAILED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToast(IntermediatePlayer.this, R.string.error_converter);
                    Log.d("restart", "run: ");
                    // Playback was stopped when edit was pressed, so setting the URI again makes
                    // the preview playable.
                    Uri video = Uri.parse(mVideoPath);
                    video_player_view.setVideoURI(video);
                }
            });
        } else if (status == MediaConverterFragment.ERROR_DISK_FULL) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToast(IntermediatePlayer.this, R.string.disk_full_error_msg);
                    Log.d("restart", "run: ");
                    Uri video = Uri.parse(mVideoPath);
                    video_player_view.setVideoURI(video);
                }
            });
        }

    }


    /**
     * Handled in place, so the activity is not recreated and the views stay. Playback is paused
     * and the play button is shown. When the isPortLayout resource is true the action bar is shown
     * and full screen is cleared; otherwise the reverse.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(AppUtils.resolveColor(IntermediatePlayer.this, R.color.transparent));

        super.onConfigurationChanged(newConfig);
        boolean nightModeFlags =
                getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        if (nightModeFlags && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getSupportActionBar() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
    }


    @Override
    public void onDestroy() {
        alertDialogBuilder = null;
        alertDialog = null;
        // Callbacks are removed before the handler reference is set to null; once it is null they
        // could no longer be removed.
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mMovieValidation != null) {
            // Cancelling keeps onPostExecute from navigating after the activity is gone.
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }
        if (video_player_view != null) {
            video_player_view.setBackgroundResource(0);
            video_player_view = null;
        }
        if (mVideoPath != null) {
            mVideoPath = null;
        }
        if (myHandler != null) {
            myHandler = null;
        }
        if (context != null) {
            context = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        if(mPlayPause!=null){
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause=null;
        }
        if(mDuration!=null){
            mDuration=null;
        }
        if(mCurrentDuration!=null){
            mCurrentDuration=null;
        }
        if(mThumbnailImageView!=null){
            // The image view is cleared before the bitmap is recycled so it no longer holds a
            // reference to the recycled bitmap.
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView=null;
        }
        if(mBitmap!=null){
            if(!mBitmap.isRecycled()){
                mBitmap.recycle();
            }
            mBitmap=null;
        }
        if(UpdateVideoTime!=null){
            UpdateVideoTime=null;
        }
        Log.i(TAG, "on destroy");
        super.onDestroy();
    }


    @Override
    protected void onPause() {

        // Paused first so the saved position is where the picture stops; onStop then calls
        // stopPlayback.
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }


    @Override
    protected void onResume() {
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
        super.onResume();
        // After resume the player seeks to the saved position and is paused again, so the screen
        // always comes back paused with the play button visible.
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the user drags, so the runnable does not move the thumb under their
        // finger.
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before reposting in updateProgressBar keeps only one polling runnable pending.
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = video_player_view.getDuration();
        // The seek bar value is mapped back to milliseconds with whole-second precision before
        // seeking.
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
        video_player_view.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();
    }

    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 10);
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {

        // The position is divided by the length as doubles, then scaled to percent and truncated.
        // For example, 4500 of 18000 ms gives 0.25 × 100 = 25.
        return (int) ((double) (int) currentDuration / (int) totalDuration * 100);
    }


    /**
     * Function to change progress to timer
     *
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The length is cut to whole seconds first, so the target position is always a whole
        // number of seconds. For example, progress 50 of 18500 ms gives 18 s, then 9.0 → 9 → 9000
        // ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onStop() {
        video_player_view.stopPlayback();
        super.onStop();
    }


    /**
     * Switches between playing and paused, using mVideoPlayerStatus and the button's selected
     * state. The thumbnail is hidden first so the video surface shows in both cases.
     */
    public void onPlayPauseToggle() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {
            // A pause happens only when the button is unselected, meaning playing. If the player
            // is marked as playing but the button is already selected, nothing changes.
            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);

                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                // The pause icon grows from nothing to full size and opacity over 300 ms.
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0f);
                mPlayPause.setScaleY(0f);
                mPlayPause.animate()
                        .alpha(1f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .start();
            }
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);
            // Starting playback marks the player as playing and unselects the button, which is the
            // playing state for the button.
            video_player_view.start();
            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1f);
            mPlayPause.setScaleX(0f);
            mPlayPause.setScaleY(0f);
            // The icon scales up to 1.5× while fading out. The end action hides it and resets
            // alpha and scale to 1 so the next pause animation starts from known values.
            mPlayPause.animate()
                    .alpha(0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mPlayPause.setVisibility(View.GONE);
                            mPlayPause.setAlpha(1f);
                            mPlayPause.setScaleX(1f);
                            mPlayPause.setScaleY(1f);
                        }
                    }).start();
        }
    }
}
