package com.fennezo.editor.videostar.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.FloatingMenuListener;

/**
 * The editor's floating mode menu: the served com.github.clans.fab menu, which reports its
 * opening and closing to a {@link FloatingMenuListener} and hands out its main button. The main
 * button, which the library creates, gets the id fab_menu_id that the coach marks point at.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
        getMenuButton().setId(R.id.fab_menu_id);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        getMenuButton().setId(R.id.fab_menu_id);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getMenuButton().setId(R.id.fab_menu_id);
    }

    /**
     * The listener hears onFloatingMenuStart when the menu opens and onFloatingMenuClose when it
     * closes.
     */
    public void setFloatingActionMenuInterface(final FloatingMenuListener listener) {
        setOnMenuToggleListener(new OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    listener.onFloatingMenuStart();
                } else {
                    listener.onFloatingMenuClose();
                }
            }
        });
    }

    /**
     * The button that opens and closes the menu. The menu creates it as a plain library button,
     * while the mode buttons it holds are this package's {@link FloatingActionButton}.
     */
    public View getMenuButton() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getClass() == com.github.clans.fab.FloatingActionButton.class) {
                return child;
            }
        }
        return null;
    }
}
