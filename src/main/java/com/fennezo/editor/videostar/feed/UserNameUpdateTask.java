/*
 * Sends a user's new display name and thumbnail link to the server on a background thread.
 */
package com.fennezo.editor.videostar.feed;

import android.net.Uri;
import android.os.AsyncTask;

import com.fennezo.editor.videostar.YouTubeExplorer.HttpFetcher;

import java.util.Locale;

public class UserNameUpdateTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Arguments are read by position: name at 0, image URL at 1, user id at 2. Each is URL-encoded
     * before it goes into the query.
     */
    protected Boolean updateUserName(String... userData) {
        String name = userData[0];
        String imageUrl = userData[1];
        String userId = userData[2];

        String url = String.format(Locale.US, "https://api.editorservice.example/feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s", Uri.encode(name), Uri.encode(imageUrl), Uri.encode(userId));
        String json = HttpFetcher.fetch(url);
        // True only when HttpFetcher.fetch returned a non-null body.
        return json != null;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return updateUserName(params);
    }
}
