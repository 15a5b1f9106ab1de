/*
 * Maps numeric effect codes to newly constructed FrameEffect instances bound to the given
 * renderer. createEffect switches on effectType, and only code 400 reads overlayFilter, which it
 * forwards to createOverlayEffect to choose among the overlay-based effects. Both switches fall
 * back to BasicFilter for unlisted codes, so a non-null effect is always returned. The factory
 * only constructs the effect; prepare() is not called here.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

public class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();

    /**
     * For example, createEffect(400, 511, ctx) yields an EpicEffect, while createEffect(401, 511,
     * ctx) yields a MetalChaplinEffect and ignores the 511. Code 0 and any unknown code, such as
     * 999, both produce a BasicFilter.
     */
    public static FrameEffect createEffect(int effectType, int overlayFilter, FrameBufferRenderer context) {
        FrameEffect filterEffect;
        switch (effectType) {
            case 0:
                filterEffect = new BasicFilter(context);
                break;
            case 400:
                filterEffect = createOverlayEffect(overlayFilter, context);
                break;
            case 401:
                filterEffect = new MetalChaplinEffect(context);
                break;
            case 402:
                filterEffect = new HauntedEffect(context);
                break;
            case 403:
                filterEffect = new NoiseEffect(context);
                break;
            case 404:
                filterEffect = new FunnyTalksEffect(context);
                break;
            case 405:
                filterEffect = new HipHopEffect(context);
                break;
            case 406:
                filterEffect = new ScifiEffect(context);
                break;
            case 407:
                filterEffect = new LoveLightLeakFilter(context);
                break;
            case 408:
                filterEffect = new SnowfallEffect(context);
                break;
            default:
                filterEffect = new BasicFilter(context);
        }
        return filterEffect;
    }

    /**
     * Reached only for effectType 400. Cases match by value, so listing 511 after 512 changes
     * nothing. Gaps such as 504 or 505 fall through to BasicFilter.
     */
    private static FrameEffect createOverlayEffect(int overlayFilter, FrameBufferRenderer context) {
        FrameEffect overlayEffect;
        switch (overlayFilter) {
            case 502:
                overlayEffect = new Haunted1Effect(context);
                break;
            case 503:
                overlayEffect = new NostalgiaFilter(context);
                break;
            case 506:
                overlayEffect = new SepiaFilter(context);
                break;
            case 509:
                overlayEffect = new NoirFilter(context);
                break;
            case 510:
                overlayEffect = new BlockbusterOverlayEffect(context);
                break;
            case 512:
                overlayEffect = new OldschoolFilter(context);
                break;
            case 511:
                overlayEffect = new EpicEffect(context);
                break;
            case 513:
                overlayEffect = new Tmap70sEffect(context);
                break;
            case 514:
                overlayEffect = new CineEffect(context);
                break;
            case 515:
                overlayEffect = new SepiaOverlayEffect(context);
                break;
            case 516:
                overlayEffect = new EightmmEffect(context);
                break;
            default:
                overlayEffect = new BasicFilter(context);
        }
        return overlayEffect;
    }
}
