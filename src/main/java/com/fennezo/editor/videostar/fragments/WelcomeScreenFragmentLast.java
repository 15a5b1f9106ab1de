/*
 * Final onboarding page: its start button stores a preference flag, logs onboarding completion,
 * opens the main activity and closes the current one with a fade. The host drives page transitions
 * through updateAlpha and updatePositioning, which touch views looked up in onCreateView and so
 * need it to have run first.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMainActivity;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;

public class WelcomeScreenFragmentLast extends Fragment
{
    private static final String TAG = WelcomeScreenFragmentLast.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private View mFadeOverlay;
    private TextView mDescription;
    private View mGetStartedLayout;
    /**
     * Assigned only when the start button is tapped.
     */
    SharedPreferences sharedPreferences;

    public WelcomeScreenFragmentLast()
    {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets none, so it matches calling the constructor directly.
     */
    public static WelcomeScreenFragmentLast newInstance()
    {
        WelcomeScreenFragmentLast fragment = new WelcomeScreenFragmentLast();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_welcome_screen_fragment_last, container, false);
        Button letsStart = root.findViewById(R.id.lets_start);
        letsStart.setTypeface(DZDazzleApplication.getLibraryTypeface());
        letsStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sharedPreferences = AppUtils.getPreferences(getContext());
                // apply writes the "welcomeScreen" flag as true in the background without blocking
                // the click.
                sharedPreferences.edit().putBoolean("welcomeScreen", true).apply();

                Intent intent = new Intent(getActivity(), DZMainActivity.class);
                AnalyticsManager.getInstance(getContext()).trackOnboardingCompleted();
                startActivity(intent);
                // finish runs after startActivity so the main activity replaces this one, and the
                // fade override applies to that switch.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        ImageView imageView=(ImageView)root.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView textView3=(TextView)root.findViewById(R.id.textView3);
        textView3.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) root.findViewById(R.id.textView2);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        // updateAlpha fades this overlay, while updatePositioning shifts the description view.
        mFadeOverlay = root.findViewById(R.id.welcome_fade_overlay_last);

        return root;
    }


    /**
     * The value goes straight to the overlay, where 0 is fully transparent and 1 opaque.
     */
    public void updateAlpha(float alpha)
    {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * Sets the description's x to width * offSetIndex * 0.25, querying the display on each call;
     * on a 1080 pixel wide screen an offset of 0.5 gives 135 px and -1 gives -270 px.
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
