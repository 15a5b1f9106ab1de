/*
 * Empty package-private class with no fields or methods.
 */
package com.fennezo.editor.videostar.decode;

class PlaceholderHolder {
}
