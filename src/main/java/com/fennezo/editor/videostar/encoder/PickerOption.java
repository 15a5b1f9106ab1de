package com.fennezo.editor.videostar.encoder;

import com.fennezo.editor.videostar.opengl.EglCore;

/**
 * A live preview of the camera that draws the camera texture in the recorder's EGL context: it is
 * handed the context, the texture and its matrix, and is asked to draw each frame unless busy. The
 * pane that shows it starts its continuous drawing while open and pauses it otherwise; while it
 * draws continuously it is busy, and the recorder leaves its own view undrawn.
 */
public interface PickerOption {
    void onEglContext(EglCore eglCore);

    void setCameraTexture(int texture);

    void setPreviewMatrix(float[] matrix, float rotation);

    void onFrame();

    boolean isBusy();

    void setPaused(boolean paused);

    void startRendering();

    void stopRendering();

    void release();
}
