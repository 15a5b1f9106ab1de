/*
 * Grid adapter that shows recommended videos as square cells with a duration label and a
 * thumbnail, and reports single-cell selection to a VideoSelectionListener. Thumbnails come from a
 * ThumbnailManager that calls back into this adapter; a bind that gets no bitmap shows a colour
 * placeholder, and onThumbnailReceived redraws the matching row so it asks the loader again.
 * Selection state lives in the selectedCardView and selectedTickView fields, which
 * RecommendedItemClickListener reads and writes. The video list can be swapped with setVideos,
 * which redraws the whole grid.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.download.CloudConfig;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendedGalleryAdapter extends RecyclerView.Adapter implements ThumbnailListener
{
    ArrayList<RecommendedVideo> videos;
    VideoSelectionListener listener;
    /**
     * The border and tick views of the selected cell; both are set and cleared together, and null
     * means nothing is selected.
     */
    ImageView selectedCardView = null;
    ImageView selectedTickView = null;
    private Context context;
    private Typeface typeface;
    private ThumbnailManager thumbnailLoader;

    public RecommendedGalleryAdapter(Context context2, VideoSelectionListener videoSelectionListener, ArrayList<RecommendedVideo> arrayList)
    {
        videos = arrayList;
        context = context2;
        listener = videoSelectionListener;
        // Cloud configuration runs before the thumbnail loader is built.
        CloudConfig.configure(context, true);
        thumbnailLoader = new ThumbnailManager(this);
    }

    /**
     * Makes each cell square, sized so the columns and their gaps fill the screen width. Example:
     * 1080 px wide, 3 columns, 10 px padding gives (1080 - 4 * 10) / 3 = 346 px by integer
     * division.
     */
    private void resizeLayout(FrameLayout frameLayout)
    {
        int padding = 10;
        int maxWidth = AppUtils.screenWidthPx;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        int gridColumn = context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
        layoutParams.width = (maxWidth - (gridColumn + 1) * padding) / gridColumn;
        layoutParams.height = layoutParams.width;
        if (frameLayout != null)
        {
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Linear scan by video id; returns null when no video matches or when a null is hit along the
     * way, which is logged.
     */
    public Bitmap getThumbnailForVideo(String videoId)
    {
        try
        {
            Iterator it = videos.iterator();
            while (it.hasNext())
            {
                RecommendedVideo video = (RecommendedVideo) it.next();
                if (video.getId().equals(videoId))
                {
                    return thumbnailLoader.getRecommendedThumbnail(video.getThumbnailUrl());
                }
            }
            return null;
        }
        catch (NullPointerException e)
        {
            Log.e("DZRecommendedGalleryAda", "getThumbnailForVideo: null pointer exception");
            e.printStackTrace();
            return null;
        }
    }

    public RecommendedVideoHolder createRecommendedHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommened_video_single_layout, viewGroup, false);
        // The typeface is fetched here so bindRecommendedHolder can apply it; binding relies on at
        // least one holder having been created first.
        typeface = DZDazzleApplication.getAppTypeface();
        return new RecommendedVideoHolder(this, itemView);
    }

    /**
     * Hides the selected cell's marks but keeps both references, so a later click on another cell
     * still finds and hides them.
     */
    public void hideSelection()
    {
        if (selectedCardView != null)
        {
            selectedCardView.setVisibility(View.GONE);
        }
        if (selectedTickView != null)
        {
            selectedTickView.setVisibility(View.GONE);
        }
    }

    public void bindRecommendedHolder(final RecommendedVideoHolder recommendedVideoHolder, final int i)
    {
        resizeLayout(recommendedVideoHolder.cardBase);
        Log.e("DZRecommendedGalleryAda", "onBindViewHolder: ");
        // The placeholder is set before the data check, so a recycled cell never keeps a previous
        // video's picture, even for a null entry.
        recommendedVideoHolder.thumbnail.setImageResource(R.color.no_theme_color);
        recommendedVideoHolder.durationView.setTypeface(typeface);
        if (videos.get(i) != null)
        {
            recommendedVideoHolder.durationView.setText(videos.get(i).getDuration());
            Log.e("DZRecommendedGalleryAda", "onBindViewHolder: fetch thumbnail url");
            // If the loader has no bitmap yet, the placeholder stays; onThumbnailReceived later
            // triggers a rebind of this row.
            Bitmap bitmap = thumbnailLoader.getRecommendedThumbnail(videos.get(i).getThumbnailUrl());
            if (bitmap == null)
            {
                recommendedVideoHolder.thumbnail.setImageResource(R.color.no_theme_color);
            }
            else
            {
                recommendedVideoHolder.thumbnail.setImageBitmap(bitmap);
            }
        }
        // A fresh listener is attached on each bind so it holds the holder now showing this
        // position.
        recommendedVideoHolder.cardBase.setOnClickListener(new RecommendedItemClickListener(this, recommendedVideoHolder));
    }

    public void setVideos(ArrayList<RecommendedVideo> arrayList)
    {
        Log.e("notification", "onDataSetChange: " + arrayList.size());
        videos = arrayList;
        notifyDataSetChanged();
    }

    public int getItemCount()
    {
        // A null list counts as empty, so the grid can exist before setVideos is called.
        return videos != null ? videos.size() : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindRecommendedHolder((RecommendedVideoHolder) viewHolder, i);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createRecommendedHolder(viewGroup, i);
    }

    /**
     * Only the first video whose thumbnail URL matches is redrawn; the loop stops there.
     */
    public void onThumbnailReceived(Bitmap bitmap, String str)
    {
        Log.e("DZRecommendedGalleryAda", "onThumbnailReceived: ");
        for (int i = 0; i < videos.size(); i++)
        {
            if (videos.get(i) != null && str.equals(videos.get(i).getThumbnailUrl()))
            {
                Log.e("DZRecommendedGalleryAda", "onThumbnailReceived: recevied");
                notifyItemChanged(i);
                return;
            }
        }
    }
}
