package com.fennezo.editor.videostar.gallery;

/**
 * One entry of the recommended video list, read by Gson from the cached list; the field names are
 * the list's keys. The url and the thumbnail are file names under the recommended paths.
 */
public class RecommendedVideo {
    private String id;
    private String url;
    private String thumbnail;
    private String duration;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }
}
