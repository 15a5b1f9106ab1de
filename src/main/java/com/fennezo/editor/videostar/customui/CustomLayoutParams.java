/*
 * Layout params that only forward each constructor to ViewGroup.LayoutParams, giving a distinct
 * type built from sizes, XML attributes or another params object.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CustomLayoutParams extends ViewGroup.LayoutParams {

    public CustomLayoutParams(int width, int height) {
        super(width, height);
    }

    public CustomLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public CustomLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
