/*
 * Four fixed rotations in quarter turns, each with its angle in radians. fromDegrees maps 90, 180
 * and 270 to their constants and every other value, including negatives and 360, to ANGLE_0. Both
 * flip flags start false and nothing in the enum changes them.
 */
package com.fennezo.editor.videostar_framework.renderer;

public enum Orientation {
    /**
     * The second argument is 0 for the 90° and 270° entries, and isQuarterTurn reports true for
     * exactly those.
     */
    ANGLE_0(0F, 1), ANGLE_90(1.570795F, 0), ANGLE_180(3.14159F, 1), ANGLE_270(4.712385F, 0);

    private float radians;
    private boolean flippedX = false;
    private int quarterTurn;
    private boolean flippedY = false;

    Orientation(float radians, int q) {
        this.radians = radians;
        this.quarterTurn = q;
    }

    public static Orientation fromDegrees(int angle) {
        Orientation o;
        switch (angle) {
            case 90:
                o = ANGLE_90;
                break;
            case 180:
                o = ANGLE_180;
                break;
            case 270:
                o = ANGLE_270;
                break;
            default:
                o = ANGLE_0;
                break;
        }
        return o;
    }

    public float getRadians() {
        return radians;
    }

    public boolean isFlippedX() {
        return flippedX;
    }

    public boolean isQuarterTurn() {
        return quarterTurn == 0;
    }

    public boolean isFlippedY() {
        return flippedY;
    }

    @Override
    public String toString() {
        return "Orientation:[ "+radians+" ]";
    }
}
