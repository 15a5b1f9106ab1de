/*
 * Fills a grid of theme and filter cells from a list of maps. A map with FLAVOUR_ID is a theme,
 * and any other map is a filter keyed by FILTER_VIDEO_EFFECT. getView inflates or reuses a cell
 * and sizes new cells through bindItemView to a 3-by-7 share of the screen. It then picks the
 * purchase or download badge, the download progress overlay and the selection highlight. State
 * shared with ThemeViewHolder2 is selectedItem, which clicks replace, and downloadProgress, which
 * updateProgress writes and getView reads on later rebinds.
 */
package com.fennezo.editor.videostar.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class ThemeGridAdapter2 extends RotatableGridAdapter {

    private static final String TAG = ThemeGridAdapter2.class.getSimpleName();
    /**
     * Holds the last percent stored by ThemeViewHolder2.updateProgress, shared by all cells.
     * getView shows it in the circular bar only when it is above 0 and the cell is the active
     * download.
     */
    int downloadProgress = 0;
    /**
     * Stays -1 until bindItemView first sizes a cell, so getItemHeight returns -1 before any cell
     * has been inflated.
     */
    private int itemHeight = -1;
    /**
     * These initialisers run after the superclass constructor returns, so they read the context it
     * holds. All values are in pixels.
     */
    private float themeMargin = context.getResources().getDimension(R.dimen.live_preview_theme_margin);
    private float horizontalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
    private float verticalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
    private float textSize = context.getResources().getDimension(R.dimen.live_preview_text_size);

    private float innerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_inner_width);
    private float outerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_outer_width);

    private int totalHeight = context.getResources().getDimensionPixelSize(R.dimen.live_preview_total_height);

    public ThemeGridAdapter2(Context context, List<HashMap<String, Object>> items, FilterSelectionListener listener) {
        // The 7 and the 3 match the row and column divisors used in bindItemView.
        super(context, items, listener, 7, 3, false);
    }

    private void tintDrawable(Drawable drawable, int res) {
        // A cell's icon may have no drawable, so null is skipped. The colour resource is resolved
        // before tinting.
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, res));
        }
    }

    /**
     * Puts the live preview back to no known visible band (-1 to -1, its initial state) until
     * setVisibleRange reports the new one.
     */
    public void resetVisibleRange() {
        if (listener != null) {
            listener.onVisibleRangeChanged(-1, -1);
        }
    }

    /**
     * Tells the live preview which band of the grid is on screen (from visibleTop to
     * visibleBottom, in pixels). Does nothing when no listener is set.
     */
    public void setVisibleRange(int visibleTop, int visibleBottom) {
        if (listener != null) {
            listener.onVisibleRangeChanged(visibleTop, visibleBottom);
        }
    }

    @Override
    protected void bindItemView(View parent) {
        // The cast requires the cell's parent to use FrameLayout.LayoutParams. Example: with a
        // 1080 px wide display, themeMargin 16 and horizontalSpacing 8, width is 1080-32-16=1032
        // and each column is 344 px. With totalHeight 1400 and verticalSpacing 10, height is
        // 1400-60=1340 and each row is 191 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included.
        wm.getDefaultDisplay().getRealMetrics(display);
        int width = (int) (display.widthPixels - (themeMargin * 2) - (horizontalSpacing * 2));
        int height = AppUtils.isTablet(context) ? totalHeight - (int) (verticalSpacing * 6) : totalHeight - (int) (verticalSpacing * 6);
        params.width = width / 3;
        params.height = height / 7;
        parent.setLayoutParams(params);

        // The inputs do not depend on position, so every cell gets the same height and the last
        // value stands for all of them.
        itemHeight = params.height;
    }

    public void setSelection(HashMap<String,Object> selection){
        // Passing null leaves no selection, so on redraw the theme with FLAVOUR_ID 0 gets the
        // default highlight.
        this.selectedItem = selection;
        notifyDataSetChanged();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        ThemeViewHolder2 holder;
        if (convertView == null) {
            // The one-time setup of typeface, text size, progress colours and cell size runs only
            // for newly inflated cells; recycled views keep it.
            gridView = ((Activity)context).getLayoutInflater().inflate(R.layout.single_theme_grid, null);
            holder = new ThemeViewHolder2(this);
            holder.caption = (TextView) gridView.findViewById(R.id.grid_text);
            holder.icon = (ImageView) gridView.findViewById(R.id.overlay_image);
            holder.thumbnail = (ImageView) gridView.findViewById(R.id.grid_image);
            holder.layout = (FrameLayout) gridView.findViewById(R.id.parent);
            holder.overlay = (ImageView) gridView.findViewById(R.id.grid_tick);
            holder.view = gridView.findViewById(R.id.live_preview_progress_overlay);
            holder.progress = (ProgressBar) gridView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.circularProgress = (DeterminateCircularProgressBar) gridView.findViewById(R.id.live_preview_progress_determinate);
            holder.itemView = gridView.findViewById(R.id.live_preview_download_status);

            Typeface tf = DZDazzleApplication.getAppTypeface();
            holder.caption.setTypeface(tf);
            holder.caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.caption.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            holder.circularProgress.setProgressColor(AppUtils.resolveColor(context,R.color.app_accent_pink));
            holder.circularProgress.setInnerStrokeWidth(innerStrokeWidth);
            holder.circularProgress.setOuterStrokeWidth(outerStrokeWidth);

            bindItemView(gridView.findViewById(R.id.parent));

            // The holder is kept in the tag so that a recycled view gets it back in the else
            // branch.
            gridView.setTag(holder);
        } else {
            gridView = convertView;
            holder = (ThemeViewHolder2) gridView.getTag();
        }

        HashMap<String, Object> map = items.get(position);
        // item and position are rebound on every call, so a click or progress update acts on the
        // map now shown rather than on the one the view was first made for.
        holder.item = map;

        if (map.containsKey("overlay_image")) {//for fif case keep icon
            // Flavour 404 gets a fixed record icon in place of the map's overlay_image.
            if (map.containsKey("FLAVOUR_ID") && ((int)map.get("FLAVOUR_ID")) == 404) {
                holder.icon.setImageResource(R.drawable.audioicon_themes_normal_record);
            } else {
                holder.icon.setImageResource((int) map.get("overlay_image"));
            }
        }

        holder.position = position;
        int s = -1;
        boolean isPurchasable = false;
        boolean owned = false;
        // A map without FLAVOUR_ID must hold an int FILTER_VIDEO_EFFECT, or the unboxing cast in
        // the else branch throws.
        if (map.containsKey("FLAVOUR_ID")) {
            // it's a theme
            s = (int) map.get("FLAVOUR_ID");
            // An on-demand theme whose media is not downloaded is badged even when it is owned.
            if (map.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)map.get("RESOURCE_IS_ON_DEMAND")) {
                // media that can be loaded on demand
                ThemeType theme = sizeHelper.toTheme(s);
                if (!themeLoader.isDownloaded(theme)) {
                    // the media isn't loaded
                    isPurchasable = true;
                }
            }

            if (405 == s) {
                // Ownership of flavour 405 comes from the "hiphopstatus" preference, defaulting to
                // false, instead of GateKeepClass.
                owned = AppUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false);
            } else {
                owned = GateKeepClass.getInstance(context).isThemeOwned(s);
            }

            if (!owned) {
                isPurchasable = true;
            }

        } else {
            // it's a filter
            s = (int) map.get("FILTER_VIDEO_EFFECT");
            owned = GateKeepClass.getInstance(context).isFilterOwned(s);
            if (!owned) {
                isPurchasable = true;
            }
        }

        // A cell that is not owned gets a purchase badge, using the Facebook variant for flavour
        // 405. An owned cell reaches this branch only through the on-demand check, so it gets the
        // download badge. Example: an owned on-demand theme without its media gives isPurchasable
        // true and owned true, so the download icon is shown.
        if (isPurchasable) {
            if (! owned) {
                // theme
                if (map.containsKey("FLAVOUR_ID") && ((Integer) map.get("FLAVOUR_ID")) == 405) {
                    holder.itemView.setBackgroundResource(R.drawable.icon_facebook_purchase);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                }
            } else {
                // media
                holder.itemView.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        if (selectionListener.isDownloading(s)) {
            holder.view.setVisibility(View.VISIBLE);

            // The determinate bar appears only when some progress has been stored and this id is
            // the active download. Example: with downloadProgress at 40 and an id that is
            // downloading but not active, the indeterminate spinner is shown.
            if (downloadProgress > 0 && selectionListener.isActiveDownload(s)) {
                holder.progress.setVisibility(View.GONE);
                holder.circularProgress.setProgress(downloadProgress);
                holder.circularProgress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.circularProgress.setVisibility(View.GONE);
            }

        } else {
            holder.view.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.circularProgress.setVisibility(View.GONE);
        }

        // The selection kind follows whether the selected map has "FLAVOUR_ID". A cell is
        // highlighted only when it has the same kind and id.
        boolean themeSelection = selectedItem != null && selectedItem.containsKey("FLAVOUR_ID");
        boolean filterSelection = selectedItem != null && !selectedItem.containsKey("FLAVOUR_ID");
        boolean isItemTheme = map.containsKey("FLAVOUR_ID");
        boolean isItemFilter = !(map.containsKey("FLAVOUR_ID"));

        // The highlight needs the cell and the selection to be of the same kind and to have equal
        // ids. A theme cell and a filter cell with the same number never match.
        if ((themeSelection && isItemTheme) ||(filterSelection && isItemFilter)) {
            if ((isItemTheme && ((int) map.get("FLAVOUR_ID")) == ((int) selectedItem.get("FLAVOUR_ID")))
                    || (isItemFilter && ((int) map.get("FILTER_VIDEO_EFFECT")) == ((int) selectedItem.get("FILTER_VIDEO_EFFECT")))) {
                holder.layout.setBackgroundResource(R.drawable.app_accent_border);

                holder.caption.setTextColor(AppUtils.resolveColor(context,R.color.app_accent_pink));
                tintDrawable(holder.icon.getDrawable(), R.color.app_accent_pink);
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.caption.setTextColor(AppUtils.resolveColor(context,R.color.color_white));
                holder.layout.setBackground(null);
                holder.overlay.setVisibility(View.GONE);
                tintDrawable(holder.icon.getDrawable(), R.color.color_white);
            }
        } else if(!themeSelection && !filterSelection && isItemTheme && ((int)map.get("FLAVOUR_ID")) == 0){
            holder.layout.setBackgroundResource(R.drawable.app_accent_border);
            holder.caption.setTextColor(AppUtils.resolveColor(context,R.color.app_accent_pink));
            tintDrawable(holder.icon.getDrawable(), R.color.app_accent_pink);
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackground(null);
            holder.overlay.setVisibility(View.GONE);
            holder.caption.setTextColor(AppUtils.resolveColor(context,R.color.color_white));
            tintDrawable(holder.icon.getDrawable(), R.color.color_white);
        }

        // The holder handles the click, so clicks use holder.item as rebound above.
        gridView.setOnClickListener(holder);

        // Every map, filter maps included, must hold FLAVOUR_NAME, because toString is called on
        // it.
        holder.caption.setText(map.get("FLAVOUR_NAME").toString());
        // This runs after the selection branches, so the tick view ends INVISIBLE in every cell
        // and selection shows only through the border, caption colour and icon tint.
        holder.overlay.setVisibility(View.INVISIBLE);
        rotateViews(holder.caption, holder.overlay, holder.icon, holder.itemView);
        return (gridView);
    }
}
