/*
 * Row view holder for the theme and filter list that owns the row's views and handles taps on the
 * thumbnail. A tap on an on-demand theme that is not downloaded only starts or cancels its
 * download and redraws the row. Any other tap on an item that is not yet selected moves the shared
 * selection state on the adapter to it and tells the listener whether a filter or a flavour was
 * chosen. Every non-download tap redraws the whole list, so all rows pick up the new selection.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.DeterminateCircularProgressBar;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar_framework.types.ThemeType;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.HashMap;

public class ThemeFilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView thumbnail;
    ImageView musicImage;
    TextView titleView;
    FrameLayout parent;
    ProgressBar indeterminateProgress;
    View progressOverlay;
    DeterminateCircularProgressBar determinateProgress;
    View downloadStatus;
    final ThemeFilterAdapter adapter;

    ThemeFilterHolder(ThemeFilterAdapter themeFilterAdapter, View view)
    {
        super(view);
        this.adapter = themeFilterAdapter;
        this.thumbnail = (ImageView) view.findViewById(R.id.grid_image);
        this.musicImage = (ImageView) view.findViewById(R.id.grid_music_image);
        this.titleView = (TextView) view.findViewById(R.id.grid_text);
        this.parent = (FrameLayout) view.findViewById(R.id.parent);
        Typeface libraryTypeface = DZDazzleApplication.getLibraryTypeface();
        this.titleView.setTypeface(libraryTypeface);
        this.indeterminateProgress = (ProgressBar) view.findViewById(R.id.theme_filter_progress_indeterminate);
        this.progressOverlay = view.findViewById(R.id.theme_filter_progress_overlay);
        this.determinateProgress = (DeterminateCircularProgressBar) view.findViewById(R.id.theme_filter_progress_determinate);
        // The progress ring is styled once here with the accent colour and stroke widths from
        // resources.
        this.determinateProgress.setProgressColor(AppUtils.resolveColor(themeFilterAdapter.context, R.color.app_accent_pink));
        this.determinateProgress.setInnerStrokeWidth(themeFilterAdapter.context.getResources().getDimension(R.dimen.edit_download_progress_inner_width));
        this.determinateProgress.setOuterStrokeWidth(themeFilterAdapter.context.getResources().getDimension(R.dimen.edit_download_progress_outer_width));
        this.downloadStatus = view.findViewById(R.id.theme_filter_download_status);
        // The item view's tag holds this holder; the thumbnail's tag, set in binding, holds the
        // row's data map.
        view.setTag(this);
    }

    public void onClick(View view)
    {
        // The click listener is set on the thumbnail, so this tag is the row's map written by
        // bindViewHolder.
        HashMap<String, Object> _themeData = (HashMap<String, Object>) view.getTag();
        if(_themeData.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean)_themeData.get("RESOURCE_IS_ON_DEMAND"))
        {
            ThemeType themeType = this.adapter.resourceCache.toTheme((Integer)_themeData.get("FLAVOUR_ID"));
            if(!this.adapter.themeDownloader.isDownloaded(themeType))
            {
                int flavourID = (Integer)_themeData.get("FLAVOUR_ID");
                // A second tap during a download cancels it and resets the ring to 0.
                if(this.adapter.downloadManager.isDownloading(flavourID))
                {
                    this.adapter.downloadManager.cancelDownload(flavourID);
                    this.determinateProgress.setProgress(0);
                }
                else
                {
                    // A new download starts with the spinner visible; the posted runnable hides
                    // the ring afterwards so only the spinner shows until progress arrives.
                    this.indeterminateProgress.setVisibility(View.VISIBLE);
                    this.determinateProgress.setProgress(0);
                    this.determinateProgress.post(new HideProgressRunnable(this));
                    DownloadRequest request = this.adapter.themeDownloader.createDownloadRequest(themeType);
                    this.adapter.downloadManager.onStartDownload(request, flavourID);
                }
                // Returns before the selection code, so a theme cannot be selected until its
                // download is done.
                this.adapter.notifyItemChanged(getAdapterPosition());
                return;
            }
        }

        // Tapping the item that is already selected changes nothing but still redraws the list.
        if (!_themeData.containsKey("SELECTED") || !(Boolean) _themeData.get("SELECTED"))
        {
            if (this.adapter.selected != null)
            {
                // The old map's flag is cleared first, keeping a single selected item across the
                // adapter's maps.
                this.adapter.selected.put("SELECTED", false);
            }
            _themeData.put("SELECTED", true);
            this.adapter.selected = _themeData;
            // The index is the holder's current adapter position, matching the row just tapped.
            this.adapter.selectedIndex = getAdapterPosition();
            // Items without FLAVOUR_ID are filters, the same rule the adapter uses when binding.
            boolean _isFilter = !_themeData.containsKey("FLAVOUR_ID");

            if(_isFilter)
            {
                this.adapter.downloadManager.onFilterSelected(_themeData);
            }
            else
            {
                int flavourID = (Integer)_themeData.get("FLAVOUR_ID");
                this.adapter.downloadManager.onSelectingFlavour(_themeData);
            }
        }
        this.adapter.notifyDataSetChanged();
    }
}
