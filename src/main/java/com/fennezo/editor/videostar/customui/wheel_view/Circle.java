/*
 * Models a circle by centre and radius and supplies the geometry a wheel needs: hit testing,
 * angles from the centre to a point, wrapped angle differences and a rounded bounding square.
 */
package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.Rect;

/**
 * @exclude
 */
public class Circle {
    float x;
    float y;
    float radius;

    Circle() {
    }

    Circle(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * For negative x the floored quotient is scaled back and added, so the result is never
     * negative: x = -7, modulus = 3 gives floor(-2.33) = -3, then 9 + (-7) = 2.
     */
    static int floorMod(int x, int modulus) {
        if (x < 0) {
            return ((int) Math.floor((float) x / modulus)) * -1 * modulus + x;
        }
        return x % modulus;
    }

    /**
     * A single 360° correction brings the difference into -180..180 for inputs that differ by less
     * than 540°: 350 and 10 give 340, then -20.
     */
    static float angleDifference(float angle1, float angle2) {
        float difference = angle1 - angle2;
        if (difference > 180F) {
            difference -= 360F;
        }
        else if (difference < -180F) {
            difference += 360F;
        }

        return difference;
    }

    public float getX() {
        return x;
    }

    /**
     * Compares squared distance to squared radius, avoiding a square root; points on the edge
     * count as inside.
     */
    boolean containsPoint(float x, float y) {
        return ((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y)) <= this.radius * this.radius;
    }

    public float getY() {
        return y;
    }

    /**
     * The y difference is taken as centre minus point, so a point with a smaller y than the centre
     * gives a positive angle; the result is in radians.
     */
    float angleTo(float x, float y) {
        return (float) Math.atan2(this.y - y, x - this.x);
    }

    public float getRadius() {
        return radius;
    }

    float angleToDegrees(float x, float y) {
        return (float) Math.toDegrees(angleTo(x, y));
    }

    /**
     * Each edge is rounded separately, the same way RectBoundsProvider computes bounds.
     */
    Rect getBounds() {
        return new Rect(Math.round(x - radius),
                Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
    }

    @Override
    public String toString() {
        return "Radius: " + radius + " X: " + x + " Y: " + y;
    }
}
