/*
 * Full-screen progress overlay shown while a video is saved. It shows percent text, an
 * accent-tinted indeterminate spinner and a slide pager with five dot indicators. onAttach casts
 * the host activity to DZProgressbarCallback, so the host must implement it. The host drives
 * progress through setMaxProgress with setProgress, or through setProgressDirect, and receives
 * onFragmentClosed when the close button is tapped. An "OWNER_ACTIVITY" argument of
 * "library_screen" turns on library mode, which skips analytics on close and leaves the background
 * colour unset. The screen stays on from view creation until onDestroy.
 */
package com.fennezo.editor.videostar.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.SavingSlidesAdapter;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;

import java.util.Locale;

/**
 * Activities that contain this fragment must implement the
 * {@link ProgressbarFragment.DZProgressbarCallback} interface.
 */
public class ProgressbarFragment extends Fragment {

    ViewPager mSavingVideoPager;
    /**
     * Filled in setupViews and indexed by pager position; a position of 5 or more leaves all five
     * indicators deselected.
     */
    ImageView[] mPageIndcators = new ImageView[5];
    private ProgressBar mProgressBar;
    private TextView mMessage;
    private ImageButton mCloseButton;
    private SavingSlidesAdapter mPagerAdapter;
    private int mSelectedPageSize;
    private int mDeselectedPageSize;
    /**
     * Starts at 1 so that setProgress has a nonzero divisor before setMaxProgress is called.
     */
    private long mMaxProgress = 1;
    /**
     * Last percent shown: -1 before the view exists, 0 once onCreateView runs.
     */
    long mCurrentProgress = -1;
    TextView mProgressText;
    protected View mProgressParentLayout;
    protected int mBackgroundColor = 0;
    /**
     * True only when the "OWNER_ACTIVITY" argument is "library_screen".
     */
    boolean mIsLibrary;

    protected DZProgressbarCallback mCallback;

    public ProgressbarFragment() {
        // Required empty public constructor
    }

    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);
    }


    /**
     * Both sizes are read from dimens in onCreateView, so calling this earlier would size the
     * indicator to 0.
     */
    final void deselectPageIndicator(ImageView view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = mDeselectedPageSize;
        layoutParams.width = mDeselectedPageSize;
        view.setLayoutParams(layoutParams);
        // background drawable in white, sized mSelectedPageSize
        view.setBackground(AppUtils.createCircleDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize, AppUtils.resolveColor(getActivity(), R.color.white)));
    }

    final void selectPagerIndicator(ImageView view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = mSelectedPageSize;
        layoutParams.width = mSelectedPageSize;
        view.setLayoutParams(layoutParams);
        // background drawable in the selected color, sized mSelectedPageSize
        view.setBackground(AppUtils.createCircleDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize, AppUtils.resolveColor(getActivity(), R.color.ia_selected_color)));

    }


    /**
     * Reports the session's theme flag, audio flag, effect counts, source names and duration to
     * AnalyticsManager. The Movie's duration is divided by 1,000,000 and truncated, so 95,500,000
     * becomes 95.
     */
    final void sendMessageAnalytics() {
        // Sending analytics:
        Movie mMovie = DZDazzleApplication.getMovie();
        int isTheme = 0;
        int isAudio;

        // The net effect is that isTheme becomes 1 for any nonzero FLAVOUR_ID.
        if (((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 400 ||
                ((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) != 0) {
            isTheme = 1;
        }

        // An Integer audio entry, or a path inside THEMES_DIR, counts as 0; any other path counts
        // as 1.
        if ((DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer)
                || (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.THEMES_DIR))) {
            isAudio = 0;
        } else {
            String path = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString();
            if (path.contains(AudioClipsManager.VIZTUNES_DIR)) {
                int startIndex = path.lastIndexOf("/");
                path.substring(startIndex + 1, path.lastIndexOf("."));
            }
            isAudio = 1;
        }
        int projectDuration = (int) (mMovie.getDuration() / 1000000);
        AnalyticsManager.getInstance(getActivity()).trackEditSession(isTheme, 0, mMovie.getVideoEffectCount(),
                mMovie.getAudioEffectCount(), mMovie.getTextEffectCount(), isAudio, projectDuration,
                mMovie.sourceNames);
    }


    /**
     * Exactly one indicator, the one at index, gets the selected look.
     */
    private void setPagination(int index) {
        for (int i = 0; i < mPageIndcators.length; i++) {
            if (index == i)
                selectPagerIndicator(mPageIndcators[i]);
            else
                deselectPageIndicator(mPageIndcators[i]);
        }
    }

    private void setupViews(View view) {
        mCloseButton = (ImageButton) view.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // Library mode skips analytics; every other owner reports before closing.
                if (!mIsLibrary) {
                    sendMessageAnalytics();
                }
                closeFragment();
            }
        });
        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);
        mSavingVideoPager = (ViewPager) view.findViewById(R.id.saving_video_slides);
        mPagerAdapter = new SavingSlidesAdapter(getActivity());
        mSavingVideoPager.setAdapter(mPagerAdapter);
        mPageIndcators[0] = (ImageView) view.findViewById(R.id.pageindictor1);
        mPageIndcators[1] = (ImageView) view.findViewById(R.id.pageindictor2);
        mPageIndcators[2] = (ImageView) view.findViewById(R.id.pageindictor3);
        mPageIndcators[3] = (ImageView) view.findViewById(R.id.pageindictor4);
        mPageIndcators[4] = (ImageView) view.findViewById(R.id.pageindictor5);
        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(getArguments().getString("message"));
        mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));
        mProgressParentLayout = view.findViewById(R.id.progress_parent_layout);
        if (!mIsLibrary) {
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.save_progress_bar);
        int colorAccent = AppUtils.resolveColor(getActivity(), R.color.app_accent_pink);
        mProgressBar.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.MULTIPLY);
        // The first indicator starts selected, matching the pager's first page.
        setPagination(0);
        mSavingVideoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mPageIndcators.length; i++) {
                    if (position == i)
                        selectPagerIndicator(mPageIndcators[i]);
                    else
                        deselectPageIndicator(mPageIndcators[i]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /***
     * Close progress fragment
     */
    public void closeFragment() {
        // The cancel message is shown before the host is told, because the host may remove this
        // fragment.
        cancelNotification();
        if (mCallback != null) {
            Log.d("restart", "onFragmentClosed:fragment " );
            mCallback.onFragmentClosed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement DZProgressbarCallback.
        mCallback = (DZProgressbarCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dz_progressbar_frament, container, false);
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getArguments() must be non-null here, and setupViews also reads "message" from it.
        if (getArguments().containsKey("OWNER_ACTIVITY")) {
            if (getArguments().getString("OWNER_ACTIVITY").equals("library_screen")) {
                mIsLibrary = true;
            }
        }
        // Must be read before setupViews, whose setPagination(0) call uses both sizes.
        mSelectedPageSize = (int) getResources().getDimension(R.dimen.pager_selected_page_size);
        mDeselectedPageSize = (int) getResources().getDimension(R.dimen.pager_deselected_page_size);
        mCurrentProgress = 0;
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mProgressText = null;
        // Dropping the host reference after destruction means a late close tap doesn't call the
        // host.
        mCallback = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
        if (mCloseButton != null)
            mCloseButton.setEnabled(true);
    }

    public void setMaxProgress(long maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * Converts progress to an integer percent of mMaxProgress and posts new text only when the
     * percent changes. It returns the percent even without a view. For example, with a maximum of
     * 400, progress 150 gives 15000/400 = 37.
     */
    public int setProgress(final long progress) {
        if (mProgressText != null) {
            if (progress*100/mMaxProgress != mCurrentProgress) {
                mCurrentProgress = progress * 100 / mMaxProgress;
                mProgressText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mCurrentProgress when the runnable executes, which may already be
                        // a newer value. onDestroy nulls the view.
                        if (mProgressText != null)
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
                    }
                });
            }
        }
        return (int) (progress * 100 / mMaxProgress);
    }

    /**
     * Shows the value as given, with no scaling against mMaxProgress, and leaves mCurrentProgress
     * unchanged.
     */
    public void setProgressDirect(final long progress) {
        if (mProgressText != null) {
            mProgressText.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressText != null)
                        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), progress));
                }
            });
        }
    }

    /**
     * The host activity receives onFragmentClosed from closeFragment.
     */
    public interface DZProgressbarCallback {
        void onFragmentClosed();
    }
}
