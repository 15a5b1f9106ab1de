/*
 * Makes the host editor's selected-count label visible when the view it is attached to, the
 * editor's more view, is clicked.
 */
package com.fennezo.editor.videostar.tags;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {

    final TagEditorView host;

    ExpandClickListener(TagEditorView tagEditorView) {
        host = tagEditorView;
    }

    @Override
    public void onClick(View view) {
        host.countLabel.setVisibility(View.VISIBLE);
    }
}
