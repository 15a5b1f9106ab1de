/*
 * Grid adapter that shows filter cells, each backed by an item map read through the keys
 * FLAVOUR_NAME, FILTER_VIDEO_EFFECT and FLAVOUR_ID. getView inflates a cell or reuses one, sizes
 * new cells with bindItemView, then sets the caption, tag, ownership badge and highlight from the
 * item map and the shared selectedItem. A tap goes to FilterItemClickListener, which updates
 * selectedItem and calls notifyDataSetChanged, so getView runs again and repaints every cell
 * against the new selection.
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
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;

import java.util.HashMap;
import java.util.List;

public class FilterGridAdapter extends RotatableGridAdapter {

	public FilterGridAdapter(Context context, List<HashMap<String, Object>> items, FilterSelectionListener listener) {
		// The same 4 and 3 appear as the height and width divisors in bindItemView.
		super(context, items, listener, 4, 3, false);
	}

	/**
	 * Sets the cell to a third of the usable display width and a quarter of the usable height,
	 * starting from the real display size. For example, a 1080 px wide display with a 20 px margin
	 * and 10 px horizontal spacing leaves 1080 - 40 - 20 = 1020 px, so each cell is 340 px wide.
	 */
	@Override
	protected void bindItemView(View parent) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int activeWidth = metrics.widthPixels;
		int height = metrics.heightPixels;
		int width = activeWidth - ((int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2));
		width = width - ((int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * 2));

		if (!AppUtils.isTablet(context)) {
			height = height - ((int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3);
			height = height - ((int) (context.getResources().getDimension(R.dimen.tool_height) * 2));
		} else {
			height = height - ((int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3);
			height = height - ((int) (context.getResources().getDimension(R.dimen.tool_height) * 2));
		}
		// Integer division drops any remainder, so three cells can come up to 2 px short of the
		// computed width.
		layoutParams.width = width / 3;
		layoutParams.height = height / 4;
		parent.setLayoutParams(layoutParams);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CardViews views = null;
		// A new view is inflated and sized once. A recycled view carries its CardViews in its tag
		// and keeps the size it was given here.
		if (view == null) {
			Activity activity = (Activity) context;
			view = activity.getLayoutInflater().inflate(R.layout.single_grid, null);
			views = new CardViews(this);
			views.caption = (TextView) view.findViewById(R.id.grid_text);
			views.thumbnail = (ImageView) view.findViewById(R.id.grid_image);
			views.layout = (FrameLayout) view.findViewById(R.id.parent);
			views.overlay = (ImageView) view.findViewById(R.id.grid_tick);
			views.itemView = view.findViewById(R.id.live_preview_download_status);

			bindItemView(view.findViewById(R.id.parent));
			Typeface typeface = DZDazzleApplication.getAppTypeface();
			views.caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));
			views.caption.setTypeface(typeface);

			view.setTag(views);
		} else {
			views = (CardViews) view.getTag();
		}
		// Every item map needs a non-null FLAVOUR_NAME. FILTER_VIDEO_EFFECT must be a non-null
		// Integer, or the casts below throw.
		views.caption.setText(items.get(i).get("FLAVOUR_NAME").toString());
		rotateViews(views.caption, views.overlay, null, views.itemView);
		// The thumbnail's tag is the item map itself, and FilterItemClickListener reads it back to
		// flip SELECTED and report the choice.
		views.thumbnail.setTag(items.get(i));
		HashMap<String, Object> hashMap = items.get(i);

		// The download-status view is shown when GateKeepClass reports the effect as not owned. It
		// is set on every bind because views are reused.
		if(!GateKeepClass.getInstance(context).isFilterOwned((Integer) hashMap.get("FILTER_VIDEO_EFFECT")))
		{
			views.itemView.setVisibility(View.VISIBLE);
		}else{
			views.itemView.setVisibility(View.GONE);
		}

		// selectedItem is the last selected map, shared through RotatableGridAdapter. If it has no
		// FLAVOUR_ID, the cell with the same effect is highlighted. Otherwise effect 500 is
		// highlighted.
		if (selectedItem != null && !selectedItem.containsKey("FLAVOUR_ID")) {
			// Effects are compared as unboxed ints, so equal values held in distinct Integer
			// objects still match.
			if ((int) hashMap.get("FILTER_VIDEO_EFFECT") == (int) selectedItem.get("FILTER_VIDEO_EFFECT")) {
				views.layout.setBackgroundResource(R.drawable.white_background);
				views.caption.setTextColor(AppUtils.resolveColor(context, R.color.app_accent_pink));
				DrawableCompat.setTint(views.overlay.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
				views.overlay.setVisibility(View.VISIBLE);
			} else {
				views.caption.setTextColor(AppUtils.resolveColor(context, R.color.color_white));
				views.layout.setBackground(null);
				views.overlay.setVisibility(View.GONE);
			}
		} else if((int)hashMap.get("FILTER_VIDEO_EFFECT") == 500) {
			views.layout.setBackgroundResource(R.drawable.white_background);
			views.caption.setTextColor(AppUtils.resolveColor(context, R.color.app_accent_pink));
			DrawableCompat.setTint(views.overlay.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
			views.overlay.setVisibility(View.VISIBLE);
		} else {
			views.caption.setTextColor(AppUtils.resolveColor(context, R.color.color_white));
			views.layout.setBackground(null);
			views.overlay.setVisibility(View.GONE);
		}
		// A fresh listener is attached on each bind so that it holds the CardViews of the item now
		// shown in this reused cell.
		views.thumbnail.setOnClickListener(new FilterItemClickListener(this, views));
		return view;
	}
}
