/*
 * Maps an integer effect id to a new EffectPass through a single switch. Each call builds a fresh
 * pass, and no instance is cached or shared between calls. An id without a case falls back to the
 * same pass as id 0 and logs a warning.
 */
package com.fennezo.editor.videostar.effect;

import android.util.Log;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

public class FilterFactory {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = FilterFactory.class.getSimpleName();

    /**
     * The ids are not contiguous: 0 and 1, then 4 to 48, then 201. Ids 2 and 3, 49 to 200,
     * anything above 201 and any negative id all reach the default branch. For example, 20 gives a
     * BoomOverlayFilter, while 2 gives a PassThroughFilter and a warning.
     */
    public static EffectPass create(int i, FrameBufferRenderer gLContext) {
        EffectPass effectPass;
        switch (i) {
            case 0:
                effectPass = new PassThroughFilter(gLContext);
                break;
            case 1:
                effectPass = new PassThroughFilter2(gLContext);
                break;
            // Ids 4 and 5 both build convolution passes, since SharpenFilter extends
            // ConvolutionFilter.
            case 4:
                effectPass = new ConvolutionFilter(gLContext);
                break;
            case 5:
                effectPass = new SharpenFilter(gLContext);
                break;
            case 6:
                effectPass = new PaletteCycleFilter(gLContext);
                break;
            case 7:
                effectPass = new PassThroughFilter22(gLContext);
                break;
            case 8:
                effectPass = new InvertFilter(gLContext);
                break;
            case 9:
                effectPass = new GrayscaleFilter(gLContext);
                break;
            case 10:
                effectPass = new JitterFilter2(gLContext);
                break;
            case 11:
                effectPass = new RampFilter(gLContext);
                break;
            case 12:
                effectPass = new NoiseFilter(gLContext);
                break;
            case 13:
                effectPass = new GrainOverlay(gLContext);
                break;
            case 14:
                effectPass = new CopyFilter(gLContext);
                break;
            case 15:
                effectPass = new ViewportFilter(gLContext);
                break;
            case 16:
                effectPass = new OrientationFilter(gLContext);
                break;
            case 17:
                effectPass = new PulseFilter(gLContext);
                break;
            case 18:
                effectPass = new JitterFilter(gLContext);
                break;
            case 19:
                effectPass = new MeshOverlay(gLContext);
                break;
            // Ids 20 and 42 build AnimatedOverlayFilter subclasses, which share the same zoom
            // animation and differ only in their texture.
            case 20:
                effectPass = new BoomOverlayFilter(gLContext);
                break;
            case 21:
                effectPass = new HeartOverlay(gLContext);
                break;
            case 22:
                effectPass = new SmileyOverlayFilter(gLContext);
                break;
            case 23:
                effectPass = new KissOverlayPass(gLContext);
                break;
            case 24:
                effectPass = new WarpMeshPass(gLContext);
                break;
            case 25:
                effectPass = new DualOverlayFilter(gLContext);
                break;
            case 26:
                effectPass = new HorrorOverlay(gLContext);
                break;
            case 27:
                effectPass = new GhostOverlay(gLContext);
                break;
            case 28:
                effectPass = new BlinkFilter(gLContext);
                break;
            case 29:
                effectPass = new ZoomOverlay(gLContext);
                break;
            case 30:
                effectPass = new RandomFlickerEffect(gLContext);
                break;
            case 31:
                effectPass = new ShadowOverlayFilter(gLContext);
                break;
            case 32:
                effectPass = new PulseScaleEffect(gLContext);
                break;
            case 33:
                effectPass = new SparkleEffect(gLContext);
                break;
            case 34:
                effectPass = new LeakOverlayPass(gLContext);
                break;
            case 35:
                effectPass = new DirectDrawPass(gLContext);
                break;
            case 36:
                effectPass = new FlickerFilter2(gLContext);
                break;
            case 37:
                effectPass = new ShapeOverlayFilter(gLContext);
                break;
            case 38:
                effectPass = new FlickerFilter(gLContext);
                break;
            case 39:
                effectPass = new FlipOverlay(gLContext);
                break;
            case 40:
                effectPass = new FlareOverlay(gLContext);
                break;
            case 41:
                effectPass = new LoveOverlayPass(gLContext);
                break;
            case 42:
                effectPass = new SparkleOverlayFilter(gLContext);
                break;
            case 43:
                effectPass = new PowOverlayFilter(gLContext);
                break;
            case 44:
                effectPass = new ValentinesAnimation(gLContext);
                break;
            case 45:
                effectPass = new HeartsSticker(gLContext);
                break;
            case 46:
                effectPass = new ChristmasAnimation(gLContext);
                break;
            case 47:
                effectPass = new WishSticker(gLContext);
                break;
            case 48:
                effectPass = new GiftSticker(gLContext);
                break;
            // The only id outside 0 to 48 that has its own case.
            case 201:
                effectPass = new TextureOverlayEffect(gLContext);
                break;
            default:
                // The caller still gets a usable pass, never null or an exception, and the log
                // names the rejected id.
                Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + i + ", setting to default");
                effectPass = new PassThroughFilter(gLContext);
                break;
        }
        return effectPass;
    }
}
