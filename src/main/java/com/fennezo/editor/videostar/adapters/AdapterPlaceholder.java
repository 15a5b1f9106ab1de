/*
 * Empty package-private class; it holds no state and defines no behavior.
 */
package com.fennezo.editor.videostar.adapters;

class AdapterPlaceholder {
}
