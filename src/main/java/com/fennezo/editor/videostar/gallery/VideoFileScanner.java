/*
 * Builds lists of video entries as maps with a "video_path" key, plus "video_duration" and
 * "video_id" for the media sources. Entries come from a listing of the app directory, from a
 * MediaStore query split on whether the path lies in a Vizmato folder, or from an On-boarding
 * subfolder. filterPlayableVideos re-checks a list with MediaMetadataRetriever and keeps only
 * entries that report a video track, giving them id -1. countStoredVideos counts the entries in
 * the app directory.
 */
package com.fennezo.editor.videostar.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import com.fennezo.editor.videostar.effects.AppUtils;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFileScanner {
    private static final String VIZMATO_FOLDER = "Vizmato";
    /**
     * queryMediaStore reads these columns by name, not by position.
     */
    String[] projection
            = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA};

    public VideoFileScanner() {
    }

    /**
     * Returns one path-only entry per name in the app directory, without checking that it is a
     * video. Returns null when the directory is missing or anything throws, including when list()
     * gives null. An empty directory gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> listStoredVideos() {
        try {
            ArrayList<HashMap<String, Object>> videoList;
            videoList = new ArrayList<>();
            String dirPath = AppUtils.getAppDirectoryPath();
            File dir = new File(dirPath);
            if (dir.exists()) {
                String[] storedVids = dir.list();

                if (storedVids.length > 0) {
                    for (String storedVid : storedVids) {
                        HashMap<String, Object> temp = new HashMap<>();
                        temp.put("video_path", dirPath + File.separator + storedVid);
                        videoList.add(temp);
                    }
                }
            }
            else
                return null;
            return videoList;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<HashMap<String, Object>> queryMediaStore(Context context, int type) {
        ArrayList<HashMap<String, Object>> videoList;
		videoList = new ArrayList<>();
        // Type 0 keeps rows whose DATA path contains /Vizmato/, and any other type keeps the rest.
        // For example, …/Vizmato/a.mp4 matches only type 0.
        String selection = ((type == 0) ? MediaStore.Video.Media.DATA + " LIKE '%/" + VIZMATO_FOLDER + "/%'" : MediaStore.Video.Media.DATA + " NOT LIKE '%/" + VIZMATO_FOLDER + "/%'");
        // Results are ordered newest first by DATE_ADDED.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            // A null cursor ends the call with an AssertionError instead of an empty list.
            throw new AssertionError();
        }

        try {
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

            // Rows without a duration are skipped before any other column is read.
            if (duration == null)
                continue;

            HashMap<String, Object> temp = new HashMap<String, Object>();

            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			// .avi files are left out. Every other row with a duration becomes an entry holding
			// the path, the duration string and the MediaStore id.
			if(!filePath.endsWith(".avi")) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                temp.put("video_path", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                temp.put("video_duration", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                temp.put("video_id", id);
                videoList.add(temp);
            }
        }

        } finally {
            // Closes the cursor even when a lookup such as getColumnIndexOrThrow throws.
            cursor.close();
        }
        return videoList;
    }

    public ArrayList<HashMap<String, Object>> filterPlayableVideos(ArrayList<HashMap<String, Object>> videoData) {
        ArrayList<HashMap<String, Object>> videoList = new ArrayList<>();
        // One retriever serves every path and is released once after the loop.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        for (int i = 0; i < videoData.size(); i++) {
            try {
                HashMap<String, Object> temp = new HashMap<>();

                // A missing "video_path" key throws here, and that entry is dropped in the same
                // way as an unreadable file.
                String path = videoData.get(i).get("video_path").toString();
                retriever.setDataSource(path);

                String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                // Only an exact "yes" keeps the entry. The duration stored is the retriever's
                // string, in milliseconds.
                if ("yes".equals(hasVideo)) {
                    temp.put("video_path", path);
                    temp.put("video_duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    temp.put("video_id", -1);

                    videoList.add(temp);
                }
            } catch (Exception e) {
                continue;
            }
        }

        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        return videoList;
    }

    /**
     * Counts every entry in the app directory, files and folders alike. Returns 0 when the
     * directory is missing or cannot be listed.
     */
    public int countStoredVideos() {
        String dirPath = AppUtils.getAppDirectoryPath();
        File dir = new File(dirPath);
        if (dir.exists() && dir.listFiles() != null)
            return ((dir.listFiles()).length);
        return 0;
    }

    /**
     * Returns a one-entry list for a file in the On-boarding folder. The list is empty when that
     * file has no video track. Returns null when the folder is missing or empty, or when the
     * retriever throws.
     */
    public ArrayList<HashMap<String, Object>> fetchFirstVideo() {
        ArrayList<HashMap<String, Object>> videoList = null;
        videoList = new ArrayList<>();
        String dirPath = AppUtils.getAppDirectoryPath() + File.separator + "On-boarding";
        File dir = new File(dirPath);
        String firstPath = null;
        Log.d("firstvideo", "fetchFirstPath: " + dir);
        String[] files = dir.list();
        Log.d("firstvideo", "fetchFirstPath: " + files);
        HashMap<String, Object> temp = new HashMap<>();
        if (files != null) {
            // the last listed file is used
            for (String file : files) {
                firstPath = dirPath + File.separator + file;
            }
        }
        if (firstPath == null)
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(firstPath);

            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if ("yes".equals(hasVideo)) {
                temp.put("video_path", firstPath);
                temp.put("video_duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                temp.put("video_id", -1);

                videoList.add(temp);
            }
        } catch (Exception e) {
            videoList = null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        return videoList;
    }

}
