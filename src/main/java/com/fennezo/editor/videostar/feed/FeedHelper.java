/*
 * Prepares a feed request by configuring CloudConfig for the given context with its flag set to
 * true.
 */
package com.fennezo.editor.videostar.feed;

import android.content.Context;

import com.fennezo.editor.videostar.download.CloudConfig;

public class FeedHelper {

    private static final String TAG = FeedHelper.class.getSimpleName();

    public void requestFeed(Context context, String video, final String firebaseToken, final UploadCallback uploadCallback) {
        CloudConfig.configure(context, true);
    }
}
