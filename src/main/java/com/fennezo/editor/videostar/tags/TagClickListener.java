/*
 * Toggles the tag at its position in TagController's shared list when a label is clicked, swaps
 * the label's background and tells the shared listener whether the tag was added or removed.
 */
package com.fennezo.editor.videostar.tags;

import android.view.View;

import com.fennezo.editor.videostar.R;

final class TagClickListener implements View.OnClickListener {
    private final int position;

    TagClickListener(int buttonId) {
        this.position = buttonId;
    }

    @Override
    public void onClick(View view) {
        // While locked, which TagEditorView sets once four tags are chosen, clicks leave the tag
        // and its background unchanged.
        if (!TagController.locked) {
            TagController.tags.get(position).selected = !TagController.tags.get(position).selected;
            if (TagController.tags.get(position).selected) {
                view.setBackgroundResource(R.drawable.selected_tag_background);
                TagController.listener.onTagAdd(position);
            } else {
                view.setBackgroundResource(R.drawable.unselected_tag_background);
                TagController.listener.onTagRemove(position);
            }
        }
    }
}
