/*
 * Tracks a rectangle and a rotation about its centre, keeping a QuadHitTester supplied with the
 * four rotated corners so touches can be tested against rotated text. Each change of bounds
 * rebuilds the four unrotated corners, stores the rotation and then calls updateCorners, which
 * rotates them, passes them on and records the smallest rotated x and y. The reference area the
 * tester compares against is set in the constructor and in resetBounds.
 */
package com.fennezo.editor.videostar.customui.text;

import android.graphics.Matrix;
import android.graphics.RectF;

class TextBounds {
    private RectF bounds;

    private float rotation, width, height, minX, minY;

    private Matrix matrix;

    private QuadHitTester quad;

    private TextPoint topLeft, topRight, bottomLeft, bottomRight;

    final RenderTextView view;

    /**
     * Starts unrotated, with the reference area set to width times height.
     */
    TextBounds(RenderTextView textView, RectF rectf) {
        this.view = textView;
        this.bounds = rectf;
        this.width = rectf.width();
        this.height = rectf.height();
        float rectfLeft = rectf.left;
        float rectfTop = rectf.top;
        this.topLeft = new TextPoint(this, rectfLeft, rectfTop);
        this.topRight = new TextPoint(this, rectfLeft + this.width, rectfTop);
        this.bottomRight = new TextPoint(this, rectfLeft + this.width, rectfTop + this.height);
        this.bottomLeft = new TextPoint(this, rectfLeft, rectfTop + this.height);
        this.quad = new QuadHitTester(this);
        this.quad.setArea(this.width * this.height);
        this.matrix = new Matrix();
        this.rotation = 0;
        updateCorners();
    }

    /**
     * Rotates the stored corners about the centre of bounds and passes them on as top-left,
     * top-right, bottom-right, bottom-left, the order the tester's triangles rely on. A 100 by 50
     * rectangle at the origin turned 90 degrees spans x 25 to 75 and y -25 to 75, so minX is 25
     * and minY is -25.
     */
    public void updateCorners() {
        this.matrix.setRotate(this.rotation, this.bounds.centerX(), this.bounds.centerY());
        float[] points = new float[8];
        points[0] = this.topLeft.x;
        points[1] = this.topLeft.y;
        points[2] = this.topRight.x;
        points[3] = this.topRight.y;
        points[4] = this.bottomRight.x;
        points[5] = this.bottomRight.y;
        points[6] = this.bottomLeft.x;
        points[7] = this.bottomLeft.y;
        this.matrix.mapPoints(points);
        TextPoint[] corners = new TextPoint[4];
        int pointIndex = 0;
        for (int cornerIndex = 0; cornerIndex < corners.length; cornerIndex++) {
            corners[cornerIndex] = new TextPoint(this, points[pointIndex], points[pointIndex + 1]);
            pointIndex += 2;
        }
        this.quad.setCorners(corners);
        float lowestX = Float.MAX_VALUE;
        float lowestY = Float.MAX_VALUE;
        for (int i = 0; i < points.length; i += 2) {
            if (points[i] < lowestX) {
                lowestX = points[i];
            }
            if (points[i + 1] < lowestY) {
                lowestY = points[i + 1];
            }
        }
        this.minX = lowestX;
        this.minY = lowestY;
    }

    /**
     * The given top-left is taken as unrotated before the new rotation is applied; the reference
     * area is not recalculated here.
     */
    void setBounds(RectF rectf, float rotation) {
        this.bounds = rectf;
        this.width = rectf.width();
        this.height = rectf.height();
        float rectfLeft = rectf.left;
        float rectfTop = rectf.top;
        this.topLeft = new TextPoint(this, rectfLeft, rectfTop);
        this.topRight = new TextPoint(this, rectfLeft + this.width, rectfTop);
        this.bottomRight = new TextPoint(this, rectfLeft + this.width, rectfTop + this.height);
        this.bottomLeft = new TextPoint(this, rectfLeft, rectfTop + this.height);
        this.matrix.reset();
        this.rotation = rotation;
        updateCorners();
    }

    /**
     * Coordinates are truncated to whole numbers before the test.
     */
    public boolean containsPoint(float x, float y) {
        TextPoint textPoint = new TextPoint(this, (int) x, (int) y);
        return this.quad.containsPoint(textPoint);
    }

    public float minX() {
        return this.minX;
    }

    /**
     * Recalculates the reference area and maps the given top-left back through the previous angle
     * before rebuilding the corners.
     */
    public void resetBounds(RectF rectf, float rotation) {
        this.bounds = rectf;
        this.width = rectf.width();
        this.height = rectf.height();
        float area = width * height;
        this.quad.setArea(area);
        float left = rectf.left;
        float top = rectf.top;
        this.matrix.reset();
        // undo the previous rotation to find the unrotated top-left corner
        this.matrix.setRotate(-this.rotation, this.bounds.centerX(), this.bounds.centerY());
        float[] origin = new float[2];
        origin[0] = left;
        origin[1] = top;
        this.matrix.mapPoints(origin);
        left = origin[0];
        top = origin[1];
        this.topLeft = new TextPoint(this, left, top);
        this.topRight = new TextPoint(this, left + this.width, top);
        this.bottomRight = new TextPoint(this, left + this.width, top + this.height);
        this.bottomLeft = new TextPoint(this, left, top + this.height);
        this.matrix.reset();
        // The old angle must still be in rotation when the inverse is built, so the new one is
        // stored only afterwards.
        this.rotation = rotation;
        updateCorners();
    }

    public float minY() {
        return this.minY;
    }
}
