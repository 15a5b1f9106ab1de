package com.fennezo.editor.videostar.customui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.fragments.DZTextFragment;
import com.fennezo.editor.videostar.fragments.PlayerCallbackHost;
import com.obnevex.multimedia.core.AudioFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The text editor (DZTextFragment with its RenderTextView): it creates a text, moves it, and
 * deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

    @Test
    // Text mode draws a preview of each bundled font as soon as the fonts load, sized from
    // Paint.getTextBounds; only native graphics measure text (legacy graphics give empty bounds).
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTextEditorCreatesMovesAndDeletesAText() {
        PlayerCallbackHost host = Robolectric.buildActivity(PlayerCallbackHost.class).setup().visible().get();
        DZTextFragment fragment = new DZTextFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.secondary_fragment_overlay, fragment).commitNow();
        // The editor reports the player's picture size, which bounds the text.
        fragment.onSizeUpdated(1080, 608);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RenderTextView view = (RenderTextView) host.findViewById(R.id.render_text);

        // Create: a new text is handed to the player and opens for typing, in the chosen colour.
        fragment.selectedText(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AudioFilter text = fragment.getTextData();
        assertNotNull(text);
        assertTrue(host.called("selectTextFilter"));
        assertTrue(view.isEditing());
        int[] colours = host.getResources().getIntArray(R.array.text_colors);
        assertEquals(colours[DZTextFragment.DEFAULT_COLOR_POSITION], text.getTextColor());
        view.setText("Hello");
        host.findViewById(R.id.done_keyboard_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.isEditing());
        assertEquals("Hello", text.getText());

        // Move: the text goes where the finger takes it, and the handles frame it there.
        float before = text.getX();
        view.moveText(200, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, text.getX(), 0.5f);
        assertEquals(view.getXOffset(), text.getX(), 0.5f);
        int padding = (int) host.getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        assertEquals(text.getX() + view.getLeft() - padding, host.findViewById(R.id.button_holder).getX(), 0.5f);

        // Delete: the delete handle removes the text from the player and hides it.
        host.findViewById(R.id.delete_text).performClick();
        assertTrue(host.called("removeCurrentText"));
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
