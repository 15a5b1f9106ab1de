/*
 * Holds the helper, image URL, user id and callback for one image upload.
 */
package com.fennezo.editor.videostar.feed;

class ImageUploader {

    final UploadCallback callback;
    final FeedHelper feedHelper;
    final String imageUrl;
    final String userId;

    ImageUploader(FeedHelper feedHelper, String imageUrl, UploadCallback callback, String userId) {
        this.feedHelper = feedHelper;
        this.imageUrl = imageUrl;
        this.callback = callback;
        this.userId = userId;
    }

    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    /**
     * Any failure prints its stack trace and is reported to the callback as the same fixed
     * message, no matter what the exception says.
     */
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
        callback.onError("failed to upload image");
    }
}
