/*
 * Keeps a reference to a ThemeFilterFragmentPostProcessing; both onCancel and onSuccess are empty,
 * so calling them has no effect.
 */
package com.fennezo.editor.videostar.fragments;

class PostProcessingCallback {
    final ThemeFilterFragmentPostProcessing outer;

    PostProcessingCallback(ThemeFilterFragmentPostProcessing fragment) {
        this.outer = fragment;
    }

    public void onCancel() {
    }

    public void onSuccess(Object o) {
    }
}
