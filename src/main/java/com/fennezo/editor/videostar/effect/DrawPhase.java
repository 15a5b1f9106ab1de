package com.fennezo.editor.videostar.effect;

/**
 * SparkleEffect passes PRE_DRAW to its EffectPass base constructor.
 */
public enum DrawPhase
{
    PRE_DRAW,
    POST_DRAW
}
