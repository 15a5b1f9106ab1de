/*
 * Holds MusicListAdapter's single header row, a title view drawn in black with the app typeface.
 * Its text is set by the adapter's bindTrack, not here.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class HeaderViewHolder extends AudioTrackViewHolder {

    TextView titleView;
    final MusicListAdapter adapter3;

    HeaderViewHolder(MusicListAdapter adapter, View itemView) {
        super(adapter, itemView);
        adapter3 = adapter;
        titleView = (TextView) itemView.findViewById(R.id.music_header_title);
        titleView.setTextColor(Color.BLACK);
        Typeface font = DZDazzleApplication.getAppTypeface();
        titleView.setTypeface(font);
    }
}
