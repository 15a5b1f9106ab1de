/*
 * Runs an onboarding welcome page that shows either a live front-camera preview or, when camera
 * permission is missing, a bundled clip, and lets the user try four visual themes on whichever is
 * showing. onCreateView finds the views, wires the theme buttons and calls initCamera. setUpCamera
 * or setUpPlayer then places a RecorderFragment or a movie player in the same container. The
 * hosting activity, reached through WelcomeScreenCameraCallback, is asked to open and close the
 * recorder. activeEffect is the shared selection state: the theme buttons toggle it, and
 * clearEffects, closeCamera and releaseMediaPlayer reset the sound, the engine theme and the label
 * colours.
 */
package com.fennezo.editor.videostar.fragments;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar_framework.api.DownloadManager;
import com.fennezo.editor.videostar_framework.api.MoviePlayer;
import com.fennezo.editor.videostar_framework.api.MoviePlayerListener;
import com.fennezo.editor.videostar_framework.recording.RecorderControl;
import com.fennezo.editor.videostar_framework.recording.RecordingCallback;
import com.fennezo.editor.videostar_framework.player.PlayerFragment;
import com.fennezo.editor.videostar_framework.player.RecorderFragment;
import com.fennezo.editor.videostar_framework.types.AspectMode;
import com.fennezo.editor.videostar_framework.types.CameraFacing;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.types.ThemeType;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * fragment for welcome screen camera
 */
public class WelcomeScreenCameraFragment extends Fragment implements View.OnClickListener, WelcomeScreenTransitionHelper {

    private static final boolean VERBOSE = false;
    
    /**
     * Both operands must be true, so this is false whenever VERBOSE is false.
     */
    private static final boolean EXTREME_VERBOSE = false && VERBOSE;
    
    /**
     * Inflated in onCreateView and used as the UI-thread queue for posted work. Every view lookup
     * in the fragment goes through it.
     */
    View rootView;
    /**
     * Set by setUpCamera; each call builds a new recorder. The theme handlers prefer it over
     * vzMoviePlayer when both are set.
     */
    RecorderControl vzCamera;
    /**
     * Set only on the player fallback path in setUpPlayer. onDestroyView nulls it, so a later
     * setUpPlayer builds a fresh player.
     */
    MoviePlayer vzMoviePlayer;

    /**
     * Plays the sound for the selected theme, and only while a camera recorder exists. Each new
     * selection releases the previous instance before creating the next one.
     */
    MediaPlayer mediaPlayer;

    /**
     * Reset by setUpCamera and set by onFirstFrameRendered. onResume reopens the camera only when
     * this is true, meaning a preview frame was shown at least once.
     */
    boolean mIsCameraReady = false;
    /**
     * Filled lazily from getActivity() in openCamera and closeCamera unless setCameraCallback ran
     * first. The cast needs the host activity to implement the interface.
     */
    WelcomeScreenCameraCallback mCameraCallback;
    private TextView mDescription;
    private RelativeLayout relativeLayout;
    private Button button;
    /**
     * Resolved once in onCreateView. clearBackground paints all four labels with this colour, and
     * setActiveBackground then paints only the chosen label with mSelectedBackgroundColor.
     */
    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;
    TextView mChaplinText;
    TextView mSciFiText;
    TextView m8mmText;
    TextView mHauntedText;
    /**
     * A null value means no theme is selected. Tapping the button of the theme already selected
     * returns it to null.
     */
    ThemeType activeEffect;
    static final String TAG = WelcomeScreenCameraFragment.class.getSimpleName();
    View mTryThemLayout;
    View scifi;
    private View Eight_mm;
    private View haunted;
    private View chaplin;
    /**
     * Float.MAX_VALUE is a sentinel meaning the label's resting Y has not been measured yet.
     * updateInitTry replaces it once, after layout.
     */
    float mInitTryThemY = Float.MAX_VALUE;
    /**
     * Written by setActiveScreen. permissionGranted opens the camera only while this page is the
     * active one.
     */
    private boolean mActive = false;
    private boolean mFinShowAnimation = false;
    private boolean mFinHideAnimation = false;
    private ThemeType mActiveTheme;
    private View mFadeOverlay;
    /**
     * Loading spinner. It is shown while a recorder starts or closes, and hidden when the camera
     * opens or the player becomes ready.
     */
    View mProgress;
    /**
     * Starts true, turns false in onCameraOpened, and turns true again in onCameraReleased.
     */
    boolean isCameraReleased = true;

    /**
     * Both branches first reset to the same start state: the four buttons are scaled to zero, and
     * the try-them label is transparent and pushed below its measured resting Y. Only the show
     * branch then animates back in. mInitTryThemY must already hold a real Y, which animateThemes
     * guarantees.
     */
    final void animateThemesInternal(boolean show) {
        if (show) {
            //animate into
            int tryHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) +
                    getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            // Distance that drops the label out of view: theme row height plus label height plus
            // the label's bottom margin. For example, 100 + 40 + 20 gives 160 px below rest.
            int one = tryHeight + ((ViewGroup.MarginLayoutParams)mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(scifi, 0);
            scaleView(Eight_mm, 0);
            scaleView(chaplin, 0);
            scaleView(haunted, 0);
            // mInitTryThemY comes from updateInitTry, so this is measured against the laid-out
            // position rather than the sentinel.
            mTryThemLayout.setY(one + mInitTryThemY);
            mTryThemLayout.setVisibility(View.VISIBLE);
            mFinHideAnimation = false;
            mFinShowAnimation = true;
            // Buttons pop in one after another, each over 300 ms, with starts 80 ms apart: chaplin
            // at 0, scifi at 80, 8mm at 160 and haunted at 240. The last one therefore ends at 540
            // ms.
            chaplin.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(0).start();
            scifi.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80).start();
            Eight_mm.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80 * 2).start();
            // Only the last button's end action moves the label, so the label rises after every
            // button has finished scaling.
            haunted.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80 * 3).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The label slides back to its resting Y and fades in, with an overshoot that
                    // makes it bounce past the target before settling.
                    mTryThemLayout.animate().y(mInitTryThemY).alpha(1).setDuration(300).setInterpolator(
                            new OvershootInterpolator()).start();
                    // Centres the label on the scifi button, using integer halves of the widths.
                    // For example, scifi at x 200 and width 120 with a label width of 300 gives
                    // 200 + 60 - 150 = 110.
                    mTryThemLayout.setX(scifi.getX() + scifi.getWidth() / 2 - mTryThemLayout.getWidth() / 2);
                }
            }).start();
        } else {
            // Hide path: the start state is applied at once, with no animation, so the buttons and
            // label vanish instantly.
            int tryHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) +
                    getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            int one = tryHeight + ((ViewGroup.MarginLayoutParams)mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(scifi, 0);
            scaleView(Eight_mm, 0);
            scaleView(chaplin, 0);
            scaleView(haunted, 0);
            mTryThemLayout.setY(one + mInitTryThemY);
        }
    }

    /**
     * Streams the raw resource into destPath in 1 KB chunks until read returns no more bytes,
     * overwriting any existing file. Both streams are closed in finally, even when a write throws.
     * os stays null if the output file cannot be opened.
     */
    private void copyRAWtoSDCard(int source, String destPath) throws IOException {
        InputStream is = getResources().openRawResource(source);
        FileOutputStream os = null;
        byte[] buffer = new byte[1024];
        int lenght;
        try {
            os = new FileOutputStream(destPath);
            while ((lenght = is.read(buffer)) > 0) {
                os.write(buffer, 0, lenght);
            }

        } finally {
            is.close();
            if (os != null)
                os.close();
        }
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() returns a bundle rather than null.
     */
    public static WelcomeScreenCameraFragment newInstance() {
        Bundle bundle = new Bundle();
        WelcomeScreenCameraFragment mFragment = new WelcomeScreenCameraFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    private void scaleView(View view, float val) {
        view.setScaleX(val);
        view.setScaleY(val);
    }

    /**
     * Also hides the try-them hint once a theme has been picked. It becomes visible again only
     * through the show branch of animateThemesInternal.
     */
    final void setActiveBackground(TextView textView) {
        if (mTryThemLayout.getVisibility() == View.VISIBLE) {
            mTryThemLayout.setVisibility(View.GONE);
        }
        clearBackground();
        textView.setBackgroundColor(mSelectedBackgroundColor);
    }

    /**
     * Looks up the four theme buttons and gives each the same three-case toggle. With no theme
     * selected, the tapped theme is applied. Tapping the selected theme deselects it. Tapping a
     * different theme switches to it. The theme goes to the camera if present, otherwise to the
     * movie player, and a matching sound plays only on the camera path.
     */
    private void setButtonOnClickListener() {
        chaplin = rootView.findViewById(R.id.chaplinButton);
        chaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a camera exists but its engine is still starting. With no
                // camera, the player path is always allowed.
                if (vzCamera == null || ((RecorderFragment) vzCamera).isEngineReady()) {
                    if (activeEffect == null) {
                        activeEffect = ThemeType.VZChaplinTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZChaplinTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZChaplinTheme);
                        }

                        if (vzCamera != null) {
                            // The previous theme sound is released before a new one is created, so
                            // two sounds never overlap.
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }

                        // The analytics event records the label text shown to the user, not the
                        // enum name.
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);
                    } else if (activeEffect == ThemeType.VZChaplinTheme) {
                        activeEffect = null;
                        clearBackground();

                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }

                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZOriginalTheme);
                            ((PlayerFragment) vzMoviePlayer).stopPlayer();
                        }
                    } else {
                        // Switch case: the highlight and analytics are updated before the new
                        // theme is applied and its sound restarted.
                        activeEffect = ThemeType.VZChaplinTheme;
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZChaplinTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZChaplinTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }
                    }

                }

            }
        });

        scifi = rootView.findViewById(R.id.ScifiButton);
        // Same toggle as the Chaplin button, for VZSciFiTheme with the scifi sound. In the first
        // case the label is highlighted before the analytics call.
        scifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecorderFragment) vzCamera).isEngineReady()) {
                    if (activeEffect == null) {
                        activeEffect = ThemeType.VZSciFiTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZSciFiTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZSciFiTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }

                        setActiveBackground(mSciFiText);
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mSciFiText.getText().toString());
                    } else if (activeEffect == ThemeType.VZSciFiTheme) {
                        activeEffect = null;
                        clearBackground();

                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }

                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZOriginalTheme);
                            ((PlayerFragment) vzMoviePlayer).stopPlayer();
                        }
                    } else {
                        activeEffect = ThemeType.VZSciFiTheme;
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mSciFiText.getText().toString());
                        setActiveBackground(mSciFiText);
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZSciFiTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZSciFiTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }


                    }
                }


            }
        });

        Eight_mm = rootView.findViewById(R.id.eight_mmButton);
        // Same toggle for VZ8MMTheme, played with the eight_mm sound.
        Eight_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecorderFragment) vzCamera).isEngineReady()) {
                    if (activeEffect == null) {
                        activeEffect = ThemeType.VZ8MMTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZ8MMTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZ8MMTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }

                        setActiveBackground(m8mmText);
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(m8mmText.getText().toString());
                    } else if (activeEffect == ThemeType.VZ8MMTheme) {
                        activeEffect = null;
                        clearBackground();

                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZOriginalTheme);
                            ((PlayerFragment) vzMoviePlayer).stopPlayer();
                        }
                    } else {
                        activeEffect = ThemeType.VZ8MMTheme;
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(m8mmText.getText().toString());
                        setActiveBackground(m8mmText);
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZ8MMTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZ8MMTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }


                    }
                }

            }
        });

        haunted = rootView.findViewById(R.id.hauntedButton);
        // Same toggle for VZHauntedTheme, played with the haunted track.
        haunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecorderFragment) vzCamera).isEngineReady()) {
                    if (activeEffect == null) {
                        activeEffect = ThemeType.VZHauntedTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZHauntedTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZHauntedTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);

                            mediaPlayer.start();
                        }
                        setActiveBackground(mHauntedText);
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mHauntedText.getText().toString());
                    } else if (activeEffect == ThemeType.VZHauntedTheme) {
                        activeEffect = null;
                        clearBackground();

                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZOriginalTheme);
                            ((PlayerFragment) vzMoviePlayer).stopPlayer();
                        }
                    } else {
                        activeEffect = ThemeType.VZHauntedTheme;
                        AnalyticsManager.getInstance(getContext()).trackOnboardingThemeSampled(mHauntedText.getText().toString());
                        setActiveBackground(mHauntedText);
                        if (vzCamera != null)
                            vzCamera.setTheme(ThemeType.VZHauntedTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(ThemeType.VZHauntedTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);
                            mediaPlayer.start();
                        }


                    }
                }
            }
        });
    }

    /**
     * Player readiness flag, separate from mIsCameraReady, which tracks the camera. Set in
     * moviePlayerReadyToPlay. pause, play and stopPlayer are called only once it is true.
     */
    boolean isPlayerReady = false;
    /**
     * Builds a new recorder set to the 640x480 preset, the front camera and aspect fill. It
     * replaces whatever fragment sits in the camera container, including a movie player. The
     * spinner stays visible until onCameraOpened. mProgress must already be found, which is why
     * onCreateView calls this last.
     */
    private void setUpCamera() {
        mIsCameraReady = false;
        mProgress.setVisibility(View.VISIBLE);
        vzCamera = new RecorderFragment();
        vzCamera.setPreset(RecordingPreset.VZRecordingPreset640X480);
        vzCamera.setCamera(CameraFacing.VZFrontCamera);
        vzCamera.setAspect(AspectMode.VZAspectFill);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft;
        ft = fm.beginTransaction();

        ft.replace(R.id.cameraViewContainer, vzCamera.getFragment());
        // commitAllowingStateLoss does not throw if the activity state was already saved. The
        // transaction is applied later on the UI thread, so the callback and auto-start below are
        // set before the recorder attaches.
        ft.commitAllowingStateLoss();
        vzCamera.setRecordingCallback(new RecordingCallback() {

            @Override
            public void onFirstFrameRendered() {
                // Marks the camera as having shown a frame, then posts a redraw and relayout to
                // the UI thread so the preview appears.
                mIsCameraReady = true;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                    rootView.invalidate();
                    rootView.requestLayout();

                    }
                });
            }

            @Override
            public void onCameraInitialized() {

            }

            @Override
            public void onCameraOpened() {
                // The spinner must be changed on the UI thread. The null check skips that step
                // once the fragment is detached, but the released flag below is still updated.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });

                isCameraReleased = false;
            }

            @Override
            public void didStartRecording() {

            }

            @Override
            public void didStopRecording() {

            }

            @Override
            public void didSwitchCameraToMode(RecordingPreset preset) {
            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onCameraFlashToggled() {
            }

            @Override
            public void onFocusFinished(boolean b) {
            }

            @Override
            public void onFirstFrameAfterFlip() {
            }

            @Override
            public void onCameraReleased() {
                isCameraReleased = true;
            }

            @Override
            public void onCameraError() {
                Toast.makeText(getContext(), R.string.camera_error, Toast.LENGTH_SHORT).show();
            }
        });

        ((RecorderFragment) vzCamera).setAutoStart(true);

    }

    /**
     * Fallback used when the camera is not set up: plays a bundled clip. The clip is copied to
     * Temp/temp2.mp4 under the audio base path only if that file is missing. A failed copy is
     * logged and its partial file removed. A second call just hides the permission overlay and spinner.
     */
    private void setUpPlayer() {

        // First call builds the player. Later calls take the else branch, which only hides the
        // permission overlay and the spinner.
        if (vzMoviePlayer == null) {
            relativeLayout.setVisibility(View.GONE);
            button.setOnClickListener(null);

            // mkdir creates only the last folder, so the base path must already exist.
            File folder = new File(AudioClipsManager.getBasePath() + File.separator + "Temp");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder.getAbsolutePath() + File.separator + "temp2.mp4");
            // The bundled clip is copied once and the cached file is reused afterwards.
            if (!file.exists()) {
                try {
                    copyRAWtoSDCard(R.raw.home_screen_02, folder.getAbsolutePath() + File.separator + "temp2.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
            vzMoviePlayer = DownloadManager.createPlayer();
            vzMoviePlayer.setPlayerListener(new MoviePlayerListener() {
                // Set when playback reaches the end and consumed by the next pause event. That
                // pause then restarts playback instead of clearing effects.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerWillStartLoading() {

                }

                @Override
                public void moviePlayerReadyToPlay() {
                    // Once ready, the player is stopped and restarted. isPlayerReady is set before
                    // play, so the lifecycle methods may control it from then on.
                    mProgress.setVisibility(View.GONE);
                    ((PlayerFragment) vzMoviePlayer).stopPlayer();
                    isPlayerReady = true;
                    vzMoviePlayer.play();
                }

                @Override
                public void moviePlayerLoadFailedWithError(EffectFilter movieLoadErrorType) {
                    Toast.makeText(getContext(), "Failed:" + movieLoadErrorType, Toast.LENGTH_SHORT).show();
                }

                public void moviePlayerSeekDidStart() {

                }

                @Override
                public void moviePlayerSeekDidFinish() {
                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                @Override
                public void moviePlayerDidPausePlayback() {
                    // A pause that follows the end of the clip restarts playback. Any other pause
                    // clears the theme selection and highlight through clearEffects.
                    if (mHasReachedEnd) {
                        mHasReachedEnd = false;
                        try {
                            vzMoviePlayer.play();
                            Log.d(TAG, "moviePlayerDidPausePlayback: " + vzMoviePlayer.getPosition());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    } else {
                        clearEffects();
                    }
                }

                @Override
                public void moviePlaybackDidReachEnd() {
                    mHasReachedEnd = true;
                }
            });
            // Loads from the same Temp/temp2.mp4 path the copy step writes to.
            vzMoviePlayer.loadMovie(folder.getPath() + File.separator + "temp2.mp4");
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.cameraViewContainer, vzMoviePlayer.getFragment());
            ft.commitAllowingStateLoss();
        } else {
            Log.d(TAG, "setUpPlayer: " + vzMoviePlayer);
            relativeLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }


    }

    /**
     * Records the label's laid-out Y only once, while the sentinel is still set, and hides the
     * label until it is animated in.
     */
    final void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0);
        }
    }

    /**
     * Before the label's Y is known, the work is posted to the label's queue so it runs after
     * layout; the posted task records Y and then animates. Once Y is known, it animates at once.
     */
    public void animateThemes(final boolean show) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(show);
                }
            });
        } else {
            animateThemesInternal(show);
        }
    }

    /**
     * Handles the permission button. When requestPermissions returns true, a recorder is set up
     * and openCamera is deferred to the UI queue. Request code 12 is the same one
     * requestCameraPermission uses.
     */
    @Override
    public void onClick(View v) {
        if (PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12)) {
            setUpCamera();
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The remaining steps depend on this view. setButtonOnClickListener, the lookups and
        // initCamera all search rootView.
        rootView = inflater.inflate(R.layout.fragment_welcome_screen_camera, container, false);
        PrefsHelper.setEnabled(true);

        TextView welcome = (TextView) rootView.findViewById(R.id.welcome_to_vizmato);
        welcome.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) rootView.findViewById(R.id.textView3);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        setButtonOnClickListener();

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.onboarding_permission_layout);
        button = (Button) rootView.findViewById(R.id.permission_button);
        button.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Without camera permission, the permission overlay is shown and this fragment handles its
        // button click.
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            relativeLayout.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);

        }


        mFadeOverlay = rootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = rootView.findViewById(R.id.welcome_camera_progress);
        mUnselectedBackgroundColor = AppUtils.resolveColor(getContext(), R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = AppUtils.resolveColor(getContext(), R.color.app_accent_pink);

        mChaplinText = (TextView) rootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSciFiText = (TextView) rootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        m8mmText = (TextView) rootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mHauntedText = (TextView) rootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mTryThemLayout = rootView.findViewById(R.id.welcome_camera_try_them_layout);
        ((TextView) rootView.findViewById(R.id.welcome_camera_try_them_text)).setTypeface(
                DZDazzleApplication.getLibraryTypeface());

        // Runs last because setUpCamera shows mProgress, which must already be found.
        initCamera();
        return rootView;
    }

    /**
     * Releases the theme sound. releaseMediaPlayer also resets the movie player's theme when one
     * is still set.
     */
    @Override
    public void onDestroy() {
        mIsCameraReady = false;
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        mIsCameraReady = false;
        // The listener is removed before stopping, so player callbacks do not reach this fragment
        // after its view is gone.
        if (vzMoviePlayer != null) {
            vzMoviePlayer.setPlayerListener((MoviePlayerListener) null);
            vzMoviePlayer.stop();
        }
        vzMoviePlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Asks the activity to close the recorder on both paths. On the player path the effects
        // are then cleared, and the player is paused only once it is ready.
        closeCamera();

        if (vzMoviePlayer != null) {
            clearEffects();

            if (isPlayerReady)
                vzMoviePlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Player path: the spinner is hidden and playback resumes if ready. Camera path: the
        // camera reopens only if a frame was rendered before.
        if (vzMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isPlayerReady)
                vzMoviePlayer.play();
        } else {
            if (mIsCameraReady) {
                openCamera();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void updatePositioning(final float offset, final boolean inverse) {
        // Moves the description text with the page swipe. offset is scaled by screen width: y =
        // offset × width, and x = -(0.25 × width - 0.25 × y), or 0.25 × y when inverse. The text
        // is placed at -x. For example, width 1000 and offset 0.4 give y = 400, then x = -150 and
        // text at 150, or x = 100 and text at -100 when inverse.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        //animate text positioning
        float y = offset * width;
        float x = -(0.25f * width - 0.25f * y);
        x = inverse ? +(0.25f * y) : x;
        mDescription.setX(-x);
        int layoutTryThemHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) +
                getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
        if (inverse) {
            //enter to this fragment
            if (offset <= 0.4f) {
                float tryThemY = (0.4f + offset) / 1.60f * layoutTryThemHeight - layoutTryThemHeight * 0.25f;
            }
        } else {
            //exit from this fragment
            if (offset >= 0.6f) {
                float tryThemY = layoutTryThemHeight - layoutTryThemHeight * (2.4f * (offset - 0.6f));
            }
        }

    }

    /**
     * Does nothing without camera permission. If needed it creates the recorder and hides the
     * permission overlay. The engine check and activity call are posted to rootView, so they run
     * on the UI thread after current work. The spinner shows only while the engine is not ready,
     * but the recorder is always handed to the activity.
     */
    public void openCamera() {
        if (PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            if (vzCamera == null) {
                setUpCamera();
                relativeLayout.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }
            if (mCameraCallback == null) {
                // Detached from its activity, so there is no callback to use. A stack trace is
                // printed and the open is abandoned.
                if (getActivity() == null) {
                    new NullPointerException().printStackTrace();
                    return;
                } else {
                    mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
                }
            }
            if (vzCamera != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (((RecorderFragment) vzCamera).isEngineReady()) {
                            //camera is started previously, just call callback
                        } else {
                            mProgress.setVisibility(View.VISIBLE);
                        }
                        mCameraCallback.openCamera(((RecorderFragment) vzCamera));
                    }
                });
                rootView.requestLayout();
            }
        }
    }

    /**
     * With permission, the recorder is set up at creation. Without it, the overlay stays and setup
     * waits for permissionGranted or the button.
     */
    public void initCamera() {
        if (PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            setUpCamera();
        }
    }

    @Override
    public void updateAlpha(float alpha, boolean inverse) {
        // Only the fade overlay follows the alpha passed in.
        mFadeOverlay.setAlpha(alpha);
        float inverseAlpha = 1.0f - alpha;
    }

    @Override
    public void setActiveScreen(final boolean active) {
        mActive = active;
    }

    /**
     * When true, the theme buttons are animated in, a new recorder is set up, and the camera opens
     * only if this page is active. When false, the bundled-clip player is used instead.
     */
    public void permissionGranted(boolean flag) {

        if (flag) {
            animateThemes(true);
            setUpCamera();
            if (mActive) {
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
            relativeLayout.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            setUpPlayer();
        }
    }

    /**
     * Stops the player only if it is ready. It resets the frame when a frame effect is active,
     * then clears the selection and every label highlight. Safe to call on the camera path, where
     * only the selection and highlight are reset.
     */
    public void clearEffects() {
        if (vzMoviePlayer != null) {
            PlayerFragment fragment = (PlayerFragment) vzMoviePlayer;
            if (isPlayerReady)
                fragment.stopPlayer();

            if (fragment.getActiveEffect() != null) {
                vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
            }
        }
        activeEffect = null;
        clearBackground();
    }

    /**
     * Returns early when no callback can be found because the fragment is detached. Otherwise it
     * clears the highlights, releases the theme sound and shows the spinner. It then asks the
     * activity to close the recorder and stops the movie player if one is ready.
     */
    public void closeCamera() {
        if (mCameraCallback == null) {
            if (getActivity() == null) {
                new NullPointerException().printStackTrace();
                return;
            } else {
                mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
            }
        }
        clearBackground();

        //stop MediaPlayer
        releaseMediaPlayer();

        mProgress.setVisibility(View.VISIBLE);
        mCameraCallback.closeCamera(((RecorderFragment) vzCamera));
        try {
            if (vzMoviePlayer != null && isPlayerReady)
                ((PlayerFragment) vzMoviePlayer).stopPlayer();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A callback set here is used instead of the lazy cast of the activity.
     */
    public void setCameraCallback(WelcomeScreenCameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }

    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * NONE asks for camera permission when it is missing, and otherwise opens the camera. CAMERA
     * opens the camera directly. Any other value, including PLAYER or null, falls through to the
     * bundled-clip player.
     */
    public void requestCameraPermission(LayoutType activeStep) {

        if (activeStep == LayoutType.NONE) {
            //request for permission to open camera
            if (!PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
                PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12);
            } else {
                Log.d(TAG, "requestCameraPermission: "
                        + PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}));
                openCamera();
            }
        } else if (activeStep == LayoutType.CAMERA) {
            openCamera();
        } else {
            //request player open
            setUpPlayer();
        }
    }

    /**
     * Resumes the current theme sound only if it exists and is not already playing.
     */
    public void startMediaPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Releases the sound player but keeps its reference; the next theme selection replaces it. If
     * a movie player exists and a theme is selected, any frame effect is reset and the theme
     * returns to original. A NullPointerException inside that block is caught and logged.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.release();

        try {
            if (vzMoviePlayer != null) {
                if (activeEffect != null) {
                    if (vzMoviePlayer.getActiveEffect() != null)
                        vzMoviePlayer.resetFrame();
                    vzMoviePlayer.setTheme(ThemeType.VZOriginalTheme);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a sound that is playing, so calling it twice in a row is harmless.
     */
    public void pauseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * enum for layout type
     */
    public enum LayoutType {

        /**
         * Used by requestCameraPermission to open the camera directly.
         */
        CAMERA,
        PLAYER,
        /**
         * Makes requestCameraPermission check camera permission first and open the camera only if
         * it is granted.
         */
        NONE

    }

    /**
     * camera callback interface
     */
    public interface WelcomeScreenCameraCallback {
        /**
         * Called with the recorder once openCamera has posted its work, whether or not the engine
         * is ready yet.
         */
        void openCamera(RecorderFragment vzCamera);

        /**
         * Called from closeCamera with the current recorder, which is null if no recorder was ever
         * set up.
         */
        void closeCamera(RecorderFragment vzCamera);
    }


}
