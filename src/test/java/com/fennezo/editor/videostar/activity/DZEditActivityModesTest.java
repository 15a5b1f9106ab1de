package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.fragments.DZClipFragment;
import com.fennezo.editor.videostar.fragments.DZExportFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZTextFragment;
import com.fennezo.editor.videostar.fragments.DZTextModeHelper;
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
 * The editor's modes: each mode's fragment becomes the editor's helper and gets the editor's calls
 * while it is current, the end of each switch releases the previous mode and lets touch through,
 * and the text mode creates a text with the chosen font and colour.
 */
@RunWith(RobolectricTestRunner.class)
public class DZEditActivityModesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZEditActivity> controller;

    private DZEditActivity startEditor() throws Exception {
        controller = EditorUnderTest.open(folder, 5000);
        return controller.get();
    }

    @After
    public void closeEditor() throws Exception {
        EditorUnderTest.close(controller);
    }

    private static void idle() {
        EditorUnderTest.idle(1000);
    }

    @Test
    // Text mode draws a preview of each bundled font as soon as the fonts load, sized from
    // Paint.getTextBounds; only native graphics measure text (legacy graphics give empty bounds).
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchingModesMakesEachModeTheEditorsHelper() throws Exception {
        DZEditActivity editor = startEditor();
        DZPlayerFragment player = (DZPlayerFragment) editor.mCurrentFragmentHelper;

        editor.changeMode(DZEditActivity.EditMode.CLIP);
        idle();
        DZClipFragment clip = (DZClipFragment) editor.mCurrentFragmentHelper;
        assertTrue(clip.isAdded());
        // The end of the switch released the player mode and let touch through again.
        assertFalse(player.isAdded());
        assertFalse(editor.findViewById(R.id.block_touch).getVisibility() == View.VISIBLE);
        editor.onSeekVideo(2000);
        idle();
        assertEquals(2000, ((SeekBar) clip.getView().findViewById(R.id.seek_bar_clip)).getProgress());

        // Closing the clip mode, as its done button does, returns to the player mode and releases
        // the clip mode.
        editor.finishCurrentMode();
        idle();
        player = (DZPlayerFragment) editor.mCurrentFragmentHelper;
        assertFalse(clip.isAdded());
        assertFalse(editor.findViewById(R.id.block_touch).getVisibility() == View.VISIBLE);

        editor.changeMode(DZEditActivity.EditMode.EXPORT);
        idle();
        assertFalse(player.isAdded());
        DZExportFragment export = (DZExportFragment) editor.mCurrentFragmentHelper;
        SeekBar exportSeekBar = (SeekBar) export.getView().findViewById(R.id.export_seek_bar);
        assertEquals(5000, exportSeekBar.getMax());
        editor.onSeekVideo(2500);
        assertEquals(2500, exportSeekBar.getProgress());
        // The share list starts with the gallery entry.
        assertTrue(((RecyclerView) export.getView().findViewById(R.id.export_share_list)).getAdapter().getItemCount() >= 1);

        // Back on the export screen returns to the player mode.
        export.getView().findViewById(R.id.export_back_button).performClick();
        idle();
        assertTrue(editor.mCurrentFragmentHelper instanceof DZPlayerFragment);
        assertFalse(export.isAdded());
        assertFalse(editor.findViewById(R.id.block_touch).getVisibility() == View.VISIBLE);

        editor.changeMode(DZEditActivity.EditMode.TEXT);
        idle();
        assertTrue(editor.mCurrentFragmentHelper instanceof DZTextFragment);
    }

    @Test
    // Text mode draws a preview of each bundled font as soon as the fonts load, sized from
    // Paint.getTextBounds; only native graphics measure text (legacy graphics give empty bounds).
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textModeCreatesATextWithTheChosenFontAndColour() throws Exception {
        DZEditActivity editor = startEditor();
        editor.changeMode(DZEditActivity.EditMode.TEXT);
        idle();
        DZTextFragment text = (DZTextFragment) editor.mCurrentFragmentHelper;

        // Choose the third colour and the first font.
        text.getView().findViewById(R.id.mode_color_picker).performClick();
        ViewGroup colours = (ViewGroup) text.getView().findViewById(R.id.color_picker);
        colours.getChildAt(2).performClick();
        text.getView().findViewById(R.id.mode_font_styles).performClick();
        RecyclerView fonts = (RecyclerView) text.getView().findViewById(R.id.font_style_items_recycler_view);
        // The fonts load on a thread of their own.
        long deadline = System.currentTimeMillis() + 10000;
        while (fonts.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        fonts.measure(1080, 200);
        fonts.layout(0, 0, 1080, 200);
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The timeline's text button starts a text here.
        editor.findViewById(R.id.thumbnail_text_indicator).performClick();
        idle();

        AudioFilter created = ((DZTextModeHelper) text).getTextData();
        assertNotNull(created);
        assertEquals(0, created.getFontIndex());
        int[] colourValues = text.getResources().getIntArray(R.array.text_colors);
        assertEquals(colourValues[2], created.getTextColor());
    }
}
