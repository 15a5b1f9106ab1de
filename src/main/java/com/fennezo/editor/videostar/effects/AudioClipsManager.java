/*
 * Copies bundled raw audio resources into three folders under a base directory so they exist as
 * ordinary .mp3 files. extractAll runs the three extract methods in turn; each creates its folder
 * if needed and passes a list of file names paired with raw resource ids to copyClips, which
 * writes only the files not already present. The base path is static: it starts with a fixed
 * default, is replaced by the directory given to the first getInstance call, and the static path
 * helpers read it whether or not an instance exists.
 */
package com.fennezo.editor.videostar.effects;

import android.util.Log;
import android.util.Pair;

import com.fennezo.editor.videostar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioClipsManager {
    private static final String TAG = AudioClipsManager.class.getSimpleName();
    /**
     * Read by getBasePath and the Viztunes path helpers; paths built before the first getInstance
     * call use this default.
     */
    private static String basePath = "/data/data/com.fennezo.editor.videostar/files";

    private static AudioClipsManager instance;

    public final static String AUDIO_CLIPS_DIR = File.separator + "AudioClips/";
    public final static String VIZTUNES_DIR = File.separator + "Viztunes/";
    public final static String THEMES_DIR = File.separator + "Themes/";

    private AudioClipsManager(String baseDirectory) {
        basePath = baseDirectory;
    }

    public static AudioClipsManager getInstance(String baseDirectory) {
        // Only the first call creates the instance and sets the base path; a different directory
        // passed later is ignored.
        if (instance == null) {
            instance = new AudioClipsManager(baseDirectory);
        }

        return instance;
    }

    public static String getBasePath() {
        return basePath;
    }

    private void copyClips(File dir, ArrayList<Pair<String, Integer>> list) {
        String name;
        for (Pair<String, Integer> entry : list) {
            try {
                // The file name comes from the pair's first value, not the resource name:
                // ("haunted", R.raw.dazzle_haunted_track) becomes haunted.mp3.
                name = entry.first + ".mp3";
                File file = new File(dir, name);
                // An existing file is left as it is, so extractAll can run again and copies only
                // what is missing; a failed copy is logged and the loop goes on with the next
                // entry.
                if (!file.exists()) {
                    AppUtils.copyRawResource(file, entry.second);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getViztunesClipPath(String clipName) {
        // The name is lowercased and given the .mp3 extension, so "Chill" maps to the chill.mp3
        // that extractVizTunes writes into the Viztunes folder.
        return getBasePath() + VIZTUNES_DIR + clipName.toLowerCase() + ".mp3";
    }

    public static String getViztunesDirectory() {
        return getBasePath() + VIZTUNES_DIR;
    }

    private void extractAudioClips(String baseDirectory) {
        File rootDir = new File(baseDirectory + AUDIO_CLIPS_DIR);
        if(!rootDir.exists()) {
            // mkdir creates only the last level, so the base directory itself must already exist.
            rootDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        list.add(new Pair<>("applause", R.raw.applause));
        list.add(new Pair<>("boing", R.raw.boing));
        list.add(new Pair<>("laugh", R.raw.laugh));
        list.add(new Pair<>("twang", R.raw.twang));
        Log.d(TAG, "extractAudioClips: " + list.size());
        copyClips(rootDir, list);
    }

    private void extractVizTunes(String baseDirectory) {
        File rootDir = new File(baseDirectory + VIZTUNES_DIR);
        if(!rootDir.exists()) {
            rootDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        list.add(new Pair<>("dummy", R.raw.dummy_track));
        list.add(new Pair<>("skate_board_music", R.raw.skate_board_music));
        list.add(new Pair<>("action", R.raw.action));
        list.add(new Pair<>("chill", R.raw.chill));
        list.add(new Pair<>("comedy", R.raw.comedy));
        list.add(new Pair<>("drama", R.raw.drama));
        list.add(new Pair<>("dream", R.raw.dream));
        list.add(new Pair<>("energetic", R.raw.energetic));
        list.add(new Pair<>("goosebumps", R.raw.goosebumps));
        Log.d(TAG, "extractVizTunes: " + list.size());
        copyClips(rootDir, list);
    }

    private void extractThemes(String baseDirectory) {
        File rootDir = new File(baseDirectory + THEMES_DIR);
        if(!rootDir.exists()) {
            rootDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        list.add(new Pair<>("chaplin", R.raw.charlie_chaplin_filter));
        list.add(new Pair<>("sci_fi", R.raw.scifi));
        list.add(new Pair<>("haunted", R.raw.dazzle_haunted_track));
        list.add(new Pair<>("eight_mm", R.raw.eight_mm));
        list.add(new Pair<>("hip_hop", R.raw.hip_hop));

        copyClips(rootDir, list);

    }

    /**
     * Synchronized, so two threads calling it on the shared instance run the extraction one after
     * the other rather than copying into the same files at once.
     */
    public synchronized void extractAll() {
        extractAudioClips(basePath);
        extractVizTunes(basePath);
        extractThemes(basePath);
    }
}
