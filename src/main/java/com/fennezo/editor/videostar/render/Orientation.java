/*
 * Four fixed rotations of the picture, each with an angle in radians and a flag marking 90 and 270
 * degrees as landscape. The constants also carry mutable flags and a rotation offset, which the
 * setters change in place. Each constant is one shared instance, so a change made through any
 * holder is seen by every user of that constant. This is why VideoRenderer resets all four when it
 * is built.
 */
package com.fennezo.editor.videostar.render;

public enum Orientation {
    ANGLE_0(0.0F, 1),
    ANGLE_90(1.570795F, 0),
    ANGLE_180(3.14159F, 1),
    ANGLE_270(4.712385F, 0);

    private float angleRadians;
    private boolean realLandscape = false;
    private boolean inverted = false;
    private int landscapeFlag;
    private boolean frontCamera = false;
    private float rotationOffset = 0;

    Orientation(float angle, int landscapeFlag) {
        this.angleRadians = angle;
        this.landscapeFlag = landscapeFlag;
    }

    /**
     * Only exactly 90, 180 and 270 select their constants. Any other value, such as -90 or 360,
     * yields ANGLE_0.
     */
    public static Orientation fromDegrees(int degrees) {
        Orientation orientation;

        switch (degrees) {
            case 90:
                orientation = ANGLE_90;
                break;
            case 180:
                orientation = ANGLE_180;
                break;
            case 270:
                orientation = ANGLE_270;
                break;
            default:
                orientation = ANGLE_0;
                break;
        }

        return orientation;
    }

    public float getAngleRadians() {
        return angleRadians;
    }

    public void setRotationOffset(float rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    public void setRealLandscape(boolean realLandscape) {
        this.realLandscape = realLandscape;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * True for ANGLE_90 and ANGLE_270, whose flag is 0.
     */
    public boolean isLandscape() {
        return landscapeFlag == 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public float getRotationOffset() {
        return rotationOffset;
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    public String toString() {
        return "Orientation:[ " + angleRadians + ", Real Landscape:" + realLandscape + ", Landscape:" + isLandscape() + ", Front Camera:" +
                frontCamera + ", Inverted:" + inverted + " ]";
    }
}
