package com.fennezo.editor.videostar_framework.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

/**
 * Finds which video formats this device cannot decode, as the format ids MediaSupportChecker
 * reads: 4 when no H.264 decoder takes 1920x1080, 5 when none takes 1280x720.
 */
public class MediaTypeResolver {

    /** The unsupported format ids; never null. The argument is not used. */
    public static ArrayList<Integer> resolve(Object unused) {
        ArrayList<Integer> formats = new ArrayList<>();
        if (!decodes(1920, 1080))
            formats.add(4);
        if (!decodes(1280, 720))
            formats.add(5);
        return formats;
    }

    private static boolean decodes(int width, int height) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder())
                    continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null && caps.isSizeSupported(width, height))
                            return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
