/*
 * Hosts a video preview for the export step: a player fragment fills the preview area and an
 * export fragment overlays it, and this activity relays calls between them and the shared movie
 * held by DZDazzleApplication. Startup runs onCreate, then the player's onPlayerSetup, then
 * changeMode, which builds the export fragment; its start animators unblock touches when they end.
 * Storage permissions gate the work: a saved list of clip paths is replayed into the movie only
 * once they are granted. Leaving works by storing an Intent in mActionOnPlayerRelease and stopping
 * rendering; onReleaseDecoder then releases the player, starts that Intent if any, and finishes.
 */
package com.fennezo.editor.videostar.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper.IUIStoreCallback;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.fragments.DZEditModeHelper;
import com.fennezo.editor.videostar.fragments.DZEffectsPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZEffectsPlayerFragment.IReleaseDecoder;
import com.fennezo.editor.videostar.fragments.DZExportFragment;
import com.fennezo.editor.videostar.fragments.DZExportModeHelper;
import com.fennezo.editor.videostar.fragments.DZPermissionDenyFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerCallback;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the player callback, store callback, click listener and decoder-release listener at
 * once, so the two fragments and the store menu all talk to the same instance state. Many
 * interface methods are empty here, and most of the rest delegate directly to mPlayerFragment.
 */
public class PreviewExportActivity extends AppCompatActivity implements DZPlayerCallback, IUIStoreCallback, View.OnClickListener,
		IReleaseDecoder {

	/**
	 * Passed to the store menu as PURCHASE_ID and matched against getInternalIdentifier in
	 * onPurchase to refresh the export fragment's store items.
	 */
	private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;
	private static final boolean VERBOSE = false;
	private static String TAG = PreviewExportActivity.class.getSimpleName();
	/**
	 * Both permissions are checked and requested together, and onRequestPermissionsResult counts
	 * the request as granted only when every entry is granted.
	 */
	final static String[] STORAGE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Read by onReleaseDecoder after the player is released; null means finish without opening
	 * another screen. onExport and finishCurrentMode set it, and onClosePlayer clears it.
	 */
	Intent mActionOnPlayerRelease;
	/**
	 * Last size reported by onSizeUpdated; it stays -1 until the first report, and
	 * onFragmentCreated replays it only when the width is above zero.
	 */
	private int mPlayerWidth = -1;
	private int mPlayerHeight = -1;
	/**
	 * Screen size in pixels, read once in onCreate from the default display.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;
	private View mResizeablePreview;
	private View mVideoPreview;
	private DZPermissionDenyFragment mPermissionDenyFragment;
	private FrameLayout mPermissionDenyView;
	/**
	 * Overlay that swallows touches while the player loads or a mode transition runs;
	 * didPlayerLoad makes it INVISIBLE and onAnimationFinished makes it GONE.
	 */
	private View mBlockTouch;
	DZEffectsPlayerFragment mPlayerFragment;
	/**
	 * Helper of the current mode's fragment. Most callbacks call it without a null check, so they
	 * rely on an export fragment having been created first.
	 */
	DZEditModeHelper mCurrentFragmentHelper = null;
	private EditMode mCurrentMode = null;
	private EditMode mInitialMode = EditMode.EXPORT;
	/**
	 * Mode requested while the activity was stopped; onStart applies it and then clears it.
	 */
	private EditMode mWaitingForMode = null;
	/**
	 * True between willPlayerPause and didPlayerPause; togglePlayer ignores taps during that
	 * window so a second toggle can't interleave with a pause in progress.
	 */
	private boolean mStatePausing = false;
	private boolean mEnterClip = false;
	/**
	 * True from changeMode until the new fragment's start animators end; while set, touches on the
	 * preview, back presses and refreshFrame are ignored.
	 */
	boolean mInAnimation = false;
	/**
	 * True only between onStart and onStop; changeMode defers to mWaitingForMode while it is
	 * false.
	 */
	private
	boolean mPlayerActive = false;
	View mStoreHolder;
	StoreMenuFragment mStoreMenuFragment;
	ImageButton mPlayPauseButton;
	/**
	 * Once set it stays set for this activity's life, so onResume stops requesting permissions
	 * again after the first denial.
	 */
	private boolean mPermissionDenied = false;

	/**
	 * Mode changes need a started activity. Otherwise the request is only recorded and replayed
	 * from onStart. Touches are blocked and mInAnimation set before the fragment is built;
	 * onFragmentCreated's animators later clear both through onAnimationFinished. Only EXPORT
	 * builds a fragment here, and the other modes just update mCurrentMode.
	 */
	private void changeMode(EditMode mode) {
		Log.i(TAG, "changeMode: " + mode);

		if (!mPlayerActive) {
			mWaitingForMode = mode;
			return;
		}

		mBlockTouch.setVisibility(View.VISIBLE);
		mInAnimation = true;
		mPlayerFragment.setTextMode(false);

		switch (mode) {
			case EXPORT:
				createExportFragment();
				break;
		}

		mCurrentMode = mode;
	}

	/**
	 * Callers set or clear mActionOnPlayerRelease before this, because onReleaseDecoder reads it
	 * when the player releases its decoder.
	 */
	final void closePlayer() {
		mPlayerFragment.stopRenderingVideo();
	}

	private void createExportFragment() {
		DZExportFragment exportFragment = new DZExportFragment();
		exportFragment.setExportListener(new DZExportFragment.IExportListener() {
			@Override
			public void onClosePlayer() {
				// With no follow-up Intent, the release only finishes this activity.
				mActionOnPlayerRelease = null;
				closePlayer();
			}

			@Override
			public void onExport(ActivityInfo info, boolean fromHomeScreen) {
				// The saving screen gets the chosen target's package and activity names when one
				// was picked, plus whether the export started from the home screen.
				mActionOnPlayerRelease = new Intent(PreviewExportActivity.this, DZSavingVideoActivity.class);
				if (info != null) {
					mActionOnPlayerRelease.putExtra("packageName", info.packageName);
					mActionOnPlayerRelease.putExtra("activityName", info.name);
				}
				mActionOnPlayerRelease.putExtra("addToBackStack", fromHomeScreen);

				mPlayerFragment.stopRenderingVideo();
			}

			@Override
			public void onRemoveWaterMark() {
				// The video is paused before the store menu covers it, so playback doesn't
				// continue underneath.
				pausePlayer();

				mStoreHolder.setVisibility(View.VISIBLE);

				Bundle arguments = new Bundle();
				arguments.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
				mStoreMenuFragment.setArguments(arguments);
				mStoreMenuFragment.setCallback(PreviewExportActivity.this);
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(mStoreHolder.getId(), mStoreMenuFragment);
				transaction.commit();
			}
		});

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.secondary_fragment_overlay, exportFragment);
		transaction.commit();

		// The helper is assigned right after commit, before the transaction has run;
		// onAttachFragment assigns it again when the fragment actually attaches.
		mCurrentFragmentHelper = exportFragment;
		mCurrentFragmentHelper.setPlayerCallback(this);
	}

	/**
	 * The player fragment goes into the preview container, and the same container's touches are
	 * forwarded to the current helper.
	 */
	private void createVideoFragment() {
		mPlayerFragment = new DZEffectsPlayerFragment();

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.video_preview, mPlayerFragment);
		transaction.commit();

		mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are dropped during transitions; otherwise the helper's return value
				// decides whether the event is consumed.
				return !mInAnimation && mCurrentFragmentHelper.onTouchPreview(event);
			}
		});
	}

	/**
	 * Resets preview state before the helper is told permissions are ready. Text drawing is turned
	 * off when the movie has no text tracks, the instant action listener is removed, and the
	 * application's active audio and video filters are cleared so the preview renders without
	 * them. The callback is registered again before the helper is notified.
	 */
	private void onPermissionsGranted() {
		if (getMovie().getTextTracks().size() == 0) {
			mPlayerFragment.setDrawText(false);
		}
		mPlayerFragment.setInstantActionListener(null);

		DZDazzleApplication.setActiveAudioFilter(null);
		DZDazzleApplication.setActiveVideoFilter(null);
		mCurrentFragmentHelper.setPlayerCallback(this);

		mCurrentFragmentHelper.onPermissionsGranted();
	}

	/**
	 * The play/pause button starts at scale 0, so it stays invisible until showClipPPButton
	 * animates it in. Its drawable has two pause states and one play state.
	 */
	private void setupViews() {
		mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
		mPlayPauseButton.setImageDrawable(StateDrawables.createTriStateDrawable(getApplicationContext(), R.drawable.pause_button,
				R.drawable.pause_button, R.drawable.play_button));
		mPlayPauseButton.setOnClickListener(this);
		mPlayPauseButton.setScaleX(0f);
		mPlayPauseButton.setScaleY(0f);

		mStoreHolder = findViewById(R.id.edit_store_holder);
		mStoreMenuFragment = new StoreMenuFragment();
	}

	public void addClip(String path, int position) {
		mPlayerFragment.addClip(path, position);
	}

	@Override
	public void addClipsFromLibrary() {
		if (isPlaying()) {
			pausePlayer();
		}

		// The library opens only while the movie has at most 10 clips; with 11 clips, for example,
		// a warning toast shows instead.
		if (getMovie().getClipCount() <= 10) {
			Intent intent = new Intent(this, LibraryActivity.class);
			intent.putExtra("update_movie", true);
			DZDazzleApplication.setLibraryStatus(true);
			intent.putExtra("parent_context", "main_screen");
			// The result comes back through onActivityResult, which gives GateKeepClass the first
			// chance to handle it.
			startActivityForResult(intent, 14);
		} else {
			Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void addCutSegment(long startTime, long endTime) {
		mPlayerFragment.addCutSegment(startTime, endTime);
	}

	@Override
	public void blockCutSlider() {

	}

	@Override
	public boolean checkChangeInClip(ArrayList<CutSegment> originalSegments) {
		return mPlayerFragment.checkForClipChange(originalSegments);
	}

	@Override
	public void closeOpenAudioEffect() {
	}

	@Override
	public void closeOpenCut() {

	}

	@Override
	public void closeOpenTextEffect(AudioFilter filter) {
	}

	@Override
	public void closeOpenVideoEffect() {
	}

	@Override
	public void deleteClip(int index) {
		mPlayerFragment.deleteClip(index);
		// Keeps the application's library count in step with the removed clip.
		DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
	}

	@Override
	public void deleteTextLastOpenSegment() {
	}

	@Override
	public void didPlayerLoad() {
		mBlockTouch.setVisibility(View.INVISIBLE);
	}

	@Override
	public void didPlayerPause() {
		mStatePausing = false;
		mCurrentFragmentHelper.setPausing(false);
	}

	@Override
	public void endOpenCutSegment(long time) {
		mPlayerFragment.endOpenCutSegment(time);
	}

	@Override
	public void exportVideo() {
	}

	@Override
	public void finishCurrentMode() {
		// Leaving export returns to DZEditActivity, which starts only after the player is
		// released.
		if (mCurrentMode == EditMode.EXPORT) {
			mActionOnPlayerRelease = new Intent(this, DZEditActivity.class);
			closePlayer();
		}
	}

	@Override
	public long getCurrentTimestamp() {
		return mPlayerFragment.getCurrentTimestamp();
	}

	@Override
	public ArrayList<CutSegment> getDuplicateCutTracks() {
		return mPlayerFragment.getDuplicateCutTracks();
	}

	@Override
	public ArrayList<Filter2> getDuplicateTracks() {
		return mPlayerFragment.getDuplicateTracks();
	}

	@Override
	public Animator getExportCloseAnimator(int clipPosition) {
		return null;
	}

	@Override
	public View getGLSurfaceView() {
		// Unlike the other getters, this one checks mPlayerFragment for null and returns null in
		// that case.
		return mPlayerFragment != null ? mPlayerFragment.getSurfaceView() : null;
	}

	@Override
	public Movie getMovie() {
		// The movie is held by the application object, so edits made here are visible to the other
		// screens that read it.
		return DZDazzleApplication.getMovie();
	}

	@Override
	public Animator getObjectAnimatorForRecyclerView(float finalAlpha) {
		return null;
	}

	@Override
	public ArrayList<Animator> getParentAnimator() {
		Log.e(TAG, "getParentAnimator: returning null");
		return null;
	}

	@Override
	public float getPlayerTop() {
		return mPlayerFragment.getPlayerTop();
	}

	@Override
	public float getPlayerTopMargin() {
		return getResources().getDimension(R.dimen.toolbar_total_height);
	}

	@Override
	public int getPreviewHeight() {
		return mResizeablePreview.getHeight();
	}

	@Override
	public int getScreenHeight() {
		return mDisplayHeight;
	}

	@Override
	public int getScreenWidth() {
		return mDisplayWidth;
	}

	@Override
	public ArrayList<AudioFilter> getTextDataArray() {
		return mPlayerFragment.getTextDataArray();
	}

	@Override
	public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
		Log.e(TAG, "getTimelineControllerSlideupAnimation: returning null");
		return null;
	}

	@Override
	public boolean isPaused() {
		return mPlayerFragment.isPaused();
	}

	@Override
	public boolean isPlaying() {
		return mPlayerFragment.isPlaying();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that GateKeepClass handles stop here; only the rest reach the default handling.
		GateKeepClass gateKeepClass = GateKeepClass.getInstance(this);
		if (!gateKeepClass.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAnimationFinished() {
		mInAnimation = false;
		mBlockTouch.setVisibility(View.GONE);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Runs for every fragment that attaches, including ones restored by the framework. The
		// deny fragment's button asks for the permissions again. Any DZEditModeHelper becomes the
		// current helper, and if permissions are already held it is initialised at once. Without
		// permissions, onRequestPermissionsResult or onResume does that later.
		super.onAttachFragment(fragment);

		if (fragment instanceof DZPermissionDenyFragment) {
			((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PermissionUtils.requestPermissions(PreviewExportActivity.this, STORAGE_PERMISSION, 14);
				}
			});
		}

		if (fragment instanceof DZEditModeHelper) {
			mCurrentFragmentHelper = (DZEditModeHelper) fragment;
			mCurrentFragmentHelper.setPlayerCallback(this);
		}

		if (PermissionUtils.hasPermissions(PreviewExportActivity.this, STORAGE_PERMISSION)) {
			if (fragment instanceof DZEditModeHelper) {
				onPermissionsGranted();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored during transitions. An open store menu is dismissed first, and
		// otherwise the helper decides; the default back handling is never called here, so the
		// helper controls whether the activity closes.
		if (!mInAnimation) {
			if (mStoreMenuFragment.isAdded()) {
				mStoreMenuFragment.dismiss();
			} else {
				if (mCurrentFragmentHelper != null)
					mCurrentFragmentHelper.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_pause: {
				togglePlayer();
				break;
			}
		}
	}

	@Override
	public void onConsumed(StoreProduct item) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: ");

		mInitialMode = EditMode.EXPORT;

		mPlayerActive = false;

		setContentView(R.layout.activity_preview_export);

		// Fullscreen is set here and cleared again in onDestroy.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager windowManager =
				(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;

		mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);

		mVideoPreview = findViewById(R.id.video_preview);

		mResizeablePreview = findViewById(R.id.resizeable_preview);
		mBlockTouch = findViewById(R.id.block_touch);

		createVideoFragment();
		setupViews();

		// On recreation, the saved clip paths and music flag are copied back into the Intent, so
		// onResume and onRequestPermissionsResult read them exactly as on a first launch.
		if (savedInstanceState != null) {
			getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
			getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
		}
	}

	@Override
	public void onCutConflict() {

	}

	@Override
	public void onCutSegment(boolean visible) {

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (mPlayerFragment != null) {
			mPlayerFragment = null;
		}
		if (mActionOnPlayerRelease != null) {
			mActionOnPlayerRelease = null;
		}
		super.onDestroy();
	}

	@Override
	public void onEffectConflict() {
		mCurrentFragmentHelper.onEffectConflict();
	}

	@Override
	public void onEosReached() {
		// At the end of the stream the player rewinds to 0 and the helper is told, then
		// onSeekVideo(0) moves the export helper's position back to the start.
		mPlayerFragment.seekTo(0);
		mCurrentFragmentHelper.onEosReached();
		onSeekVideo(0);
	}

	@Override
	public void onError(StoreProduct item) {

	}

	@Override
	public void onError(String error, boolean safe) {
		// The message is always shown; the activity finishes only when safe is true.
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		if (safe) {
			finish();
		}
	}

	@Override
	public void onFailed(StoreProduct item, int reason) {

	}

	@Override
	public void onFragmentCreated() {
		// Does nothing without storage permission. Otherwise it replays the last known size (only
		// when the width is above 0), syncs the play state in export mode, and runs all of the
		// helper's start animators together. Their end calls onAnimationFinished, which lifts the
		// touch block set by changeMode.
		if (PermissionUtils.hasPermissions(PreviewExportActivity.this, STORAGE_PERMISSION)) {
			if (mPlayerWidth > 0) {
				mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
			}

			AnimatorSet animatorSet = new AnimatorSet();
			ArrayList<Animator> animators = new ArrayList<>();
			if (mCurrentMode == EditMode.EXPORT) {
				mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
			}
			animators.addAll(mCurrentFragmentHelper.getStartAnimators());
			animatorSet.playTogether(animators);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onAnimationFinished();
				}
			});
			animatorSet.start();
		}
	}

	@Override
	public void onKeyboardToggled(boolean visible) {
		// While the keyboard is visible the preview moves up to the top edge; otherwise it sits
		// below the toolbar height.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
		if (visible) {
			params.topMargin = 0;
		} else {
			params.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);
		}
		mResizeablePreview.setLayoutParams(params);
	}

	@Override
	public void onMediaPaused() {
		mVideoPreview.setKeepScreenOn(false);

		// A pending clip entry restarts the player instead of syncing the button state. When
		// neither that nor a transition is under way, export mode gets the new play state.
		if (mEnterClip) {
			mPlayerFragment.restartPlayer();
			mEnterClip = false;
		} else if (!mInAnimation) {
			if (mCurrentMode == EditMode.EXPORT) {
				// runOnUiThread runs the update at once when already on the UI thread and queues
				// it there otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
					}
				});
			}
		}
	}

	@Override
	public void onMediaSeek() {

	}

	@Override
	public void onModeChanged(int mode) {

	}

	@Override
	public void onOverlayClicked() {

	}

	@Override
	public void onPlayerRestart() {
	}

	@Override
	public void onPlayerSetup() {
		// The player's setup is what starts the first mode, so no mode fragment exists before this
		// call.
		changeMode(mInitialMode);
	}

	@Override
	public void onPurchase(StoreProduct item) {
		if (mCurrentMode == EditMode.EXPORT) {
			// The cast relies on EXPORT mode always having the export fragment as helper; only the
			// watermark purchase triggers a refresh.
			if (item.getInternalIdentifier() == REMOVE_WATER_MARK_PURCHASE_ID)
				((DZExportModeHelper) mCurrentFragmentHelper).onRefreshStoreItems();
		}
	}

	@Override
	public void onReleaseDecoder() {
		// The order matters: the screen stops staying on, the player is released, and only then
		// does the next screen start and this one finish with a fade.
		mVideoPreview.setKeepScreenOn(false);
		mPlayerFragment.release();
		if (mActionOnPlayerRelease != null)
			startActivity(mActionOnPlayerRelease);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case 14: {
				// Counts granted entries; an array such as [GRANTED, DENIED] gives 1 of 2 and
				// takes the denied branch.
				int grantedCount = 0;
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_GRANTED) {
						grantedCount += 1;
					}
				}

				// An all-granted check by count. An empty grantResults array, from an
				// interrupted request, takes the denied branch.
				if (grantResults.length > 0 && grantedCount == grantResults.length) {
					// After setMovie(null), the movie returned by getMovie is cleared and refilled
					// in the saved order, with each clip's duration read by
					// EffectsPlayer.getDuration.
					String[] activeMovie = getIntent().getStringArrayExtra("SAVE_MOVIE");
					if (activeMovie != null) {
						DZDazzleApplication.setMovie(null);
						Movie movie = DZDazzleApplication.getMovie();
						movie.clearClips();
						for (String path : activeMovie) {
							long duration = EffectsPlayer.getDuration(path);
							// Inserting at the current clip count appends, so paths [a, b] end up
							// as a at 0 and b at 1.
							movie.addClip(new Clip(path, duration), movie.getClipCount());
						}
					}

					mPermissionDenyView.setVisibility(View.GONE);

					mPlayerFragment.onPermissionsGranted();
					onPermissionsGranted();
				} else {
					// The deny fragment is created once and reused on later denials; only the
					// container's visibility changes.
					if (mPermissionDenyFragment == null) {
						mPermissionDenyFragment = new DZPermissionDenyFragment();
						Bundle arguments = new Bundle();
						arguments.putBoolean("CAMERA_MODE", false);
						mPermissionDenyFragment.setArguments(arguments);

						FragmentManager manager = getSupportFragmentManager();
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.replace(R.id.player_permission_view, mPermissionDenyFragment);
						// commitAllowingStateLoss lets the transaction go through even if this
						// result arrives after the activity state was saved.
						transaction.commitAllowingStateLoss();
					}
					mPermissionDenyView.setVisibility(View.VISIBLE);
					mPermissionDenied = true;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the deny view is still showing while permissions are now held, they were granted
		// after it appeared, so the same rebuild and initialisation as in
		// onRequestPermissionsResult runs here.
		if (PermissionUtils.hasPermissions(PreviewExportActivity.this, STORAGE_PERMISSION)) {
			if (mPermissionDenyFragment != null) {
				mPermissionDenyFragment.release();
			}

			if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
				String[] activeMovie = getIntent().getStringArrayExtra("SAVE_MOVIE");
				if (activeMovie != null) {
					DZDazzleApplication.setMovie(null);
					Movie movie = DZDazzleApplication.getMovie();
					movie.clearClips();
					for (String path : activeMovie) {
						long duration = EffectsPlayer.getDuration(path);
						movie.addClip(new Clip(path, duration), movie.getClipCount());
					}
				}

				mPermissionDenyView.setVisibility(View.GONE);

				mPlayerFragment.onPermissionsGranted();
				onPermissionsGranted();
			}
		} else {
			// Without permissions, the request is made unless the MUSIC_OPENED extra is set or the
			// user already denied in this activity.
			if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
				PermissionUtils.requestPermissions(this, STORAGE_PERMISSION, 14);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the clip paths in movie order and the music flag; onCreate copies both back into
		// the Intent on recreation.
		Movie movie = DZDazzleApplication.getMovie();
		if (movie != null) {
			String[] activeMovie = new String[movie.getClipCount()];
			for (int i = 0; i < movie.getClipCount(); i++) {
				activeMovie[i] = movie.getClip(i).getPath();
			}
			outState.putStringArray("SAVE_MOVIE", activeMovie);
		}
		outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSeekVideo(long time) {
		// Only export mode forwards seeks, and it casts the helper to reach its seek handler.
		if (mCurrentMode == EditMode.EXPORT) {
			((DZExportModeHelper) mCurrentFragmentHelper).onSeekVideo(time);
		}
	}

	@Override
	public void onSizeUpdated(int width, int height) {
		// Stored so that onFragmentCreated can replay the size to a helper created after this
		// report.
		mPlayerWidth = width;
		mPlayerHeight = height;
		mPlayerFragment.setPostEditing(true);

		if (mCurrentFragmentHelper != null) {
			mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
		}

		refreshFrame();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPlayerActive = true;

		if (mWaitingForMode != null) {
			changeMode(mWaitingForMode);
			mWaitingForMode = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPlayerActive = false;
	}

	@Override
	public void onStoreInfoFetchComplete(boolean success) {

	}

	@Override
	public void pausePlayer() {
		// Only a playing player is paused, and the helper then gets the player's actual state
		// rather than an assumed false.
		if (mPlayerFragment.isPlaying()) {
			mPlayerFragment.pausePlayer();
			mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
		}
	}

	@Override
	public void playPlayer() {
		// The screen stays on at once, but resuming waits 50 ms on the main looper. The null check
		// covers onDestroy having cleared mPlayerFragment within that delay.
		mVideoPreview.setKeepScreenOn(true);

		(new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPlayerFragment != null) {
					mPlayerFragment.resumePlayer();
					mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
				}
			}
		}, 50);
	}

	@Override
	public void previewVideoFrame(long time, boolean async) {
		mPlayerFragment.previewVideoFrame(time, async);
	}

	@Override
	public void refreshFrame() {
		// Frame refreshes are skipped during a transition.
		if (!mInAnimation) {
			mPlayerFragment.refreshFrame();
		}
	}

	@Override
	public void removeAllText() {

	}

	@Override
	public void removeCurrentFilter() {

	}

	@Override
	public void removeCurrentText() {

	}

	@Override
	public void removeCutSegment(long time) {
		mPlayerFragment.removeCutSegment(time);
	}

	@Override
	public void removeFilter(int index) {
	}

	@Override
	public void removeLastText() {

	}

	@Override
	public void repositionClip(int pos1, int pos2) {
		mPlayerFragment.repositionClip(pos1, pos2);
	}

	@Override
	public void resizePreviewHeight(int height) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
		params.height = height;
		mResizeablePreview.setLayoutParams(params);
	}

	@Override
	public void restartPlayer() {
		mPlayerFragment.restartPlayer();
		onSeekVideo(0);
	}

	@Override
	public void runOnUIThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	@Override
	public void seekTo(long time) {
		mPlayerFragment.seekTo(time);
	}

	@Override
	public void selectClip(int index) {
		mPlayerFragment.selectClip(index);
	}

	@Override
	public void selectFilter(HashMap<String, Object> filterInfo) {

	}

	@Override
	public void selectTextFilter(int index, AudioFilter filter) {

	}

	@Override
	public void setClipMode(boolean isEnabled) {

	}

	@Override
	public void setDrawText(boolean drawText) {

	}

	@Override
	public void setMixFactor(int mixFactor) {
		mPlayerFragment.setMixFactor(mixFactor);
	}

	@Override
	public void showClipPPButton(boolean visible) {
		// The selected flag records whether the button is shown, so repeated calls with the same
		// value do nothing. Showing grows it from scale 0 to 1 and alpha .5 to 1 over 500 ms.
		// Hiding grows it from 0 to 1.5 while fading out, then sets it GONE and resets alpha and
		// scale to 1.
		if (visible) {
			if (!mPlayPauseButton.isSelected()) {
				mPlayPauseButton.setSelected(true);
				mPlayPauseButton.setVisibility(View.VISIBLE);
				mPlayPauseButton.setAlpha(.5f);
				mPlayPauseButton.setScaleX(0f);
				mPlayPauseButton.setScaleY(0f);
				mPlayPauseButton.animate()
						.alpha(1f)
						.scaleX(1f)
						.scaleY(1f)
						.setDuration(500)
						.start();
			}
		} else {
			if (mPlayPauseButton.isSelected()) {
				mPlayPauseButton.setSelected(false);
				mPlayPauseButton.setVisibility(View.VISIBLE);
				mPlayPauseButton.setAlpha(1f);
				mPlayPauseButton.setScaleX(0f);
				mPlayPauseButton.setScaleY(0f);
				mPlayPauseButton.animate()
						.alpha(0f)
						.scaleX(1.5f)
						.scaleY(1.5f)
						.setDuration(500)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								mPlayPauseButton.setVisibility(View.GONE);
								mPlayPauseButton.setAlpha(1f);
								mPlayPauseButton.setScaleX(1f);
								mPlayPauseButton.setScaleY(1f);
							}
						})
						.start();

			}
		}
	}

	@Override
	public void showFab(boolean mainFabOnly, boolean visible) {

	}

	@Override
	public void showPurchaseCTA(boolean show, String productName, float percent, Object proView) {

	}

	@Override
	public void togglePlayer() {
		// Taps arriving between willPlayerPause and didPlayerPause are ignored.
		if (!mStatePausing) {
			if (mPlayerFragment.isPlaying()) {
				pausePlayer();
			} else {
				playPlayer();
			}
		}
	}

	@Override
	public void updateActiveFlavour() {

	}

	@Override
	public void updateCurrentTextEffect() {

	}

	@Override
	public void updateCutSegment(ArrayList<CutSegment> tracks) {
		mPlayerFragment.updateCutSegment(tracks);
	}

	@Override
	public void updateOverlay() {

	}

	@Override
	public void updateTextOverlay(boolean isMusicPlaying, long musicTime) {

	}

	@Override
	public void updateTextSelected(boolean selected) {

	}

	@Override
	public void updateTextTracks(ArrayList<Filter2> filterTracks, ArrayList<AudioFilter> audioTracks) {

	}

	@Override
	public void willPlayerLoad() {
		// Touches stay blocked until didPlayerLoad.
		mBlockTouch.setVisibility(View.VISIBLE);
	}

	@Override
	public void willPlayerPause() {
		// didPlayerPause clears this flag again and tells the helper.
		mStatePausing = true;
		mCurrentFragmentHelper.setPausing(true);
	}

	/**
	 * Only EXPORT makes changeMode build a fragment; the other values are never handled in this
	 * class.
	 */
	enum EditMode {
		PLAYER,
		TEXT,
		CLIP,
		EXPORT
	}
}
