/*
 * Pairs a tag's name and label view with its id, its label position and its selection flag.
 */
package com.fennezo.editor.videostar.tags;

import android.widget.TextView;

class TagItem {
    TextView label;
    String name;
    int position;
    int id;
    boolean selected;

    TagItem(int id, int position, String name, TextView textView) {
        this.id = id;
        this.position = position;
        this.name = name;
        label = textView;
    }
}
