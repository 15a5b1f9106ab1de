/*
 * Lists three shape kinds; the live preview builds its Quad with RECTANGLE.
 */
package com.fennezo.editor.videostar.opengl;

public enum ShapeType
{
    TRIANGLE,
    RECTANGLE,
    FULL_RECTANGLE;
}
