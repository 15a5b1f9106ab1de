/*
 * Backs a RecyclerView grid of videos, where each row is a map with the keys video_path, video_id
 * and video_duration. onCreateViewHolder inflates gallery_card cells, and bindHolder fills them
 * with square sizing, a duration label, a cached thumbnail from ThumbnailManager, and a selection
 * border, tick and order badge. Selection is held in selectedMap and selectedPositions here and in
 * the application's selected-video list, and toggleSelection changes all of them together.
 * ThumbnailManager reports back through onThumbnailReceived, which rebinds the matching row.
 * release drops references, after which the adapter reports zero items.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends RecyclerView.Adapter implements ThumbnailListener {

	private Context context;

	ArrayList<HashMap<String, Object>> videoList;

	/**
	 * Static so GalleryClickListener can read it; each full constructor overwrites it for all
	 * instances, and release sets it to null.
	 */
	public static String screenName;

	final String clickTag = "click";

	String longClickTag = "LongClick";

	boolean[] checked;

	/**
	 * Selected positions in the order they were picked, used to redraw later badges when one is
	 * removed.
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<>();

	private SharedPreferences prefs;

	ArrayList<String> selectedPaths = new ArrayList<>();

	/**
	 * Shared by all instances; set from preferences by the full constructor or by setSingleSelect,
	 * and read by GalleryClickListener.
	 */
	static boolean singleSelectMode;

	private boolean selectable = true;

	Typeface appTypeface, libraryTypeface;

	private ThumbnailManager thumbnailLoader;

	/**
	 * Starts true and turns false once onThumbnailReceived gets a null bitmap; nothing on the
	 * full-constructor path sets it back, so from then on each cell lacking a bitmap shows the
	 * no-thumbnail layout.
	 */
	boolean thumbnailAvailable = true;

	/**
	 * Positions currently selected; its size is what getSelectedCount returns.
	 */
	private SparseBooleanArray selectedMap;

	SelectionListener selectionListener;

	private RecyclerView recyclerView;

	/**
	 * The item view most recently bound at position 0, returned by getFirstItemView.
	 */
	View firstItemView;

	int lastPosition = 0;

	/**
	 * Leaves context, videoList, selectedMap and thumbnailLoader unset, so bindHolder and
	 * toggleSelection need the full constructor.
	 */
	public GalleryAdapter(Context context) {
		super();
		thumbnailAvailable = true;
		lastPosition = 0;
		selectedPositions = new ArrayList<>();
		selectedPaths = new ArrayList<>();
		selectable = true;
	}

	public GalleryAdapter(Context context, int layoutResourceId,
			ArrayList<HashMap<String, Object>> videoList,
			SelectionListener selectionListener, String screenName) {
		super();
		this.videoList = videoList;
		this.context = context;
		this.appTypeface = DZDazzleApplication.getAppTypeface();
		this.libraryTypeface = DZDazzleApplication.getLibraryTypeface();
		thumbnailLoader = new ThumbnailManager(this);
		this.selectionListener = selectionListener;
		// Sized once, to the list length at construction.
		checked = new boolean[videoList.size()];
		selectedMap = new SparseBooleanArray();
		GalleryAdapter.screenName = screenName;
		prefs = AppUtils.getPreferences(this.context);
		// The stored flag means multi-select; when it is absent it defaults to false, which gives
		// single-select mode.
		boolean isMultiSelect = prefs.getBoolean(
				CoachMarkKeys.coachMarkOverlayIdentifier, false);
		singleSelectMode = !isMultiSelect;
	}

	private int hoursOf(int timeDiff) {
		return timeDiff / 3600;
	}

	/**
	 * Turns a millisecond count given as a string into mm:ss, or hh:mm:ss from one hour up:
	 * "3725000" gives 3725 s, which is 1 hour with 125 s left, then 2 min and 5 s, so "01:02:05";
	 * "0000" gives "00:00". A non-numeric string makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	String formatDuration(String input) {
		String duration = "";
		int timeDiff = Integer.parseInt(input) / 1000;

		int hours = hoursOf(timeDiff);
		DecimalFormat df = new DecimalFormat("00");
		if (hours != 0) {
			duration += df.format(hours) + ":";
			// Hours are removed first so that minutesOf and the seconds step see fewer than 3600
			// seconds.
			timeDiff = timeDiff - (hours * 3600);
		}
		int min = minutesOf(timeDiff);
		duration += df.format(min) + ":";
		int sec = timeDiff - (min * 60);
		duration += df.format(sec);
		return duration;

	}

	/**
	 * Makes the cell square: (screen width - (columns + 1) * 10) / columns. With a width of 1080
	 * and 3 columns, (1080 - 40) / 3 = 346 after integer division. The width comes from
	 * AppUtils.screenWidthPx.
	 */
	private void sizeToGrid(FrameLayout base) {

		int target;
		int relative;
		int widthOfScreen = AppUtils.screenWidthPx;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) base
				.getLayoutParams();
		int numberOfColumns = context.getResources().getInteger(
				R.integer.gallery_grid_num_of_column);
		target = (widthOfScreen - ((numberOfColumns + 1) * 10))
				/ numberOfColumns;
		relative = target;
		params.width = target;
		params.height = relative;
		if (base != null)
			base.setLayoutParams(params);
	}

	/**
	 * Whole minutes in a count of seconds, so 125 gives 2.
	 */
	private int minutesOf(int timeDiff) {
		int minute;
		minute = timeDiff / 60;
		if (minute > 60) {
			minute = minute % 60;
		}
		return minute;
	}

	public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {

		View gridItem = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.gallery_card, parent, false);
		GalleryViewHolder holder = new GalleryViewHolder(this, gridItem);
		return holder;
	}

	/**
	 * Clears only the adapter's own selection records; the application's selected-video list and
	 * library count are left unchanged.
	 */
	public void clearSelection() {
		selectedMap.clear();
		selectedPositions.clear();
		notifyDataSetChanged();
	}

	/**
	 * Flips one cell between selected and not selected, keeping selectedMap, selectedPositions,
	 * the application's selected-video list and its library count in step, then notifies the
	 * listener and redraws the cell.
	 */
	public void toggleSelection(int position, String videoPath) {

		if (selectedMap.get(position, false)) {
			selectedMap.delete(position);
			if (DZDazzleApplication.getSelectedVideos().contains(videoPath))
				DZDazzleApplication.removeSelectedVideo(videoPath);
			int index;
			if (selectedPositions.contains(position)) {
				index = selectedPositions.indexOf(position);
				selectedPositions.remove(index);
				Log.d("selectionNumbers", "index and SelectedPostion: " + index
						+ ":" + position + ":" + selectedPositions.size());
				// Later picks move down one place in the application's list, so their badges are
				// redrawn: with the order [4, 7, 2], removing 4 redraws 7 and 2, whose badges
				// change from 2 and 3 to 1 and 2.
				for (int i = index; i < selectedPositions.size(); i++)
					notifyItemChanged(selectedPositions.get(i));
			}
			DZDazzleApplication.setLibraryCount(DZDazzleApplication
					.getLibraryCount() - 1);
		} else {
			selectedMap.put(position, true);
			DZDazzleApplication.addSelectedVideo(videoPath);
			selectedPositions.add(position);
			Log.d("selectionNumbers", "SelectedPostion: " + position
					+ selectedPositions.size());
			DZDazzleApplication.setLibraryCount(DZDazzleApplication
					.getLibraryCount() + 1);
		}
		selectionListener.onSelectingDeselectingVideo();
		notifyItemChanged(position);

	}

	public void bindHolder(final GalleryViewHolder holder, int position) {
		// Recorded so that the cell bound at position 0 can be kept as firstItemView.
		holder.itemView.setTag(position);
		if ((int) holder.itemView.getTag() == 0)
			firstItemView = holder.itemView;
		// GalleryClickListener reads this tag back as the clicked position.
		holder.thumbnail.setTag(position);
		sizeToGrid(holder.cardBase);
		holder.duration.setTypeface(this.appTypeface);
		holder.selectCount.setTypeface(this.appTypeface);
		// A missing duration is shown as 00:00.
		if (videoList.get(position).get("video_duration") == null)
			holder.duration.setText(formatDuration("0000"));
		else
			holder.duration.setText(formatDuration(videoList.get(position).get(
					"video_duration").toString()));
		// Reset first because holders are recycled and may still show a previous row's image or
		// placeholder.
		holder.noThumbnailLayout.setVisibility(View.INVISIBLE);
		holder.thumbnail.setImageBitmap(null);
		// Returns a bitmap or null; the adapter is the loader's ThumbnailListener, so a later
		// onThumbnailReceived for this path rebinds the cell.
		holder.thumbnailBitmap = thumbnailLoader.getThumbnailWithSize(
				videoList.get(position).get("video_path")
						.toString(), (Integer) videoList.get(position).get(
						"video_id"));
		if (holder.thumbnailBitmap != null) {
			holder.thumbnail.setImageBitmap(holder.thumbnailBitmap);
		} else {
			holder.thumbnail.setImageBitmap(null);
			if (!thumbnailAvailable) {
				holder.noThumbnailText.setTypeface(libraryTypeface);
				holder.noThumbnailLayout.setVisibility(View.VISIBLE);
			}
		}
		if (selectable) {
		}
		if (selectedMap.get(position, false)) {
			holder.thumbnailBorder.setVisibility(View.VISIBLE);
			holder.selectedOverlay.setVisibility(View.VISIBLE);
			holder.selectionTick.setVisibility(View.VISIBLE);
			// The badge number is the video's 1-based place in the application's selected list, so
			// the first pick shows 1.
			if (DZDazzleApplication.getSelectedVideos().contains(
					videoList.get(position).get("video_path")
							.toString())) {
				holder.selectCount.setVisibility(View.VISIBLE);
				int index = DZDazzleApplication
						.getSelectedVideos()
						.indexOf(
								videoList.get(position)
										.get("video_path")
										.toString());
				holder.selectCount.setText(String.valueOf(index + 1));
			}
		}

		else {
			// Unselected cells blank and hide the badge so that a recycled holder does not keep an
			// old number.
			holder.selectCount.setText("");
			holder.selectCount.setVisibility(View.INVISIBLE);
			holder.thumbnailBorder.setVisibility(View.GONE);
			holder.selectedOverlay.setVisibility(View.GONE);
			holder.selectionTick.setVisibility(View.GONE);
		}

		// New listeners are created on every bind so that each one captures this bind's position.
		holder.thumbnail.setOnClickListener(new GalleryClickListener(this,
				holder, position));
		holder.thumbnail.setOnLongClickListener(new GalleryLongClickListener(
				this, holder, position));
		holder.itemView.setOnClickListener(new ThumbnailClickListener(this,
				holder));
	}

	public void setSelectable(boolean bool) {
		selectable = bool;
	}

	public int getSelectedCount() {
		return selectedMap.size();
	}

	public void setSingleSelect(boolean singleSelect) {
		singleSelectMode = singleSelect;
	}

	/**
	 * Drops the views, context, listener, loader and the static screenName; the selection records
	 * and libraryTypeface are kept.
	 */
	public void release() {
		videoList = null;
		context = null;
		screenName = null;
		recyclerView = null;
		selectionListener = null;
		firstItemView = null;
		thumbnailLoader = null;
		appTypeface = null;
	}

	public View getFirstItemView() {
		return firstItemView;
	}

	@Override
	public int getItemCount() {
		// Returns zero after release, which nulls videoList.
		return videoList != null ? videoList.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((GalleryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public synchronized void onThumbnailReceived(Bitmap thumb, String path) {

		if (thumb == null) {
			thumbnailAvailable = false;
		}
		if (videoList == null) {
			return;
		}
		for (int i = 0; i < videoList.size(); i++) {
			if (videoList.get(i).get("video_path").toString()
					.equals(path)) {
				notifyItemChanged(i);
				break;
			}

		}
	}
}
