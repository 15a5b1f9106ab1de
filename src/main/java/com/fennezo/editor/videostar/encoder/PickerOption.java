package com.fennezo.editor.videostar.encoder;

import com.fennezo.editor.videostar.opengl.EglCore;

/**
 * A live preview of the camera that draws the camera texture in the recorder's EGL context: it is
 * handed the context, the texture and its matrix, and is asked to draw each frame unless busy.
 */
public interface PickerOption {
    void onEglContext(EglCore eglCore);

    void setCameraTexture(int texture);

    void setPreviewMatrix(float[] matrix, float rotation);

    void onFrame();

    boolean isBusy();

    void release();
}
