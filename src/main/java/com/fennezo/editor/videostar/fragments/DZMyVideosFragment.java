/*
 * Lists the device's videos in a vertical RecyclerView, with share, edit and delete actions on
 * each row, and opens a preview fragment when a row is tapped. initialize() queries the media
 * store and merges in stored-list videos that the query lacks; it then builds the adapter, which
 * stores the list in the fragment-wide mVideos. The holders' click handler reads mVideos by
 * adapter position. Thumbnails come from a ThumbnailManager that calls back onThumbnailReceived,
 * which records failed paths in mCorruptedThumbs and redraws the matching row. update() re-queries
 * the media store and runs after a delete and when the preview closes.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMyVideosActivity;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;
import com.fennezo.editor.videostar.gallery.VideoFileScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DZMyVideosFragment extends Fragment implements DZVideoPreviewFragment.DZVideoPreviewCallback {

	static final String TAG = DZMyVideosFragment.class.getSimpleName();
	private static final boolean VERBOSE = false;

	/**
	 * Replaced with a new instance each time a video is opened, so isPreviewOpen, closePreview and
	 * handlePreviewClose always act on the most recently opened preview.
	 */
	DZVideoPreviewFragment mVideoPreviewFragment = new DZVideoPreviewFragment();

	/**
	 * Built by initialize() and handed to the adapter; after the adapter's update() replaces
	 * mVideos, this list is no longer the one shown.
	 */
	private ArrayList<HashMap<String, Object>> mMyvideoInfo;
	/**
	 * Shared by the adapter and its holders; each map is read through the keys "video_path",
	 * "video_id" and "video_duration".
	 */
	ArrayList<HashMap<String, Object>> mVideos;
	/**
	 * Prefix of each row's thumbnail transition name; for example, position 3 gets
	 * "expand_thumbnail_3".
	 */
	public static final String EXPAND_TRANS = "expand_thumbnail";
	private View mNoVideosPlaceholderLayout;
	private RecyclerView mRecyclerView;
	/**
	 * Contains corrupted video paths.
	 */
	ArrayList<String> mCorruptedThumbs;
	/**
	 * Adapter for video thumbnails.
	 */
	MyVideosAdapter mAdapter;
	/**
	 * Stays null until setValidationCallback is called; while it is null, editVideo does nothing.
	 */
	private DZMyVideosActivity.DZMyVideosValidationCallback mValidationCallback;

	public boolean isPreviewOpen() {
		return mVideoPreviewFragment.isAdded();
	}

	public void closePreview() {
		mVideoPreviewFragment.exit();
	}

	/**
	 * Refreshes the list before the preview runs its own exit handling, so the rows are current
	 * once this fragment shows again.
	 */
	public void handlePreviewClose() {
		onPreviewClosed();
		mVideoPreviewFragment.handleExit();
	}

	public void updatePreviewCallback() {
		mVideoPreviewFragment.setPreviewCallback(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_videos, container, false);
		Log.e(TAG, "onCreateView: " );
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_videos_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
				OrientationHelper.VERTICAL, false));
		TextView noVideoText = (TextView) rootView.findViewById(R.id.my_videos_no_vid_text);
		noVideoText.setTypeface(DZDazzleApplication.getLibraryTypeface());
		mNoVideosPlaceholderLayout = rootView.findViewById(R.id.my_videos_no_vid_layout);
		// With no item animator, the notifyItemChanged calls from thumbnail callbacks redraw a row
		// directly, without a change crossfade.
		mRecyclerView.setItemAnimator(null);
		// Must run after mRecyclerView and mNoVideosPlaceholderLayout are assigned above, because
		// initialize() uses both.
		initialize();
		return rootView;
	}

	public void resetPosition(){
		if(mRecyclerView != null){
			mRecyclerView.scrollToPosition(0);
		}
	}

	/**
	 * Initialize videos from media store.
	 */
	private void initialize() {
		VideoFileScanner videosFetcher = new VideoFileScanner();
		mMyvideoInfo = videosFetcher.queryMediaStore(getContext(), 0);
		int mediaStoreVideoCount = videosFetcher.countStoredVideos();
		/**
		 * If count of videos from media store and stored list is same don't process them.
		 */
		if (mediaStoreVideoCount > mMyvideoInfo.size()) {
			addMissingVideos();
		}
		mAdapter = new MyVideosAdapter(getContext(), mMyvideoInfo);
		mRecyclerView.setAdapter(mAdapter);
		// This is the only place the placeholder is toggled; update() refreshes the rows but
		// leaves the placeholder as it is.
		if (mAdapter.getItemCount() == 0) {
			mNoVideosPlaceholderLayout.setVisibility(View.VISIBLE);
		} else {
			mNoVideosPlaceholderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares every stored entry's path with every queried path and collects the entries that
	 * have no match. For example, queried [A, B] and stored [A, C] give newFiles [C]. The
	 * unmatched entries then pass through filterPlayableVideos, and the result is added to
	 * mMyvideoInfo.
	 */
	private void addMissingVideos() {
		boolean isFileExist;
		ArrayList<HashMap<String, Object>> videosFound = new ArrayList<>();
		ArrayList<HashMap<String, Object>> newFiles = new ArrayList<>();
		VideoFileScanner videosFetcher = new VideoFileScanner();
		ArrayList<HashMap<String, Object>> filesFromStoredVideosList = videosFetcher.listStoredVideos();
		if (filesFromStoredVideosList != null) {
			for (int j = 0; j < filesFromStoredVideosList.size(); j++) {
				isFileExist = false;
				String path = filesFromStoredVideosList.get(j).get("video_path").toString();
				for (int index = 0; index < mMyvideoInfo.size(); index++) {
					String localFilePath = mMyvideoInfo.get(index).get("video_path").toString();
					if (localFilePath.equals(path)) {
						isFileExist = true;
						break;
					}
				}
				if (!isFileExist) {
					newFiles.add(filesFromStoredVideosList.get(j));
				}
			}
		}

		if (newFiles.size() > 0) {
			videosFound = videosFetcher.filterPlayableVideos(newFiles);
			if (videosFound != null && videosFound.size() > 0) {
				// A single found video goes to index 0, the top of the list; when several are
				// found, they are appended at the end.
				if (videosFound.size() == 1) {
					mMyvideoInfo.add(0, videosFound.get(0));
				} else {
					mMyvideoInfo.addAll(videosFound);
				}
			}

		}

		// mMyvideoInfo holds its own references to the merged maps, so clearing these working
		// lists does not remove anything from it.
		if (filesFromStoredVideosList != null && filesFromStoredVideosList.size() > 0) {
			filesFromStoredVideosList.clear();
		}
		if (videosFound.size() > 0) {
			videosFound.clear();
		}
		if (newFiles != null && newFiles.size() > 0) {
			newFiles.clear();
		}

	}

	/**
	 * Update the data in adapter.
	 */
	public void update() {
		if (mAdapter != null) {
			mAdapter.update();
		}
	}

	/**
	 * Called when the preview is closed.
	 */
	@Override
	public void onPreviewClosed() {
		update();
	}

	/**
	 * Forwards the path to the hosting activity's callback; the edit row action calls this before
	 * logging analytics.
	 */
	final void editVideo(String videoPath) {
		if (mValidationCallback != null) {
			mValidationCallback.editVideo(videoPath);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Hides status bar.
	 */
	private void hideStatusBar() {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Shows the status bar and sets its color.
	 */
	private void showStatusBar() {
		// Runs only on Lollipop and above, and only while the fragment is attached to an activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.toolbar_color_preview));
		}
	}

	public void setValidationCallback(DZMyVideosActivity.DZMyVideosValidationCallback validationCallback) {
		mValidationCallback = validationCallback;
	}

	@Override
	public void onDestroyView() {
		// Clears and drops the adapter's thumbnail manager before the view is torn down.
		if (mAdapter != null) {
			mAdapter.release();
		}
		super.onDestroyView();
	}

	private void runOnUiThread(Runnable runnable) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	/**
	 * Opens the preview fragment for the given video.
	 */
	public void openVideo(String videoPath, String videoId) {
		// Opens a preview the same way a row tap does, but with no shared-element transition. The
		// duration is EffectsPlayer.getDuration divided by 1000 as a long; for example, 15,000,000
		// gives "15000".
		Log.w(TAG, "openVideo: " + TAG);
		mVideoPreviewFragment = new DZVideoPreviewFragment();
		Bundle bundle = new Bundle();
		Log.e(TAG, "openVideo: adding " );
		Bundle b = new Bundle();
		b.putString("key_video_id", videoId);
		b.putString("key_video_path", videoPath);
		// Also stores the id and path in the hosting activity's intent under the "key_" names, so
		// they can be read from that intent later.
		getActivity().getIntent().putExtras(b);
		bundle.putString("video_path", videoPath);
		bundle.putString("video_id", videoId);
		bundle.putString("video_duration", String.valueOf((EffectsPlayer.getDuration(videoPath) / 1000L)));

		FragmentTransaction fragmentTransaction =
				getFragmentManager().beginTransaction();
		mVideoPreviewFragment.setArguments(bundle);
		// The preview is added on top and this fragment is only hidden, so the list keeps its
		// state; the back-stack entry lets back pop the preview and show the list again.
		fragmentTransaction
				.add(R.id.my_videos_main_container, mVideoPreviewFragment)
				.hide(this)
				.addToBackStack(null)
				.commit();

	}

	/**
	 * Holder for thumbnails of recycler view.
	 */
	class MyVideosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Display a layout, when thumb nail is not found.
		 */
		ViewGroup mNoThumbnailLayout;
		/**
		 * Text displayed if no thumbnail was found.
		 */
		TextView mNoThumbnailText;
		/**
		 * Video thumbnail.
		 */
		ImageView mThumbnail;
		/**
		 * Video duration.
		 */
		TextView mDuration;

		/**
		 * A transparent view to perform click.
		 */
		private View mVideoClickLayout;

		/**
		 * One listener serves all four click targets, and onClick dispatches by view id.
		 */
		MyVideosHolder(View property) {
			super(property);
			mNoThumbnailLayout = (ViewGroup) itemView.findViewById(R.id.my_vid_no_thumbnail_layout);
			mNoThumbnailText = (TextView) itemView.findViewById(R.id.my_vid_no_thumbnail_text);
			mThumbnail = (ImageView) itemView.findViewById(R.id.my_videos_thumb);
			mDuration = (TextView) itemView.findViewById(R.id.my_videos_time);
			mDuration.setTypeface(DZDazzleApplication.getAppTypeface());

			mVideoClickLayout = itemView.findViewById(R.id.my_videos_click_layout);
			mVideoClickLayout.setOnClickListener(this);

			itemView.findViewById(R.id.my_vid_share).setOnClickListener(this);
			itemView.findViewById(R.id.my_vid_edit).setOnClickListener(this);
			itemView.findViewById(R.id.my_vid_delete).setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Each case indexes mVideos with getAdapterPosition(), so the data used matches the
			// row's current position in the adapter.
			switch (v.getId()) {
				case R.id.my_videos_click_layout:
					mVideoPreviewFragment = new DZVideoPreviewFragment();
					Bundle b = new Bundle();
					Log.e(TAG, "onClick: saving video info" );
					b.putString("key_video_id", mVideos.get(getAdapterPosition()).get("video_id").toString());
					b.putString("key_video_path", mVideos.get(getAdapterPosition()).get("video_path").toString());
					getActivity().getIntent().putExtras(b);
					Bundle bundle = new Bundle();
					bundle.putString("video_path", mVideos.get(getAdapterPosition()).get("video_path").toString());
					bundle.putString("video_id", mVideos.get(getAdapterPosition()).get("video_id").toString());
					bundle.putString("video_duration",
							mVideos.get(getAdapterPosition()).get("video_duration").toString());
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					// The shared-element animation is set up only when the thumbnail is showing;
					// rows that show the no-thumbnail layout open the preview without it.
					if (mThumbnail.getVisibility() == View.VISIBLE) {
						//Support for lollipop devices and above.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mVideoPreviewFragment.setSharedElementEnterTransition(new DetailsTransition());
							mVideoPreviewFragment.setSharedElementReturnTransition(new DetailsTransition());
							// This reads the name that onBindViewHolder set and passes it to the
							// preview through the "TRANSITION_NAME" argument.
							String transitionName = ViewCompat.getTransitionName(mThumbnail);
							bundle.putString("TRANSITION_NAME", transitionName);
							fragmentTransaction.addSharedElement(mThumbnail, transitionName);
						}
					}

					mVideoPreviewFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.my_videos_main_container, mVideoPreviewFragment)
							.hide(DZMyVideosFragment.this)
							.addToBackStack(null)
							.commit();
					break;

				case R.id.my_vid_share:
					// Integer division comes first, then the int cast; for example, 15,000,000
					// gives 15.
					long duration = EffectsPlayer.getDuration(mVideos.get(getAdapterPosition()).get("video_path").toString());
					// The division happens before the int cast. For example, 15,000,000 gives 15.
					AnalyticsManager.getInstance(getActivity()).trackTimedEvent((int) (duration / 1000000), "My Videos", "My Videos");
					AppUtils.showShareDialog(getContext(), mVideos.get(getAdapterPosition()).get("video_path").toString());
					break;

				case R.id.my_vid_edit:
					editVideo(mVideos.get(getAdapterPosition()).get("video_path").toString());
					ArrayList<Integer> duration_list = new ArrayList<>();
					// Uses the same division by 1,000,000 as the share case, so 15,000,000 gives
					// 15.
					duration_list.add((int) (EffectsPlayer.getDuration(mVideos.get(getAdapterPosition()).get("video_path").toString()) / 1000000));
					List<String> list_source=new ArrayList<>();
					list_source.add("My Videos");
					AnalyticsManager.getInstance(getActivity()).trackListEventDetailed(1, duration_list, list_source, "My Videos", null);

					break;

				case R.id.my_vid_delete:
					DialogUtils.showConfirmDialog(getContext(),
							R.string.delete_confirm_text, R.string.yes, R.string.no, new ConfirmCallback() {
								@Override
								public void onPositiveClicked() {
									// The position is read again when the user confirms, because
									// the row may have moved or been unbound while the dialog was
									// open; NO_POSITION skips the delete.
									int position = getAdapterPosition();
									if (position != RecyclerView.NO_POSITION) {
										AnalyticsManager.getInstance(getActivity()).trackEventIdString(1, "My Videos");
										// Looks up the media-store id for the path, deletes that
										// row through the content resolver, then re-queries so the
										// list drops the deleted video.
										int videoID = AppUtils.getVideoId(mVideos.get(position).get("video_path").toString(), getContext());
										Uri contentUri = ContentUris.withAppendedId(
												MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												videoID);
										getContext().getContentResolver().delete(contentUri, null, null);
										mAdapter.update();
									}
								}
							});
					break;
			}

		}
	}

	/**
	 * Adapter for recycler view.
	 */
	class MyVideosAdapter extends RecyclerView.Adapter<MyVideosHolder>
			implements ThumbnailListener {

		/**
		 * Fetch videos list.
		 */
		private VideoFileScanner mVideosFetcher = new VideoFileScanner();

		/**
		 * Context of the activity.
		 */
		private Context mContext;
		/**
		 * Gallery items manager.
		 */
		private ThumbnailManager mGalleryManager;

		/**
		 * Initialize adapter.
		 *
		 * @param context      activity context.
		 * @param myvideosList list of videos.
		 */
		MyVideosAdapter(Context context, ArrayList<HashMap<String, Object>> myvideosList) {

			// Setting the outer fragment's mVideos here is what lets the holders' click handler
			// read the same list the adapter binds.
			mContext = context;
			mGalleryManager = new ThumbnailManager(this);
			mGalleryManager.setForceReload(true);
			mVideos = myvideosList;
		}

		private String getTransitionName(int position) {
			return EXPAND_TRANS + "_" + position;
		}

		@Override
		public int getItemCount() {
			return mVideos.size();
		}

		@Override
		public void onBindViewHolder(final MyVideosHolder holder, int position) {
			holder.mVideoClickLayout.setTag(position);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
			HashMap<String, Object> data = mVideos.get(position);
			// Every row gets the top margin, and only the last row also gets a bottom margin. For
			// example, with 3 rows, only row 2 has both. With 1 row, the position 0 branch
			// applies, so that row has no bottom margin.
			if (position == 0) {
				layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
				layoutParams.bottomMargin = 0;
			} else if (position == (mVideos.size() - 1)) {
				layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
				layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
			} else {
				layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
				layoutParams.bottomMargin = 0;
			}
			holder.itemView.setLayoutParams(layoutParams);

			// A missing duration shows the zero-time string instead of calling formatSeconds.
			if (data.get("video_duration") != null) {
				holder.mDuration.setText(AppUtils.formatSeconds(data.get("video_duration").toString()));
			} else {
				holder.mDuration.setText(R.string.video_zero_time);
			}
			// The thumbnail is looked up by path and media-store id; the id is cast to Integer, so
			// the map must hold an Integer under "video_id".
			Bitmap bitmap = mGalleryManager.getThumbnailWithSize(data.get("video_path").toString(),
					(Integer) data.get("video_id"));
			//For transition animation.
			ViewCompat.setTransitionName(holder.mThumbnail, getTransitionName(position));

			// There are three cases. A bitmap is shown when present; a path recorded as failed
			// shows the no-thumbnail layout; otherwise the image is cleared but left visible.
			if (bitmap != null) {
				holder.mThumbnail.setVisibility(View.VISIBLE);
				holder.mNoThumbnailLayout.setVisibility(View.GONE);
				holder.mThumbnail.setImageBitmap(bitmap);
			} else if (mCorruptedThumbs != null && mCorruptedThumbs.contains(data.get("video_path").toString())) {
				holder.mNoThumbnailText.setTypeface(DZDazzleApplication.getLibraryTypeface());
				holder.mNoThumbnailLayout.setVisibility(View.VISIBLE);
				holder.mThumbnail.setVisibility(View.GONE);
			} else {
				holder.mThumbnail.setVisibility(View.VISIBLE);
				holder.mNoThumbnailLayout.setVisibility(View.GONE);
				holder.mThumbnail.setImageBitmap(null);
			}
		}

		@Override
		public MyVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return new MyVideosHolder(inflater.inflate(R.layout.item_my_videos, parent, false));
		}

		@Override
		public void onThumbnailReceived(Bitmap image, final String path) {
			// A null image marks the path as failed, so the next bind of that row shows the
			// no-thumbnail layout.
			if (image == null) {
				if (mCorruptedThumbs == null) {
					mCorruptedThumbs = new ArrayList<>();
				}
				mCorruptedThumbs.add(path);
			}
			// Only the first row with a matching path is refreshed; a path that appears twice
			// updates just its earliest row.
			for (int i = 0; i < mVideos.size(); i++) {
				if (mVideos.get(i).get("video_path").toString().equals(path)) {
					notifyItemChanged(i);
					break;
				}
			}

		}

		/**
		 * After this, mGalleryManager is null; the fragment calls it from onDestroyView.
		 */
		public void release() {
			if (mGalleryManager != null) {
				mGalleryManager.clear();
				mGalleryManager = null;
			}
		}

		/**
		 * Replaces mVideos with a fresh query and redraws every row; mMyvideoInfo and the
		 * placeholder's visibility are left unchanged.
		 */
		public void update() {
			mVideos = mVideosFetcher.queryMediaStore(mContext, 0);
			notifyDataSetChanged();
		}
	}

	/**
	 * This transition will perform Change bound transition, Change transform transition, Change image transform.
	 */
	private class DetailsTransition extends TransitionSet {

		/**
		 * addTransition returns this set, so ChangeTransform and ChangeImageTransform are added to
		 * this same set, only on Lollipop and above. All the transitions run at the same time.
		 */
		public DetailsTransition() {
			setOrdering(ORDERING_TOGETHER);
			TransitionSet transitionSet = addTransition(new ChangeBounds());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				transitionSet.addTransition(new ChangeTransform())
						.addTransition(new ChangeImageTransform());
			}
		}
	}
}
