/*
 * Holds the store category label strings, such as music or filter packs, as interface constants.
 */
package com.fennezo.editor.videostar.InApp.store;

public interface StoreProduct$IProductCategory {
    public static String MUSIC = "Music";
    public static String VISUAL_FX = "Visual FX";
    public static String SOUND_FX = "Sound FX";
    public static String FILTER = "Filters";
}
