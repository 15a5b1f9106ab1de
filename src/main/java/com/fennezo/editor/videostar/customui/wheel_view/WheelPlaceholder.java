package com.fennezo.editor.videostar.customui.wheel_view;

/**
 * Empty marker class.
 */
class WheelPlaceholder {
}
