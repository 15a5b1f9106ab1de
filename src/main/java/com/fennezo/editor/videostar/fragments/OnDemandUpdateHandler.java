/*
 * Callback for refreshing one list item, optionally with download percent.
 */
package com.fennezo.editor.videostar.fragments;

public interface OnDemandUpdateHandler {
    void updateItem(int position);
    void updateItem(int position, int downloadPercent);
}
