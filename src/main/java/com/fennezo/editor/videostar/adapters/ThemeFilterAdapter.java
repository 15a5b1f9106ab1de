/*
 * Horizontal list adapter for theme flavours and video filters, each described by a HashMap of
 * keyed values. The constructor merges the flavour and effect catalogs, drops the trailing entry,
 * moves the flavour with id 0 to the front and marks the active selection. Each bind works out,
 * from ownership and on-demand download state, whether to show a purchase or download badge,
 * whether a progress spinner or ring is visible, and how the thumbnail and selection colours look.
 * Selection is kept in three places that must agree: the "SELECTED" value inside each map, the
 * selected map and selectedIndex. ThemeFilterHolder changes these on click, and refreshSelection
 * resets them from the application's active flavour. One downloadProgress value is shared by all
 * rows and drawn only on the row of the active download.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar_framework.download.DownloadManager;
import com.fennezo.editor.videostar_framework.download.OnDemandDownloader;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThemeFilterAdapter extends RecyclerView.Adapter
{
    private static final String TAG = ThemeFilterAdapter.class.getSimpleName();
    /**
     * The map now flagged "SELECTED"; its flag is cleared before another map takes over, so at
     * most one item is selected.
     */
    HashMap<String, Object> selected;
    private ArrayList<HashMap<String, Object>> items;
    private int selectedColor;
    private int normalColor;
    /**
     * Turns a flavour id into the theme type the downloader works with.
     */
    EffectCodeMapper resourceCache = new EffectCodeMapper();
    Context context;
    /**
     * Despite its type, this listener also answers download-state questions (isDownloading,
     * isActiveDownload) used by binding.
     */
    FilterSelectionListener downloadManager;
    private PorterDuffColorFilter selectedFilter;
    private PorterDuffColorFilter unselectedFilter;
    OnDemandDownloader themeDownloader;

    /**
     * Starts at -1; binding shows the determinate ring only once this is above 0.
     */
    private int downloadProgress = -1;
    /**
     * Stays -1 until refreshSelection or a click selects an item.
     */
    int selectedIndex = -1;

    public ThemeFilterAdapter(FragmentActivity fragmentActivity, FilterSelectionListener downloadManager)
    {
        items = new ArrayList<>(EffectCatalog.getFlavours());
        items.addAll(EffectCatalog.getVideoEffects());
        // Drop the trailing entry
        items.remove(items.size() - 1);
        // Moves the first flavour with FLAVOUR_ID 0 to the start of the list.
        for (HashMap<String, Object> next : items)
        {
            if (next.containsKey("FLAVOUR_ID"))
            {
                if (((Integer) next.get("FLAVOUR_ID")).intValue() == 0)
                {
                    this.items.remove(next);
                    this.items.add(0, next);
                    // Breaking right after changing the list keeps the for-each iterator from
                    // advancing over the modified list.
                    break;
                }
            }
        }
        this.downloadManager = downloadManager;
        this.context = fragmentActivity;
        this.normalColor = AppUtils.resolveColor(this.context, R.color.theme_filter_post_background_unselected);
        this.selectedColor = AppUtils.resolveColor(this.context, R.color.app_accent_pink);
        // Both filters multiply the image colours: by the accent colour when selected, and by
        // white when not.
        this.selectedFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.app_accent_pink), PorterDuff.Mode.MULTIPLY);
        this.unselectedFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.color_white), PorterDuff.Mode.MULTIPLY);
        refreshSelection();
        this.themeDownloader = DownloadManager.getInstance();
        this.themeDownloader.setBaseUrl("http://cdn.example/on_demand/themes/");
    }

    /**
     * Sets the colour filter, then sets the same drawable again on the view.
     */
    private void applyColorFilter(ImageView imageView, PorterDuffColorFilter porterDuffColorFilter)
    {
        Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(porterDuffColorFilter);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Finds the row for an id: flavours match on FLAVOUR_ID, filters on FILTER_VIDEO_EFFECT, and
     * the first match wins. With no match the loop runs off the end and returns items.size(); for
     * example, 12 items and no match gives 12.
     */
    public int indexOfFlavour(int n)
    {
        int i = 0;
        Iterator<HashMap<String, Object>> iterator = this.items.iterator();
        while (iterator.hasNext())
        {
            HashMap<String, Object> next = iterator.next();
            if (
                    next.containsKey("FLAVOUR_ID") && ((Integer) next.get("FLAVOUR_ID")).intValue() == n
                            || (!next.containsKey("FLAVOUR_ID")) && ((Integer) next.get("FILTER_VIDEO_EFFECT")).intValue() == n)
            {
                break;
            }
            ++i;
        }
        return i;
    }

    public ThemeFilterHolder createThemeHolder(ViewGroup viewGroup, int n)
    {
        return new ThemeFilterHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_filter_single_layout_post_edit, viewGroup, false));
    }

    /**
     * Reads the application's active flavour map and marks the matching item selected; if nothing
     * matches, the previous selection and index stay as they were.
     */
    public void refreshSelection()
    {
        HashMap<String, Object> mActiveFlavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        // When the active flavour's id is 400, items without a FLAVOUR_ID are matched by their
        // FILTER_VIDEO_EFFECT against the active one; flavour items are still matched by id in the
        // else branch.
        boolean filterFlavour = ((Integer) mActiveFlavourInfo.get("FLAVOUR_ID")).intValue() == 400;
        for (int i = 0; i < this.items.size(); ++i)
        {
            HashMap<String, Object> value = this.items.get(i);
            if (filterFlavour && !value.containsKey("FLAVOUR_ID"))
            {
                if (((Integer) value.get("FILTER_VIDEO_EFFECT")).intValue() == ((Integer) mActiveFlavourInfo.get("FILTER_VIDEO_EFFECT")).intValue())
                {
                    if (this.selected != null)
                    {
                        this.selected.put("SELECTED", false);
                    }
                    value.put("SELECTED", true);
                    this.selected = value;
                    this.selectedIndex = i;
                    break;
                }
            }
            else if (value.containsKey("FLAVOUR_ID") && ((Integer) value.get("FLAVOUR_ID")).intValue() == ((Integer) mActiveFlavourInfo.get("FLAVOUR_ID")).intValue())
            {
                if (this.selected != null)
                {
                    this.selected.put("SELECTED", false);
                }
                value.put("SELECTED", true);
                this.selected = value;
                this.selectedIndex = i;
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Redraws only when the value changes, and only the row found by indexOfFlavour for the given
     * id. Example: calls with 40, 40, 41 redraw twice.
     */
    public void setDownloadProgress(final int downloadProgress, final int n)
    {
        if (this.downloadProgress != downloadProgress)
        {
            this.downloadProgress = downloadProgress;
            this.notifyItemChanged(this.indexOfFlavour(n));
        }
    }

    public void bindViewHolder(final ThemeFilterHolder themeFilterHolder, int n)
    {
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) themeFilterHolder.itemView.getLayoutParams();
        // The first row gets a larger start margin from resources; every later row is 7 dp apart.
        if (n == 0)
        {
            layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        }
        else
        {
            layoutParams.leftMargin = (int) AppUtils.dpToPx(7.0f);
        }
        themeFilterHolder.itemView.setLayoutParams(layoutParams);
        final HashMap<String, Object> value = this.items.get(n);
        // The row's map is stored on the thumbnail, which is the view ThemeFilterHolder.onClick
        // reads it back from.
        themeFilterHolder.thumbnail.setTag(value);
        int intValue;
        boolean showStatus;
        boolean owned;
        if (value.containsKey("FLAVOUR_ID"))
        {
            intValue = (Integer) value.get("FLAVOUR_ID");
            // An on-demand flavour shows a badge until its theme has been downloaded; a flavour
            // that is not on demand starts with no badge.
            if (value.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) value.get("RESOURCE_IS_ON_DEMAND"))
            {
                showStatus = !this.themeDownloader.isDownloaded(this.resourceCache.toTheme(intValue));
            }
            else
            {
                showStatus = false;
            }

            // Flavour 405 is owned according to a stored preference flag; every other flavour is
            // checked through the gatekeeper.
            if (405 == intValue)
            {
                owned = AppUtils.getPreferences(this.context.getApplicationContext()).getBoolean("hiphopstatus", false);
            }
            else
            {
                owned = GateKeepClass.getInstance(this.context).isThemeOwned(intValue);
            }

            // An unowned flavour always shows a badge, even when its files are present.
            if (!owned)
            {
                showStatus = true;
            }
        }
        else
        {
            // Filters have no download step, so only ownership decides the badge.
            intValue = (Integer) value.get("FILTER_VIDEO_EFFECT");
            owned = GateKeepClass.getInstance(this.context).isFilterOwned(intValue);
            showStatus = !owned;
        }

        if (showStatus)
        {
            Log.d("hiphop", "onBindViewHolder: " + owned + " " + intValue);
            // The badge is a purchase icon when the item is not owned, with its own icon for
            // flavour 405; an owned item shows the download icon, which only happens for an
            // on-demand flavour not yet downloaded.
            if (!owned)
            {
                if (value.containsKey("FLAVOUR_ID") && ((Integer) value.get("FLAVOUR_ID")).intValue() == 405)
                {
                    themeFilterHolder.downloadStatus.setBackgroundResource(R.drawable.icon_facebook_purchase);
                }
                else
                {
                    themeFilterHolder.downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                }
            }
            else
            {
                themeFilterHolder.downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            themeFilterHolder.downloadStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            themeFilterHolder.downloadStatus.setVisibility(View.GONE);
        }
        // Downloads are looked up by the same id used for the badge: FLAVOUR_ID for flavours,
        // FILTER_VIDEO_EFFECT for filters.
        if (this.downloadManager.isDownloading(intValue))
        {
            themeFilterHolder.progressOverlay.setVisibility(View.VISIBLE);
            // The shared progress value is shown only on the row of the active download, and only
            // once it is above 0; queued rows and the start of a download show the spinner.
            if (this.downloadProgress > 0 && this.downloadManager.isActiveDownload(intValue))
            {
                themeFilterHolder.indeterminateProgress.setVisibility(View.GONE);
                themeFilterHolder.determinateProgress.setProgress(this.downloadProgress);
                themeFilterHolder.determinateProgress.setVisibility(View.VISIBLE);
            }
            else
            {
                themeFilterHolder.indeterminateProgress.setVisibility(View.VISIBLE);
                themeFilterHolder.determinateProgress.setVisibility(View.GONE);
            }
        }
        else
        {
            themeFilterHolder.progressOverlay.setVisibility(View.GONE);
            themeFilterHolder.indeterminateProgress.setVisibility(View.GONE);
            themeFilterHolder.determinateProgress.setVisibility(View.GONE);
        }
        themeFilterHolder.thumbnail.setOnClickListener(themeFilterHolder);
        // Item 0 shows its image on a resolved background colour; other items use the image as the
        // background, and flavours get a music or audio overlay icon (audio for 404).
        if (value.containsKey("normal_image"))
        {
            if (intValue == 0)
            {
                themeFilterHolder.thumbnail.setBackgroundColor(AppUtils.resolveColor(this.context, (int) value.get("background_color")));
                themeFilterHolder.thumbnail.setImageResource((int) value.get("normal_image"));
                themeFilterHolder.musicImage.setVisibility(View.GONE);
            }
            else
            {
                themeFilterHolder.thumbnail.setBackgroundResource((int) value.get("normal_image"));
                themeFilterHolder.thumbnail.setImageResource(0);
                if (value.containsKey("FLAVOUR_ID"))
                {
                    if (value.containsKey("FLAVOUR_ID") && ((Integer) value.get("FLAVOUR_ID")).intValue() == 404)
                    {
                        themeFilterHolder.musicImage.setImageResource(R.drawable.audioicon_themes_normal_edit);
                    }
                    else
                    {
                        themeFilterHolder.musicImage.setImageResource(R.drawable.musicicon_themes_normal_edit);
                    }
                    themeFilterHolder.musicImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    themeFilterHolder.musicImage.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Items without an image are cleared so a recycled row shows nothing left over.
            themeFilterHolder.thumbnail.setBackgroundResource(0);
            themeFilterHolder.thumbnail.setImageResource(0);
            themeFilterHolder.musicImage.setVisibility(View.GONE);
        }

        // Selection tints the title with the accent colour and applies the accent filter to item
        // 0's thumbnail or to a flavour's overlay icon; filters get no tint on the image.
        if (value.containsKey("SELECTED") && (Boolean) value.get("SELECTED"))
        {
            themeFilterHolder.titleView.setBackgroundColor(this.selectedColor);
            if (intValue == 0)
            {
                applyColorFilter(themeFilterHolder.thumbnail, this.selectedFilter);
            }
            else if (value.containsKey("FLAVOUR_ID"))
            {
                applyColorFilter(themeFilterHolder.musicImage, this.selectedFilter);
            }
        }
        else
        {
            if (intValue == 0)
            {
                applyColorFilter(themeFilterHolder.thumbnail, this.unselectedFilter);
            }
            else if (value.containsKey("FLAVOUR_ID"))
            {
                applyColorFilter(themeFilterHolder.musicImage, this.unselectedFilter);
            }
            // The parent background is cleared only in the unselected case.
            themeFilterHolder.parent.setBackground(null);
            themeFilterHolder.titleView.setBackgroundColor(this.normalColor);
        }
        // Flavours and filters both need a non-null "FLAVOUR_NAME" value, since toString is called
        // on it.
        themeFilterHolder.titleView.setText(value.get("FLAVOUR_NAME").toString());
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    public ArrayList<HashMap<String, Object>> getItems()
    {
        return this.items;
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n)
    {
        this.bindViewHolder((ThemeFilterHolder) viewHolder, n);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n)
    {
        return this.createThemeHolder(viewGroup, n);
    }
}
