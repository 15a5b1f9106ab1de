/*
 * Binds and handles one row of the filter list. The constructor looks up the row's views and
 * styles the name and the download progress ring using the adapter's shared context and typeface.
 * setSelectedState toggles the highlight background, and with it whether the row listens for
 * clicks. A click reads the filter map stored as the clicked view's tag. It stops at unowned
 * filters when the adapter dims them, and starts or cancels downloads for on-demand resources not
 * yet downloaded. Otherwise it moves the adapter's video or audio selection to this row and
 * redraws the old and new rows.
 */
package com.fennezo.editor.videostar.customui;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.HashMap;

public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nameText;
    final FilterAdapter adapter;
    ImageView imageView;
    ProgressBar indeterminateProgress;
    DeterminateCircularProgressBar determinateProgress;
    View downloadStatus;
    View root;
    int lastFilterId = -1;
    int lastFilterType = -1;
    View itemHolder;

    FilterViewHolder(FilterAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        root = itemView;

        if (adapter.rippleDrawable != null) {
        }

        itemHolder = itemView.findViewById(R.id.filter_item_holder);
        nameText = (TextView) itemView.findViewById(R.id.filter_name);
        imageView = (ImageView) itemView.findViewById(R.id.filter_image);
        indeterminateProgress = (ProgressBar) itemView.findViewById(R.id.effects_progress_indeterminate);
        determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.effects_progress_determinate);
        downloadStatus = itemView.findViewById(R.id.effects_download_status);

        nameText.setTypeface(adapter.appTypeface);

        determinateProgress.setProgressColor(AppUtils.resolveColor(adapter.context, R.color.app_accent_pink));
        determinateProgress.setInnerStrokeWidth(adapter.context.getResources().getDimension(R.dimen.effects_download_progress_inner_width));
        determinateProgress.setOuterStrokeWidth(adapter.context.getResources().getDimension(R.dimen.effects_download_progress_outer_width));
    }

    /**
     * From Lollipop on, the highlight goes on the inner item holder, and below that on the whole
     * row. Only rows passed true get a click listener, so deselected rows ignore taps.
     */
    final void setSelectedState(boolean selected) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (selected) {
                itemHolder.setBackgroundResource(adapter.selectableBackground.resourceId);
            } else {
                itemHolder.setBackgroundResource(0);
            }
        } else {
            if (selected) {
                root.setBackgroundResource(adapter.selectableBackground.resourceId);
            } else {
                root.setBackgroundResource(0);
            }
        }
        if (selected) {
            root.setOnClickListener(this);
        } else {
            root.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is a map with keys such as FILTER_ID, FILTER_TYPE and FILTER_NAME. colorPending
        // is set even when the tag is missing and the click is dropped.
        HashMap<String, Object> filterInfo = (HashMap<String, Object>) v.getTag();
        adapter.colorPending = true;
        if (filterInfo == null) {
            return;
        }

        int filterId = (Integer) filterInfo.get("FILTER_ID");
        int type = (Integer) filterInfo.get("FILTER_TYPE");
        boolean owned = false;
        // Type 0 is audio and type 1 is video. Any other type leaves owned false, so it is blocked
        // when dimUnowned is set.
        if (type == 0) {
            owned = adapter.isAudioOwned(filterId);
        } else if (type == 1) {
            owned = adapter.isVideoOwned(filterId);
        }

        // Short-circuit to prevent non-selection
        if (!owned && adapter.dimUnowned) {
            Log.w(FilterAdapter.TAG, "Not Owned:" + filterInfo.get("FILTER_NAME").toString());
            return;
        }

        // An on-demand resource that is not downloaded yet is never selected. The click either
        // cancels a running download or starts one, then redraws the row to show the new status.
        if (filterInfo.containsKey("RESOURCE_IS_ON_DEMAND")) {
            if ((Boolean) filterInfo.get("RESOURCE_IS_ON_DEMAND")) {
                int resourceId = (Integer) filterInfo.get("FILTER_ID");
                AudioClip clip = adapter.resourceStore.toAudioClip(resourceId);
                if (!adapter.downloader.isDownloaded(clip)) {
                    if (adapter.listener.isDownloading(resourceId)) {
                        adapter.listener.cancelDownload(resourceId);
                    } else {
                        DownloadRequest mRequest = adapter.downloader.createDownloadRequest(clip);
                        adapter.listener.onStartDownload(mRequest, resourceId);
                    }
                    adapter.notifyItemChanged(getAdapterPosition());
                    return;
                }
            }
        }
        // pendingVideoIndex holds the clicked position for both filter types.
        adapter.pendingVideoIndex = getLayoutPosition();
        // The old index is saved before being overwritten so both rows redraw. For example, with
        // video row 2 selected and row 5 clicked, spareIndexX becomes 2, selectedVideoIndex
        // becomes 5, and rows 2 and 5 are notified.
        if (((Integer) filterInfo.get("FILTER_TYPE")).intValue() == 1) {
            adapter.colorPending = true;
            adapter.spareIndexX = adapter.selectedVideoIndex;
            adapter.selectedVideoIndex = adapter.pendingVideoIndex;

            adapter.notifyItemChanged(adapter.spareIndexX);
            adapter.notifyItemChanged(adapter.selectedVideoIndex);
        } else {
            adapter.colorPending = true;
            adapter.spareIndexY = adapter.selectedAudioIndex;
            adapter.selectedAudioIndex = adapter.pendingVideoIndex;

            adapter.notifyItemChanged(adapter.spareIndexY);
            adapter.notifyItemChanged(adapter.selectedAudioIndex);
        }
    }

}
