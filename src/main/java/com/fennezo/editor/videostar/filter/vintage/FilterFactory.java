package com.fennezo.editor.videostar.filter.vintage;

import android.util.Log;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Instantiates different filter types by id
 */
public class FilterFactory {
//<editor-fold defaultstate="collapsed" desc="Static fields">

    private static final String logTag = FilterFactory.class.getSimpleName();

//</editor-fold>


    /**
     * Returns a BaseEffect Filter by flavour id; flavour 400 picks a custom filter by filter id.
     * Unknown ids give a passthrough effect.
     *
     * @param flavourId flavour id
     * @param filterId  filter id, used for the custom flavour
     * @param glContext GL context for the effect
     * @return the effect
     */
    public static BaseEffect createFilter(int flavourId, int filterId, FrameBufferRenderer glContext) {
        // Flavour 0 and unknown flavour ids both give a passthrough effect, so a BaseEffect is
        // always returned and never null.
        switch (flavourId) {
            case 0:
                return new PassthroughEffect(glContext);

            // Only flavour 400 reads filterId; every other flavour ignores it.
            case 400:
                return createCustomFilter(filterId, glContext);

            case 401:
                return new MetalChaplinEffect(glContext);

            case 402:
                // Flavour 402 builds HauntedFilter. Custom filter 502 builds HauntedEffect, a
                // different class.
                return new HauntedFilter(glContext);

            case 403:
                return new NoiseFilter(glContext);

            case 404:
                return new FunnyTalksFilter(glContext);

            case 405:
                return new HipHopFilter(glContext);

            case 406:
                return new ScifiOverlayEffect(glContext);

            case 407:
                return new LoveLightLeakEffect(glContext);

            case 408:
                return new SnowfallEffect(glContext);

            default:
                Log.e(logTag, "getFlavourNameFromId: invalid flavourId: " + flavourId);
                return new PassthroughEffect(glContext);
        }
    }

    /**
     * Unknown filter ids are logged and fall back to a passthrough effect rather than failing.
     */
    private static BaseEffect createCustomFilter(int filterId, FrameBufferRenderer glContext) {
        switch (filterId) {
            case 502:
                return new HauntedEffect(glContext);

            case 503:
                return new NostalgiaEffect(glContext);

            case 506:
                return new SepiaEffect2(glContext);

            case 509:
                return new NoirEffect(glContext);

            case 510:
                return new BlockbusterEffect(glContext);

            case 511:
                // 511 matches the effect id EpicFilter passes to its base class.
                return new EpicFilter(glContext);

            case 512:
                return new OldSchoolEffect(glContext);

            case 513:
                return new Retro70sEffect(glContext);

            case 514:
                return new CineEffect(glContext);

            case 515:
                return new SepiaEffect(glContext);

            case 516:
                return new EightmmEffect(glContext);

            default:
                Log.e(logTag, "getFilterNameFromId: invalid filterID: "
                        + filterId
                        + " for custom flavour ");
                return new PassthroughEffect(glContext);
        }
    }

}
