/*
 * Metadata of one clip: size as shown, a 0/1 rotation flag and duration in milliseconds.
 */
package com.fennezo.editor.videostar.decode;

final class VideoInfo {
    int height;
    int width;
    int rotation;
    long durationMs;
}
