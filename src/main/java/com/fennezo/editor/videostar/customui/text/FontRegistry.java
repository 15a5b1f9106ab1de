/*
 * Finds the .ttf and .otf files in the text_fonts asset folder once, at construction, and loads a
 * Typeface from that folder by file name. getFontNames returns the names found, in the order of
 * the asset listing.
 */
package com.fennezo.editor.videostar.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FontRegistry {

    private ArrayList<String> fontNames = new ArrayList<String>();
    private AssetManager assets;

    public FontRegistry(Context context) {
        fontNames = listFontFiles("text_fonts", context);
        assets = context.getAssets();
    }

    /**
     * Returns null if listing the folder throws; otherwise returns a list that may be empty.
     */
    private ArrayList<String> listFontFiles(String path, Context context) {
        ArrayList<String> fileNameArray = null;
        AssetManager assets = context.getAssets();
        String[] files;
        try {
            files = assets.list(path);
            if (files.length > 0) {
                for (String file : files) {
                    // Case-insensitive substring test, so a name like BOLD.TTF matches too.
                    if ((file.toLowerCase().contains(".ttf")) || (file.toLowerCase().contains(".otf"))) {
                        if (fileNameArray == null) {
                            fileNameArray = new ArrayList<String>();
                        }
                        fileNameArray.add(file);
                    }
                }
            }
        } catch (IOException ex) {
            return null;
        }
        // When no files match, the result is an empty list rather than null.
        if (fileNameArray == null) {
            fileNameArray = new ArrayList<String>();
        }
        return (fileNameArray);
    }

    public Typeface loadTypeface(String fontFileName) {
        // The name should be one returned by getFontNames; the prefix is the folder listed in the
        // constructor.
        return Typeface.createFromAsset(assets, "text_fonts/" + fontFileName);
    }

    public String[] getFontNames() {
        String[] names = new String[fontNames.size()];
        Iterator<String> iterator = fontNames.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            names[i++] = iterator.next();
        }
        return names;
    }
}
