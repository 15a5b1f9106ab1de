/*
 * Empty abstract base type for thumbnails, with no state or behaviour of its own.
 */
package com.fennezo.editor.videostar.gallery;

public abstract class AbstractThumbnail {
    public AbstractThumbnail() {
    }
}
