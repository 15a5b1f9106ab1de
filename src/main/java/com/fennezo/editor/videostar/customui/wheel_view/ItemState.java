package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.drawable.Drawable;

/**
 * Holds the state of a WheelItem, such as whether it is enabled.
 *
 * By default, an ItemState is enabled.
 *
 * @exclude
 */
class ItemState {
	boolean enabled = true;
	boolean dirty;
	boolean highlighted;
	Drawable icon;

	ItemState() {
	}

	/**
	 * Starts enabled, not highlighted and without an icon; only dirty is set here.
	 */
	ItemState(boolean dirty) {
		this();
		this.dirty = dirty;
	}
}
