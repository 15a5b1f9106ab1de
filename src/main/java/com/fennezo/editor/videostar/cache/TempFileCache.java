/*
 * Maps a URL to a file in an app-private folder. The folder is TempImages under the files dir when
 * external storage reports mounted, otherwise the cache dir, and it is created on construction if
 * absent.
 */
package com.fennezo.editor.videostar.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TempFileCache {
    private File cacheDir;

    public TempFileCache(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getFilesDir(), "TempImages");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        // The name is the decimal hashCode, so URLs with equal hashes share a file and negative
        // hashes give a leading minus; a null url throws.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
    }
}
