/*
 * Changes a user's profile picture URL on the server from a background thread. On the main thread
 * it then calls the UploadCallback's complete method or its error method, depending on whether a
 * response came back.
 */
package com.fennezo.editor.videostar.feed;

import android.net.Uri;
import android.os.AsyncTask;

import com.fennezo.editor.videostar.YouTubeExplorer.HttpFetcher;

final class ProfilePictureUpdateTask extends AsyncTask<String, Object, Boolean> {

    private UploadCallback listener;

    ProfilePictureUpdateTask(UploadCallback callback) {
        listener = callback;
    }

    /**
     * Expects the picture URL at index 0 and the user id at index 1; both are URL-encoded into the
     * query.
     */
    protected Boolean updateProfilePicture(String... params) {
        String clientId = params[1];
        String url = "https://api.editorservice.example/feed/changeuserdp.php?userdpurl=" + Uri.encode(params[0]) + "&userid=" + Uri.encode(clientId);
        String json = HttpFetcher.fetch(url);
        return json != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback is invoked without a null check, so the constructor must be given a
        // non-null UploadCallback.
        if (success) {
            listener.onUploadComplete();
        } else {
            listener.onError("failed to upload image");
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return updateProfilePicture(params);
    }
}
