/*
 * Decides whether an MP4 or MOV file is playable. It opens the file with MediaExtractor, starts
 * real decoders on its first audio and video tracks, and checks the sample rate and resolution
 * against fixed limits. The resolution cap comes from the caller's formats list. isVideoSupported
 * answers yes or no for video alone, while getUnsupportedReasons returns a code for each problem
 * found.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class MediaSupportChecker {

    private static final String TAG = MediaSupportChecker.class.getSimpleName();

    private static final int[] SIZE_SD = new int[]{640, 480};
    private static final int[] SIZE_HD = new int[]{1280, 720};
    private static final int[] SIZE_FULL_HD = new int[]{1920, 1080};

    /**
     * Rates are matched exactly, so a file at 22050 Hz counts as unsupported.
     */
    private static final int[] SUPPORTED_SAMPLE_RATES = new int[]{44100, 32000, 48000};


    /**
     * Returns the first track whose MIME type starts with the prefix, so "video/" matches
     * "video/avc", or -1 if none does. A track with no MIME type throws NullPointerException,
     * which both callers catch.
     */
    private static int findTrackIndex(MediaExtractor extractor, String mime) {
        int index = -1;
        String mediaMime;
        int trackCount = extractor.getTrackCount();
        for (int t = 0; t < trackCount; t++) {
            MediaFormat format = extractor.getTrackFormat(t);
            mediaMime = format.getString(MediaFormat.KEY_MIME);
            if (mediaMime.startsWith(mime)) {
                index = t;
                break;
            }
        }
        return index;
    }

    private static boolean isSupportedSampleRate(int sampleRate) {
        boolean result = false;
        for (int rate: SUPPORTED_SAMPLE_RATES) {
            if (sampleRate == rate) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The longer side is compared with the cap's width and the shorter side with its height, so
     * orientation does not matter. For example, 720x1280 passes against 1920x1080 but fails
     * against 640x480 on 1280. A null formats list yields false through the caught exception.
     */
    private static boolean isSupportedSize(int width, int height, ArrayList<Integer> formats) {
        int maxSize = width > height ? width : height;
        int minSize = width > height ? height : width;
        try {
            int[] maxSizes = getResolutionForFormats(formats);
            if( maxSize <= maxSizes[0] && minSize <= maxSizes[1] ) {
                return true;
            }
        } catch (NullPointerException err) {}
        return false;
    }

    // Largest allowed resolution: format 4 missing allows 1080p, otherwise format 5 missing allows 720p
    public static int[] getResolutionForFormats(ArrayList<Integer> formats) {
        // Returns the shared constant arrays, not copies, so a caller that writes into the result
        // changes every later answer. Examples: [] gives 1920x1080, [4] gives 1280x720, [4, 5]
        // gives 640x480.
        if( !formats.contains(Integer.valueOf(4)) ) {
            return SIZE_FULL_HD;

        } else if( !formats.contains(Integer.valueOf(5)) ){
            return SIZE_HD;

        } else {
            return SIZE_SD;
        }
    }

    /**
     * Only the path's ending is checked, and case-sensitively, so "clip.MP4" returns false. A null
     * path throws before the try.
     */
    public static boolean isVideoSupported(String path, Surface surface, ArrayList<Integer> formats) {
        boolean supported = false;
        if( path.endsWith(".mp4") || path.endsWith(".mov") ) {
            MediaCodec decoder = null;
            MediaFormat format = null;
            MediaExtractor mediaExtractor = null;
            try {
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(path);

                int index = findTrackIndex(mediaExtractor, "video/");
                if( index > -1 ) {
                    format = mediaExtractor.getTrackFormat(index);
                }
                if( index > -1 ) {
                    // Starting and stopping a real decoder shows whether this codec runs at this
                    // format on the device. A failure lands in the catch and makes the result
                    // false.
                    decoder = DecoderFactory.createDecoderWithSurface(format, surface);
                    decoder.start();
                    decoder.stop();
                    decoder.release();
                }
                // The codec was already released above, so clearing it stops finally from
                // releasing it twice. If start or stop threw, the field stays set and finally
                // frees it.
                decoder = null;
                if( index > -1 ) {
                    supported = isSupportedSize(format.getInteger("width"), format.getInteger("height"), formats);
                } else {
                    // no video track to reject
                    supported = true;
                }

            } catch (IOException | InvalidParameterException | NullPointerException | IllegalStateException err) {
                supported = false;

            } finally {
                if( decoder != null )
                    decoder.release();
                if( mediaExtractor != null )
                    mediaExtractor.release();
            }
        }
        return supported;
    }

    /**
     * An empty list means the file looks playable. Otherwise 0 marks an unsupported sample rate, 1
     * a resolution over the cap, and 3 a path not ending in .mp4 or .mov or a failure to open or
     * decode.
     */
    public static ArrayList<Integer> getUnsupportedReasons(String path, Surface surface, ArrayList<Integer> formats) {
        ArrayList<Integer> reasons = new ArrayList<>();
        if( path.endsWith(".mp4") || path.endsWith(".mov") ) {
            MediaCodec vdecoder = null, vdecoderViewable = null, adecoder = null;
            MediaFormat aformat = null, vformat = null;
            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);

                int vindex = findTrackIndex(extractor, "video/");
                int aindex = findTrackIndex(extractor, "audio/");

                if( aindex > -1 ) {
                    aformat = extractor.getTrackFormat(aindex);
                }
                if( vindex > -1 ) {
                    vformat = extractor.getTrackFormat(vindex);
                }
                if( aindex > -1 ) {
                    adecoder = DecoderFactory.createDecoder(aformat);
                    adecoder.start();
                }
                // One audio and two video decoders are live at the same time, so the file gets
                // code 3 if any of the three cannot be created or started.
                if( vindex > -1 ) {
                    vdecoder = DecoderFactory.createDecoderWithSurface(vformat, surface);
                    vdecoder.start();
                    vdecoderViewable = DecoderFactory.createDecoderWithSurface(vformat, surface);
                    vdecoderViewable.start();
                }
                if( aindex > -1 ) {
                    adecoder.stop();
                    adecoder.release();
                }
                if( vindex > -1 ) {
                    vdecoder.stop();
                    vdecoderViewable.stop();
                    vdecoder.release();
                    vdecoderViewable.release();
                }
                // Nulling after the releases above prevents a double release in finally. A throw
                // before this point leaves the live codecs for finally to free.
                adecoder = null;
                vdecoder = null;
                vdecoderViewable = null;

                if( aindex > -1 ) {
                    boolean unsupported = !isSupportedSampleRate(aformat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    if( unsupported ) {
                        // audio sample rate not supported
                        reasons.add(Integer.valueOf(0));
                    }
                }
                if( vindex > -1 ) {
                    boolean unsupported = !isSupportedSize(vformat.getInteger("width"), vformat.getInteger("height"), formats);
                    if( unsupported ) {
                        // video resolution too large
                        reasons.add(Integer.valueOf(1));
                    }
                }
            } catch (IOException | InvalidParameterException | NullPointerException | IllegalStateException err) {
                // media could not be opened or decoded
                reasons.add(Integer.valueOf(3));

            } finally {
                if( adecoder != null )
                    adecoder.release();
                if( vdecoder != null )
                    vdecoder.release();
                if( vdecoderViewable != null )
                    vdecoderViewable.release();
                if( extractor != null )
                    extractor.release();
            }
        } else {
            reasons.add( Integer.valueOf(3) );
        }
        return reasons;
    }

}
