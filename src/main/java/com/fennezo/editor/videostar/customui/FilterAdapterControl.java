package com.fennezo.editor.videostar.customui;

/**
 * What InstantActionRecyclerView asks of the adapter it pages: the list's width, the effect mode,
 * the current page and the widths it snaps by.
 */
public interface FilterAdapterControl {
    void setContainerWidth(int width);

    void setMode(int mode);

    void setPage(int page);

    int getItemWidth(int position);

    /**
     * The spare width of a row, spread between the row's items.
     */
    int getRowWidth(int rowPosition);

    void onLastVisiblePositionChanged(int position);

    void onPlaybackChanged(int state);
}
