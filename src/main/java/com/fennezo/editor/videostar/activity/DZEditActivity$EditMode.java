/*
 * Modes the edit activity switches between. CLIP is checked on resume to skip timeline scrolling.
 */
package com.fennezo.editor.videostar.activity;

enum DZEditActivity$EditMode
{
  PLAYER,  TEXT,  CLIP,  EXPORT;
}
