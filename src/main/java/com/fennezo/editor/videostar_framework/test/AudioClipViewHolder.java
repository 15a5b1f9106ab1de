/*
 * Holds one clip label and handles its taps. The constructor gives the TextView the theme's
 * selectable background and registers the holder as its click listener. A click looks up the clip
 * at the holder's layout position and sets it on the editor.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar_framework.types.AudioClip;

class AudioClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textView;
    final AudioClipAdapter adapter;

    public AudioClipViewHolder(AudioClipAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.textView = (TextView) itemView;
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, value.resourceId is a resource that setBackgroundResource
        // can use.
        adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        textView.setBackgroundResource(value.resourceId);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int position = this.getLayoutPosition();
        // Indexing clips by the row position works only because clips and names share the same
        // order.
        final AudioClip clip = adapter.clips[position];

        adapter.activity.editor.setAudioClip(clip);
    }
}
