/*
 * Imports the user's selected video files into the shared movie on a background thread and reports
 * whether every clip passed validation. onPreExecute disables the library's edit button and shows
 * a progress layout. doInBackground appends each selected path as a clip, checks its
 * unsupported-feature flags and records per-clip state in lists on the activity. onPostExecute
 * either loads the movies or clears the selection and explains the failure. The task works on the
 * movie, the selection and the library count held statically by DZDazzleApplication, and changes
 * fields of the activity it was created with.
 */
package com.fennezo.editor.videostar.activity;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.effects.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class MovieValidation extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "LibraryActivity";
    final LibraryActivity activity;
    /**
     * Set on the worker thread and read in onPostExecute, which runs after doInBackground returns,
     * to pick which error dialog to show.
     */
    boolean mInvalidVideo = false;

    MovieValidation(LibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * The edit button stays disabled until onPostExecute re-enables it, on success and on failure
     * alike.
     */
    protected void onPreExecute() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.mAnimationStatus = false;
                activity.mGalleryEdit.setEnabled(false);
                if (activity.mValidationProgressLayout != null) {
                    activity.mValidationProgressLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected Boolean doInBackground(Void... params) {
        boolean isValidMovie = true;
        try {
            Movie movie = DZDazzleApplication.getMovie();
            int oldClipCount = movie.getClipCount();
            try {
                List<String> selectedFilePaths = DZDazzleApplication.getSelectedVideos();
                int i;
                if (selectedFilePaths.size() > 0) {
                    List<Integer> videoLength = new ArrayList<>();
                    List<String> videoSrc = new ArrayList<>();
                    // New clips go after the clips already in the movie: with 2 existing clips and
                    // 3 selected paths, i runs 2, 3, 4 and each path is read at i minus 2.
                    for (i = oldClipCount; i < selectedFilePaths.size() + oldClipCount; i++) {
                        String path = selectedFilePaths.get(i - oldClipCount);
                        long duration = EffectsPlayer.getDuration(path);
                        movie.addClip(new Clip(path, duration), i);

                        // The flags decide the clip: 0 rejects it, 3 rejects it and marks the
                        // failure as a video error, and 1 keeps it but records true in
                        // invalidVideo and later adds its path to invalidClips.
                        List<Integer> tempList = EffectsPlayer.getUnsupportedFormats(path, DZDazzleApplication.getUnSupportedFeatures());
                        int isFileFormatSupported = 0;
                        checkFeatures:
                        for (Integer unsupportedFeature : tempList) {
                            switch (unsupportedFeature) {
                                case 0:
                                    isValidMovie = false;
                                    break;
                                case 1:
                                    activity.invalidVideo.add(true);
                                    isFileFormatSupported = 1;
                                    break;
                                case 3:
                                    mInvalidVideo = true;
                                    isValidMovie = false;
                                    break;
                                default:
                                    // any other flag rejects the clip without looking at the remaining ones
                                    isValidMovie = false;
                                    break checkFeatures;
                            }
                        }
                        if (isValidMovie) {
                            // Integer division truncates the length, so a duration of 5,500,000 is
                            // recorded as 5.
                            videoLength.add((int) (duration / 1000000));
                            // The source label comes from the path text alone; any path without
                            // that text counts as Gallery.
                            if (path.contains("Vizmato")) {
                                videoSrc.add("My Videos");
                            } else {
                                videoSrc.add("Gallery");
                            }
                            Log.e(TAG, "music source " + duration);

                            // Pads the shorter of invalidAudio and invalidVideo with one false so
                            // the two lists line up per clip: if invalidAudio holds 3 entries and
                            // invalidVideo 2, invalidVideo gets false and both hold 3.
                            if (activity.invalidAudio.size() > activity.invalidVideo.size())
                                activity.invalidVideo.add(false);
                            else if (activity.invalidAudio.size() < activity.invalidVideo.size())
                                activity.invalidAudio.add(false);

                            if (isFileFormatSupported == 1) {
                                activity.invalidClips.add(path);
                            }
                        } else {
                            // The clip was already inserted at index i, so it is taken back out
                            // and the library count is lowered by one to match.
                            movie.removeClip(i);
                            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                            // the first rejected clip ends the import
                            break;
                        }
                    }
                    // Analytics differ by mode: a new movie is tracked only when no coach mark
                    // overlay is present, while an update reports the number of clips imported in
                    // this run rather than the movie's total clip count.
                    if (!activity.getIntent().getExtras().getBoolean("update_movie")) {
                        if (videoSrc.size() > 0) {
                            if (activity.coachMarkOverlay == null) {
                                // A recommended import reports a single Recommended Video source
                                // along with the recommended URL, then clears the flag so the next
                                // import is labelled by path again.
                                if (activity.mIsRecommendedVideos) {
                                    videoSrc.clear();
                                    videoSrc.add("Recommended Video");
                                    movie.sourceNames = (ArrayList) videoSrc;
                                    Log.e(TAG, "doInBackground: " + movie.sourceNames + videoSrc.size());
                                    AnalyticsManager.getInstance(activity).trackListEventDetailed(movie.getClipCount(), videoLength, videoSrc, "Library", activity.mRecommndedVideoUrl);
                                    activity.mIsRecommendedVideos = false;
                                } else {
                                    movie.sourceNames = (ArrayList) videoSrc;
                                    Log.e(TAG, "doInBackground: " + movie.sourceNames + videoSrc.size());
                                    AnalyticsManager.getInstance(activity).trackListEventDetailed(movie.getClipCount(), videoLength, videoSrc, "Library",null);
                                }
                            }

                        }
                    } else {
                        if (videoSrc.size() > 0) {
                            movie.sourceNames = (ArrayList) videoSrc;
                            AnalyticsManager.getInstance(activity).trackListEvent(videoLength.size(), videoLength, videoSrc);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An empty movie only triggers the toast; the returned result is not changed by it.
            if (movie.getDuration() <= 0) {
                // Toasts need the UI thread; this runs on the task's worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Can't play this file", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The selection is cleared only when no other exception was thrown first; the outer
            // catch skips this step and reports failure.
            DZDazzleApplication.clearSelectedVideo();

        } catch (Exception e) {
            e.printStackTrace();
            isValidMovie = false;
        }
        return isValidMovie;
    }

    /**
     * Runs on the UI thread after doInBackground. Success hands over to loadMovies. Failure clears
     * the selection, resets the library count to 0, explains the error and hides the progress
     * layout, which the success branch leaves as it is.
     */
    protected void onPostExecute(Boolean isValid) {
        activity.mGalleryEdit.setEnabled(true);
        if (isValid) {
            activity.loadMovies();
        } else {
            activity.clearSelection();
            DZDazzleApplication.setLibraryCount(0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Page index 2 is the third pager page, which SectionsPagerAdapter fills with
                    // the recommended fragment. The snackbar stays until dismissed, its text may
                    // wrap to two lines, and the recommended URL is handed back to that fragment.
                    if (activity.mRecommendedFragment != null && activity.mViewPager.getCurrentItem() == 2) {
                        Snackbar snackbar = Snackbar.make(activity.mRootLayout, R.string.default_selection_error, Snackbar.LENGTH_INDEFINITE);
                        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                        textView.setMaxLines(2);
                        snackbar.show();
                        activity.mRecommendedFragment.setDefaultVideoUrl(activity.mRecommndedVideoUrl);
                    } else {
                        // mInvalidVideo is set only by flag 3. Every other rejection shows the
                        // audio error texts, as a dialog with the header as its title.
                        if (mInvalidVideo) {
                            DialogUtils.showMessageDialog(activity, activity.getString(R.string.video_import_error_header),
                                    activity.getString(R.string.video_import_error));
                        } else {
                            DialogUtils.showMessageDialog(activity, activity.getString(R.string.video_import_error_audio_header),
                                    activity.getString(R.string.video_import_error_audio));
                        }
                    }
                }
            });
            activity.mAnimationStatus = true;
            if (activity.mValidationProgressLayout != null) {
                activity.mValidationProgressLayout.setVisibility(View.GONE);
            }
        }
    }
}
