/*
 * Gives static access to bundled media and working folders through a Context that setContext
 * stores and clearContext drops. The texture and aspect ratio loaders choose their source with
 * PrefsHelper.isEnabled(): when true they load the raw resource id from PrefsHelper.getIdOf,
 * otherwise the file at path plus the resource's file name, and they turn a GlException into a
 * failure value. resolvePath and getFontPaths copy bundled data into PrefsHelper.getFilesDir() so
 * it can be opened as a plain file.
 */
package com.fennezo.editor.videostar_framework.assets;

import android.content.Context;
import android.content.res.Resources;

import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class which provides utility methods for accessing raw resource.
 */
public class ResourceFiles {
    private static final String TAG = ResourceFiles.class.getSimpleName();

    /**
     * Used by every resource or asset read; it is null until setContext and after clearContext,
     * and a read at those times throws.
     */
    private static Context context;

    public static void clearContext() {
        context = null;
    }

    public static void setContext(Context context) {
        ResourceFiles.context = context;
    }

    /**
     * Streams the raw resource into target in 2048-byte chunks; FileOutputStream truncates an
     * existing file, so each call rewrites it, and try-with-resources closes both streams even
     * when a read or write fails.
     */
    private static void copyRawResource(File target, int fileId) throws IOException {
        try (InputStream is = context.getResources().openRawResource(fileId);
             OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[2048];

            int readBytes;
            while ((readBytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, readBytes);
            }
        }
    }

    public static int loadTexture(String path, MediaResource mediaResource) {
        // Stays -1 when the GL loader throws GlException, so callers must check for it before
        // using the handle.
        int shaderHandle = -1;
        try {
            for (File file : new File(PrefsHelper.getFilesDir()).listFiles()) {

            }
            // Example: with the flag off, path "/sdcard/x/" and file name "a.png" load
            // "/sdcard/x/a.png", so path must end in a separator.
            shaderHandle = PrefsHelper.isEnabled() ?
                    GlUtils.loadTexture(PrefsHelper.getIdOf(mediaResource), context) :
                    GlUtils.loadTextureFromFile(path + mediaResource.getFileName());
        } catch (GlException e) {

        }
        return shaderHandle;
    }

    /**
     * Same source choice and -1 failure value as loadTexture, but through the flipped texture loaders.
     */
    public static int loadFlippedTexture(String path, MediaResource mediaResource) {
        int shaderHandle = -1;
        try {
            for (File file : new File(PrefsHelper.getFilesDir()).listFiles()) {

            }
            shaderHandle = PrefsHelper.isEnabled() ?
                    GlUtils.loadFlippedTexture(PrefsHelper.getIdOf(mediaResource), context) :
                    GlUtils.loadFlippedTextureFromFile(path + mediaResource.getFileName());
        } catch (GlException e) {

        }
        return shaderHandle;
    }

    public static float[] loadTextureWithSize(String path, MediaResource mediaResource) {
        // Null, not -1, marks failure here.
        float[] shaderHandle = null;
        try {
            for (File file : new File(PrefsHelper.getFilesDir()).listFiles()) {

            }
            shaderHandle = PrefsHelper.isEnabled() ?
                    GlUtils.loadTextureWithSize(PrefsHelper.getIdOf(mediaResource), context) :
                    GlUtils.loadTextureWithSizeFromFile(path + mediaResource.getFileName());
        } catch (GlException e) {

        }
        return shaderHandle;
    }

    public static float getAspectRatio(String path, MediaResource mediaResource) {
        float aspectRatio = -1.0f;
        try {
            for (File file : new File(PrefsHelper.getFilesDir()).listFiles()) {

            }
            aspectRatio = PrefsHelper.isEnabled() ?
                    GlUtils.getResourceAspectRatio(PrefsHelper.getIdOf(mediaResource), context) :
                    GlUtils.getFileAspectRatio(path + mediaResource.getFileName());
        } catch (GlException e) {

        }
        return aspectRatio;
    }

    public static String getThemesPath() {
        // Each folder path ends in a slash so a file name can be appended, e.g. files dir
        // "/data/f" gives "/data/f/Themes/".
        return PrefsHelper.getFilesDir() + File.separator + "Themes/";
    }

    public static String getViztunesPath() {
        return PrefsHelper.getFilesDir() + File.separator + "Viztunes/";
    }

    public static String getDownloadPath() {
        return PrefsHelper.getFilesDir() + File.separator + "Viztunes/Download/";
    }

    public static String getAudioClipsPath() {
        return PrefsHelper.getFilesDir() + File.separator + "AudioClips/";
    }

    public static String resolvePath(String key, MediaResource mediaResource) {
        final String result;
        if (PrefsHelper.isEnabled()) {
            // The copy rewrites this file on each call, and the path is returned even when the
            // copy failed, so the file may be missing or incomplete.
            result = PrefsHelper.getFilesDir() + File.separator + mediaResource.getFileName();
            try {
                // Copy resource to file
                copyRawResource(new File(result), PrefsHelper.getIdOf(mediaResource));
            } catch (IOException | Resources.NotFoundException e) {
            }
        } else {
            // With the flag off no file is touched and the key is built by PrefsHelper.buildKey.
            result = PrefsHelper.buildKey(key, mediaResource);
        }
        return result;
    }

    public static String getTextPath() {
        return PrefsHelper.getFilesDir() + File.separator + "Text/";
    }

    /**
     * Paths of the text fonts, the files of the assets folder text_fonts in name order, copied
     * once into the files dir under Fonts/ so they can be loaded from a file. A font that cannot
     * be copied is left out.
     */
    public static String[] getFontPaths() {
        File dir = new File(PrefsHelper.getFilesDir() + File.separator + "Fonts/");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        try {
            String[] names = context.getAssets().list("text_fonts");
            // Sorting fixes the returned order to name order.
            Arrays.sort(names);
            for (String name : names) {
                File target = new File(dir, name);
                try {
                    // An existing file is reused without checking its content, so each font is
                    // copied only by a call that finds it missing.
                    if (!target.exists())
                        copyAsset("text_fonts/" + name, target);
                    paths.add(target.getAbsolutePath());
                } catch (IOException e) {
                    // Deleting the partial copy makes the exists check fail next time, so a later
                    // call retries instead of listing a broken file.
                    target.delete();
                }
            }
        } catch (IOException e) {
        }
        // If listing the asset folder fails, the result is an empty array, not null.
        return paths.toArray(new String[0]);
    }

    /**
     * The same chunked copy as copyRawResource, but read from the assets folder by relative path.
     */
    private static void copyAsset(String asset, File target) throws IOException {
        try (InputStream is = context.getAssets().open(asset); OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[2048];
            int readBytes;
            while ((readBytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, readBytes);
            }
        }
    }
}
