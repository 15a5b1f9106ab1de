package com.fennezo.editor.videostar_framework.callback;

import com.fennezo.editor.videostar_framework.types.EffectFilter;

/**
 * Told by a reverser how it goes. It ends with onError: VZNoError when the movie was written.
 */
public interface ErrorListener {
    void onProgress(int percent);

    void onError(EffectFilter result);
}
