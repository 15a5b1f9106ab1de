package com.fennezo.editor.videostar.customui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZEditActivity;
import com.fennezo.editor.videostar.activity.EditorUnderTest;
import com.fennezo.editor.videostar.fragments.DZTextFragment;
import com.obnevex.multimedia.core.AudioFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's text mode (DZTextFragment with its RenderTextView): a text is typed, moved and
 * deleted, and an empty text leaves the earlier text as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZEditActivity> controller;

    @After
    public void closeEditor() throws Exception {
        EditorUnderTest.close(controller);
    }

    private DZTextFragment openTextMode() throws Exception {
        controller = EditorUnderTest.open(folder, 5000);
        DZEditActivity editor = controller.get();
        editor.findViewById(R.id.text_fab).performClick();
        MainLooper.waitUntil("the text mode", 50, () -> EditorUnderTest.mode(editor, DZTextFragment.class) != null);
        EditorUnderTest.idle(500);
        return EditorUnderTest.mode(editor, DZTextFragment.class);
    }

    /**
     * The user takes the timeline to that time (ms) and taps its text button, which starts a text
     * there or ends the open one.
     */
    private void textButtonAt(long ms) {
        DZEditActivity editor = controller.get();
        editor.onTimeLineScrolled(ms, true);
        EditorUnderTest.idle(200);
        editor.findViewById(R.id.thumbnail_text_indicator).performClick();
        EditorUnderTest.idle(500);
    }

    /** Types the text into the open text and closes the keyboard with its done button. */
    private RenderTextView type(String text) {
        RenderTextView view = (RenderTextView) controller.get().findViewById(R.id.render_text);
        view.setText(text);
        controller.get().findViewById(R.id.done_keyboard_text).performClick();
        EditorUnderTest.idle(500);
        return view;
    }

    @Test
    // Text mode draws a preview of each bundled font as soon as the fonts load, sized from
    // Paint.getTextBounds; only native graphics measure text (legacy graphics give empty bounds).
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTextEditorCreatesMovesAndDeletesAText() throws Exception {
        DZTextFragment textMode = openTextMode();
        DZEditActivity editor = controller.get();

        // Create: the text button starts a text, open for typing, in the chosen colour.
        textButtonAt(0);
        AudioFilter text = textMode.getTextData();
        assertNotNull(text);
        RenderTextView view = (RenderTextView) editor.findViewById(R.id.render_text);
        assertTrue(view.isEditing());
        int[] colours = editor.getResources().getIntArray(R.array.text_colors);
        assertEquals(colours[DZTextFragment.DEFAULT_COLOR_POSITION], text.getTextColor());
        type("Hello");
        assertFalse(view.isEditing());
        assertEquals("Hello", text.getText());

        // Move: the text goes where the finger takes it, and the handles frame it there.
        float before = text.getX();
        view.moveText(200, 300);
        EditorUnderTest.idle(500);
        assertNotEquals(before, text.getX(), 0.5f);
        assertEquals(view.getXOffset(), text.getX(), 0.5f);
        int padding = (int) editor.getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        assertEquals(text.getX() + view.getLeft() - padding, editor.findViewById(R.id.button_holder).getX(), 0.5f);

        // Delete: the delete handle takes the text out of the movie and hides it.
        editor.findViewById(R.id.delete_text).performClick();
        EditorUnderTest.idle(500);
        assertEquals(0, editor.getTextDataArray().size());
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyTextLeavesTheEarlierTextAsItWas() throws Exception {
        DZTextFragment textMode = openTextMode();
        textButtonAt(0);
        AudioFilter hello = textMode.getTextData();
        type("Hello clips");
        textButtonAt(1000);

        // A new text, left empty; then the user taps the timeline further on.
        textButtonAt(2500);
        type("");
        controller.get().onTimeLineScrolled(3500, true);
        EditorUnderTest.idle(500);
        assertEquals("Hello clips", hello.getText());
    }
}
