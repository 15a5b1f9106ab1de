/*
 * Holds the views of one ThemeGridAdapter2 cell, which getView fills along with item and position.
 * updateProgress redraws the badge and progress overlay of a theme cell and stores the percent in
 * the adapter's shared downloadProgress. onClick either starts or cancels an on-demand download,
 * or toggles the selection. Both paths then refresh the whole grid.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;
import com.fennezo.editor.videostar_framework.types.ThemeType;

import java.util.HashMap;

public class ThemeViewHolder2 extends CardViews implements View.OnClickListener {

    final ThemeGridAdapter2 owner;
    /**
     * The items entry read by updateProgress is looked up by position, so this must match the
     * current bind.
     */
    int position;
    public HashMap<String,Object> item;

    public ThemeViewHolder2(ThemeGridAdapter2 owner) {
        super(owner);
        this.owner = owner;
    }

    public void updateProgress(int percent) {
        // The cell is assumed to be a theme, because FLAVOUR_ID is unboxed. Ownership always comes
        // from GateKeepClass, with neither the preference lookup nor the special purchase icon
        // that getView uses for flavour 405.
        HashMap<String,Object> map = owner.items.get(position);
        int flavourId = (int) map.get("FLAVOUR_ID");
        boolean isPurchasable = false;

        if (map.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)map.get("RESOURCE_IS_ON_DEMAND")) {
            // media that can be loaded on demand
            ThemeType theme = owner.sizeHelper.toTheme(flavourId);
            if (!owner.themeLoader.isDownloaded(theme)) {
                // the media isn't loaded
                isPurchasable = true;
            }
        }

        boolean owned = GateKeepClass.getInstance(owner.context).isThemeOwned(flavourId);
        if (!owned) {
            isPurchasable = true;
        }

        if (isPurchasable) {
            if (! owned) {
                itemView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            } else {
                itemView.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }

        if(owner.selectionListener.isDownloading((Integer) map.get("FLAVOUR_ID"))) {
                    view.setVisibility(View.VISIBLE);
                    // A positive percent shows the determinate bar, and 0 falls back to the
                    // indeterminate spinner.
                    if (percent > 0) {
                        progress.setVisibility(View.GONE);
                        circularProgress.setProgress(percent);
                        circularProgress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        circularProgress.setVisibility(View.GONE);
                    }
                    // The percent is kept on the adapter so that later getView rebinds show the
                    // same value. It is stored only while this id is downloading.
                    owner.downloadProgress = percent;
                } else {
                    view.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    circularProgress.setVisibility(View.GONE);
                }
    }

    @Override
    public void onClick(View v) {

        HashMap<String,Object> item = this.item;
        // An on-demand theme without its media is never selected by a tap; the tap only starts or
        // cancels its download.
        if (item.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)item.get("RESOURCE_IS_ON_DEMAND")) {
            // media that can be loaded on demand
            ThemeType theme = owner.sizeHelper.toTheme((Integer) item.get("FLAVOUR_ID"));
            if (!owner.themeLoader.isDownloaded(theme)) {
                int flavourId = (int) item.get("FLAVOUR_ID");
                if (owner.selectionListener.isDownloading(flavourId)) {
                    owner.selectionListener.cancelDownload(flavourId);
                    // Passing 0 redraws this cell without the determinate bar straight away.
                    updateProgress(0);
                } else {
                    // The spinner is shown at once, before the listener starts the download.
                    progress.setVisibility(View.VISIBLE);

                    DownloadRequest request = owner.themeLoader.createDownloadRequest(theme);
                    owner.selectionListener.onStartDownload(request, flavourId);
                }
                // The grid is redrawn and the method returns, so the selection is left unchanged.
                owner.notifyDataSetChanged();
                return;
            }
        }

        // Tapping the selected item only clears its SELECTED flag. owner.selectedItem and the
        // selectionListener callbacks are left as they are.
        if (item.containsKey("SELECTED") && ((boolean) item.get("SELECTED"))){
            item.put("SELECTED", false);
        } else {
            if(owner.selectedItem != null) {
                // The previous selection's flag is cleared so that only one map carries SELECTED
                // true.
                owner.selectedItem.put("SELECTED", false);
            }
            item.put("SELECTED", true);
            // selectedItem holds the same map object found in items.
            owner.selectedItem = item;
            // Themes and filters are reported through different callbacks, chosen by whether
            // FLAVOUR_ID is present.
            if (item.containsKey("FLAVOUR_ID")) {

                owner.selectionListener.onSelectingFlavour(item);

            }else{
                owner.selectionListener.onFilterSelected(item);
            }
        }

        // The whole grid is redrawn so that the highlights in getView follow the new selectedItem.
        owner.notifyDataSetChanged();
    }

}
