/*
 * Turns the text labels of a flow layout into the tag list and changes each tag's selected look.
 * The list, the selection listener and the lock flag are static, so they are shared by every
 * controller and by TagClickListener, and the last call to setTags or setListener applies to all
 * of them. setTags must run before any label click or getTag call.
 */
package com.fennezo.editor.videostar.tags;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

import java.util.ArrayList;

class TagController {

    private float textSize = 18;
    private int padding;
    /**
     * Static fields shared with TagClickListener, which reads them directly on each click.
     */
    static TagSelectionListener listener;
    static ArrayList<TagItem> tags;
    static boolean locked;

    /**
     * Measures the padded text at the given sp size, capped at maxWidth, with an unconstrained
     * height, and returns the measured width in pixels.
     */
    private int measureTextWidth(Context context, CharSequence text, float textSize, int maxWidth, Typeface font) {
        TextView view = new TextView(context);
        view.setPadding(padding, padding, padding, padding);
        view.setTypeface(font);

        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);

        return view.getMeasuredWidth();
    }

    /**
     * Takes the tag labels of the flow layout, in order (its TextViews, or those of its rows), as
     * the tags: tag i is the i-th label, starts unselected, and a tap on its label toggles it.
     */
    void setTags(LinearLayout flowLayout) {
        tags = new ArrayList<>();
        addLabels(flowLayout);
    }

    /**
     * Walks the layout depth first, so nested rows are flattened in order; a tag's id and position
     * are both its index in the list, which getTag and setTagSelected rely on.
     */
    private void addLabels(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                int position = tags.size();
                TextView label = (TextView) child;
                tags.add(new TagItem(position, position, label.getText().toString(), label));
                label.setBackgroundResource(R.drawable.unselected_tag_background);
                label.setOnClickListener(new TagClickListener(position));
            } else if (child instanceof ViewGroup) {
                addLabels((ViewGroup) child);
            }
        }
    }

    /**
     * The id is used directly as a list index.
     */
    TagItem getTag(int id) {
        return tags.get(id);
    }

    /**
     * Uses the default display's width as the widest a tag may measure.
     */
    private int measureTagWidth(Context context, String tag) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return measureTextWidth(context, tag, textSize, size.x, Typeface.DEFAULT);
    }

    void setTagSelected(int id, boolean selected) {
        tags.get(id).selected = selected;

        if (selected) {
            tags.get(id).label.setBackgroundResource(R.drawable.selected_tag_background);
        } else {
            tags.get(id).label.setBackgroundResource(R.drawable.unselected_tag_background);
        }
    }

    void setListener(TagSelectionListener originatingClass) {
        listener = originatingClass;
    }

    /**
     * Stores the inverse of its argument: setLocked(false) sets locked and stops label clicks,
     * while setLocked(true) clears it.
     */
    void setLocked(boolean disabled) {
        locked = !disabled;
    }
}
