package com.fennezo.editor.videostar.effects;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Utility class that checks to see if a given coordinate point is located within a view,
 * after taking any animation translations into account.
 */
public class ViewHitTester {
    /**
     * Test to see if the given coordinates, relative to the view's parent, are within the
     * bounds of the view.
     * View shape is assumed to be a rectangle.
     * @param view The view to test.
     * @param x The x-coordinate of the point to test.
     * @param y The y-coordinate of the point to test.
     * @return True if the point is inside the view, false otherwise.
     */
    public static boolean isPointInView(View view, int x, int y) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, but negative
        // values move toward zero: 2.5 becomes 3, -2.7 becomes -2.
        int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        // Only translation is applied; scale and rotation are not, hence the rectangle assumption.
        int left = view.getLeft() + translationX;
        int right = view.getRight() + translationX;
        int top = view.getTop() + translationY;
        int bottom = view.getBottom() + translationY;
        // Bounds are inclusive on every side, so a point exactly on right or bottom counts as
        // inside.
        return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
    }
}
