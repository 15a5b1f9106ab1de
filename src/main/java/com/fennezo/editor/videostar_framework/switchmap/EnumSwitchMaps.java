/*
 * Builds seven lookup tables, one per editor enum, that turn a constant's ordinal into a small
 * case number. Each array is sized by the enum's values().length and filled in the static
 * initializer with 1, 2, 3 and up, in the order the constants are listed. Entries the block never
 * sets keep Java's default 0, which matches none of those numbers. Every store sits in its own
 * try, so a constant the loaded enum lacks is skipped without stopping the rest. Code in the same
 * package reads the tables as map[x.ordinal()].
 */
package com.fennezo.editor.videostar_framework.switchmap;

import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.Filter2;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.StickerType;
import com.fennezo.editor.videostar_framework.types.ThemeType;

// Maps enum ordinals to the case indices used by switch statements over these enums.
class EnumSwitchMaps {
  /**
   * Sized by AudioClip.values().length, so every ordinal of the loaded enum is a valid index. It
   * is created at its declaration, which runs before the static block writes into it.
   */
  static final int audioClipMap[] = new int[AudioClip.values().length];
  /**
   * These six are blank finals. Java's definite-assignment rule makes the static block assign each
   * exactly once, and before any store into it.
   */
  static final int filter2Map[];
  static final int themeTypeMap[];
  static final int speedEffectMap[];
  static final int stickerTypeMap[];
  static final int audioEffectMap[];
  static final int frameEffectMap[];

  static {
    // Naming a constant the loaded AudioClip class does not define throws NoSuchFieldError.
    // Catching it around this single store leaves that slot at 0 and lets the later stores still
    // run.
    try {
      // The value depends on listing order, not on the ordinal. If VZApplauseAudioClip had ordinal
      // 5, audioClipMap[5] would become 1, and a lookup for that clip would give 1.
      audioClipMap[AudioClip.VZApplauseAudioClip.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZBoingAudioClip.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZBooAudioClip.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZClapsAudioClip.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZFailAudioClip.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZGiggleAudioClip.ordinal()] = 6;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZLaughAudioClip.ordinal()] = 7;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZTwangAudioClip.ordinal()] = 8;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZChristmasWishAudioClip.ordinal()] = 9;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZChristmasSantaAudioClip.ordinal()] = 10;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZKissAudioClip.ordinal()] = 11;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioClipMap[AudioClip.VZLoveyouAudioClip.ordinal()] = 12;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // The "no clip" constant still gets its own number, 13. That keeps it apart from the 0 left
      // in slots no store set.
      audioClipMap[AudioClip.VZNoAudioClip.ordinal()] = 13;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // Allocated just before its stores. Placing this assignment after them would break the
    // definite-assignment rule for the blank final.
    filter2Map = new int[Filter2.values().length];

    try {
      // Here the "no filter" constant comes first and gets 1, while the audio-clip table gives its
      // "no" constant the last number. Each table counts only in its own listing order.
      filter2Map[Filter2.VZNoFilter.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZMemoriesFilter.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZOldBWFilter.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZSpookyFilter.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZVintageFilter.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZNostalgiaFilter.ordinal()] = 6;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZCineFilter.ordinal()] = 7;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZNoirFilter.ordinal()] = 8;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZBlockbusterFilter.ordinal()] = 9;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZEpicFilter.ordinal()] = 10;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      filter2Map[Filter2.VZOldSchoolFilter.ordinal()] = 11;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // Twelve filter constants are listed, so the numbers run 1 to 12. Any further Filter2
      // constant keeps 0.
      filter2Map[Filter2.VZ70SFilter.ordinal()] = 12;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // Sized by ThemeType.values().length, so its indices are independent of the other tables'
    // sizes.
    themeTypeMap = new int[ThemeType.values().length];

    try {
      // Each table restarts at 1, so the same number means different constants in different
      // tables.
      themeTypeMap[ThemeType.VZOriginalTheme.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZChaplinTheme.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZSciFiTheme.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZ8MMTheme.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZHauntedTheme.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZLovestruckTheme.ordinal()] = 6;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZChristmasTheme.ordinal()] = 7;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      themeTypeMap[ThemeType.VZFunnyTalkTheme.ordinal()] = 8;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // Nine themes are listed, so themeTypeMap holds 1 to 9 and zeros for anything else.
      themeTypeMap[ThemeType.VZHiphopTheme.ordinal()] = 9;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // The smallest table. Only three SpeedEffect constants are listed, numbered 1 to 3.
    speedEffectMap = new int[SpeedEffect.values().length];

    try {
      speedEffectMap[SpeedEffect.VZNormal.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      speedEffectMap[SpeedEffect.VZFastForward.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // If VZSlowMotion is missing from the loaded enum, this slot stays 0. The entries for
      // VZNormal and VZFastForward are unaffected.
      speedEffectMap[SpeedEffect.VZSlowMotion.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // Sticker animations and plain stickers share one table and one sequence of numbers.
    stickerTypeMap = new int[StickerType.values().length];

    try {
      stickerTypeMap[StickerType.VZSmileySticker.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZHeartSticker.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZBoomSticker.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZKissSticker.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZLoveYouSticker.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZBeMineSticker.ordinal()] = 6;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZChristmasWishSticker.ordinal()] = 7;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // Entries 8 to 11 are animation constants. They take over the count straight after the plain
      // stickers.
      stickerTypeMap[StickerType.VZValentineHeartAnimation.ordinal()] = 8;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZValentineWishAnimation.ordinal()] = 9;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZChristmasTreeAnimation.ordinal()] = 10;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      stickerTypeMap[StickerType.VZChristmasGiftsAnimation.ordinal()] = 11;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // VZNoSticker is last with 12, so the "no sticker" case stays distinct from the 0 default.
      stickerTypeMap[StickerType.VZNoSticker.ordinal()] = 12;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // Five constants follow, numbered 1 to 5, with VZNoAudioEffect last.
    audioEffectMap = new int[AudioEffect.values().length];

    try {
      audioEffectMap[AudioEffect.VZBabyAudioEffect.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioEffectMap[AudioEffect.VZScaryAudioEffect.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioEffectMap[AudioEffect.VZEchoAudioEffect.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      audioEffectMap[AudioEffect.VZChipmunkAudioEffect.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // Because each store stands alone, a missing VZNoAudioEffect only leaves its own slot at 0.
      audioEffectMap[AudioEffect.VZNoAudioEffect.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    // The largest table in the block, with seventeen constants. Its numbers interleave playback,
    // action and instant-effect constants purely in listing order.
    frameEffectMap = new int[FrameEffect.values().length];

    try {
      // VZNormalPlayback takes 1, so a lookup for it gives 1.
      frameEffectMap[FrameEffect.VZNormalPlayback.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZBeatsAction.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZFluidInstantAction.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZLensInstantEffect.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZZoomPlayback.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZInsetPlayback.ordinal()] = 6;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZSpinInstantEffect.ordinal()] = 7;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZRGBSplitPlayback.ordinal()] = 8;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZBlackWhiteInstantEffect.ordinal()] = 9;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZPixelatePlayback.ordinal()] = 10;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZJitterPlayback.ordinal()] = 11;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZPulseInstantEffect.ordinal()] = 12;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZColorsFlickerAction.ordinal()] = 13;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZMirrorInstantEffect.ordinal()] = 14;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZShakePlayback.ordinal()] = 15;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      frameEffectMap[FrameEffect.VZLineArtInstantAction.ordinal()] = 16;
    } catch (java.lang.NoSuchFieldError ignored) {}

    try {
      // Last store of the static block, giving frameEffectMap its highest number, 17. When this
      // line finishes, all seven arrays are assigned and filled.
      frameEffectMap[FrameEffect.VZInvertInstantAction.ordinal()] = 17;
    } catch (java.lang.NoSuchFieldError ignored) {}

  }
}
