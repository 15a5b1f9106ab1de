/*
 * Maps an integer effect id to a new instance of a RenderPass subclass, bound to the given
 * renderer. Each call builds a fresh object, so timers, textures and animation counters are not
 * shared between two results. An id with no case falls to the default and produces an
 * IdentityPass, the same as id 0.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

/**
 * Creates instances of specific filter classes based on integer id.
 */
public class FilterFactory {
    private static final String TAG = FilterFactory.class.getSimpleName();

    /**
     * Creates an effect based on id.
     * @param id The id of the effect to be created.
     * @param glHelper An instance of the renderer that will render the effect.
     * @return An instance of an effect.
     */
    public static RenderPass create(final int id, final FrameBufferRenderer glHelper) {
        // Cases are not in numeric order, and a new id needs its own distinct case label, since
        // Java rejects duplicate labels. For example, create(42, r) gives BeMineFilter, create(20,
        // r) gives BoomFilter and create(201, r) gives FrameTextureRenderer.
        switch (id) {
            case 1:
                return new PassthroughFilter(glHelper);
            case 4:
                return new ConvolutionFilter(glHelper);
            // Id 5 builds an EdgeDetectFilter, which passes 4 as its RenderPass id, the same id as
            // the plain ConvolutionFilter of case 4.
            case 5:
                return new EdgeDetectFilter(glHelper);
            case 6:
                return new ColorCycleFilter(glHelper);
            case 17:
                return new PulseZoomFilter(glHelper);
            case 8:
                return new PlainFilter(glHelper);
            case 9:
                return new ColorMatrixFilter(glHelper);
            case 10:
                return new JitterOrientationEffect(glHelper);
            case 11:
                return new PulseFilter(glHelper);
            case 12:
                return new RandomBrightnessFilter(glHelper);
            case 13:
                return new JitterEffect(glHelper);
            case 14:
                return new PlainPass(glHelper);
            case 16:
                return new OrientationPass(glHelper);
            case 18:
                return new ShakeFilter(glHelper);
            case 19:
                return new GridMeshEffect(glHelper);
            case 22:
                return new SmileyFilter(glHelper);
            case 23:
                return new KissOverlayEffect(glHelper);
            case 24:
                return new GridWarpPass(glHelper);
            case 25:
                return new SpinOverlayFilter(glHelper);
            case 26:
                return new BlinkOverlayEffect(glHelper);
            case 27:
                return new RandomOverlayEffect(glHelper);
            case 28:
                return new InvertEffect(glHelper);
            case 29:
                return new PulseZoomEffect(glHelper);
            case 42:
                return new BeMineFilter(glHelper);
            case 20:
                return new BoomFilter(glHelper);
            case 21:
                return new HeartOverlayEffect(glHelper);
            case 15:
                return new ViewportFilter(glHelper);
            case 45:
                return new HeartsOverlay(glHelper);
            case 46:
                return new ChristmasAnimFilter(glHelper);
            case 47:
                return new XmasWishFilter(glHelper);
            case 48:
                return new XmasGiftOverlay(glHelper);
            case 34:
                return new NoisePass(glHelper);
            case 35:
                return new CopyPass(glHelper);
            case 36:
                return new FlickerFilter2(glHelper);
            case 37:
                return new GlitchFilter(glHelper);
            case 38:
                return new BlinkPass(glHelper);
            case 39:
                return new FlipEffect(glHelper);
            case 40:
                return new RotatingFilter(glHelper);
            case 41:
                return new TexturePass(glHelper);

            // Id 0 and every unmatched id both yield IdentityPass, so the result alone does not
            // tell a caller whether its id was recognised.
            case 0:
                return new IdentityPass(glHelper);
            case 7:
                return new CopyFilter(glHelper);
            case 30:
                return new FlickerFilter(glHelper);
            case 31:
                return new OverlayFilter(glHelper);
            case 32:
                return new PulseScaleEffect(glHelper);
            case 33:
                return new PulseEffect(glHelper);
            case 43:
                return new PowFilter(glHelper);
            case 44:
                return new VdayTextureEffect(glHelper);
            // 201 lies outside the 0 to 48 span that every other case uses.
            case 201:
                return new FrameTextureRenderer(glHelper);

            // For example, create(2, r) or create(-1, r) return an IdentityPass, so this method
            // does not return null for an unknown id.
            default:
                return new IdentityPass(glHelper);
        }
    }

}
