/*
 * Applies a chosen camera size to the renderer. It stores the two rotations, orders the render
 * width and height from the sensor orientation, requests a preview-matrix update and applies the
 * rotation.
 */
package com.fennezo.editor.videostar_framework.capture;

import com.fennezo.editor.videostar_framework.camera.SizeListener;

class SizeChangeListener implements SizeListener {
    final VideoCaptureRenderer renderer;

    SizeChangeListener(VideoCaptureRenderer parent) {
        this.renderer = parent;
    }

    @Override
    public void onSizeSelected(int selectedRotation, int displayRotation) {
        renderer.sensorRotation = selectedRotation;
        renderer.displayRotation = displayRotation;

        renderer.swapAxes = (renderer.camera.getSensorOrientation() == 90 || renderer.camera.getSensorOrientation() == 270);
        // With axes swapped the larger preview side becomes the width, otherwise the smaller one
        // does. A 1280x720 preview renders 1280x720 on a 90-degree sensor and 720x1280 on a
        // 0-degree sensor; square sizes stay as they are.
        if (renderer.swapAxes) {
            if (renderer.previewWidth > renderer.previewHeight) {
                renderer.renderWidth = renderer.previewWidth;
                renderer.renderHeight = renderer.previewHeight;
            } else {
                renderer.renderWidth = renderer.previewHeight;
                renderer.renderHeight = renderer.previewWidth;
            }
        }
        else {
            if (renderer.previewWidth > renderer.previewHeight) {
                renderer.renderWidth = renderer.previewHeight;
                renderer.renderHeight = renderer.previewWidth;
            } else {
                renderer.renderWidth = renderer.previewWidth;
                renderer.renderHeight = renderer.previewHeight;
            }
        }

        if (renderer.previewListener != null)
            renderer.handler.sendMessage(renderer.handler.obtainMessage(11));
        renderer.applyRotation();
    }
}
