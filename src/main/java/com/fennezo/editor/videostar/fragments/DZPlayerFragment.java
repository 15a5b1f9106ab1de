/*
 * Runs the post-editing player screen: the toolbar, the bottom bar of sound and visual instant
 * actions, the theme and filter grid child fragment, and a volume control for theme music. User
 * actions go to a DZPlayerCallback, which must be set before onCreateView. mState picks the
 * layout: 0 is the player with the save button, 1 the theme grid, 2 the filter grid. The open
 * methods move into a grid state, and updateThemeFilterState or revertFlavour return to 0. The
 * active flavour lives in DZDazzleApplication, and each change to it or to an instant action
 * reruns updatePurchaseDialog, which shows or hides a store purchase prompt. Asset downloads go
 * through a TaskQueue whose callbacks refresh adapter rows.
 */
package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.FilterModeListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkEligibility;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkSkipListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkView;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;
import com.fennezo.editor.videostar.coachmark.VerticalPosition;
import com.fennezo.editor.videostar.coachmark.FragmentDestroyListener;
import com.fennezo.editor.videostar.coachmark.SaveClickListener;
import com.fennezo.editor.videostar.customui.DZVerticalSeekbar;
import com.fennezo.editor.videostar.customui.InstantActionRecyclerView;
import com.fennezo.editor.videostar.customui.InstantActionSelectionView;
import com.fennezo.editor.videostar.customui.FilterAdapter;
import com.fennezo.editor.videostar.customui.FilterViewHolder;
import com.fennezo.editor.videostar.customui.SelectionModeCallback;
import com.fennezo.editor.videostar.customui.OverlayModeListener;
import com.fennezo.editor.videostar.gallery.TaskQueue;
import com.fennezo.editor.videostar.gallery.TaskQueueListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.effects.MemoryMonitor;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Several listener interfaces meet in this one object, so the selection view, the adapter, the
 * grid fragment, the download queue and the confirm dialog all call back into the same state.
 */
@SuppressWarnings("deprecation")
public class DZPlayerFragment extends Fragment implements View.OnClickListener, FilterModeListener, CoachMarkSkipListener, SelectionModeCallback, OverlayModeListener,
	DZPlayerModeHelper, FilterGridFragment.CustomVideoFlavourCallback, FlavourSelectionCallback, TaskQueueListener, ConfirmCallback {

	static final String TAG = DZPlayerFragment.class.getSimpleName();
	/**
	 * Bundle key read in onCreateView. When true, the toolbar starts above the screen and a start
	 * animator slides it down; when false or absent, it sits at y 0 at once.
	 */
	public static final String ANIMATE_TOOLBAR = "ANIMATE_TOOLBAR";
	private static final boolean VERBOSE = false;
	private GestureDetector mGestureDetector;
	AnalyticsManager mAnalytics;
	/**
	 * Passed to trackTutorialSkip when the coach mark is skipped; the theme/filter button sets it
	 * back to "Player".
	 */
	String exitPoint = "Player";
	FragmentDestroyListener coachMarkOverlayInterface;
	private SaveClickListener coachMarkSaveInterface;
	ImageButton mSelectThemeFilterButton;
	/**
	 * Display height minus the store margin and the purchase prompt height, computed once in
	 * setupViews. updatePurchaseDialog subtracts a per-state offset from it to place the prompt.
	 */
	private float mPurchaseBaseY;
	Animator circularReveal;
	FloatingActionButton mThemeMusicController;
	LinearLayout mOptionLayout;
	FilterAdapter mIAAdapter;
	FrameLayout mRootLayout;
	private boolean mAnimateToolbar = false;
	InstantActionSelectionView mSelectionView;
	FrameLayout mParentLayout;
	InstantActionRecyclerView mRecyclerView;
	DZPlayerCallback mPlayerCallback;
	private DZVerticalSeekbar mSeekBar;
	/**
	 * Theme music volume from 0 to 100, starting at 100. The seek bar shows it inverted, and it
	 * only reaches the player through setMixFactor when the volume panel closes.
	 */
	int mVolumeControllerValue = 100;
	private ImageButton mThemeText;
	/**
	 * Active flavour captured on entering a grid; revertFlavour puts it back when the user backs
	 * out.
	 */
	private HashMap<String, Object> mPreviousFlavour;
	ThemeFilterFragmentPostProcessing mThemeFilterFragment;
	TextView mFilterThemeText;
	private ImageButton mBackButton;
	private TextView mSaveButton;
	View mThemeLayout;
	View playerBottomBar;
	private Toolbar mToolbar;
	/**
	 * 0 is the player with the save button, 1 the theme grid, 2 the filter grid; only the open
	 * methods and showOriginalLayout change it.
	 */
	int mState = 0;
	View mThemeFilterLayout;
	View mVolumeControlLayout;

	private View mOrigIndicator;
	private View mThemeIndicator;
    private Animation mShowAnimation;
	private Animation mHideAnimation;
	FrameLayout coachMarkOverlayLayout;
	CoachMarkView coachMarkOverlay;
	private SharedPreferences sharedPreferences;
	/**
	 * The start and end lists are handed to the host through getStartAnimators and
	 * getEndAnimators. Start holds the bottom bar slide-up, plus the toolbar slide-down when
	 * ANIMATE_TOOLBAR is set. End holds the bottom bar slide back below the screen.
	 */
	private ArrayList<Animator> mStartAnimators = new ArrayList<>();
	private ArrayList<Animator> mEndAnimators = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> mFilterInfo;

	private TaskQueue mDownloadHandler;
	/**
	 * Progress per download id, shared with the TaskQueue through setProgressMap and read back in
	 * onUpdated.
	 */
	private HashMap<Integer, Integer> mProgressList = new HashMap<>();
	/**
	 * When true and the selected instant action is unowned, updatePurchaseDialog names that action
	 * in the prompt instead of the theme or filter.
	 */
	private boolean mRecentIA = false;
	/**
	 * Set by updateFlavour and cleared by the next updateOnModeChanged, which skips its mode-open
	 * analytics while it is set.
	 */
	boolean mUpdateFilterViewAction;
	/**
	 * Set 800 ms after the theme/filter button is tapped during a coach mark. Cleared 4.5 s after
	 * a custom flavour is then chosen, so only one choice moves the coach mark.
	 */
	boolean isCoachMarkFilter = false;
	/**
	 * False between onPause and onResume; onResume uses it to tell a real resume from the first
	 * one.
	 */
	boolean isCoachMarkPlayerToPlay = true;
	/**
	 * Set when the coach-mark flow starts playback in onSelectingCustomVideoFlavour.
	 */
	boolean mCoachMarkPlayerPlaying = false;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
		// A bundle must be set as arguments; a missing key reads as false.
		mAnimateToolbar = getArguments().getBoolean(ANIMATE_TOOLBAR);
		mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        mFilterInfo = EffectCatalog.getAudioFilters();
		sharedPreferences = AppUtils.getPreferences(getActivity().getApplicationContext());
		// The overlay comes from the activity and is made clickable so it catches touches below
		// the coach mark. mParentLayout is assigned only here, and the delayed coach-mark code in
		// setupViews runs under the same eligibility check, so it finds mParentLayout set.
		if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
			coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
			coachMarkOverlayLayout.setVisibility(View.VISIBLE);
			coachMarkOverlayLayout.setClickable(true);
			// The onboarding marks go into the editor's main layout, as the editor's own do.
			mParentLayout = (FrameLayout) getActivity().findViewById(R.id.player_main_layout);
		}

        // Order matters. setupViews reads getScreenHeight, so setPlayerCallback must come first.
        // setupIA builds mIAAdapter and setupToolbar sets mToolbar, and
        // checkForSelectedThemeOrFilter below needs both.
        setupViews(view);
		setupToolbar(view);
		setupIA(view);
		createThemeFilterGrid();

        mPlayerCallback.onFragmentCreated();
		mPlayerCallback.refreshFrame();

		checkForSelectedThemeOrFilter();

		// The queue is built once the list and adapter exist, because its callbacks refresh their
		// rows. It writes progress into mProgressList.
		mDownloadHandler = new TaskQueue(DZPlayerFragment.this);
		mDownloadHandler.setProgressMap(mProgressList);

		return view;
	}

	// Fragment lifecycle //////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		// sendMessageAnalytics disables the save button during an export, so returning to the
		// screen enables it again.
		mSaveButton.setClickable(true);
		if (coachMarkOverlay != null) {
			// Toggles the player once only when the fragment was paused while the coach-mark flow
			// had playback running.
			if (!isCoachMarkPlayerToPlay && mCoachMarkPlayerPlaying) {
				mPlayerCallback.togglePlayer();
			}
		}
		isCoachMarkPlayerToPlay = true;
	}

	@Override
    public void onPause() {
		super.onPause();
		// Lets the next onResume tell that a pause happened.
		isCoachMarkPlayerToPlay = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Hides the purchase prompt and cancels every queued download before the views go away, so
		// no download callback reaches a destroyed list.
		mPlayerCallback.showPurchaseCTA(false, null, 0, null);
		mDownloadHandler.cancelAll();
		super.onDestroyView();
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// The bar is inverted: progress 30 stores volume 70. The value is only kept here and is
		// applied when toggleThemeVolumeController closes the panel.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The seek bar is inverted relative to the volume value
			updateThemeVolume(Math.abs(100 - progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};


	/**
	 * Finds and wires the views, builds the bottom bar enter and exit animators, prepares the
	 * music FAB scale animations, schedules the first coach mark and computes mPurchaseBaseY.
	 */
	private void setupViews(View view) {


        playerBottomBar = view.findViewById(R.id.player_bottom_bar);


		mThemeText = (ImageButton) view.findViewById(R.id.theme_text_view);
		mVolumeControlLayout = view.findViewById(R.id.volume_controller_layout);
        mThemeFilterLayout = view.findViewById(R.id.theme_filter_layout);
        mOptionLayout = (LinearLayout) view.findViewById(R.id.option_layout);
        mFilterThemeText = (TextView) view.findViewById(R.id.filtertheme_text);
		mFilterThemeText.setTypeface(DZDazzleApplication.getLibraryTypeface());
		mSeekBar = (DZVerticalSeekbar) view.findViewById(R.id.seek_bar_music_control);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mSelectThemeFilterButton = (ImageButton) view.findViewById(R.id.select_filter_theme_button);
        mSelectThemeFilterButton.setOnClickListener(this);
		mThemeText.setSelected(true);

        mSaveButton = (TextView) view.findViewById(R.id.save_button);
        mSaveButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSaveButton.setClickable(true);
        mSaveButton.setOnClickListener(this);

		mBackButton = (ImageButton) view.findViewById(R.id.back_image_button);

		mRootLayout = (FrameLayout) view.findViewById(R.id.post_editing);

		mThemeMusicController = (FloatingActionButton) view.findViewById(R.id.theme_music_fab);
		mThemeMusicController.setOnClickListener(this);

		mThemeMusicController.setVisibility(View.INVISIBLE);
		mThemeLayout = view.findViewById(R.id.theme_button_layout);
		mThemeLayout.setOnClickListener(this);
		// The bar starts just below the screen; the start animator lifts it by ia_bar_height to
		// its resting place.
		playerBottomBar.setY(mPlayerCallback.getScreenHeight());
		ObjectAnimator animator = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight()
		- getResources().getDimension(R.dimen.ia_bar_height));
		animator.setDuration(250);
		// Sets the resting position directly 50 ms later, whether or not the host has run the
		// start animator.
		playerBottomBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				playerBottomBar.setY(mPlayerCallback.getScreenHeight()
				- getResources().getDimension(R.dimen.ia_bar_height));
			}
		}, 50);
		// Pins the resting y at the end of the slide, as updateAnimation also does.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				playerBottomBar.setY(mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
			}
		});
		mStartAnimators.add(animator);
		// Exit animator, played by the host, slides the bar back to the screen height so it leaves
		// the screen.
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight());
		animator2.setDuration(250);
		mEndAnimators.add(animator2);
        // The FAB becomes VISIBLE only when the scale-up ends, and INVISIBLE only when the
        // scale-down ends. showThemeMusicFab reads that visibility, so a show requested
        // mid-animation starts the show again.
        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mThemeMusicController.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mThemeMusicController.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

		// After 2 s a coach mark pointing at the activity's fab_menu_id is added to mParentLayout.
		// The isAdded check below skips it if the fragment has already gone.
		if(CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
			mThemeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The user may have left the player before the mark is due.
					if (!isAdded()) return;
					coachMarkOverlay = new CoachMarkView(getActivity(), getActivity().findViewById(R.id.fab_menu_id), true,
							getString(R.string.onboarding_edit_add_audio), VerticalPosition.CENTER, 1.38f, ArrowStyle.TOP_LEFT);
					coachMarkOverlay.setiCoachMarkOverlayInterface(DZPlayerFragment.this);
					mParentLayout.addView(coachMarkOverlay);

					coachMarkOverlay.setTextLocked(true);
				}
			}, 2000);
		}

		// Example: a 1920 px display, a 16 px store margin and a 120 px prompt height give a base
		// of 1920 − 136 = 1784.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mPurchaseBaseY = metrics.heightPixels;
		mPurchaseBaseY -= getResources().getDimension(R.dimen.store_menu_item_margin) + getResources().getDimension(R.dimen.store_purchase_cta_height);
	}


	/**
	 * With animation on, the toolbar starts one toolbar height above the screen and a start
	 * animator brings it to y 0.
	 */
	private void setupToolbar(View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.back_image_button);
		imageButton.setOnClickListener(this);
		if (mAnimateToolbar) {
			mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
			ObjectAnimator animator = ObjectAnimator.ofFloat(mToolbar, "y", 0);
			animator.setDuration(250);
			mStartAnimators.add(animator);
		} else {
			mToolbar.setY(0);
		}
	}

	/**
	 * Closes a grid. The grid slides up by its own height while the bottom bar returns to its
	 * resting y. Both play together with the host's timeline slide-up animators, which are
	 * appended to the list the host returns.
	 */
	private void updateAnimation() {
		//close
		ObjectAnimator animator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", 0 - mThemeFilterLayout.getHeight());
		animator.setDuration(250);

		//open
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(playerBottomBar,"y", mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
		animator2.setDuration(250);
		AnimatorSet animatorSet = new AnimatorSet();
		animator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				playerBottomBar.setY(mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
			}
		});

		ArrayList<Animator> animatorArrayList = mPlayerCallback.getTimelineControllerSlideupAnimation();
		animatorArrayList.add(animator);
		animatorArrayList.add(animator2);
		animatorSet.playTogether(animatorArrayList);
		animatorSet.start();
	}



	/**
	 * Builds the instant-action list from EffectCatalog.getAudioFilters(), with this fragment as
	 * the adapter's listener and as the selection view's callback and mode listener.
	 */
	private void setupIA(View view) {
		mIAAdapter = new FilterAdapter(getContext(), mFilterInfo, true);
		mIAAdapter.setListener(DZPlayerFragment.this);
		// Predictive item animations are off here and the item animator is removed below, so
		// adapter notifications redraw rows without animation.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		mRecyclerView = (InstantActionRecyclerView) view.findViewById(R.id.video_filter_options_post);
		mRecyclerView.setIAAdapter(mIAAdapter);
		mSelectionView = (InstantActionSelectionView) view.findViewById(R.id.ia_selection_view_post);
		mSelectionView.setSelectionModeCallback(this);
		mSelectionView.addModeListener(this);
		mRecyclerView.setLayoutManager(layoutManager);
		// No item animations while items are updated
		mRecyclerView.setItemAnimator(null);
		// The mode buttons switch the list, and the list hands its width, mode and page to the
		// adapter.
		mSelectionView.setRecyclerView(mRecyclerView);
		mSelectionView.attachRecyclerView(mRecyclerView);
		mRecyclerView.setInstantActionListener(mIAAdapter);
		mSelectionView.setInitFadeDuration(250);
	}

	/**
	 * State 0 shows the save button on a pink toolbar; either grid state shows the select button
	 * on the preview colour.
	 */
	private void changeToolbarProperty() {
		if(mState == 0) {
			mSelectThemeFilterButton.setVisibility(View.GONE);
			mSaveButton.setVisibility(View.VISIBLE);
			mToolbar.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.app_color_pink));
		} else {
			mSelectThemeFilterButton.setVisibility(View.VISIBLE);
			mSaveButton.setVisibility(View.GONE);
			mToolbar.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.toolbar_color_preview));
		}
	}

	/**
	 * FLAVOUR_ID 0 gets the inactive icon and the default toolbar colour. Id 400 gets the effect's
	 * name from EffectCatalog. Any other id records the current volume under SEEK_VALUE. Theme
	 * analytics are counted only when the coach-mark preference is true. The map must hold an
	 * Integer FLAVOUR_ID, because unboxing a missing one throws. In updateThemeFilterState this
	 * runs after showOriginalLayout, so the colour chosen here replaces the pink set by
	 * changeToolbarProperty.
	 */
	private void checkForSelectedThemeOrFilter() {
		HashMap<String, Object> selectedFlavour = DZDazzleApplication.getmActiveFlavourInfo();
		if((Integer) selectedFlavour.get("FLAVOUR_ID") == 0) {
			mThemeText.setImageResource(R.drawable.themesicon_deactive);
			mToolbar.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.toolbar_color));
		} else if((Integer) selectedFlavour.get("FLAVOUR_ID") == 400) {
			mThemeText.setImageResource(R.drawable.themesicon_active);
			mToolbar.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.toolbar_color_preview));
			HashMap<String, Object> videoEffect = EffectCatalog.findVideoEffect(((Integer) selectedFlavour.get("FILTER_VIDEO_EFFECT")));
			assert videoEffect != null;
			if(sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier,false)) {
				AnalyticsManager.getInstance(getActivity()).countThemesUsed(videoEffect.get("FLAVOUR_NAME").toString());
			}
		} else {
				mThemeText.setImageResource(R.drawable.themesicon_active);
				mToolbar.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.toolbar_color_preview));

			if(AppUtils.getPreferences(getActivity()).getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier,false)) {
				AnalyticsManager.getInstance(getActivity()).countThemesUsed(selectedFlavour.get("FLAVOUR_NAME").toString());
			}
				selectedFlavour.put("SEEK_VALUE", mVolumeControllerValue);
		}
		// Reapplies the flavour's default filter to the list and drops any selected action.
		updateFlavour(selectedFlavour);
		mIAAdapter.clearSelection();
	}

	/**
	 * State 0 restores the back arrow. State 1 shows a close icon, tints the FAB and opens the
	 * grid's theme view. State 2 hides the music FAB and makes the theme layout unclickable, so
	 * the filter grid cannot switch to themes.
	 */
	private void onStateChange() {
		switch(mState) {
			case 0:
						changeToolbarProperty();
						mThemeText.setImageResource(R.drawable.themesicon_deactive);
						mThemeText.setVisibility(View.VISIBLE);
					mBackButton.setImageDrawable(AppUtils.loadDrawable(getActivity(), R.drawable.back_button, getResources()));
					mThemeLayout.setClickable(true);
						break;

			case 1:
						mThemeFilterLayout.setVisibility(View.VISIBLE);
						changeToolbarProperty();
						mThemeText.setImageResource(R.drawable.themesicon_active);
					mBackButton.setImageDrawable(AppUtils.loadDrawable(getActivity(),R.drawable.icon_close, getResources()));
					mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{AppUtils.resolveColor(getContext(), R.color.app_accent_pink)}));
						mThemeFilterFragment.openThemeFilter();
					mThemeLayout.setClickable(true);
						break;

			case 2:
						mThemeText.setImageResource(R.drawable.themesicon_deactive);
					mBackButton.setImageDrawable(AppUtils.loadDrawable(getActivity(), R.drawable.icon_close, getResources()));
					mThemeFilterLayout.setVisibility(View.VISIBLE);
						showThemeMusicFab(false);
					changeToolbarProperty();
					mThemeLayout.setClickable(false);
						break;
		}
	}

	/**
	 * Places the grid one own height above the screen and slides it to just under the toolbar
	 * (toolbar_height plus its bottom border). The bottom bar slides off the screen at the same
	 * time, together with the host's parent animators.
	 */
	private void setupAnimationForTheme() {
        //open
        mThemeFilterLayout.setY(0 - mThemeFilterLayout.getHeight());

        ObjectAnimator animator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", getResources().getDimension(R.dimen.toolbar_height)
				+ getResources().getDimension(R.dimen.toolbar_border_bottom_height));
        animator.setDuration(250);

        //close
        playerBottomBar.setY(mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(playerBottomBar,"y", mPlayerCallback.getScreenHeight());
        animator2.setDuration(250);
        AnimatorSet animatorSet = new AnimatorSet();
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        ArrayList<Animator> animatorArrayList = mPlayerCallback.getParentAnimator();
        animatorArrayList.add(animator2);
        animatorArrayList.add(animator);
        animatorSet.playTogether(animatorArrayList);
        animatorSet.start();
    }

	/**
	 * When already in state 1, only the purchase prompt is refreshed. This keeps the map from
	 * getmActiveFlavourInfo itself, while openFilterList and openThemeFilter store a shallow copy.
	 */
	private void openThemeList() {
		if (mState != 1) {
			mOptionLayout.setVisibility(View.INVISIBLE);
			mFilterThemeText.setText("Themes");
			mFilterThemeText.setVisibility(View.VISIBLE);
			mPreviousFlavour = DZDazzleApplication.getmActiveFlavourInfo();
			// mState is set before onStateChange, which switches on it.
			mState = 1;
			AnalyticsManager.getInstance(getActivity()).trackEnterThemes();
			onStateChange();
			setupAnimationForTheme();
		}
		updateActiveFlavourPurchase();

	}

	/**
	 * Enters state 2 with the same steps as the theme path; the purchase prompt is refreshed even
	 * when already in the filter grid.
	 */
	private void openFilterList() {
		if (mState != 2) {
			mFilterThemeText.setText("Filters");
			mFilterThemeText.setVisibility(View.VISIBLE);
			mOptionLayout.setVisibility(View.INVISIBLE);
			mPreviousFlavour = new HashMap<>(DZDazzleApplication.getmActiveFlavourInfo());
			mState = 2;
			onStateChange();
			AnalyticsManager.getInstance(getActivity()).trackEnterThemes();
			setupAnimationForTheme();
		}
		updateActiveFlavourPurchase();
	}

	/**
	 * Reached from the theme button layout; the entry analytics are sent only when the coach-mark
	 * preference is true.
	 */
	private void openThemeFilter() {
		if (mState != 1) {
			mFilterThemeText.setText("Themes");
			mFilterThemeText.setVisibility(View.VISIBLE);
			mOptionLayout.setVisibility(View.INVISIBLE);
			mPreviousFlavour = new HashMap<>(DZDazzleApplication.getmActiveFlavourInfo());
			mState = 1;
			if(AppUtils.getPreferences(getActivity()).getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier,false)) {
				AnalyticsManager.getInstance(getActivity()).trackEnterThemes();
			}
			onStateChange();
			setupAnimationForTheme();
		}
		updateActiveFlavourPurchase();
	}

	private void showOriginalLayout() {
		mState = 0;
		onStateChange();
	}

	/**
	 * Reached only from onBackPressed while mState is not 0. mState becomes non-zero only in the
	 * open methods, which take the snapshot first, so mPreviousFlavour is set. The snapshot is
	 * restored before updateThemeFilterState re-reads the active flavour.
	 */
	private void revertFlavour() {
		DZDazzleApplication.setmActiveFlavourInfo(mPreviousFlavour);
		updateThemeFilterState();
		mOptionLayout.setVisibility(View.VISIBLE);
		mFilterThemeText.setVisibility(View.INVISIBLE);
		mPlayerCallback.updateOverlay();
	}

	@Override
	public void setPlayerCallback(DZPlayerCallback callback) {
		mPlayerCallback = callback;
	}

	/**
	 * A tap toggles playback. True is always returned so the view keeps delivering the rest of
	 * each gesture to the detector.
	 */
	@Override
	public boolean onTouchPreview(MotionEvent event) {
		if(mGestureDetector.onTouchEvent(event)){
			mPlayerCallback.togglePlayer();
        }
		return true;
	}

	@Override
	public void onPermissionsGranted() {

	}

	/**
	 * Builds the id 400 flavour carrying the chosen FILTER_VIDEO_EFFECT. A null choice or effect
	 * 500 falls back to AppUtils.getFirstFlavour().
	 */
	@Override
	public void onSelectingCustomVideoFlavour(HashMap<String, Object> flavourInfo) {
		showThemeMusicFab(false);
		HashMap<String, Object> customFlavourInfo = EffectCatalog.getFlavourById(400);
		if (flavourInfo == null || (((Integer) flavourInfo.get("FILTER_VIDEO_EFFECT")) == 500)) {
			DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
		} else {
			customFlavourInfo.put("FILTER_VIDEO_EFFECT", flavourInfo.get("FILTER_VIDEO_EFFECT"));
            DZDazzleApplication.setmActiveFlavourInfo(customFlavourInfo);
		}

		mPlayerCallback.updateActiveFlavour();


		// During the coach-mark filter step, playback starts and the mark moves onto the preview.
		// The flag clears after 4.5 s, so later choices leave the mark alone.
		if(coachMarkOverlay != null && isCoachMarkFilter)  {
			mPlayerCallback.togglePlayer();
			mCoachMarkPlayerPlaying = true;
			showCoachMarkRect();
			mSelectThemeFilterButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					isCoachMarkFilter = false;
				}
			},4500);
		}

		updateActiveFlavourPurchase();
	}


	@Override
	public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        // The music FAB shows for any flavour with a non-zero id and hides for id 0.
        if((int)flavourInfo.get("FLAVOUR_ID") != 0) {
            showThemeMusicFab(true);
        } else {
            showThemeMusicFab(false);
        }
		DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
		mPlayerCallback.updateActiveFlavour();
		updateActiveFlavourPurchase();
	}

	@Override
	public void onRemoveFlavour() {

	}

	@Override
	public void onEffectConflict() {

	}

	@Override
	public void onSelectingFilter(HashMap<String, Object> filterInfo) {
		// After forwarding the filter, playback starts if paused so the effect is seen. mRecentIA
		// makes the purchase prompt name this action if it is unowned.
		mPlayerCallback.selectFilter(filterInfo);

		//submitAnalytics
		applyAnalytics(filterInfo);
		if (!mPlayerCallback.isPlaying()) {
			mPlayerCallback.playPlayer();
		}

		mRecentIA = true;
		updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), filterInfo);
	}

	/**
	 * FILTER_TYPE 0 counts as a sound effect. Type 1 counts as a visual effect only when the
	 * coach-mark preference is true. Other types are not reported.
	 */
	private void applyAnalytics(HashMap<String, Object> filterInfo) {
		AnalyticsManager analytics = AnalyticsManager.getInstance(getContext());
		String filter_name = filterInfo.get("FILTER_NAME").toString();
		int filter_type = (int) filterInfo.get("FILTER_TYPE");

		switch (filter_type) {
			case 0:
				analytics.countSoundFx(filter_name);
				break;
			case 1:
				if (AppUtils.getPreferences(getActivity()).getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier,false)) {
					analytics.countVisualFx(filter_name);
				}
				break;
		}
	}

	@Override
	public void onRemoveFilter(int filterID) {
		mPlayerCallback.removeFilter(filterID);
		mPlayerCallback.updateOverlay();
		mRecentIA = false;
		// With no recent action, the prompt falls back to the flavour's ownership alone.
		updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), null);
	}

	@Override
	public void release() {
		// Skipped when the fragment is no longer attached, since getActivity() is then null.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public ArrayList<Animator> getStartAnimators() {
		return mStartAnimators;
	}

	@Override
	public ArrayList<Animator> getEndAnimators() {
		return mEndAnimators;
	}

	/**
	 * The instant-action list, which the onboarding coach marks point at.
	 */
	public View getResourceView() {
		return mRecyclerView;
	}

	/**
	 * Moves the onboarding coach mark onto the preview as a plain rectangle.
	 */
	public void showCoachMarkRect() {
		if (coachMarkOverlay != null) {
			coachMarkOverlay.show(500, mPlayerCallback.getGLSurfaceView(), false, " ", null, 1.0f);
		}
	}

	/**
	 * getChildAt indexes the rows now laid out, not adapter positions, so scrolled lists shift the
	 * result and an index out of range gives null.
	 */
	public View getViewAtIndex(int position) {
		Log.v(TAG, "Get View:" + mRecyclerView.getChildAt(position));
		return mRecyclerView.getChildAt(position);
	}

	@Override
	public void setEnableRecyclerViewOverlay(boolean enable) {
		mSelectionView.setEnableRecyclerViewOverlay(enable);
	}

	@Override
	public int getCurrentMode() {
		return mIAAdapter.getMode();
	}

	@Override
	public void changeMode(int mode) {
		mSelectionView.selectModeAndAnimate(mode);
	}

	@Override
	public void setPausing(boolean pausing) {

	}

	@Override
	public void setPlaying(boolean playing) {
		// The host's clip play/pause button is shown while paused and hidden while playing.
		mPlayerCallback.showClipPPButton(!playing);
	}

	@Override
	public void onSizeUpdated(int width, int height) {

	}

	@Override
	public void onEosReached() {

	}

	@Override
	public void onEndOfVideoInstantAction() {
		mIAAdapter.onEndOfVideoInstantAction();
	}

	@Override
	public void onEndOfAudioInstantAction() {
		mIAAdapter.onEndOfAudioInstantAction();
	}

	@Override
	public void onOverlayRecyclerOverlay() {
		mPlayerCallback.onOverlayClicked();
	}

	@Override
	public float getToolbarHeight() {
		return mToolbar.getHeight();
	}

	@Override
	public int getIABarHeight() {
		return (int) getResources().getDimension(R.dimen.ia_bar_height);
	}

	@Override
	public void onModeChanged(int modeId) {
		mPlayerCallback.onModeChanged(modeId);
	}

	@Override
	public void updateOnModeChanged(int mode) {

		// Sound effects mode (0) and visual effects mode (1) are tracked only for user changes,
		// not for the one following updateFlavour; the flag is cleared either way.
		if(!mUpdateFilterViewAction) {
			switch (mode) {
				case 0:
					AnalyticsManager.getInstance(getContext()).trackOpenSoundFx();
					break;
				case 1:
					AnalyticsManager.getInstance(getContext()).trackOpenVisualFx();
					break;
			}
		}
		mUpdateFilterViewAction = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.save_button:
				// A NullPointerException from the export is logged, and the coach-mark dismissal
				// and save listener below still run.
				try {
					handleExportMovie();
				} catch (NullPointerException e){
					e.printStackTrace();
				}

				CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
				if(coachMarkSaveInterface != null) {
					coachMarkSaveInterface.onSaveClick();
				}
				break;

			case R.id.select_filter_theme_button:
				// Closes the grid and keeps the current choice, unlike the back button, which
				// reverts it.
				updateThemeFilterState();
				exitPoint = "Player";

				// Coach-mark timing: after 300 ms the overlay stops catching touches, after 791 ms
				// the button becomes clickable, and after 800 ms isCoachMarkFilter arms the next
				// custom flavour choice.
				if(coachMarkOverlay != null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(coachMarkOverlayLayout != null) {
								coachMarkOverlayLayout.setClickable(false);
							}
						}
					},300);

					coachMarkOverlay.show(500, getActivity().findViewById(R.id.fab_menu_id),true,
							getString(R.string.onboarding_edit_add_audio), VerticalPosition.CENTER, ArrowStyle.TOP_LEFT,1.38f);
					coachMarkOverlay.setTextLocked(true);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isCoachMarkFilter = true;
						}
					},800);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mSelectThemeFilterButton.setClickable(true);
						}
					},791);
				}
				break;

			case R.id.theme_button_layout:
				openThemeFilter();
				CoachMarkManager.getInstance().dismissCoachMark(CoachMarkKeys.fabIdentifier);
				break;

			case R.id.back_image_button:
                onBackPressed();
				break;

			case R.id.theme_music_fab:
				toggleThemeVolumeController();
				break;

			 case R.id.play_pause:
                mPlayerCallback.togglePlayer();
			 	break;


		}
	}

	@Override
	public void showCloseDialog() {
		// Pauses first. A positive answer reaches onPositiveClicked, because this fragment is the
		// dialog's ConfirmCallback.
		mPlayerCallback.pausePlayer();
		DialogUtils.showOkCancelDialog(getActivity(), R.string.discard_changes_text, this);

	}


	/**
	 * Runs a scale animation only when visibility would change; the listeners in setupViews set
	 * the final visibility when it ends.
	 */
	private void showThemeMusicFab(boolean show) {
		if (show) {
			if (mThemeMusicController.getVisibility() != View.VISIBLE) {
				mThemeMusicController.startAnimation(mShowAnimation);
			}
		} else {
            if (mThemeMusicController.getVisibility() == View.VISIBLE) {
                mThemeMusicController.startAnimation(mHideAnimation);
            }
		}
	}

    @SuppressLint("NewApi")
    private void showVolumeController(boolean show) {

	    	// Below Lollipop the panel just appears or disappears. Otherwise a circular reveal
	    	// runs from the FAB's centre: for example, a FAB at window (900, 1600) of size 112
	    	// gives (956, 1656). Its radius is the larger side of mRootLayout.
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if(show) {
					mVolumeControlLayout.setVisibility(View.VISIBLE);
				} else {
					mVolumeControlLayout.setVisibility(View.GONE);
				}
	    	} else {
		        int[] location = new int[2];
		        mThemeMusicController.getLocationInWindow(location);


		        float x = location[0];
		        float y = location[1];

		        x += mThemeMusicController.getWidth() / 2;
		        y += mThemeMusicController.getHeight() / 2;

			    float finalRadius = (float) Math.max(mRootLayout.getWidth(), mRootLayout.getHeight());
				if (show) {
					circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) x, (int) y, 0, finalRadius);
				} else {
					circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) x, (int) y, finalRadius, 0);
				}
				// The panel is made visible even when hiding, so the shrinking circle can be seen;
				// it becomes GONE when the animation ends.
				mVolumeControlLayout.setVisibility(View.VISIBLE);
				circularReveal.setDuration(200);
				circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
				circularReveal.start();
				circularReveal.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!show) {
							mVolumeControlLayout.setVisibility(View.GONE);
						}
					}
				});
	    	}



    }


    /**
     * Opening shows the close icon, hides the purchase prompt and sets the inverted seek value:
     * volume 70 gives progress 30. Closing restores the icon and tint, re-checks ownership and
     * applies the kept volume through setMixFactor.
     */
    private void toggleThemeVolumeController() {
        if (!mThemeMusicController.isSelected()) {
			mThemeMusicController.setSelected(true);
			mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_fab));
			showVolumeController(true);
			mPlayerCallback.showPurchaseCTA(false, null, 0, null);
			mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.parseColor("#ffffff")}));
			mSeekBar.setProgress(Math.abs(100 - mVolumeControllerValue));
		} else {
            mThemeMusicController.setSelected(false);
			mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.musicicon_fab));
			showVolumeController(false);
			updateActiveFlavourPurchase();
			mPlayerCallback.setMixFactor(mVolumeControllerValue);
			mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{AppUtils.resolveColor(getContext(), R.color.color_action_mode_bg)}));
        }
    }

	@Override
	public void updateThemeVolume(int volume) {
		// Stored only; toggleThemeVolumeController applies it when the panel closes.
		mVolumeControllerValue = volume;
	}

	public void setCoachMarkOverlayInterface(FragmentDestroyListener coachMarkOverlayInterface) {
		this.coachMarkOverlayInterface = coachMarkOverlayInterface;
	}

	public void setCoachMarkSaveInterface(SaveClickListener coachMarkSaveInterface) {
		this.coachMarkSaveInterface = coachMarkSaveInterface;
	}

	@Override
	public void skipCoachMarkOverlay() {
		// Removes the mark from the layout, records the skip with exitPoint and clears
		// coachMarkOverlay, so later coach-mark branches do nothing.
		if (coachMarkOverlay != null && mParentLayout != null) {
			mParentLayout.removeView(coachMarkOverlay);
		}

		AnalyticsManager.getInstance(getContext()).trackTutorialSkip(exitPoint);
		coachMarkOverlay = null;

	}

	@Override
	public void attachedFragment(Fragment childFragment) {
		// Connects the grid child so its flavour choices reach onSelectingFlavour and
		// onSelectingCustomVideoFlavour.
		if (childFragment instanceof ThemeFilterFragmentPostProcessing) {
			ThemeFilterFragmentPostProcessing filterFragment = (ThemeFilterFragmentPostProcessing) childFragment;
            filterFragment.setmCustomVideoFlavourCallback(this);
			filterFragment.setmFlavourSelectionCallback(this);
		}
	}

	@Override
	public void onStarted(int id) {
		// The start notice is posted through the list, so the adapter is updated on the thread
		// that handles the list's views.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				mIAAdapter.onDownloadStarted(id);
			}
		});
	}

	@Override
	public void onUpdated(int id) {
		// mProgressList must hold an entry for id, since the Integer is unboxed.
		mIAAdapter.onDownloadProgress(mProgressList.get(id), id);
	}

	@Override
	public void onCompleted(int id) {
		mIAAdapter.notifyItemChanged(getItemPosition(id));
	}

	@Override
	public void onFailed(int error, int id) {

		// Every failure except error code -4 shows a toast; the row is refreshed in all cases.
		if (error != -4) {
			Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
		}

		mIAAdapter.notifyItemChanged(getItemPosition(id));
	}

	@Override
	public void onStartDownload(DownloadRequest downloadRequest, int id) {
		mDownloadHandler.enqueue(downloadRequest, id);
	}

	@Override
	public void cancelDownload(int id) {
		mDownloadHandler.cancel(id);
	}

	@Override
	public boolean isDownloading(int id) {
		return mDownloadHandler.isQueued(id);
	}

	@Override
	public boolean isActiveDownload(int id) {
		return mDownloadHandler.isCurrent(id);
	}

	private FilterViewHolder getItem(int id) {
		int position = getItemPosition(id);
		return (FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
	}

	/**
	 * Linear scan of the adapter's filters by FILTER_ID, skipping null entries. For filters with
	 * ids [7, 9], id 9 gives 1. Id 5 ends with position 2, which is at least the size 2, so it
	 * returns -1.
	 */
	private int getItemPosition(int filterID) {
		int position = 0;

		ListIterator<HashMap<String, Object>> iterator = mIAAdapter.getFilters().listIterator();
		while (iterator.hasNext()) {
			HashMap<String, Object> flavours = iterator.next();
			if (flavours != null && (((Integer) flavours.get("FILTER_ID")) == filterID)) {
				break;
			}
			position++;
		}
		if (position >= mIAAdapter.getFilters().size()) {
			Log.w(TAG, "Position Out of Bounds:" + position);
			position = -1;
		}

		return position;
	}


	public void scrollRecyclerView(final int index) {
		// The scroll is delayed 1 s, so it runs after the list has laid out.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
            public void run() {
				mRecyclerView.scrollToPosition(index);
			}
		}, 1000);
	}

	@Override
	public void onBackPressed() {
		// Back closes the volume panel first, then asks to discard changes in state 0, and
		// otherwise leaves the grid and restores the earlier flavour.
		if (mThemeMusicController.isSelected()) {
			toggleThemeVolumeController();
		} else if (mState == 0) {
			showCloseDialog();
		} else {
			revertFlavour();
		}
	}

	private void createThemeFilterGrid() {
		mThemeFilterFragment = new ThemeFilterFragmentPostProcessing();
		// The grid is placed with this fragment's own FragmentManager into theme_filter_layout,
		// which is part of this fragment's view.
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.theme_filter_layout, mThemeFilterFragment);
		transaction.commit();
	}

	/**
	 * The first call checks the flavour with mRecentIA false. In state 0 a second call repeats the
	 * check with mRecentIA true, so an unowned instant action, video before audio, is the one
	 * named. In the grids the action stays null and only the flavour is checked. Afterwards
	 * mRecentIA is true in state 0 and false otherwise.
	 */
	private void updateActiveFlavourPurchase() {
		HashMap<String, Object> activeFlavour = DZDazzleApplication.getmActiveFlavourInfo();
		HashMap<String, Object> activeIA = null;
		if (mState == 0) {
            activeIA = DZDazzleApplication.getActiveVideoFilter();
			if (activeIA == null) {
				activeIA = DZDazzleApplication.getActiveAudioFilter();
			}
        }
        mRecentIA = false;
		updatePurchaseDialog(activeFlavour, activeIA);

		if (mState == 0) {
			activeIA = DZDazzleApplication.getActiveVideoFilter();
			if (activeIA == null) {
				activeIA = DZDazzleApplication.getActiveAudioFilter();
			}
			mRecentIA = true;
			updatePurchaseDialog(activeFlavour, activeIA);
		}
	}

	/**
	 * Flavour id 400 is checked by its video effect. Id 405 is checked by the "hiphopstatus"
	 * preference. Any other id is checked as a theme. An unowned filter of FILTER_TYPE 1 (video)
	 * or any other type (audio) makes the whole selection unowned. flavourInfo must carry
	 * FLAVOUR_ID.
	 */
	private void updatePurchaseDialog(HashMap<String, Object> flavourInfo, HashMap<String, Object> filterInfo) {
		boolean isOwned;
		GateKeepClass storeUtil = GateKeepClass.getInstance(getActivity());

		HashMap<String, Object> unownedElement = null;
		boolean isEffectFlavour = ((int) flavourInfo.get("FLAVOUR_ID") == 400);

		HashMap<String, Object> recentPurchase;

		if (isEffectFlavour) {
			int effectId = (int) flavourInfo.get("FILTER_VIDEO_EFFECT");
			isOwned = storeUtil.isFilterOwned(effectId);
		} else {
			SharedPreferences preferences = AppUtils.getPreferences(getActivity().getApplicationContext());
			int themeId = (int) flavourInfo.get("FLAVOUR_ID");
			if(405 == themeId) {
				isOwned = preferences.getBoolean("hiphopstatus", false);
			} else {
				isOwned = storeUtil.isThemeOwned(themeId);
			}
		}

		if (filterInfo != null) {
			int effectId = (int) filterInfo.get("FILTER_ID");

			if (((int) filterInfo.get("FILTER_TYPE")) == 1) {
				if (!storeUtil.isVideoIAOwned(effectId)) {
					isOwned = false;
					unownedElement = filterInfo;
				}
			} else {
				if (!storeUtil.isAudioIAOwned(effectId)) {
					isOwned = false;
					unownedElement = filterInfo;
				}
			}
		}

		// When owned, the select button shows only in the grids and the prompt is hidden.
		if (isOwned) {
			if(mState == 0) {
				mSelectThemeFilterButton.setVisibility(View.GONE);
			} else {
				mSelectThemeFilterButton.setVisibility(View.VISIBLE);

			}
			mPlayerCallback.showPurchaseCTA(false, null, 0, null);

		} else {  // Effect is not owned, so ask for purchase

			boolean isEffectUpdate = false;
			String elementName;
			// The prompt's target is the recent unowned action if there is one, otherwise the
			// flavour; the message text follows the same choice.
			if (mRecentIA && unownedElement != null) {
				elementName = (String) unownedElement.get("FILTER_NAME");
				recentPurchase = unownedElement;
				isEffectUpdate = true;
			} else if (isEffectFlavour) {
				int effectId = (int) flavourInfo.get("FILTER_VIDEO_EFFECT");
				HashMap<String, Object> effect = EffectCatalog.findVideoEffect(effectId);
				if (effect != null) {
					elementName = (String) effect.get("FLAVOUR_NAME");
				}
				recentPurchase = flavourInfo;
			} else {
				elementName = (String) flavourInfo.get("FLAVOUR_NAME");
				recentPurchase = flavourInfo;
			}

			String message;
			if (isEffectUpdate) message = getString(R.string.store_purchase_cta_text_effect);
			else if (isEffectFlavour) message = getString(R.string.store_purchase_cta_text_filter);
			else message = getString(R.string.store_purchase_cta_text_theme);

			// State 0 places the prompt above the FAB menu, an effect flavour above the full
			// bottom bar, and a theme above the music FAB. Example: base 1784, a 32 px FAB bottom
			// margin and a 112 px FAB give 1640.
			float pos = 0;
			if(mState == 0) {
				pos = mPurchaseBaseY - (getResources().getDimension(R.dimen.player_fab_menu_margin_bottom) + getResources().getDimension(R.dimen.player_fab_menu_size));
			} else if(isEffectFlavour) {
				pos = mPurchaseBaseY - getResources().getDimension(R.dimen.player_total_bottom_bar_height);
			} else {
				ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams) mThemeMusicController.getLayoutParams();
				pos = mPurchaseBaseY - (fabParams.bottomMargin + mThemeMusicController.getHeight());
			}
			mSelectThemeFilterButton.setVisibility(View.GONE);
			mPlayerCallback.showPurchaseCTA(true, message, pos, recentPurchase);

		}
	}

	/**
	 * Hides the grid title, shows the options, animates the grid closed, returns to state 0, then
	 * refreshes the list, the host's flavour and the purchase prompt against the active flavour.
	 */
	private void updateThemeFilterState(){
		mFilterThemeText.setVisibility(View.INVISIBLE);
		mOptionLayout.setVisibility(View.VISIBLE);
		updateAnimation();
		showOriginalLayout();
		checkForSelectedThemeOrFilter();

		mPlayerCallback.updateActiveFlavour();
        updateActiveFlavourPurchase();
	}

	@Override
	public void updatePurchaseUI() {
		// Re-checks ownership and redraws both the list and the grid with the current purchase
		// state.
		updateActiveFlavourPurchase();
		mIAAdapter.notifyDataSetChanged();
		mThemeFilterFragment.update();
	}

	private void handleExportMovie() {

		MemoryMonitor mm = new MemoryMonitor();
		// Exports only when MemoryMonitor reports enough space; otherwise the disk-full dialog
		// shows and the save button stays enabled.
		if(!mm.hasEnoughMemory()){
			DialogHelper.showDiskFullDialog(getActivity());
		}else {
			sendMessageAnalytics();
			mPlayerCallback.exportVideo();
		}
	}

	private void sendMessageAnalytics() {
		// Disables save until onResume enables it again.
		mSaveButton.setClickable(false);
		Movie movie = DZDazzleApplication.getMovie();
		Log.e(TAG, "music path "+DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
		int THEME = 0, FILTER = 0;
		// Any non-zero FLAVOUR_ID, 400 included, gives THEME 1; FILTER stays 0.
		THEME = (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 400 ? 1 : (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0 ? 1 : 0;
		// defaultMusic is true only when the audio path is not an Integer and does not contain
		// THEMES_DIR.
		boolean defaultMusic = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer || (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AudioClipsManager.THEMES_DIR)) ? false : true;
		// Integer division truncates: a duration of 15,500,000 gives 15.
		int duration = (int) (movie.getDuration() / 1000000);
		if(AppUtils.getPreferences(getActivity()).getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier,false)) {
			Log.e(TAG, "sendMessageAnalytics: "+movie.sourceNames);
			AnalyticsManager.getInstance(getActivity()).trackEditSessionAlt(THEME, FILTER, movie.getClipCount(), movie.getPhotoClipCount(), movie.getVideoClipCount(), defaultMusic ? 1 : 0, duration, movie.sourceNames);
		}
	}

	// Confirm callback

	@Override
	public void onPositiveClicked() {
		// Reached when the discard dialog from showCloseDialog is confirmed.
		mPlayerCallback.finishCurrentMode();
	}

	@Override
	public void updateFlavour(HashMap<String, Object> info) {
		// Makes the next updateOnModeChanged skip its mode-open analytics.
		mUpdateFilterViewAction = true;
		mIAAdapter.applyDefaultFilter(info);
		mRecyclerView.resetToFirstPage();
	}

	public void toggleMenuOpened(boolean opened) {
		if (opened) {
			// Only opening is tracked; closing does nothing.
			AnalyticsManager.getInstance(getContext()).trackOpenEditTools();
		}
	}

	// Reports single taps on the preview
	private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true on a tap's up event makes GestureDetector.onTouchEvent return true, which
		 * onTouchPreview treats as a tap.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return true;
		}
	}

}
