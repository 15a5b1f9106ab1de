/*
 * Shows one selected tag's name in the app typeface and wires its remove button to that row's
 * current position.
 */
package com.fennezo.editor.videostar.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class TagViewHolder extends RecyclerView.ViewHolder {
    final TagAdapter adapter;

    TagViewHolder(TagAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
    /**
     * Views are looked up on each bind, and a new remove listener captures this bind's position,
     * which stays current because the adapter rebinds all rows after each removal.
     */
    void bind(int position, String name) {
        TextView label = (TextView) itemView.findViewById(R.id.tag_name_text);
        ImageView removeButton = (ImageView) itemView.findViewById(R.id.close_selection);

        label.setText(name);
        label.setTypeface(DZDazzleApplication.getAppTypeface());

        removeButton.setOnClickListener(new TagRemoveClickListener(this, position));
    }
}
