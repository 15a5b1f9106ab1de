/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fennezo.editor.videostar.download;

class DownloadMarker {
}
