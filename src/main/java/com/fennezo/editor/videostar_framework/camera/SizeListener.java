/*
 * Callback that receives the width and height of a chosen size.
 */
package com.fennezo.editor.videostar_framework.camera;

public interface SizeListener {

    void onSizeSelected(int width, int height);

}
