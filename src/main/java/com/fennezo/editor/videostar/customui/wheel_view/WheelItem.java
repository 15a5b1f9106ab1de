package com.fennezo.editor.videostar.customui.wheel_view;

/**
 *
 * An item of the WheelView together with its Circle.
 *
 * @exclude
 */
public class WheelItem {

    /**
     * Starts as an empty circle at the origin with zero radius.
     */
    Circle circle = new Circle();
    int index;
    float startAngle;
    float rotation;

    WheelItem() {
    }

    public Circle getCircle() {
        return circle;
    }
}
