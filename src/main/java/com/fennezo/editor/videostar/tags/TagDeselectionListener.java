package com.fennezo.editor.videostar.tags;

/**
 * Implemented by TagEditorView to unselect the tag in TagController.
 */
interface TagDeselectionListener {
    /**
     * Called when a selected tag is removed, with the tag's original position.
     */
    void onTagDeselected(int position);
}
