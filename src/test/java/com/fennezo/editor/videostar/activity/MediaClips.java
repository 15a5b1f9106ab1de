/*
 * Test helpers that register a file path with Robolectric's media shadows. described() creates the
 * file and gives the metadata retriever its duration, size, rotation and bitrate. clip() also
 * gives the extractor one AVC and one AAC track for the same path.
 */
package com.fennezo.editor.videostar.activity;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * Test clips the host's media framework (Robolectric's extractor and metadata shadows) can read:
 * 640x360 H.264 video with 44.1 kHz AAC sound.
 */
final class MediaClips {

    private MediaClips() {
    }

    static String clip(File file, long durationMs) throws IOException {
        String path = described(file, durationMs);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        // MediaFormat durations are in microseconds: 3000 ms becomes 3,000,000.
        video.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // Both tracks are keyed by the same DataSource path, and each carries a 64-byte
        // zero-filled sample as its content.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[64]);
        return path;
    }

    /**
     * A clip whose description the media framework gives, but whose content no decoder can read.
     */
    static String described(File file, long durationMs) throws IOException {
        // Creates an empty file, so the path exists on disk while its content stays unreadable.
        file.createNewFile();
        String path = file.getAbsolutePath();
        // Metadata values are strings; the duration stays in milliseconds here, unlike the
        // extractor formats.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        return path;
    }
}
