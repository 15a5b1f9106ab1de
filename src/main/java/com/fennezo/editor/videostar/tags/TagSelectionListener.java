/*
 * Receives tag ids toggled on or off; each returns whether the change was made.
 */
package com.fennezo.editor.videostar.tags;

interface TagSelectionListener {
    boolean onTagAdd(int id);
    boolean onTagRemove(int id);
}
