/*
 * Builds the tiles of a theme picker grid from a list of string-keyed maps, one map per theme.
 * getView inflates a tile or reuses one, sizes it to a third of the screen's free width and
 * height, then sets a purchase or download badge, a download spinner or percentage ring, and the
 * selected look. Each tile's ThemeViewHolder handles taps and writes progress into
 * downloadProgress, which getView reads back when the grid is redrawn.
 */
package com.fennezo.editor.videostar.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.DeterminateCircularProgressBar;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar_framework.types.ThemeType;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter extends RotatableGridAdapter {

	/**
	 * Last progress reported by ThemeViewHolder.updateProgress. The adapter keeps one value, so
	 * getView draws it only on the tile whose theme is the active download, and zero or less shows
	 * the indeterminate spinner instead.
	 */
	int downloadProgress = 0;

	@SuppressWarnings("unused")
	private static final String logTag = ThemeGridAdapter.class
			.getSimpleName();

	public ThemeGridAdapter(Context context,
							List<HashMap<String, Object>> arrayList,
							FilterSelectionListener gridAdapterStuff) {
		super(context, arrayList, gridAdapterStuff,
				3, 3, true);

	}

	/**
	 * Sizes a tile so three fit across and three fit down the screen's real size, which includes
	 * system bars, after margins and gaps are taken off. The view must already carry
	 * FrameLayout.LayoutParams or the cast fails.
	 */
	@Override
	protected void bindItemView(View itemView) {

		final FrameLayout.LayoutParams itemViewLayoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		// Example: a 1080 px wide screen with a 16 px margin and 8 px horizontal spacing gives
		// 1080 - 32 - 16 = 1032, so each tile is 344 px wide. The margin is cast to int before it
		// is doubled, the spacing after.
		int availableWidth = metrics.widthPixels // screen width
				- (int) context.getResources().getDimension(
				R.dimen.live_preview_theme_margin) * 2 // left and right
				// margin
				- (int) (context.getResources().getDimension(
				R.dimen.live_preview_theme_spacing_horizontal) * 2);

		// Tablets subtract the toolbar and grid gap once, plus a bottom margin. Phones subtract
		// the toolbar and gap sum twice, with no bottom margin. Both remove two vertical spacings.
		int availableHeight =
				AppUtils.isTablet(context) ?
						metrics.heightPixels
								// toolbar height and gap
								- ((int) context.getResources().getDimension(R.dimen.tool_height)
								+ (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme))
								// height of 2 gaps vertical
								- (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2)
								// bottom margin
								- (int) context.getResources().getDimension(R.dimen.bottom_margin)
						:
						metrics.heightPixels
								// toolbar height and
								// gap
								- ((int) context.getResources().getDimension(R.dimen.tool_height)
								+ (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2
								// height of 2 gaps vertical
								- (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);

		// Integer division drops the remainder, so up to two pixels per axis stay unused.
		itemViewLayoutParams.width = availableWidth / 3;
		itemViewLayoutParams.height = availableHeight / 3;

		itemView.setLayoutParams(itemViewLayoutParams);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;

		// Only a new tile is inflated, styled and sized. A recycled tile keeps its holder in the
		// tag, so this setup runs once per view.
		if (convertView == null) {

			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.single_theme_grid, null);

			holder = new ThemeViewHolder(this);
			holder.caption = (TextView) convertView
					.findViewById(R.id.grid_text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.overlay_image);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.grid_image);
			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.parent);
			holder.overlay = (ImageView) convertView
					.findViewById(R.id.grid_tick);

			holder.view = convertView.findViewById(R.id.live_preview_progress_overlay);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.live_preview_progress_indeterminate);
			holder.circularProgress = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
			holder.itemView = convertView.findViewById(R.id.live_preview_download_status);

			Typeface appTypeface = DZDazzleApplication.getAppTypeface();
			holder.caption.setTypeface(appTypeface);
			holder.caption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(R.dimen.live_preview_text_size));
			holder.caption.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			holder.circularProgress.setProgressColor(AppUtils.resolveColor(context, R.color.app_accent_pink));
			holder.circularProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
			holder.circularProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_outer_width));

			bindItemView(convertView.findViewById(R.id.parent));

			convertView.setTag(holder);

		} else {

			holder = (ThemeViewHolder) convertView.getTag();
		}

		// Each map must hold Integers under overlay_image and FLAVOUR_ID and a value under
		// FLAVOUR_NAME. A missing key throws when it is unboxed or turned into text.
		HashMap<String, Object> map = items.get(position);

		holder.icon.setImageResource((Integer) map.get("overlay_image"));

		// Set again on every bind because recycled holders move between rows, and onClick and
		// updateProgress look up their row by this index.
		holder.position = position;

		//################ SHOW PURCHASE OR DOWNLOAD BADGE
		int flavourId = (Integer)map.get("FLAVOUR_ID");

		// Themes not marked on demand count as available. On-demand themes count as available only
		// once their files are downloaded.
		boolean isResourceAvailable = true;
		if (map.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) map.get("RESOURCE_IS_ON_DEMAND")) {
			ThemeType type = sizeHelper.toTheme(flavourId);
			isResourceAvailable = themeLoader.isDownloaded(type);
		}

		boolean isPurchased = GateKeepClass.getInstance(context).isThemeOwned(flavourId);
		if (!isPurchased || !isResourceAvailable) {
			// An unowned theme shows the purchase badge even when it is also not downloaded. The
			// download badge appears only on owned themes.
			if (!isPurchased)
				holder.itemView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
			else
				holder.itemView.setBackgroundResource(R.drawable.icon_download_record_theme);

			holder.itemView.setVisibility(View.VISIBLE);
		} else {
			holder.itemView.setVisibility(View.GONE);
		}

		//############ DOWNLOAD PROGRESS
		int themeId = (Integer) map.get("FLAVOUR_ID");

		if (selectionListener.isDownloading(themeId)) {

			holder.view.setVisibility(View.VISIBLE);
			// The shared progress value belongs only to the active download, so other downloading
			// themes, and a download with no progress yet, show the spinner.
			if (downloadProgress <= 0 || !selectionListener.isActiveDownload(themeId)) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.circularProgress.setVisibility(View.GONE);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.circularProgress.setProgress(downloadProgress);
				holder.circularProgress.setVisibility(View.VISIBLE);
			}

		} else {
			holder.view.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.circularProgress.setVisibility(View.GONE);
		}

		//######## SHOW SELECTION

		if (selectedItem != null && selectedItem.containsKey("FLAVOUR_ID")) {
			if (((Integer) map.get("FLAVOUR_ID")).intValue() == ((Integer) selectedItem
					.get("FLAVOUR_ID")).intValue()) {

				holder.layout
						.setBackgroundResource(R.drawable.white_background);
				holder.caption.setTextColor(AppUtils.resolveColor(context, R.color.app_accent_pink));
				// Both branches set background, caption colour, tint and tick because a recycled
				// tile still carries the previous row's look.
				DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
				holder.overlay.setVisibility(View.VISIBLE);
			} else {
				holder.caption.setTextColor(AppUtils.resolveColor(context, R.color.color_white));
				holder.layout.setBackground(null);
				holder.overlay.setVisibility(View.GONE);

				DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.color_white));
			}
		} else {

			// With no selection yet, the theme with FLAVOUR_ID 0 gets the selected look as the
			// default.
			if ((Integer) map.get("FLAVOUR_ID") == 0) {
				holder.layout
						.setBackgroundResource(R.drawable.white_background);
				holder.caption.setTextColor(AppUtils.resolveColor(context, R.color.app_accent_pink));
				DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
				holder.overlay.setVisibility(View.VISIBLE);
			} else {
				holder.layout.setBackground(null);
				holder.overlay.setVisibility(View.GONE);
				holder.caption.setTextColor(AppUtils.resolveColor(context, R.color.color_white));
				DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.color_white));
			}
		}

		// The holder is the click listener, so taps reach ThemeViewHolder.onClick with the
		// position set above.
		convertView.setOnClickListener(holder);
		holder.caption.setText(map.get("FLAVOUR_NAME").toString());
		holder.overlay.setVisibility(View.INVISIBLE);
		rotateViews(holder.caption, holder.overlay, holder.icon, holder.itemView);

		return convertView;
	}
}
