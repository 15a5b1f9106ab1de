package com.fennezo.editor.videostar.thumbnails;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennezo.editor.videostar.R;

import java.util.ArrayList;

/**
 * The cells of the thumbnail timeline: one square image per frame, showing the cached thumbnail
 * once it is made. getView with an existing view redraws it.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<TimelineFrame> frames;
    private final ThumbnailCache cache;
    private final int size;

    public ThumbnailAdapter(Activity activity, ArrayList<TimelineFrame> frames, ThumbnailCache cache) {
        this.activity = activity;
        this.frames = frames;
        this.cache = cache;
        this.size = (int) activity.getResources().getDimension(R.dimen.player_timeline_size);
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(activity);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Bitmap thumbnail = position < frames.size() ? cache.getThumbnail(frames.get(position).getTimestamp()) : null;
        view.setImageBitmap(thumbnail);
        return view;
    }

    /**
     * Stops the thumbnails still to be made and empties the list.
     */
    public void clearFrames() {
        cache.clearPending();
        frames.clear();
        notifyDataSetChanged();
    }
}
