package com.fennezo.editor.videostar_framework.types;

/**
 * Stickers and animations of the framework's player; EffectCodeMapper gives their codes.
 */
public enum StickerType {
    VZSmileySticker,
    VZHeartSticker,
    VZBoomSticker,
    VZKissSticker,
    VZLoveYouSticker,
    VZBeMineSticker,
    VZChristmasWishSticker,
    VZValentineHeartAnimation,
    VZValentineWishAnimation,
    VZChristmasTreeAnimation,
    VZChristmasGiftsAnimation,
    VZNoSticker
}
