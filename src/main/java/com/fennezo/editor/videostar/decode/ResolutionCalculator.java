/*
 * Chooses the output frame size for a Movie. A stored resolution is reused; otherwise each clip's
 * metadata is probed, clips are grouped as upright or rotated, the largest clip of the group with
 * more total duration is taken, and its size, rounded up to multiples of 16, is stored back on the
 * movie. The result is left in the width and height fields for the caller to read after
 * computeSize.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.core.Movie;

import java.io.IOException;

class ResolutionCalculator {
    private static final String TAG = ResolutionCalculator.class.getSimpleName();
    int height;
    int width;

    // Rounds both dimensions up to a multiple of 16
    private VideoInfo alignDimensions(VideoInfo info) {
        // Example: 1080 % 16 is 8, so 1080 becomes 1088, while 1920 is already a multiple and
        // stays. The input object is changed in place and the result is also kept in this
        // calculator's fields.
        if (info.height % 16 != 0) {
            info.height += 16 - (info.height % 16);
        }
        if (info.width % 16 != 0) {
            info.width += 16 - (info.width % 16);
        }
        this.width = info.width;
        this.height = info.height;
        return info;
    }

    /**
     * Also gives 0 for a null value, since Integer.parseInt throws NumberFormatException on null;
     * the same holds for Long.parseLong below.
     */
    private int parseIntOrZero(String value) {
        int parsed;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            parsed = 0;
        }
        return parsed;
    }

    private long parseLongOrZero(String value) {
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            parsed = 0;
        }
        return parsed;
    }

    /**
     * Width and height are swapped for 90 and 270 degrees so they describe the picture as shown.
     * rotation here is a 0/1 flag, not degrees, and is 1 whenever the shown picture is taller than
     * wide: 1920x1080 stored at 90 becomes 1080x1920 with flag 1. A path the retriever rejects
     * with IllegalArgumentException leaves all fields zero.
     */
    private VideoInfo probeVideoInfo(String location) {
        VideoInfo videoInfo = new VideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(location);
            videoInfo.durationMs = parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                videoInfo.width = height;
                videoInfo.height = width;
                videoInfo.rotation = 1;
            } else {
                videoInfo.width = width;
                videoInfo.height = height;
                videoInfo.rotation = 0;
            }
            if (videoInfo.width < videoInfo.height) {
                videoInfo.rotation = 1;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return videoInfo;
    }

    // Picks the largest clip of the orientation that covers the longer total duration
    private VideoInfo pickBestClip(Movie movie) {
        VideoInfo bestUpright = new VideoInfo();
        VideoInfo bestRotated = new VideoInfo();
        long totalUprightDuration = 0;
        long totalRotatedDuration = 0;
        int segmentCount = movie.getClipCount();
        for (int i = 0; i < segmentCount; i++) {
            try {
                VideoInfo videoInfo = probeVideoInfo(movie.getClip(i).getPath());
                if (videoInfo.rotation == 0) {
                    totalUprightDuration += videoInfo.durationMs;
                    // A clip replaces the best only when it is at least as large in both
                    // dimensions, so one bigger in width but smaller in height does not win; on
                    // equal size the later clip wins.
                    if (videoInfo.height >= bestUpright.height && videoInfo.width >= bestUpright.width) {
                        bestUpright = videoInfo;
                    }
                } else {
                    totalRotatedDuration += videoInfo.durationMs;
                    if (videoInfo.height >= bestRotated.height && videoInfo.width >= bestRotated.width) {
                        bestRotated = videoInfo;
                    }
                }
            } catch (IndexOutOfBoundsException iob) {
                iob.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        // Ties go to rotated clips: with 10 s of each, bestRotated is chosen. With no clips both
        // totals are 0, so a zero-size VideoInfo is returned and alignment keeps it at 0x0.
        return totalUprightDuration <= totalRotatedDuration ? bestRotated : bestUpright;
    }

    void computeSize(Movie movie) {
        if (movie.hasResolution()) {
            this.height = movie.getHeight();
            this.width = movie.getWidth();
            return;
        }
        // Alignment runs before setResolution, so the stored size is always a multiple of 16 in
        // both dimensions.
        alignDimensions(pickBestClip(movie));
        movie.setResolution(this.width, this.height);
    }
}
