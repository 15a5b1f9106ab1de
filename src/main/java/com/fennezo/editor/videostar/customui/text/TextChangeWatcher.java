package com.fennezo.editor.videostar.customui.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the typing in RenderTextView2: text that grows past the maximum height while it is
 * edited is shrunk to fit.
 */
class TextChangeWatcher implements TextWatcher {

    final RenderTextView2 view;

    TextChangeWatcher(RenderTextView2 view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.isEditing() && view.getMaximumHeight() > 0) {
            view.shrinkTextToHeight();
        }
    }
}
