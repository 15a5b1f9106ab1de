/*
 * Converts editor enum values to integer codes and back: audio clips, audio effects, speeds,
 * themes, stickers, frame effects and filters. Two static lookups also go from codes to bundled
 * MediaResource audio. Each to...Code method and its matching reverse method use the same pairs
 * for every listed constant; for example, toTheme(toThemeCode(VZChaplinTheme)) goes to 401 and
 * back to VZChaplinTheme. Unlisted inputs give -1 going to a code and null coming back. The class
 * holds no fields, and code ranges overlap between kinds, so a code alone does not say which enum
 * it belongs to.
 */
package com.fennezo.editor.videostar_framework.switchmap;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.Filter2;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.StickerType;
import com.fennezo.editor.videostar_framework.types.ThemeType;

public class EffectCodeMapper {

    /**
     * Audio clip codes are 100 and 107 to 118, so 101 to 106 never come out of this method. The
     * cases are not in numeric order; for example, Boo is 111 while Boing is 108, so match by name
     * rather than position. A null argument throws NullPointerException, as any switch on a null
     * enum does.
     */
    public int toAudioClipCode(AudioClip audioClip) {
        switch (audioClip) {
            case VZNoAudioClip:
                return 100;

            case VZApplauseAudioClip:
                return 107;

            case VZBooAudioClip:
                return 111;

            case VZBoingAudioClip:
                return 108;

            case VZClapsAudioClip:
                return 110;

            case VZFailAudioClip:
                return 109;

            case VZGiggleAudioClip:
                return 112;

            case VZLaughAudioClip:
                return 113;

            case VZTwangAudioClip:
                return 114;

            case VZKissAudioClip:
                return 115;

            case VZLoveyouAudioClip:
                return 116;
            case VZChristmasWishAudioClip:
                return 117;
            case VZChristmasSantaAudioClip:
                return 118;
        }
        // Reached only for a constant without a case. toAudioClip has no case for -1 and turns it
        // back into null.
        return -1;
    }

    /**
     * Inverse of toAudioClipCode. Codes 101 to 106 give null here, but 100 gives VZNoAudioClip,
     * while toAudioEffect reads the same 100 as VZNoAudioEffect.
     */
    public AudioClip toAudioClip(int clipCode) {
        switch (clipCode) {
            case 100:
                return AudioClip.VZNoAudioClip;

            case 107:
                return AudioClip.VZApplauseAudioClip;

            case 108:
                return AudioClip.VZBoingAudioClip;

            case 110:
                return AudioClip.VZClapsAudioClip;

            case 111:
                return AudioClip.VZBooAudioClip;

            case 109:
                return AudioClip.VZFailAudioClip;

            case 112:
                return AudioClip.VZGiggleAudioClip;

            case 113:
                return AudioClip.VZLaughAudioClip;

            case 114:
                return AudioClip.VZTwangAudioClip;

            case 115:
                return AudioClip.VZKissAudioClip;

            case 116:
                return AudioClip.VZLoveyouAudioClip;
            case 117:
                return AudioClip.VZChristmasWishAudioClip;
            case 118:
                return AudioClip.VZChristmasSantaAudioClip;
        }
        return null;
    }

    /**
     * Audio effect codes are 100, 101, 102, 105 and 106. They share only 100 with the clip codes,
     * which otherwise start at 107.
     */
    public int toAudioEffectCode(AudioEffect audioEffect) {
        switch (audioEffect) {
            case VZNoAudioEffect:
                return 100;

            case VZChipmunkAudioEffect:
                return 101;

            case VZBabyAudioEffect:
                return 102;

            case VZEchoAudioEffect:
                return 106;

            case VZScaryAudioEffect:
                return 105;
        }
        return -1;
    }

    /**
     * Slow motion is 50 and fast forward is 49. Normal speed is 0, the same code used by
     * VZOriginalTheme, VZNoSticker and VZNormalPlayback.
     */
    public int toSpeedCode(SpeedEffect speedEffect) {
        switch (speedEffect) {
            case VZNormal:
                return 0;

            case VZSlowMotion:
                return 50;

            case VZFastForward:
                return 49;
        }
        return -1;
    }

    /**
     * Theme codes are 0 and 401 to 408. toThemeAudio takes the same codes, but only six of them
     * (401, 402, 403, 406, 407 and 408) have an audio resource.
     */
    public int toThemeCode(ThemeType themeType) {
        switch (themeType) {
            case VZOriginalTheme:
                return 0;

            case VZChaplinTheme:
                return 401;

            case VZHiphopTheme:
                return 405;

            case VZSciFiTheme:
                return 406;

            case VZ8MMTheme:
                return 403;

            case VZHauntedTheme:
                return 402;

            case VZFunnyTalkTheme:
                return 404;
            case VZLovestruckTheme:
                return 407;
            case VZChristmasTheme:
                return 408;
        }
        return -1;
    }

    /**
     * Sticker codes are 0, 21 to 23 and 41 to 48. VZBoomSticker sits at 43 in the later group, not
     * beside the other early stickers at 21 to 23.
     */
    public int toStickerCode(StickerType stickerType) {
        switch (stickerType) {
            case VZNoSticker:
                return 0;

            case VZHeartSticker:
                return 21;

            case VZBoomSticker:
                return 43;

            case VZKissSticker:
                return 23;

            case VZSmileySticker:
                return 22;
            case VZLoveYouSticker:
                return 41;
            case VZBeMineSticker:
                return 42;
            case VZValentineWishAnimation:
                return 44;
            case VZValentineHeartAnimation:
                return 45;
            case VZChristmasTreeAnimation:
                return 46;
            case VZChristmasWishSticker:
                return 47;
            case VZChristmasGiftsAnimation:
                return 48;
        }

        return -1;
    }

    /**
     * Frame effect codes are sparse: 0, 1, 6, 7, 8, 10 to 14, 16 to 19, 24, 25 and 35. Values in
     * the gaps, such as 2 or 20, have no constant.
     */
    public int toPlaybackCode(FrameEffect playbackType) {
        switch (playbackType) {
            case VZNormalPlayback:
                return 0;
            case VZBeatsAction:
                return 12;
            case VZBlackWhiteInstantEffect:
                return 1;
            case VZColorsFlickerAction:
                return 6;
            case VZFluidInstantAction:
                return 13;
            case VZInsetPlayback:
                return 19;
            case VZInvertInstantAction:
                return 7;
            case VZJitterPlayback:
                return 10;
            case VZLensInstantEffect:
                return 24;
            case VZMirrorInstantEffect:
                return 16;
            case VZPixelatePlayback:
                return 14;
            case VZPulseInstantEffect:
                return 11;
            case VZRGBSplitPlayback:
                return 8;
            case VZShakePlayback:
                return 18;
            case VZSpinInstantEffect:
                return 25;
            case VZZoomPlayback:
                return 17;
            case VZLineArtInstantAction:
                return 35;
        }
        return -1;
    }

    /**
     * Filter codes lie in 500 to 516, with VZNoFilter at 500 rather than 0 as in themes and
     * stickers. Codes 501, 504, 505, 507 and 508 are not used.
     */
    public int toFilterCode(Filter2 filterType) {
        switch (filterType) {
            case VZNoFilter:
                return 500;

            case VZCineFilter:
                return 514;

            case VZEpicFilter:
                return 511;

            case VZNoirFilter:
                return 509;

            case VZOldBWFilter:
                return 515;

            case VZMemoriesFilter:
                return 506;

            case VZSpookyFilter:
                return 502;

            case VZBlockbusterFilter:
                return 510;

            case VZ70SFilter:
                return 513;

            case VZNostalgiaFilter:
                return 503;

            case VZOldSchoolFilter:
                return 512;

            case VZVintageFilter:
                return 516;
        }
        return -1;
    }

    /**
     * Inverse of toPlaybackCode. Any gap value, such as 2 or 20, falls through to null, so a null
     * result means the code is not a frame effect code.
     */
    public FrameEffect toPlaybackType(int type) {
        switch (type) {
            case 0:
                return FrameEffect.VZNormalPlayback;

            case 12:
                return FrameEffect.VZBeatsAction;

            case 1:
                return FrameEffect.VZBlackWhiteInstantEffect;

            case 6:
                return FrameEffect.VZColorsFlickerAction;

            case 13:
                return FrameEffect.VZFluidInstantAction;

            case 7:
                return FrameEffect.VZInvertInstantAction;

            case 10:
                return FrameEffect.VZJitterPlayback;

            case 18:
                return FrameEffect.VZShakePlayback;

            case 16:
                return FrameEffect.VZMirrorInstantEffect;

            case 19:
                return FrameEffect.VZInsetPlayback;

            case 24:
                return FrameEffect.VZLensInstantEffect;

            case 14:
                return FrameEffect.VZPixelatePlayback;

            case 11:
                return FrameEffect.VZPulseInstantEffect;

            case 25:
                return FrameEffect.VZSpinInstantEffect;

            case 8:
                return FrameEffect.VZRGBSplitPlayback;

            case 17:
                return FrameEffect.VZZoomPlayback;

            case 35:
                return FrameEffect.VZLineArtInstantAction;
        }
        return null;
    }

    /**
     * Only 0, 49 and 50 map. Anything else, including a theme code like 401, gives null.
     */
    public SpeedEffect toSpeed(int type) {
        switch (type) {
            case 49:
                return SpeedEffect.VZFastForward;

            case 50:
                return SpeedEffect.VZSlowMotion;

            case 0:
                return SpeedEffect.VZNormal;
        }
        return null;
    }

    /**
     * Accepts 100, 101, 102, 105 and 106. Codes 103 and 104 return null, and so does a clip code
     * such as 107.
     */
    public AudioEffect toAudioEffect(int type) {
        switch (type) {
            case 100:
                return AudioEffect.VZNoAudioEffect;

            case 102:
                return AudioEffect.VZBabyAudioEffect;

            case 101:
                return AudioEffect.VZChipmunkAudioEffect;

            case 106:
                return AudioEffect.VZEchoAudioEffect;

            case 105:
                return AudioEffect.VZScaryAudioEffect;
        }
        return null;
    }

    /**
     * Inverse of toFilterCode. 0 returns null here, although 0 is a valid code for toTheme,
     * toSticker, toSpeed and toPlaybackType.
     */
    public Filter2 toFilter(int type) {
        switch (type) {
            case 500:
                return Filter2.VZNoFilter;

            case 510:
                return Filter2.VZBlockbusterFilter;

            case 511:
                return Filter2.VZEpicFilter;

            case 506:
                return Filter2.VZMemoriesFilter;

            case 509:
                return Filter2.VZNoirFilter;

            case 503:
                return Filter2.VZNostalgiaFilter;

            case 515:
                return Filter2.VZOldBWFilter;

            case 512:
                return Filter2.VZOldSchoolFilter;

            case 513:
                return Filter2.VZ70SFilter;

            case 502:
                return Filter2.VZSpookyFilter;

            case 516:
                return Filter2.VZVintageFilter;

            case 514:
                return Filter2.VZCineFilter;

        }
        return null;
    }

    /**
     * Inverse of toThemeCode, and its codes are the inputs toThemeAudio expects. For example,
     * toTheme(402) is VZHauntedTheme and toThemeAudio(402) is DAZZLE_HAUNTED_TRACK_AUDIO.
     */
    public ThemeType toTheme(int type) {
        switch (type) {
            case 0:
                return ThemeType.VZOriginalTheme;

            case 401:
                return ThemeType.VZChaplinTheme;

            case 406:
                return ThemeType.VZSciFiTheme;

            case 403:
                return ThemeType.VZ8MMTheme;

            case 402:
                return ThemeType.VZHauntedTheme;

            case 404:
                return ThemeType.VZFunnyTalkTheme;

            case 405:
                return ThemeType.VZHiphopTheme;
            case 407:
                return ThemeType.VZLovestruckTheme;
            case 408:
                return ThemeType.VZChristmasTheme;
        }
        return null;
    }

    /**
     * Inverse of toStickerCode. Codes between 23 and 41, such as 30, give null.
     */
    public StickerType toSticker(int type) {
        switch (type) {
            case 0:
                return StickerType.VZNoSticker;

            case 43:
                return StickerType.VZBoomSticker;

            case 21:
                return StickerType.VZHeartSticker;

            case 23:
                return StickerType.VZKissSticker;

            case 22:
                return StickerType.VZSmileySticker;

            case 42:
                return StickerType.VZBeMineSticker;

            case 41:
                return StickerType.VZLoveYouSticker;
            case 44:
                return StickerType.VZValentineWishAnimation;
            case 45:
                return StickerType.VZValentineHeartAnimation;
            case 46:
                return StickerType.VZChristmasTreeAnimation;
            case 47:
                return StickerType.VZChristmasWishSticker;
            case 48:
                return StickerType.VZChristmasGiftsAnimation;
        }
        return null;
    }

    /**
     * Static and keyed by theme code, not by ThemeType, so callers convert with toThemeCode first.
     * Codes 0, 404 and 405 are valid themes yet return null, so null is a normal result for those
     * themes and not only for bad codes. For example, toThemeAudio(toThemeCode(VZHiphopTheme)) is
     * toThemeAudio(405), which is null.
     */
    public static MediaResource toThemeAudio(int type) {
        switch (type) {
            case 401:
                return MediaResource.CHARLIE_CHAPLIN_FILTER_AUDIO;

            case 406:
                return MediaResource.SCIFI_AUDIO;

            case 403:
                return MediaResource.EIGHT_MM_AUDIO;

            case 402:
                return MediaResource.DAZZLE_HAUNTED_TRACK_AUDIO;

            case 407:
                return MediaResource.LOVE_AUDIO;
            case 408:
                return MediaResource.JINGLE_BELL_AUDIO;
        }
        return null;
    }

    /**
     * Keyed by the codes from toAudioClipCode. All twelve clip codes from 107 to 118 have a
     * resource. Code 100 (VZNoAudioClip) returns null, as does any audio effect code.
     */
    public static MediaResource toSoundEffect(int type) {
        switch (type) {
            case 107:
                return MediaResource.APPLAUSE_AUDIO;

            case 108:
                return MediaResource.BOING_AUDIO;

            case 111:
                return MediaResource.BOO_AUDIO;

            case 110:
                return MediaResource.CLAP_AUDIO;

            case 109:
                return MediaResource.FAIL_AUDIO;

            case 112:
                return MediaResource.GIGGLE_AUDIO;

            case 113:
                return MediaResource.LAUGH_AUDIO;

            case 114:
                return MediaResource.TWANG_AUDIO;

            case 115:
                return MediaResource.KISS_AUDIO;

            case 116:
                return MediaResource.LOVEYOU_AUDIO;
            case 117:
                return MediaResource.XMAS_AUDIO;
            case 118:
                return MediaResource.HOHOHO_AUDIO;
        }
        return null;
    }
}
