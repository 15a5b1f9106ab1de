/*
 * Sends a flag request for one asset id on a background thread. It then reports to an optional
 * callback, on the main thread, whether a response came back.
 */
package com.fennezo.editor.videostar.feed;

import android.net.Uri;
import android.os.AsyncTask;

import com.fennezo.editor.videostar.YouTubeExplorer.HttpFetcher;

public class FlagCheckTask extends AsyncTask<String, Void, Boolean> {

    private FlagTaskCallback listener;

    public FlagCheckTask(FlagTaskCallback callback) {
        listener = callback;
    }

    protected Boolean checkFlag(String... params) {
        String assetId = params[0];
        // The first argument is URL-encoded as mediaId and the flag value is always 1. A non-null
        // response from HttpFetcher.fetch counts as success.
        String url = "https://api.editorservice.example/feed/getFlagfromNative.php?mediaId=" + Uri.encode(assetId) + "&flag=1";
        String json = HttpFetcher.fetch(url);
        return json != null;
    }

    protected void deliverResult(Boolean bool) {
        // A null listener is allowed; the result is then discarded.
        if (listener != null) {
            listener.onTaskFinished(bool);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return checkFlag(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
