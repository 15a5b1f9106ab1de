package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

/**
 * First welcome page: the intro video plays in a loop behind the title and description. The
 * welcome screen pauses it when the page is left and resumes it when the page comes back.
 */
public class WelcomeScreenFragmentOne extends Fragment
{
    private static final String TAG = WelcomeScreenFragmentOne.class.getSimpleName();
    private static final String INTRO_VIDEO = "home_screen_03";

    private View mFadeOverlay;
    private TextView mDescription;
    private VideoView mVideoView;
    private boolean mPaused = false;

    public WelcomeScreenFragmentOne()
    {
        // Required empty public constructor
    }

    public static WelcomeScreenFragmentOne newInstance()
    {
        WelcomeScreenFragmentOne fragment = new WelcomeScreenFragmentOne();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_welcome_screen_fragment_one, container, false);

        TextView title = (TextView) root.findViewById(R.id.textView3);
        title.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) root.findViewById(R.id.textView2);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        mFadeOverlay = root.findViewById(R.id.welcome_fade_overlay_one);

        // The intro clip is looked up by name, as the home screen looks up its clips.
        int resId = getResources().getIdentifier(INTRO_VIDEO, "raw", getContext().getPackageName());
        mVideoView = (VideoView) root.findViewById(R.id.welcome_intro_video);
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                mediaPlayer.setLooping(true);
                if (!mPaused) {
                    mVideoView.start();
                }
            }
        });
        return root;
    }

    public void pauseVideo()
    {
        mPaused = true;
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void resumeVideo()
    {
        mPaused = false;
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * Sets the alpha of the overlay drawn over this page. It needs onCreateView to have run, since
     * mFadeOverlay is assigned there.
     */
    public void updateAlpha(float alpha)
    {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * Shifts the description by a quarter of the screen width per unit of offset, as the last
     * page does.
     */
    public void updatePositioning(float offSetIndex)
    {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        float backgroundTranslation = width * offSetIndex * 0.25f;
        mDescription.setX(backgroundTranslation);
    }
}
