/*
 * Callback interface that receives the tag string of a destroyed fragment.
 */
package com.fennezo.editor.videostar.coachmark;

public interface FragmentDestroyListener {
    public void fragmentDestroyed(String tag);
}
