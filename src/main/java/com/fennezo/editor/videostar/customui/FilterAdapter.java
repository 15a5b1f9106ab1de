/*
 * Shows the effect filters of one flavour as a paged strip of rows in a RecyclerView, with one
 * list for video effects and one for audio effects. The constructor and applyDefaultFilter build
 * both lists from the flavour's id arrays and pad them with null placeholders to whole rows of
 * ItemsPerRow. measureItemWidths and then computeRowWidths turn text and image sizes into per-item
 * and per-row widths, and bindItem reads them when it binds a row. Rotation, mode and
 * container-width changes rerun both steps and rebind every row. Selection is shared with the
 * application's active video and audio filter. setListener must be called before
 * applyDefaultFilter, setMode or any binding.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.FilterModeListener;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.download.DownloadManager;
import com.fennezo.editor.videostar_framework.download.OnDemandDownloader;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.types.AudioClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class FilterAdapter extends RecyclerView.Adapter implements FilterAdapterControl, InstantActionListener {
    static final String TAG = FilterAdapter.class.getSimpleName();
    /**
     * Static, so it holds the value set by the most recently constructed adapter: 7 on tablets, 4
     * otherwise. Every row and page calculation here divides or takes a modulo by it.
     */
    public static int ItemsPerRow;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * adapter.
     */
    private final Handler mainHandler = new Handler();
    Context context;
    FilterModeListener listener;
    Typeface appTypeface;
    /**
     * When true, the next pickRandomColor advances the application's colour position once and then
     * clears the flag. Later rebinds of the same selection reuse that colour. applyDefaultFilter
     * sets it.
     */
    boolean colorPending;
    /**
     * -1 means no pending tap. updateSelection runs its toggle path only when this differs from
     * -1, and it resets the field to -1 first.
     */
    int pendingVideoIndex = -1;
    /**
     * Degrees. 90 and 270 count as landscape in every margin and width choice. updateItemMargins
     * lays out only 0, 90 and 270.
     */
    private float rotation = 0;
    /**
     * Maps a filter id to the AudioClip that the downloader checks for on-demand items.
     */
    EffectCodeMapper resourceStore = new EffectCodeMapper();
    /**
     * Filled in the constructor with the theme's selectable background attribute.
     */
    TypedValue selectableBackground = new TypedValue();
    /**
     * When true, items the store check reports as not owned are drawn at 40% alpha and get
     * setSelectedState(false).
     */
    boolean dimUnowned = false;
    OnDemandDownloader downloader;
    /**
     * Holds filters in the flavour's id order, padded with nulls to a multiple of ItemsPerRow.
     * currentFilters refers to this list or audioFilters itself, so clearing either list also
     * empties the displayed one.
     */
    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    /**
     * Catalog passed to the constructor. Both list builds look up ids in it by FILTER_ID.
     */
    private ArrayList<HashMap<String, Object>> allFilters;
    /**
     * Always refers to videoFilters or audioFilters. The item count, widths and binding all read
     * this list.
     */
    private ArrayList<HashMap<String, Object>> currentFilters;
    /**
     * One entry per row: that row's spare width divided by ItemsPerRow, used as extra spacing per
     * item. It stays null until a positive container width is known.
     */
    private int[] rowWidths;
    /**
     * One width per entry of currentFilters, placeholders included. Rebuilt whenever the rotation
     * or the list changes.
     */
    private int[] itemWidths;


    /**
     * Multiply colour for the selected icon and name. pickRandomColor replaces it when the
     * listener is the player fragment.
     */
    private int selectedTint;
    private int defaultTint = Color.WHITE;
    private int downloadOverlayColor;
    /**
     * 0 shows video filters and 1 audio. applyDefaultFilter sets -1, so the next setMode(0) or
     * setMode(1) always counts as a change. getMode reports -1 as 0.
     */
    private int mode = 0;

    private Paint textPaint = new Paint();

    /**
     * -1 until setContainerWidth supplies a width. computeRowWidths builds nothing while this is
     * not positive.
     */
    private int containerWidth = -1;
    /**
     * Page of rows currently shown, read by updateItemMargins. It is reset to 0 on a mode change
     * and in applyDefaultFilter.
     */
    private int pageIndex = 0;

    private int itemHeight;
    private int marginNormalHalf;
    private int marginEndHalf;
    private int marginEnd;
    private int marginStart;
    private int marginFirstStart;

    /**
     * Landscape counterparts of the margins above, chosen when rotation is 90 or 270.
     */
    private int marginNormalHalfLand;
    private int marginEndHalfLand;
    private int marginEndLand;
    private int marginFirstStartLand;

    private float itemImageSize;
    private float landscapeImageSize;
    /**
     * Fixed landscape item width: landscape image size plus landscape text top margin plus text
     * size.
     */
    private int itemWidthLand;

    /**
     * Set once nulls have been appended to the video list. computeRowWidths then lays out the last
     * row as an incomplete one.
     */
    private boolean videoPadded = false;
    private boolean audioPadded = false;

    private boolean editMode = false;
    Drawable rippleDrawable = null;
    /**
     * Position in videoFilters of the selected item, or -1. In mode 0, bindItem applies selection
     * styling only to this position.
     */
    int selectedVideoIndex = -1;

    int selectedAudioIndex = -1;

    int spareIndexX = -1;
    int spareIndexY = -1;

    /**
     * A single value for the whole adapter. -1 at start and 0 when a download begins. bindItem
     * shows the indeterminate ring for any value of 0 or less.
     */
    private int downloadProgress = -1;

    public FilterAdapter(final Context context, ArrayList<HashMap<String, Object>> filters, boolean edit) {

        this.context = context;
        // Chosen before the lists are built, because the padding below depends on it.
        ItemsPerRow = AppUtils.isTablet(this.context) ? 7 : 4;
        HashMap<String, Object> flavour = null;

        // the last flavour with id 0 is used
        for (HashMap<String, Object> i : EffectCatalog.getFlavours()) {
            final Integer id = (Integer) i.get("FLAVOUR_ID");
            if (id == 0) flavour = i;
        }

        appTypeface = DZDazzleApplication.getAppTypeface();
        allFilters = filters;


        editMode = edit;
        int[] videoFilterList;
        int[] audioFilterList;

        // flavour must be non-null here. If no catalog flavour has id 0, these get calls throw
        // NullPointerException. Edit mode reads the EDIT_ arrays and live mode the LIVE_ ones.
        if (editMode)
            videoFilterList = (int[]) flavour.get("EDIT_FLAVOUR_VIDEO_FX");
        else
            videoFilterList = (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX");


        if (editMode)
            audioFilterList = (int[]) flavour.get("EDIT_FLAVOUR_AUDIO_FX");
        else
            audioFilterList = (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX");


        // For each id in flavour order, the first catalog entry with that FILTER_ID is appended.
        // Ids missing from the catalog are skipped, so the list can be shorter than the id array.
        if (videoFilterList != null) {
            for (int i : videoFilterList) {
                for (HashMap<String, Object> each : allFilters) {
                    if (((Integer) each.get("FILTER_ID")) == i) {
                        videoFilters.add(each);
                        break;
                    }
                }
            }
        }


        if (audioFilterList != null) {
            for (int i : audioFilterList) {
                for (HashMap<String, Object> each : allFilters) {
                    if (((Integer) each.get("FILTER_ID")) == i) {
                        audioFilters.add(each);
                        break;
                    }
                }
            }
        }


        // Pads to whole rows. With 10 filters and 4 per row, 10 % 4 = 2, so 4 - 2 = 2 nulls are
        // added for 12 entries. 8 filters add none, and an empty list stays empty.
        if (videoFilters.size() % ItemsPerRow != 0) {
            int requireToAdd = ItemsPerRow - videoFilters.size() % ItemsPerRow;
            while (requireToAdd > 0) {
                videoPadded = true;
                videoFilters.add(null);
                requireToAdd--;
            }
        }

        if (audioFilters.size() % ItemsPerRow != 0) {
            int requireToAdd = ItemsPerRow - audioFilters.size() % ItemsPerRow;
            while (requireToAdd > 0) {
                audioPadded = true;
                audioFilters.add(null);
                requireToAdd--;
            }
        }

        final float textSize = getDimen(R.dimen.ia_item_text_size);
        itemImageSize = getDimen(R.dimen.ia_item_image_size);
        landscapeImageSize = getDimen(R.dimen.ia_item_image_size_land);
        // The adapter starts on the video list, which matches the initial mode 0.
        currentFilters = videoFilters;

        // The paint must be configured before measureItemWidths, because portrait widths come from
        // measureText.
        textPaint.setTypeface(appTypeface);
        textPaint.setTextSize(textSize);

        // containerWidth is still -1 here, so computeRowWidths leaves rowWidths null and only
        // requests a rebind.
        measureItemWidths();
        computeRowWidths();

        marginNormalHalf = (int) getDimen(R.dimen.ia_item_margin_normal_half);
        marginEndHalf = (int) getDimen(R.dimen.ia_item_margin_end_half);
        marginEnd = (int) getDimen(R.dimen.ia_item_margin_end);
        marginFirstStart = (int) getDimen(R.dimen.ia_item_margin_first_start);

        itemHeight = (int) (itemImageSize + getDimen(R.dimen.ia_text_margin_top) + textSize);

        marginNormalHalfLand = (int) getDimen(R.dimen.ia_item_margin_normal_half_land);
        marginEndHalfLand = (int) getDimen(R.dimen.ia_item_margin_end_half_land);
        marginEndLand = (int) getDimen(R.dimen.ia_item_margin_end_land);
        marginFirstStartLand = (int) getDimen(R.dimen.ia_item_margin_first_start_land);

        marginStart = (int) getDimen(R.dimen.ia_item_margin_start);

        itemWidthLand = (int) (landscapeImageSize + getDimen(R.dimen.ia_text_margin_top_land) + textSize);

        // Starting selected tint. pickRandomColor may replace it later.
        selectedTint = AppUtils.resolveColor(this.context, R.color.ia_selected_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rippleDrawable = AppUtils.loadDrawable(this.context, R.drawable.ia_ripple_anim, this.context.getResources());
        }

        // The downloader is a shared instance. Setting its base location here affects every other
        // user of it as well.
        downloader = DownloadManager.getInstance();
        downloader.setBaseUrl("http://media.example/On_Demand/AudioClips/");


        // Lollipop and later get the borderless selectable background. Earlier versions get the
        // bounded one.
        if (Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless,
                    selectableBackground, true);
        } else {
            this.context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    selectableBackground, true);
        }

        downloadOverlayColor = AppUtils.resolveColor(this.context, R.color.effects_image_download_overlay);


    }

    /**
     * Multiplies the icon by the download overlay colour, replacing any tint set earlier in the
     * bind. bindItem calls it after the selection tint, so downloading items show the overlay.
     */
    private void applyDownloadOverlay(ImageView iview) {
        iview.clearColorFilter();
        Drawable d = iview.getDrawable();
        iview.setColorFilter(new PorterDuffColorFilter(downloadOverlayColor, PorterDuff.Mode.MULTIPLY));
        iview.setImageDrawable(d);
    }

    /**
     * Drawn at 40% alpha. undimItem restores full alpha, so a recycled view does not keep the
     * dimming.
     */
    private void dimItem(ImageView image, TextView nameText, View status) {

        image.setAlpha(.4f);
        nameText.setAlpha(.4f);
        status.setAlpha(.4f);

    }

    /**
     * pickRandomColor runs first, because it may replace selectedTint. The multiply filter then
     * uses the new colour.
     */
    private void selectFilterIcon(ImageView iview, boolean hasColor) {
        Log.e(TAG, "setFilterSelected: ");
        pickRandomColor(hasColor);
        Drawable d = iview.getDrawable();
        iview.setColorFilter(new PorterDuffColorFilter(selectedTint, PorterDuff.Mode.MULTIPLY));
        iview.setImageDrawable(d);
    }

    /**
     * First picks margins from the item's place in its row, then overrides them with per-page row
     * spacing once rowWidths exists. Finally it writes the margins to the root, name and image
     * params according to rotation.
     */
    private void updateItemMargins(FilterViewHolder holder, int position, HashMap<String, Object> item) {
        int leftMargin, rightMargin;

        // The last item of each row gets half end margins, and the first of each row no left
        // margin: with 4 per row, positions 3, 7 and 11, and 0, 4 and 8.
        if ((position + 1) % ItemsPerRow == 0) {
            // Landscape means a rotation of 90 or 270. Any other value uses the portrait
            // dimensions.
            if (rotation != 90 && rotation != 270) {
                leftMargin = rightMargin = marginEndHalf;
            } else {
                leftMargin = rightMargin = marginEndHalfLand;
            }
        } else {
            if (position == 0 || position % ItemsPerRow == 0) {
                leftMargin = 0;
            } else {
                if (rotation != 90 && rotation != 270) {
                    leftMargin = marginNormalHalf;
                } else {
                    leftMargin = marginNormalHalfLand;
                }
            }

            if (rotation != 90 && rotation != 270) {
                rightMargin = marginNormalHalf;
            } else {
                rightMargin = marginNormalHalfLand;
            }
        }

        // Example with 4 per row on page 1: rEnd = 3 and (1 + 1) * 4 = 8. Positions 3 and 8 get
        // end-half margins on both sides. Every other position gets no left margin and a right
        // margin of rowWidths[position / 4]. On page 0, positions 0 to 3 take rowWidths[0], and
        // position 4 takes end-half margins.
        if (rowWidths != null) {

            if (pageIndex == 0 && position <= ItemsPerRow) {
                rightMargin = rowWidths[0];

                if (position == ItemsPerRow) {
                    if (rotation != 90 && rotation != 270) {
                        leftMargin = rightMargin = marginEndHalf;
                    } else {
                        leftMargin = rightMargin = marginEndHalfLand;
                    }
                } else {
                    leftMargin = 0;
                }
            } else {
                final int rEnd = pageIndex * ItemsPerRow - 1;
                if (position == (pageIndex + 1) * ItemsPerRow || position == rEnd) {
                    if (rotation != 90 && rotation != 270) {
                        leftMargin = rightMargin = marginEndHalf;
                    } else {
                        leftMargin = rightMargin = marginEndHalfLand;
                    }
                } else {
                    leftMargin = 0;
                    rightMargin = rowWidths[position / ItemsPerRow];
                }
            }
        }

        // The current params of all three views are read so that only the margins are changed. At
        // rotation 0, rp is then replaced with fresh WRAP_CONTENT and MATCH_PARENT params, so no
        // width from an earlier landscape bind stays behind.
        RecyclerView.LayoutParams rp = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
        RelativeLayout.LayoutParams lpT = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
        RelativeLayout.LayoutParams lpI = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

        if (rotation == 0) {
            rp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);

            // A width equal to the image size means the image is at least as wide as the text, or
            // the slot is a placeholder. Such items put the margins on the image, and wider-text
            // items put them on the name text.
            if (itemWidths[position] == (int) itemImageSize) {
                lpT.leftMargin = 0;
                lpT.rightMargin = 0;
                lpT.topMargin = 0;
                lpT.bottomMargin = 0;

                lpI.leftMargin = leftMargin;
                lpI.rightMargin = rightMargin;
                lpI.topMargin = 0;
                lpI.bottomMargin = 0;
            } else {
                lpT.leftMargin = leftMargin;
                lpT.rightMargin = rightMargin;
                lpT.topMargin = 0;
                lpT.bottomMargin = 0;

                lpI.leftMargin = 0;
                lpI.rightMargin = 0;
                lpI.topMargin = 0;
                lpI.bottomMargin = 0;
            }

            // The first item gets the leading start margin only once rowWidths exists. The last
            // item of the list always gets the same margin at its end.
            if (position == 0 && rowWidths != null) {
                if (rotation != 90 && rotation != 270) rp.leftMargin = marginFirstStart;
                else rp.leftMargin = marginFirstStartLand;

                rp.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                rp.leftMargin = 0;
                if (rotation != 90 && rotation != 270) rp.rightMargin = marginFirstStart;
                else rp.rightMargin = marginFirstStartLand;
            } else {
                rp.leftMargin = 0;
                rp.rightMargin = 0;
            }
        } else if (rotation == 90) {
            lpT.leftMargin = 0;
            lpT.rightMargin = 0;
            lpT.topMargin = 0;
            lpT.bottomMargin = 0;

            lpI.leftMargin = 0;
            lpI.rightMargin = 0;
            lpI.topMargin = 0;
            lpI.bottomMargin = 0;

            if (position == 0 && rowWidths != null) {
                rp.leftMargin = marginFirstStartLand;
                rp.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                rp.leftMargin = 0;
                rp.rightMargin = marginFirstStartLand;
            } else {
                rp.leftMargin = 0;
                rp.rightMargin = 0;
            }

            rp.width = itemWidthLand + leftMargin + rightMargin;
        } else if (rotation == 270) {
            lpT.leftMargin = 0;
            lpT.rightMargin = 0;
            lpT.topMargin = 0;
            lpT.bottomMargin = 0;

            lpI.leftMargin = 0;
            lpI.rightMargin = 0;
            lpI.topMargin = 0;
            lpI.bottomMargin = 0;

            if (position == 0 && rowWidths != null) {
                rp.leftMargin = marginFirstStartLand;
                rp.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                rp.leftMargin = 0;
                rp.rightMargin = marginFirstStartLand;
            } else {
                rp.leftMargin = 0;
                rp.rightMargin = 0;

            }

            rp.width = itemWidthLand + leftMargin + rightMargin;
        }


        // All three params are written back so the margin changes apply on the next layout.
        holder.root.setLayoutParams(rp);
        holder.nameText.setLayoutParams(lpT);
        holder.imageView.setLayoutParams(lpI);

    }

    /**
     * filterType 1 is video; any other type is handled as audio, with hasColor true. With a
     * pending tap it either toggles the active filter off or selects this item. Without a pending
     * tap it only redraws this row to match the active filter. With no pending tap and no active
     * filter, no tint is applied here.
     */
    private void updateSelection(FilterViewHolder holder, HashMap<String, Object> item, int filterId, int filterType, int position) {
        Log.e(TAG, "selectedIA: ");
        //selecting a filter
        Integer fId;
        Integer fType;
        HashMap<String, Object> activeFilter;
        int match = 0;
        boolean hasColor = false;

        if (filterType == 1) {
            activeFilter = DZDazzleApplication.getActiveVideoFilter();
        } else {
            activeFilter = DZDazzleApplication.getActiveAudioFilter();
            hasColor = true;
        }

        if (pendingVideoIndex != -1) {
            //selecting or resetting same filter from same position...
            pendingVideoIndex = -1;

            if (activeFilter != null) {
                fId = (Integer) activeFilter.get("FILTER_ID");
                fType = (Integer) activeFilter.get("FILTER_TYPE");

                // Filter ids 6 and 8 swap to their IMAGE_PRESSED drawable when selected and back
                // to IMAGE when reset. They get the default tint instead of the selected multiply.
                if (filterId == 6 || filterId == 8) {
                    match = 1;
                }

                // A second tap on the active filter of the same type clears it. The application's
                // active filter and the index for that type are reset, and the listener is told to
                // remove that type.
                if (fType == filterType && fId == filterId) {
                    //resetting...

                    if (match == 1) {
                        holder.imageView.setImageDrawable(AppUtils.loadDrawable(context, (int) item.get("IMAGE"), context.getResources()));
                    }
                    applyDefaultTint(holder.imageView);
                    holder.nameText.setTextColor(defaultTint);

                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        selectedVideoIndex = -1;

                    } else {
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioIndex = -1;
                    }

                    listener.onRemoveFilter(filterType);

                } else if (fType != filterType || (fType == filterType && fId != filterId)) {
                    //selecting a different filter

                    if (match == 1) {
                        pickRandomColor(hasColor);

                        holder.imageView.setImageDrawable(AppUtils.loadDrawable(context, (int) item.get("IMAGE_PRESSED"), context.getResources()));
                        applyDefaultTint(holder.imageView);


                    } else {
                        selectFilterIcon(holder.imageView, hasColor);
                    }
                    holder.nameText.setTextColor(selectedTint);

                    // Selecting one type clears the other type's active filter and index. After
                    // this path at most one of video and audio is active.
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(item);
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioIndex = -1;

                    } else {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        DZDazzleApplication.setActiveAudioFilter(item);
                        selectedVideoIndex = -1;
                    }

                    listener.onSelectingFilter(item);

                }

            } else {

                // No filter is active yet, so the tap selects this item directly, with the same
                // drawing rules as above.
                if (filterId == 6 || filterId == 8) {
                    match = 1;
                }
                if (match == 1) {
                    pickRandomColor(hasColor);
                    holder.imageView.setImageDrawable(AppUtils.loadDrawable(context, (int) item.get("IMAGE_PRESSED"), context.getResources()));
                    applyDefaultTint(holder.imageView);

                } else {
                    selectFilterIcon(holder.imageView, hasColor);
                }

                holder.nameText.setTextColor(selectedTint);

                if (filterType == 1) {
                    DZDazzleApplication.setActiveVideoFilter(item);
                    DZDazzleApplication.setActiveAudioFilter(null);
                    selectedAudioIndex = -1;

                } else {
                    DZDazzleApplication.setActiveVideoFilter(null);
                    DZDazzleApplication.setActiveAudioFilter(item);
                    selectedVideoIndex = -1;

                }


                listener.onSelectingFilter(item);

            }


        } else if (activeFilter != null) {
            // A redraw during rebinding. Only FILTER_ID is compared here, not the type.
            // pickRandomColor advances the colour only when colorPending is set.
            fId = (Integer) activeFilter.get("FILTER_ID");

            if (fId == filterId) {

                if (filterId == 6 || filterId == 8) {
                    match = 1;
                }
                if (match == 1) {
                    pickRandomColor(hasColor);
                    holder.imageView.setImageDrawable(AppUtils.loadDrawable(context, (int) item.get("IMAGE_PRESSED"), context.getResources()));
                    applyDefaultTint(holder.imageView);

                } else {
                    selectFilterIcon(holder.imageView, hasColor);

                }
                holder.nameText.setTextColor(selectedTint);
            } else {
                applyDefaultTint(holder.imageView);
                holder.nameText.setTextColor(defaultTint);

            }

        }

    }

    /**
     * Unlike the other tint helpers, this sets the filter on the drawable itself after clearing
     * the view's filter. It therefore needs a non-null drawable. Multiplying by the default white
     * leaves the icon's colours unchanged.
     */
    private void applyDefaultTint(ImageView iview) {
        iview.clearColorFilter();
        Drawable d = iview.getDrawable();
        d.setColorFilter(new PorterDuffColorFilter(defaultTint, PorterDuff.Mode.MULTIPLY));
        iview.setImageDrawable(d);
    }

    private void undimItem(ImageView imageView, TextView nameText, View status) {
        imageView.setAlpha(1f);
        nameText.setAlpha(1f);
        status.setAlpha(1f);
    }


    /**
     * Draws a null placeholder slot. Its image gets the row's spacing as right margin so the empty
     * cell spans like the others. The slot is made non-clickable and emptied, and the last slot of
     * the list gets the trailing start margin.
     */
    private void clearItem(FilterViewHolder holder, int position) {
        if (position == itemWidths.length - 1) {
            RecyclerView.LayoutParams rp = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
            rp.leftMargin = 0;

            if (rotation != 90 && rotation != 270) {
                rp.rightMargin = marginFirstStart;
            } else {
                rp.rightMargin = marginFirstStartLand;
            }

            holder.root.setLayoutParams(rp);
        }

        // Row index of the slot. It is always below rowWidths.length, because the lists are padded
        // to whole rows.
        final int i = position / ItemsPerRow;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = rowWidths != null ? rowWidths[i] : 0;
        lp.topMargin = 0;
        lp.bottomMargin = 0;

        holder.imageView.setLayoutParams(lp);

        holder.root.setClickable(false);
        holder.imageView.setImageDrawable(null);
        holder.nameText.setText("");
        holder.downloadStatus.setVisibility(View.GONE);
    }

    /**
     * Acts only when the listener is the player fragment. Audio and video keep separate colour
     * positions in the application. The position advances only on a pending tap, so rebinding the
     * same selection keeps its colour. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse.
     */
    private void pickRandomColor(boolean audio) {
        if (listener instanceof DZPlayerFragment) {
            Log.e(TAG, "getColor: ");
            int color;
            if (audio) {
                if (colorPending) {
                    DZDazzleApplication.incrementAudioRandomColorPosition();
                    colorPending = false;
                } else {
                    Log.e(TAG, "getColor: not a click ");
                }
                final int index = DZDazzleApplication.getRandomAudioColor();
                final String col = EffectCatalog.getColor(index);
                color = Color.parseColor(col);
            } else {
                if (colorPending) {
                    Log.e(TAG, "getColor: video");
                    DZDazzleApplication.incrementRandomColorPosition();
                    colorPending = false;
                } else {
                    Log.e(TAG, "getColor: not click");
                }
                final int index = DZDazzleApplication.getRandomColor();
                final String col = EffectCatalog.getColor(index);
                color = Color.parseColor(col);
            }

            Log.e(TAG, "getColor: " + color);

            selectedTint = color;
        }

    }

    /**
     * Returns the dimension in pixels. It needs a context, so after detach it throws
     * NullPointerException.
     */
    private float getDimen(int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * In portrait, a width is the larger of the name's text width and the image size, truncated.
     * Text of 70.5 with an image of 64 gives 70. In landscape every filter takes itemWidthLand.
     * Placeholders take the image size for the current orientation.
     */
    private void measureItemWidths() {
        itemWidths = new int[currentFilters.size()];
        int i = 0;

        for (HashMap<String, Object> data : currentFilters) {
            if (data != null) {

                if (rotation != 90 && rotation != 270) {
                    float textWidth = textPaint.measureText(data.get("FILTER_NAME").toString());
                    itemWidths[i++] = (int) (textWidth > itemImageSize ? textWidth : itemImageSize);
                } else {
                    itemWidths[i++] = itemWidthLand;

                }

            } else {
                if (rotation != 90 && rotation != 270) {
                    itemWidths[i++] = (int) itemImageSize;
                } else {
                    itemWidths[i++] = (int) landscapeImageSize;

                }
            }
        }

    }

    /**
     * Stores, for each row, the width left in the container after its items and margins, divided
     * by ItemsPerRow. rows is exact because the lists are padded to whole rows. Example, first
     * portrait row: container 1080, start margin 32, item widths 4 × 150 = 600, next row's first
     * item 150 so 75, end half 16. That gives 1080 - 32 - 75 - 600 - 16 = 357, and 357 / 4 = 89.
     */
    private void computeRowWidths() {
        if (containerWidth > 0) {
            int rows = itemWidths.length / ItemsPerRow;
            rowWidths = new int[rows];

            int component;
            int spareWidth;
            int widths;
            int index;

            for (int i = 0; i < rows; i++) {
                if (i == 0) {
                    //first row: deduct the leading margin, the end margin and half of the following item
                    widths = 0;

                    for (int x = 0; x < ItemsPerRow; x++) {
                        widths += itemWidths[x];
                    }

                    // If a second row exists, half of its first item is deducted. Otherwise the
                    // start margin is deducted a second time at the end.
                    if (itemWidths.length > ItemsPerRow) {
                        index = ItemsPerRow;
                        component = itemWidths[index] / 2;
                    } else {

                        if (rotation != 90 && rotation != 270) {
                            component = marginFirstStart;

                        } else {

                            component = marginFirstStartLand;

                        }

                    }

                    if (rotation != 90 && rotation != 270) {
                        spareWidth = containerWidth - marginFirstStart - component - widths - marginEndHalf;
                        rowWidths[i] = spareWidth / ItemsPerRow;

                    } else {
                        // The landscape first row also deducts marginStart.
                        spareWidth = containerWidth - marginFirstStartLand - component - widths - marginEndHalfLand - marginStart;
                        rowWidths[i] = spareWidth / ItemsPerRow;
                    }

                } else if (i == rows - 1) {
                    int total;

                    //check for incomplete last row
                    if ((mode == 0 && videoPadded) || (mode == 1 && audioPadded)) {
                        final int start = i * ItemsPerRow;
                        final int end = start + ItemsPerRow;
                        int x = start;
                        total = 0;

                        for (; x < end; x++) {
                            total += itemWidths[x];
                        }

                        if (rotation != 90 && rotation != 270) {
                            total = marginFirstStart + total + marginEndHalf + (itemWidths[ItemsPerRow * i - 1] / 2);

                        } else {
                            total = marginFirstStartLand + total + marginEndHalfLand + (itemWidths[ItemsPerRow * i - 1] / 2);

                        }
                    } else {
                        // An unpadded last row deducts the end-half margin and half of the
                        // previous row's last item, then its own items and the start margin.
                        if (rotation != 90 && rotation != 270) {
                            total = marginEndHalf + (itemWidths[ItemsPerRow * i - 1] / 2);
                        } else {
                            total = marginEndHalfLand + (itemWidths[ItemsPerRow * i - 1] / 2);
                        }

                        if (itemWidths.length > ((i + 1) * ItemsPerRow)) {
                            index = ((i + 1) * ItemsPerRow);

                            if (rotation != 90 && rotation != 270) {
                                total += (itemWidths[index] / 2) + marginEndHalf;
                            } else {
                                total += (itemWidths[index] / 2) + marginEndHalfLand;
                            }

                        }

                        final int start = i * ItemsPerRow;
                        final int end = start + ItemsPerRow;
                        for (int x = start; x < end; x++) {
                            total += itemWidths[x];
                        }

                        if (rotation != 90 && rotation != 270) {
                            total = marginFirstStart + total;
                        } else {
                            total = marginFirstStartLand + total;
                        }
                    }

                    spareWidth = containerWidth - total;
                    rowWidths[i] = spareWidth / ItemsPerRow;
                } else {
                    //middle rows have two consecutive margins to deduct
                    if (rotation != 90 && rotation != 270) {
                        // Half of the previous row's last item, half of the next row's first item
                        // and two end-half margins are deducted along with the row's own items.
                        widths = marginEndHalf + (itemWidths[ItemsPerRow * i - 1] / 2);
                    } else {
                        widths = marginEndHalfLand + (itemWidths[ItemsPerRow * i - 1] / 2);
                    }

                    if (itemWidths.length > ((i + 1) * ItemsPerRow)) {
                        index = ((i + 1) * ItemsPerRow);

                        if (rotation != 90 && rotation != 270) {
                            widths += (itemWidths[index] / 2) + marginEndHalf;
                        } else {
                            widths += (itemWidths[index] / 2) + marginEndHalfLand;
                        }
                    }
                    final int start = i * ItemsPerRow;
                    final int end = start + ItemsPerRow;
                    for (int x = start; x < end; x++) {
                        widths += itemWidths[x];
                    }

                    // If a row's content is wider than the container, spareWidth and the stored
                    // value are negative.
                    spareWidth = containerWidth - widths;
                    rowWidths[i] = spareWidth / ItemsPerRow;
                }
            }
        }

        // This runs even while the container width is unknown, so every call rebinds all rows.
        notifyDataSetChanged();
    }

    /**
     * Any exception from the store check counts as not owned. The item then shows the purchase
     * icon and can be dimmed.
     */
    final boolean isAudioOwned(int afx_id) {
        try {
            return GateKeepClass.getInstance(this.context).isAudioIAOwned(afx_id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            return false;
        }
    }

    final boolean isVideoOwned(int vfx_id) {
        try {
            return GateKeepClass.getInstance(this.context).isVideoIAOwned(vfx_id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            return false;
        }
    }

    /**
     * Counts the entries before the first one whose FILTER_ID matches. Null placeholders count as
     * non-matches. Only the current list is searched, so an id found only in the other mode's
     * list, or in neither list, gives -1. The download callbacks pass the result to
     * notifyItemChanged unchanged.
     */
    private int findPosition(int fx_id) {
        int position = 0;
        ListIterator<HashMap<String, Object>> li = getFilters().listIterator();
        while (li.hasNext()) {
            HashMap<String, Object> ia = li.next();
            if (ia == null || (Integer) ia.get("FILTER_ID") != fx_id) {
                ++position;
            } else {
                break;
            }
        }
        if (position >= getFilters().size()) {
            Log.w(TAG, "Position Out of Bounds:" + position);
            position = -1;
        }
        return position;
    }


    public FilterViewHolder createItemView(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_ia_layout, parent, false);
        return new FilterViewHolder(this, view);
    }

    public ArrayList<HashMap<String, Object>> getFilters() {
        return currentFilters;
    }

    /**
     * Changes only on a new value. Widths are remeasured and row spacing recomputed, which rebinds
     * every row with the new rotation.
     */
    public void setItemRotation(float rot) {
        if (rotation != rot) {
            rotation = rot;
            measureItemWidths();
            computeRowWidths();
        }
    }

    @Override
    public void onPlaybackChanged(int state) {

    }

    /**
     * Rows are rebound per page (setPage), so the last visible item needs nothing here.
     */
    @Override
    public void onLastVisiblePositionChanged(int position) {
    }

    /**
     * A download that has just started shows the indeterminate ring until its first progress.
     */
    public void onDownloadStarted(int fx_id) {
        // Resetting the shared progress to 0 makes the rebound row show the indeterminate ring.
        downloadProgress = 0;
        notifyItemChanged(findPosition(fx_id));
    }

    public void onDownloadProgress(int progress, int fx_id) {
        // The same field serves every row, so with several downloads each row shows the last
        // progress reported.
        downloadProgress = progress;
        notifyItemChanged(findPosition(fx_id));
    }

    /**
     * Must be called before binding and before applyDefaultFilter or setMode, since those call the
     * listener directly.
     */
    public void setListener(FilterModeListener pendingListener) {
        this.listener = pendingListener;
    }

    /**
     * Binds in a fixed order: ownership, status icon, margins, rotation, name and image, status
     * visibility, undim, selection tint, download overlay, dim. The later steps override the
     * earlier ones. Any exception is logged and leaves the row partly bound.
     */
    public void bindItem(final FilterViewHolder holder, final int position) {
        try {
            HashMap<String, Object> item = currentFilters.get(position);
            boolean purchaseIndicator = false, dim;

            if (item != null) {
                boolean needsDownload = false;
                holder.root.setTag(item);
                final int filterId = (Integer) item.get("FILTER_ID");
                final int filterType = (Integer) item.get("FILTER_TYPE");
                // Type 0 is checked as audio and type 1 as video. Other types are never dimmed and
                // never show the purchase icon.
                if (filterType == 0) {
                    purchaseIndicator = dim = !isAudioOwned(filterId);
                } else if (filterType == 1) {
                    purchaseIndicator = dim = !isVideoOwned(filterId);
                } else {
                    dim = false;
                }

                if (purchaseIndicator) {
                    holder.downloadStatus.setBackgroundResource(R.drawable.icon_purchase_ia);
                } else {
                    holder.downloadStatus.setBackgroundResource(R.drawable.icon_download_ia);
                    // Only owned items whose RESOURCE_IS_ON_DEMAND is true and whose clip is not
                    // yet downloaded need a download. A missing key counts as not on demand.
                    if (item.containsKey("RESOURCE_IS_ON_DEMAND")) {
                        if ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                            final AudioClip clip = resourceStore.toAudioClip((Integer) item.get("FILTER_ID"));
                            if (!downloader.isDownloaded(clip)) {
                                needsDownload = true;
                            }
                        }
                    }
                }

                updateItemMargins(holder, position, item);
                // Rotates the item view itself by the adapter's rotation.
                holder.itemView.setRotation(rotation);

                holder.nameText.setText(item.get("FILTER_NAME").toString());
                holder.imageView.setImageDrawable(AppUtils.loadDrawable(context, (int) item.get("IMAGE"), context.getResources()));

                // the indicator is positioned once the item has been laid out
                if (purchaseIndicator || needsDownload) {
                    // The indicator is hidden but kept in layout. The positioner is posted to the
                    // root's message queue, so it runs after this bind returns.
                    holder.downloadStatus.setVisibility(View.INVISIBLE);
                    holder.root.post(new IndicatorPositioner(this, holder));
                } else {
                    holder.downloadStatus.setVisibility(View.GONE);
                }

                // Owned items, or all items while dimming is off, get full alpha and selected
                // state true, resetting whatever a recycled view held.
                if (!dim || !dimUnowned) {
                    undimItem(holder.imageView, holder.nameText, holder.downloadStatus);
                    holder.setSelectedState(true);
                }

                // Only the row at the current mode's selected index goes through updateSelection.
                // Every other row gets the default tint and text colour.
                if ((mode == 0 && selectedVideoIndex == position) || (mode == 1 && selectedAudioIndex == position)) {
                    updateSelection(holder, item, filterId, filterType, position);

                } else {
                    applyDefaultTint(holder.imageView);
                    holder.nameText.setTextColor(defaultTint);
                }

                // The tint helpers may change the drawable's own colour filter, so the view is
                // asked to redraw.
                holder.imageView.invalidate();

                // A downloading item's overlay replaces the selection or default tint applied just
                // before.
                if (listener.isDownloading(filterId)) {
                    applyDownloadOverlay(holder.imageView);
                    if (downloadProgress <= 0) {
                        holder.indeterminateProgress.setVisibility(View.VISIBLE);
                        holder.determinateProgress.setVisibility(View.GONE);
                    } else {
                        holder.indeterminateProgress.setVisibility(View.GONE);
                        holder.determinateProgress.setProgress(downloadProgress);
                        holder.determinateProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.indeterminateProgress.setVisibility(View.GONE);
                    holder.determinateProgress.setVisibility(View.GONE);
                }

                // Dimming comes last so it overrides the undim and tint steps above.
                if (dim && dimUnowned) {
                    dimItem(holder.imageView, holder.nameText, holder.downloadStatus);
                    holder.setSelectedState(false);
                }

            } else {
                clearItem(holder, position);
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Todo, Handle This!");
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds both lists from the given flavour, selecting its default filter. It clears both
     * active filters and indices, and tells the listener to remove both types. The default is
     * looked up with the audio lookup, but its FILTER_TYPE decides which list it selects in. This
     * method does not remeasure widths itself.
     */
    public void applyDefaultFilter(HashMap<String, Object> flavour) {
        videoFilters.clear();
        audioFilters.clear();

        pageIndex = 0;
        pendingVideoIndex = -1;
        selectedVideoIndex = -1;
        selectedAudioIndex = -1;

        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        listener.onRemoveFilter(0);
        listener.onRemoveFilter(1);

        HashMap<String, Object> defaultFx = EffectCatalog.getAudioFilterById((Integer) flavour.get("default_filter_id"));
        // Makes the first pickRandomColor below advance the colour position.
        colorPending = true;

        final int id = (Integer) defaultFx.get("FILTER_ID");
        final int type = (Integer) defaultFx.get("FILTER_TYPE");

        int[] videoFilterList;
        int[] audioFilterList;

        if (editMode)
            videoFilterList = (int[]) flavour.get("EDIT_FLAVOUR_VIDEO_FX");
        else
            videoFilterList = (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX");

        if (editMode)
            audioFilterList = (int[]) flavour.get("EDIT_FLAVOUR_AUDIO_FX");
        else
            audioFilterList = (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX");


        int index = 0;
        if (videoFilterList != null) {
            for (int i : videoFilterList) {
                for (HashMap<String, Object> each : allFilters) {
                    if (((Integer) each.get("FILTER_ID")) == i) {
                        // When the catalog entry is the default, its position in the rebuilt list
                        // becomes the selected index for that type. That row is notified while the
                        // list is still being rebuilt.
                        if (((Integer) each.get("FILTER_ID")) == id) {
                            selectedVideoIndex = index;
                            pickRandomColor(false);
                            notifyItemChanged(selectedVideoIndex);
                        }
                        videoFilters.add(each);
                        ++index;
                        break;
                    }
                }
            }
        }

        index = 0;
        if (audioFilterList != null) {
            for (int i : audioFilterList) {
                for (HashMap<String, Object> each : allFilters) {
                    if (((Integer) each.get("FILTER_ID")) == i) {
                        if (((Integer) each.get("FILTER_ID")) == id) {
                            pickRandomColor(true);
                            selectedAudioIndex = index;
                            notifyItemChanged(selectedAudioIndex);
                        }
                        audioFilters.add(each);
                        ++index;
                        break;
                    }
                }
            }
        }

        // The same whole-row padding as in the constructor.
        if (videoFilters.size() % ItemsPerRow != 0) {
            int requireToAdd = ItemsPerRow - videoFilters.size() % ItemsPerRow;
            while (requireToAdd > 0) {
                videoPadded = true;
                videoFilters.add(null);
                requireToAdd--;
            }
        }

        if (audioFilters.size() % ItemsPerRow != 0) {
            int requireToAdd = ItemsPerRow - audioFilters.size() % ItemsPerRow;
            while (requireToAdd > 0) {
                audioPadded = true;
                audioFilters.add(null);
                requireToAdd--;
            }
        }

        // -1 makes the next setMode(0) or setMode(1) count as a change and rebuild widths. A video
        // default switches to mode 0. An audio default switches to mode 1, except id 100, which
        // switches to 0.
        mode = -1;
        if (type == 1) {
            DZDazzleApplication.setActiveVideoFilter(defaultFx);
            listener.changeMode(0);
        } else if (type == 0) {
            DZDazzleApplication.setActiveAudioFilter(defaultFx);

            if (id != 100) {
                listener.changeMode(1);
            } else listener.changeMode(0);
        }
    }

    /**
     * Rebinds every row, so dimming applies or clears at once.
     */
    public void setDimUnowned(boolean dim) {
        dimUnowned = dim;
        notifyDataSetChanged();
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Acts only on a new id. 0 shows the video list and 1 the audio list, and the listener is told
     * before the switch. Any other id is stored while the current list stays. The page is reset,
     * then widths are remeasured and row spacing recomputed.
     */
    @Override
    public void setMode(int id) {
        if (mode != id) {
            mode = id;

            switch (mode) {

                case 0:
                    listener.updateOnModeChanged(0);
                    currentFilters = videoFilters;
                    break;

                case 1:
                    listener.updateOnModeChanged(1);
                    currentFilters = audioFilters;
                    break;

                default:
                    //do nothing
                    break;
            }

            pageIndex = 0;
            measureItemWidths();
            computeRowWidths();
        }
    }

    /**
     * The old indices are notified before being reset to -1. RecyclerView rebinds them later, when
     * the indices are already -1, so those rows get the default tint.
     */
    public void clearSelection() {
        Log.e(TAG, "deselectFiltersSelection: ");
        //reset video filters
        DZDazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(selectedVideoIndex);
        selectedVideoIndex = -1;

        //reset audio filters
        DZDazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(selectedAudioIndex);
        selectedAudioIndex = -1;
    }

    /**
     * A new width recomputes the row spacing and rebinds every row.
     */
    @Override
    public void setContainerWidth(int width) {
        if (containerWidth != width) {
            containerWidth = width;
            computeRowWidths();
        }
    }

    /**
     * Indexes the widths from the last measure, which match currentFilters as it was then.
     */
    @Override
    public int getItemWidth(int position) {
        return itemWidths[position];
    }

    /**
     * Drops the context. Afterwards any call that reads resources or store ownership through it
     * throws or falls back: bindItem logs the exception, and the ownership checks report not
     * owned.
     */
    public void detach() {
        context = null;
    }

    /**
     * Reports -1, set by applyDefaultFilter, as video mode 0.
     */
    public int getMode() {
        return mode == -1 ? 0 : mode;
    }

    /**
     * Throws NullPointerException while rowWidths is null, that is, before a positive container
     * width is known.
     */
    @Override
    public int getRowWidth(int rowPosition) {
        return rowWidths[rowPosition];
    }

    /**
     * Margins depend on pageIndex, so a page change rebinds every row.
     */
    @Override
    public void setPage(int page) {
        if (pageIndex != page) {
            pageIndex = page;
            notifyDataSetChanged();
        }
    }

    /**
     * Includes the null placeholders that pad the last row.
     */
    @Override
    public int getItemCount() {
        return currentFilters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onEndOfTextInstantAction() {
        //Do Nothing
    }

    @Override
    public void onEndOfAudioInstantAction() {
        // Posts a runnable holding this adapter to mainHandler, so its work runs on the handler's
        // thread rather than the caller's.
        mainHandler.post(new ClearAudioFilterRunnable(this));

    }

    @Override
    public void onEndOfVideoInstantAction() {

        // Posts the video counterpart through the same handler, so it runs on the same thread.
        mainHandler.post(new ClearVideoFilterRunnable(this));

    }
}
