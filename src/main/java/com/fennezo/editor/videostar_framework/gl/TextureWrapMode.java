/*
 * Wrap choices for GlUtils.bindTexture, where LINEAR leaves the wrap parameters unchanged.
 */
package com.fennezo.editor.videostar_framework.gl;

public enum TextureWrapMode
{
    LINEAR, 
    CLAMP_TO_EDGE, 
    REPEAT;
}
