/*
 * Plays a clip bundled with the app on the welcome screen and lets the user switch one of four
 * preview effects on or off over it. setupPlayer copies the clip into a Temp folder if it is not
 * already there, creates the player, attaches a listener that loops the clip, and hosts the
 * player's fragment inside postEditingView. setupView wires the four buttons. Each button stops
 * the player, sets a frame effect and restyles the icons and labels through setActiveBackground
 * and clearBackground. mActiveEffect holds the one selected effect and is shared by the click
 * handlers, the listener, clearEffects and onPause. The host screen drives this fragment through
 * setIsFragmentActive, playVideo, pauseVideo and the transition callbacks animateIAs, updateAlpha
 * and updatePositioning.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.api.DownloadManager;
import com.fennezo.editor.videostar_framework.api.MoviePlayer;
import com.fennezo.editor.videostar_framework.api.MoviePlayerListener;
import com.fennezo.editor.videostar_framework.player.PlayerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every cast of vzMoviePlayer to PlayerFragment in this class assumes that
 * DownloadManager.createPlayer returns a PlayerFragment; the cast throws if it does not.
 */
public class WelcomeScreenPlayerFragment extends Fragment implements WelcomeScreenTransitionHelper{

    private static final String TAG = WelcomeScreenPlayerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * The view responsible for displaying the footage being played.
     */
    MoviePlayer vzMoviePlayer;
    /**
     * Null means normal playback. A button click sets this field and a second click on the same
     * button clears it. clearEffects and onPause also clear it. The listener reads it to reapply
     * the effect after the clip loops.
     */
    FrameEffect mActiveEffect;
    View rootView;
    View mTryThemLayout;
    ImageView mColorImage;
    ImageView mMirrorImage;
    ImageView mFluidicImage;
    ImageView mPulseImage;
    TextView mColorText;
    TextView mMirrorText;
    TextView mFluidicText;
    TextView mPulseText;
    View colorButton;
    private View mFadeOverlay;
    private TextView mDescription;
    /**
     * Set to true once in moviePlayerReadyToPlay and never reset. pauseVideo reads it so that
     * pause is not called on a player that has not loaded.
     */
    boolean isPlayerReady = false;
    /**
     * Float.MAX_VALUE marks that the hint's laid-out Y position has not been captured yet.
     * updateInitTry replaces it exactly once.
     */
    float mInitTryThemY = Float.MAX_VALUE;
    /**
     * Resolved in onCreateView. It is used both as the multiply tint for selected icons and as the
     * color of the selected label.
     */
    private int mSelectedColor;
    private View mirrorButton;
    private View pulseButton;
    private View fluidicButton;

    private boolean mActive = false;
    /**
     * Read only when the player reports that it is ready. Setting it to true after that point does
     * not start playback by itself.
     */
    boolean isFragmentActive = false;


    /**
     * Streams a raw resource to a file in 1 KB chunks and overwrites any existing file at that
     * path. If the output file cannot be opened, the input stream is closed before the exception
     * is rethrown. The finally block closes both streams whether or not the copy fails. The loop
     * ends when read returns -1 at end of stream.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Multiplying by white leaves every pixel unchanged, so this removes any selection tint.
     */
    private void deselectFilter(ImageView view) {
        view.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
    }
    public static WelcomeScreenPlayerFragment newInstance() {

        Bundle args = new Bundle();
        WelcomeScreenPlayerFragment fragment = new WelcomeScreenPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void scaleView (View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }
    /**
     * Hides the "try them" hint the first time any effect is picked. It then resets all four
     * buttons and highlights only the chosen one, so at most one button looks selected. The color
     * button swaps its drawable instead of being tinted. v must not be null.
     */
    final void setActiveBackground(ImageView v, TextView t) {
        if (mTryThemLayout.getVisibility() == View.VISIBLE) {
            mTryThemLayout.setVisibility(View.GONE);
        }
        //deselect others

        clearBackground();

        if (v.equals(mColorImage)) {
            v.setImageResource(R.drawable.ia_color_active);
        } else {
            setFilterSelected(v);
        }

        t.setTextColor(mSelectedColor);

    }

    /**
     * A multiply tint turns white areas into mSelectedColor and leaves black areas black.
     */
    private void setFilterSelected(ImageView view) {
        view.setColorFilter(new PorterDuffColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * The clip is copied only when the temp file is missing. If the copy fails, the partial file
     * is deleted so the next call tries again. mkdir creates only the last folder, so the base
     * path must already exist.
     */
    private void setupPlayer() {
        File rootPath = new File(AudioClipsManager.getBasePath() + File.separator + "Temp");
        if (!rootPath.exists()) {
            rootPath.mkdir();
        }
        File temp1 = new File(rootPath.getAbsolutePath() + File.separator + "temp1.mp4");
        if (!temp1.exists()) {
            try {
                copyRAWtoSDCard(R.raw.home_screen_01, temp1.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                temp1.delete();
            }
        }
        vzMoviePlayer = DownloadManager.createPlayer();
        vzMoviePlayer.setPlayerListener(new MoviePlayerListener() {

            // Marks that the clip has ended. This lets the next pause callback tell a pause at the
            // end of the clip apart from any other pause.
            private boolean mHasReachedEnd;

            // At the end of the clip the player is stopped and set back to normal playback. The
            // flag makes the following pause callback restart the clip.
            @Override public void moviePlaybackDidReachEnd() {
                mHasReachedEnd = true;
                ((PlayerFragment) vzMoviePlayer).stopPlayer();
                vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
            }

            // A pause that follows the end of the clip restarts playback. It then reapplies
            // mActiveEffect and its highlight on the UI thread. For example, with mirror selected,
            // the clip ends, the frame becomes normal, the pause callback calls play, and the
            // posted runnable sets mirror and highlights the mirror button again. Any other pause
            // clears all effects.
            @Override public void moviePlayerDidPausePlayback() {
                if (mHasReachedEnd) {
                    vzMoviePlayer.play();
                    mHasReachedEnd = false;
                    vzMoviePlayer.play();

                    // Posting runs the UI update on the main thread after the current message,
                    // once play has been requested.
                    rootView.post(new Runnable() {
                        @Override public void run() {
                            ImageView backgroundView = null;
                            TextView textView = null;
                            if (mActiveEffect != null) {
                                vzMoviePlayer.setFrame(mActiveEffect);
                                switch (mActiveEffect) {
                                    case VZMirrorInstantEffect:
                                        backgroundView = mMirrorImage;
                                        textView = mMirrorText;
                                        break;
                                    case VZPulseInstantEffect:
                                        backgroundView = mPulseImage;
                                        textView = mPulseText;
                                        break;
                                    case VZColorsFlickerAction:
                                        backgroundView = mColorImage;
                                        textView = mColorText;
                                        break;
                                    case VZFluidInstantAction:
                                        backgroundView = mFluidicImage;
                                        textView = mFluidicText;
                                        break;
                                }
                                setActiveBackground(backgroundView, textView);
                            }
                        }
                    });
                } else {
                    clearEffects();
                }
            }

            @Override public void moviePlayerDidStartPlayback() {

            }

            // Load failures are only shown to the user as a short toast. No retry is attempted.
            @Override public void moviePlayerLoadFailedWithError(EffectFilter error) {
                Toast.makeText(getContext(), "Failed:" + error,
                        Toast.LENGTH_SHORT).show();
            }

            // Playback is held until the movie is ready. It starts automatically only if the
            // fragment was flagged active. isPlayerReady also gates pauseVideo().
            @Override
            public void moviePlayerReadyToPlay() {
                ((PlayerFragment) vzMoviePlayer).stopPlayer();

                isPlayerReady = true;
                if (isFragmentActive){
                    vzMoviePlayer.play();
                }

            }

            @Override public void moviePlayerSeekDidFinish() {

            }

            public void moviePlayerSeekDidStart() {

            }

            @Override public void moviePlayerWillStartLoading() {

            }
        });
        // Uses the same path as temp1. If the copy failed, the file is missing and the load is
        // expected to end in moviePlayerLoadFailedWithError.
        vzMoviePlayer.loadMovie(rootPath.getPath() + File.separator + "temp1.mp4");
        FragmentManager childFragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // getFragment() supplies the player fragment. It is hosted in postEditingView through
        // the child manager, so its lifecycle follows this fragment.
        transaction.replace(R.id.postEditingView, vzMoviePlayer.getFragment());
        transaction.commit();
    }

    /**
     * Wires the four effect buttons with identical toggle logic. It also sets typefaces and looks
     * up the views that the highlight and transition methods use later, so it must run before any
     * of them.
     */
    private void setupView(){
        mActiveEffect = null;

        pulseButton = rootView.findViewById(R.id.pulseButton);
        pulseButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                ((PlayerFragment) vzMoviePlayer).stopPlayer();

                // There are three cases. With no effect, the click selects this one and logs
                // analytics. With this effect already active, the click returns to normal
                // playback. With another effect active, the click switches to this one without
                // logging analytics. For example, pulse then pulse gives normal playback, and
                // pulse then color gives color with only one analytics event.
                if (mActiveEffect == null) {
                    vzMoviePlayer.setFrame(FrameEffect.VZPulseInstantEffect);
                    mActiveEffect = FrameEffect.VZPulseInstantEffect;
                    setActiveBackground(mPulseImage, mPulseText);
                    // The event is labeled with the button's visible text, so the analytics value
                    // follows the displayed string.
                    AnalyticsManager.getInstance(getContext()).trackOnboardingEffectSampled(mPulseText.getText().toString());
                } else if (mActiveEffect == FrameEffect.VZPulseInstantEffect) {
                    vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
                    mActiveEffect = null;
                    clearBackground();
                } else {
                    vzMoviePlayer.setFrame(FrameEffect.VZPulseInstantEffect);
                    mActiveEffect = FrameEffect.VZPulseInstantEffect;
                    setActiveBackground(mPulseImage, mPulseText);
                }
            }
        });

        colorButton = rootView.findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((PlayerFragment) vzMoviePlayer).stopPlayer();

                if (mActiveEffect == null) {
                    vzMoviePlayer.setFrame(FrameEffect.VZColorsFlickerAction);
                    mActiveEffect = FrameEffect.VZColorsFlickerAction;
                    setActiveBackground(mColorImage, mColorText);
                    AnalyticsManager.getInstance(getContext()).trackOnboardingEffectSampled(mColorText.getText().toString());
                } else if (mActiveEffect == FrameEffect.VZColorsFlickerAction) {
                    vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
                    mActiveEffect = null;
                    clearBackground();
                } else {
                    vzMoviePlayer.setFrame(FrameEffect.VZColorsFlickerAction);
                    mActiveEffect = FrameEffect.VZColorsFlickerAction;
                    setActiveBackground(mColorImage, mColorText);
                }
            }
        });

        mirrorButton = rootView.findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                ((PlayerFragment) vzMoviePlayer).stopPlayer();

                if (mActiveEffect == null) {
                    vzMoviePlayer.setFrame(FrameEffect.VZMirrorInstantEffect);
                    mActiveEffect = FrameEffect.VZMirrorInstantEffect;
                    setActiveBackground(mMirrorImage, mMirrorText);
                    AnalyticsManager.getInstance(getContext()).trackOnboardingEffectSampled(mMirrorText.getText().toString());
                } else if (mActiveEffect == FrameEffect.VZMirrorInstantEffect) {
                    vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
                    mActiveEffect = null;
                    clearBackground();
                } else {
                    vzMoviePlayer.setFrame(FrameEffect.VZMirrorInstantEffect);
                    mActiveEffect = FrameEffect.VZMirrorInstantEffect;
                    setActiveBackground(mMirrorImage, mMirrorText);
                }
            }
        });

        fluidicButton = rootView.findViewById(R.id.fluidicButton);
        fluidicButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                ((PlayerFragment) vzMoviePlayer).stopPlayer();

                if (mActiveEffect == null) {
                    vzMoviePlayer.setFrame(FrameEffect.VZFluidInstantAction);
                    mActiveEffect = FrameEffect.VZFluidInstantAction;
                    setActiveBackground(mFluidicImage, mFluidicText);
                    AnalyticsManager.getInstance(getContext()).trackOnboardingEffectSampled(mFluidicText.getText().toString());
                } else if (mActiveEffect == FrameEffect.VZFluidInstantAction) {
                    vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
                    mActiveEffect = null;
                    clearBackground();
                } else {
                    vzMoviePlayer.setFrame(FrameEffect.VZFluidInstantAction);
                    mActiveEffect = FrameEffect.VZFluidInstantAction;
                    setActiveBackground(mFluidicImage, mFluidicText);
                }
            }
        });

        TextView welcomeTo = (TextView) rootView.findViewById(R.id.welcome_to_vizmato);
        welcomeTo.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) rootView.findViewById(R.id.textView3);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        //Fade overlay
        mFadeOverlay = rootView.findViewById(R.id.welcome_fade_overlay_player);

        mTryThemLayout = rootView.findViewById(R.id.welcome_player_try_them_layout);
        TextView tryThemText =(TextView) rootView.findViewById(R.id.welcome_player_try_them_text);
        tryThemText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Posting waits for layout, so that getY returns the hint's real position before it is
        // captured and the hint is hidden.
        mTryThemLayout.post(new Runnable() {
            @Override public void run() {
                updateInitTry();
            }
        });

        mColorText = (TextView) rootView.findViewById(R.id.welcome_color_text);
        mColorText.setTypeface(DZDazzleApplication.getAppTypeface());

        mPulseText = (TextView) rootView.findViewById(R.id.welcome_pulse_text);
        mPulseText.setTypeface(DZDazzleApplication.getAppTypeface());

        mFluidicText = (TextView) rootView.findViewById(R.id.welcome_fluidic_text);
        mFluidicText.setTypeface(DZDazzleApplication.getAppTypeface());

        mMirrorText = (TextView) rootView.findViewById(R.id.welcome_mirror_text);
        mMirrorText.setTypeface(DZDazzleApplication.getAppTypeface());

        mColorImage = (ImageView) rootView.findViewById(R.id.welcome_color_image);
        mPulseImage = (ImageView) rootView.findViewById(R.id.welcome_pulse_image);
        mFluidicImage = (ImageView) rootView.findViewById(R.id.welcome_fluidic_image);
        mMirrorImage = (ImageView) rootView.findViewById(R.id.welcome_mirror_image);
    }

    /**
     * Only the first call captures the Y position, whether it comes from the posted runnable or
     * from animateIAs. Later calls do nothing, so the stored position is not overwritten by a Y
     * value that has already been shifted.
     */
    final void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0.0f);
        }
    }

    /**
     * Going down, the buttons start at scale 0 and the hint starts invisible, pushed down by
     * tryThemTop. The buttons then pop in over 300 ms each, starting 80 ms apart at 0, 80, 160 and
     * 240 ms. When the last one finishes at about 540 ms, the hint overshoots back up to its
     * captured Y and fades in. Going up, the same starting state is applied without any animation.
     */
    public void animateIAs(boolean animatingDown /* otherwise up */) {
        updateInitTry();

        if (animatingDown) {
            int tryThemBot = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) +
                    getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            // For example, a 80 px theme layout, a 20 px label and a 10 px bottom margin push the
            // hint 110 px below its resting position.
            int tryThemTop = tryThemBot + ((ViewGroup.MarginLayoutParams )mTryThemLayout.getLayoutParams()).bottomMargin;

            //init position
            mTryThemLayout.setAlpha(0.0f);
            scaleView(pulseButton, 0.0f);
            scaleView(colorButton, 0.0f);
            scaleView(mirrorButton, 0.0f);
            scaleView(fluidicButton, 0.0f);
            mTryThemLayout.setY(mInitTryThemY + tryThemTop);
            mTryThemLayout.setVisibility(View.VISIBLE);

            //animate in
            //scale iA panel
            pulseButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(0).start();
            colorButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80).start();
            mirrorButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(160).start();
            fluidicButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(240)
                    .withEndAction(new Runnable() {
                        @Override public void run() {
                            mTryThemLayout.animate().y(mInitTryThemY).alpha(1.0f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
                            // Centers the hint over the color button using integer halves. For
                            // example, a button at x 200 with width 100 and a hint 160 wide gives
                            // 200 + 50 - 80 = 170.
                            mTryThemLayout.setX(colorButton.getX() + colorButton.getWidth()/2 - mTryThemLayout.getWidth()/2);
                        }
                    }).start();

        }
        else {
            int tryThemBot = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) +
                    getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            int tryThemTop = tryThemBot + ((ViewGroup.MarginLayoutParams )mTryThemLayout.getLayoutParams()).bottomMargin;

            //init position
            mTryThemLayout.setAlpha(0.0f);
            scaleView(pulseButton, 0.0f);
            scaleView(colorButton, 0.0f);
            scaleView(mirrorButton, 0.0f);
            scaleView(fluidicButton, 0.0f);
            mTryThemLayout.setY(mInitTryThemY + tryThemTop);
        }
    }


    /**
     * Puts all four buttons back to their unselected look: a white tint on three icons, the
     * inactive drawable on the color icon, and white text on every label.
     */
    public void clearBackground() {
        deselectFilter(mPulseImage);

        mColorImage.setImageResource(R.drawable.ia_color);
        deselectFilter(mMirrorImage);
        deselectFilter(mFluidicImage);
        mPulseText.setTextColor(Color.WHITE);
        mColorText.setTextColor(Color.WHITE);
        mMirrorText.setTextColor(Color.WHITE);
        mFluidicText.setTextColor(Color.WHITE);
    }

    /**
     * Sets normal playback only when the player reports an active effect. The local selection and
     * highlights are cleared in every case.
     */
    public void clearEffects() {
        final PlayerFragment playerFragment = (PlayerFragment) vzMoviePlayer;

        playerFragment.stopPlayer();

        if (playerFragment.getActiveEffect() != null) {
            vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
        }
        mActiveEffect = null;
        clearBackground();
    }

    /**
     * The context given to ResourceFiles here is released again in onDestroy.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceFiles.setContext(getActivity());

    }

    /**
     * rootView has to be inflated first because setupView and the listener's posted runnable use
     * it. mSelectedColor is resolved before any button can be clicked. setupPlayer runs each time
     * the view is created, but the clip is copied only once.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_screen_player, container, false);


        mSelectedColor = AppUtils.resolveColor(getContext(),R.color.ia_selected_color);
        setupPlayer();
        setupView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        ResourceFiles.clearContext();
        super.onDestroy();
    }

    /**
     * Detaching the listener before stop keeps later player callbacks, which use rootView and the
     * icon views, away from this fragment. Setting the player to null makes playVideo, pauseVideo
     * and onResume do nothing until the view is created again.
     */
    @Override
    public void onDestroyView() {
        // release the resources!
        if (vzMoviePlayer != null) {
            vzMoviePlayer.setPlayerListener(null);
            vzMoviePlayer.stop();
        }
        vzMoviePlayer = null;
        super.onDestroyView();
    }

    /**
     * Leaving the screen returns the player to normal playback and drops the selection, so the
     * screen comes back with no effect chosen.
     */
    @Override
    public void onPause() {
        ((PlayerFragment) vzMoviePlayer).stopPlayer();
        vzMoviePlayer.setFrame(FrameEffect.VZNormalPlayback);
        clearBackground();
        mActiveEffect = null;

        super.onPause();
    }

    /**
     * setupPlayer runs again only when request 11 returns exactly two results and both are
     * granted.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupPlayer();
                }
                break;
        }
    }

    /**
     * Resumes playback only when the player exists and is not already playing. An
     * ErrorCodeException is only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (vzMoviePlayer != null &&  !vzMoviePlayer.isPlaying()) {
                vzMoviePlayer.play();
            }
        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Always clears effects. pause() is called only after the player has reported ready.
     */
    public void pauseVideo() {
        if ((vzMoviePlayer != null)) {
            clearEffects();
            if (isPlayerReady) {
                vzMoviePlayer.pause();
            }
        }
    }

    /**
     * Unlike pauseVideo, this does not check isPlayerReady before calling play.
     */
    public void playVideo() {
        if ((vzMoviePlayer != null)) {
            vzMoviePlayer.play();
        }
    }

    @Override
    public void setActiveScreen(boolean active) {
        mActive = active;
    }

    public void setIsFragmentActive(boolean active) {
        isFragmentActive = active;
    }

    /**
     * Only the overlay's alpha follows the transition. The direction is ignored.
     */
    @Override
    public void updateAlpha(float alpha, boolean animatingDown) {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * Slides the description sideways by a quarter of the screen width. With a width of 1080 and
     * alpha 0.4, xFix is 108. Going down, setX(-108) moves it left, reaching -270 at alpha 1.
     * Going up, xFix becomes 270 - 108 = 162, then -162, so setX(162), moving from 270 at alpha 0
     * back to 0 at alpha 1.
     */
    @Override
    public void updatePositioning(float alpha, boolean animatingDown) {
        // The width comes from the default display, so it is the full screen width, not the width
        // of this fragment.
        WindowManager windowManager =(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;

        float xPos = width*alpha;

        float xFix = xPos*0.25f;

        if (!animatingDown) {
            xFix = width * 0.25f - xFix;
            xFix = -xFix;
        }

        mDescription.setX(-xFix);

    }
}
