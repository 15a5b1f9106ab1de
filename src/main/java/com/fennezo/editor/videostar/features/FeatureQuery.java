package com.fennezo.editor.videostar.features;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

/**
 * Asks the device's video decoders which of the app's decode features they lack. The ids are the
 * ones MediaSupportChecker.getResolutionForFormats reads: 4 is 1080p decoding, 5 is 720p.
 * DZDazzleApplication.setUnSupportedFeatures stores the answer once.
 */
public class FeatureQuery {
    public static final int FEATURE_DECODE_1080P = 4;
    public static final int FEATURE_DECODE_720P = 5;

    /**
     * A size counts as unsupported when no H.264 decoder takes it. A device that lists no H.264
     * decoder at all gives no answer, so nothing is reported.
     */
    public ArrayList<Integer> getUnsupportedFeatureIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<MediaCodecInfo.VideoCapabilities> decoders = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.VideoCapabilities capabilities = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (capabilities != null) {
                        decoders.add(capabilities);
                    }
                }
            }
        }
        if (!decoders.isEmpty()) {
            if (!isSizeSupported(decoders, 1920, 1080)) {
                ids.add(FEATURE_DECODE_1080P);
            }
            if (!isSizeSupported(decoders, 1280, 720)) {
                ids.add(FEATURE_DECODE_720P);
            }
        }
        return ids;
    }

    private static boolean isSizeSupported(ArrayList<MediaCodecInfo.VideoCapabilities> decoders, int width, int height) {
        for (MediaCodecInfo.VideoCapabilities capabilities : decoders) {
            if (capabilities.isSizeSupported(width, height) || capabilities.isSizeSupported(height, width)) {
                return true;
            }
        }
        return false;
    }
}
