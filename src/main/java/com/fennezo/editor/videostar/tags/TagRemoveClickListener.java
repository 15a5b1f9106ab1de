/*
 * Reports the row's tag to the adapter's listener by its label position, then removes the row, so
 * the listener still sees it counted.
 */
package com.fennezo.editor.videostar.tags;

import android.view.View;

class TagRemoveClickListener implements View.OnClickListener {
    final TagViewHolder holder;
    final int position;

    TagRemoveClickListener(TagViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        holder.adapter.listener.onTagDeselected(holder.adapter.tags.get(position).position);
        holder.adapter.removeTagAt(position);
    }
}
