package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fennezo.editor.videostar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer's about screen shows the app's version, as the manifest gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
