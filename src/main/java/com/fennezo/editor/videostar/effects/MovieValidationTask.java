/*
 * Validates the user's selected videos by appending each as a Clip to the application's shared
 * Movie and checking it with EffectsPlayer.getUnsupportedFormats. onPreExecute calls onStarted,
 * doInBackground runs validateSelection off the UI thread, and onPostExecute passes the result to
 * deliverResult, which calls onValidMovie or onInvalidMovie. Clips that only need conversion stay
 * in the movie and are listed in invalidClipPaths; the first rejected clip is removed again and
 * stops the loop. DZDazzleApplication's selection is cleared when the pass ends normally or by a
 * NullPointerException.
 */
package com.fennezo.editor.videostar.effects;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.decode.EffectsPlayer;

import java.util.ArrayList;
import java.util.List;

public class MovieValidationTask extends AsyncTask<Void, Void, Boolean> {
    private MovieValidationListener listener;
    private static final String TAG = MovieValidationTask.class.getSimpleName();
    /**
     * Per-clip results filled during validation and handed to the listener; deliverResult decides
     * when they become null.
     */
    private ArrayList<String> invalidClipPaths;
    private ArrayList<Boolean> invalidAudioStreams;
    private ArrayList<Boolean> invalidVideoStreams;
    /**
     * Stays -1 unless a recognised rejecting code is read.
     */
    private int failureCode;

    public MovieValidationTask(MovieValidationListener listener) {
        this.failureCode = -1;
        this.invalidClipPaths = new ArrayList<>();
        this.invalidAudioStreams = new ArrayList<>();
        this.invalidVideoStreams = new ArrayList<>();
        this.listener = listener;
    }

    private boolean validateSelection() {
        boolean isValidMovie = true;
        Movie dzMovie = DZDazzleApplication.getMovie();
        // New clips go after those already in the movie, so i is the clip's position in the movie
        // and i - existingClipCount its position in the selection. Example: with 3 existing clips
        // and 2 selected, i runs 3 and 4, reading selection entries 0 and 1.
        int existingClipCount = dzMovie.getClipCount();
        try {
            List<String> selectedFilesList = DZDazzleApplication.getSelectedVideos();
            if (selectedFilesList.size() > 0) {
                for (int i = existingClipCount; i < selectedFilesList.size() + existingClipCount; ++i) {
                    String filePath = selectedFilesList.get(i - existingClipCount);
                    long videoPlayDuration = EffectsPlayer.getDuration(filePath);
                    Clip videoClip = new Clip(filePath, videoPlayDuration);
                    dzMovie.sourceNames = new ArrayList<>();
                    dzMovie.sourceNames.add("My Videos");

                    // The clip is added before its formats are checked, so a rejected clip has to
                    // be removed again at index i below.
                    dzMovie.addClip(videoClip, i);

                    ArrayList<Integer> list = EffectsPlayer.getUnsupportedFormats(filePath, DZDazzleApplication.getUnSupportedFeatures());
                    Log.v(TAG, "Validity:" + list);
                    boolean needsConversion = false;
                    for (int u = 0; u < list.size(); u++) {
                        int val = list.get(u);
                        // known failure codes are recorded and the remaining results still checked
                        switch (val) {
                            // Each rejecting code maps to its own failureCode; when several
                            // appear, the last one read wins.
                            case 0:
                                failureCode = 1;
                                isValidMovie = false;
                                continue;
                            case 2:
                                failureCode = 0;
                                isValidMovie = false;
                                continue;
                            case 3:
                                failureCode = 2;
                                isValidMovie = false;
                                continue;
                            case 1:
                                // Code 1 does not reject the clip; it marks the video stream and
                                // flags the clip for conversion.
                                this.invalidVideoStreams.add(true);
                                needsConversion = true;
                                continue;
                            default:
                                isValidMovie = false;
                                break;
                        }

                        // Reached only from the default case: this break ends the results loop, so
                        // no further results for this clip are read.
                        break;
                    }
                    // Removing the clip and lowering the library count undo this clip's addition;
                    // the break leaves every later selected file unadded.
                    if (!isValidMovie) {

                        dzMovie.removeClip(i); // remove invalid file from Movie
                        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                        break;
                    }

                    // Keep both flag lists the same length
                    if (invalidAudioStreams.size() > invalidVideoStreams.size()) {
                        invalidVideoStreams.add(false);
                    } else if (invalidAudioStreams.size() < invalidVideoStreams.size()) {

                        // Example: after a code-1 result the video list is one entry longer, so
                        // the audio list gets false here.
                        invalidAudioStreams.add(false);
                    }
                    Log.v(TAG, "Current Movie:" + filePath);
                    // Clips needing conversion stay in the movie but are reported to the listener
                    // through invalidClipPaths.
                    if (needsConversion) {
                        Log.e(TAG, "Invalid Clip");
                        invalidClipPaths.add(filePath);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException ends validation as an invalid movie; the selection is
            // still cleared below.
            e.printStackTrace();
            isValidMovie = false;
        }

        DZDazzleApplication.clearSelectedVideo();
        Log.i(TAG, "Valid Movie:" + isValidMovie);
        return isValidMovie;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        // Any other exception from validateSelection becomes a false result without reaching the
        // selection clearing at its end.
        try {
            return validateSelection();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the result of the validation back to the listener.
     */
    protected void deliverResult(Boolean aBoolean) {
        if (listener != null) {
            if (aBoolean) {
                // Without clips needing conversion, all three lists reach the listener as null.
                boolean isInvalidClipPresent = invalidClipPaths.size() > 0;
                if (!isInvalidClipPresent) {
                    invalidClipPaths.clear();
                    invalidClipPaths = null;
                    invalidVideoStreams.clear();
                    invalidVideoStreams = null;
                    invalidAudioStreams.clear();
                    invalidAudioStreams = null;
                }


                // When clips need conversion, the listener receives the task's own lists.
                listener.onValidMovie(isInvalidClipPresent, invalidClipPaths, invalidVideoStreams, invalidAudioStreams);
            } else {

                // failureCode may still be -1 here.
                listener.onInvalidMovie(failureCode);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        if (listener != null) {
            listener.onStarted();
        }
    }
}
