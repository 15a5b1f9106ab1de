/*
 * Sends a delete request for one media id on a background thread. It then tells an optional
 * callback, on the main thread, whether the request got a response back.
 */
package com.fennezo.editor.videostar.feed;

import android.net.Uri;
import android.os.AsyncTask;

import com.fennezo.editor.videostar.YouTubeExplorer.HttpFetcher;

public class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {

    private BooleanTaskCallback listener;

    public DeleteVideoTask(BooleanTaskCallback callback) {
        listener = callback;
    }

    /**
     * Only the first argument is read, and it is URL-encoded into the mediaid query value. The
     * result is true exactly when HttpFetcher.fetch returns a non-null body.
     */
    protected Boolean deleteVideo(String... videoId) {
        String url = "https://api.editorservice.example/feed/getdeletevideo.php?mediaid=" + Uri.encode(videoId[0]);
        return HttpFetcher.fetch(url) != null;
    }

    protected void deliverResult(Boolean bool) {
        // The listener may be null, in which case the result is dropped.
        if (listener != null) {
            listener.onTaskFinished(bool);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return deleteVideo(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
