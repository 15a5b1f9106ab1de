/*
 * Places a row's download-status indicator near the top-right corner of its filter image and then
 * shows it. It is a Runnable, so the views' positions and widths are read when it runs rather than
 * when it is built.
 */
package com.fennezo.editor.videostar.customui;

import android.view.View;

import com.fennezo.editor.videostar.R;

class IndicatorPositioner implements Runnable {

    final FilterAdapter adapter;
    final FilterViewHolder holder;

    IndicatorPositioner(FilterAdapter adapter, FilterViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        final float imageX = holder.imageView.getX();
        final float offsetX = holder.itemHolder.getX();
        // Example: image x 10, holder x 20, image width 64 and a start margin of 8 give x = 10 +
        // 20 + 64 - 8 = 86.
        final float x = imageX + offsetX + holder.imageView.getWidth() - adapter.context.getResources().getDimension(R.dimen.ia_download_margin_start);
        final float y = holder.itemHolder.getY() - adapter.context.getResources().getDimension(R.dimen.ia_download_margin_top);
        // A negative coordinate returns early, leaving the indicator's position and visibility
        // unchanged.
        if (x < 0f || y < 0f) {
            return;
        }
        holder.downloadStatus.setX(x);
        holder.downloadStatus.setY(y);
        holder.downloadStatus.setVisibility(View.VISIBLE);
    }
}
