package com.fennezo.editor.videostar_framework.preview;

import android.content.Context;

import com.fennezo.editor.videostar_framework.camera.PreviewSize;

import java.util.ArrayList;

/**
 * The camera preview sizes the recorder knows, one for each RecordingPreset.
 */
public class PreviewSizes {

    public static ArrayList<PreviewSize> load(Context context) {
        ArrayList<PreviewSize> sizes = new ArrayList<>();
        sizes.add(new PreviewSize(640, 480));
        sizes.add(new PreviewSize(1280, 720));
        sizes.add(new PreviewSize(1920, 1080));
        return sizes;
    }
}
