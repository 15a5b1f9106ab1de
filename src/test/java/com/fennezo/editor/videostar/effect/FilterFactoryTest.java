/*
 * Two id-to-effect factories are tested, each building its effects on a
 * FrameBufferRenderer(false). This package's FilterFactory.create turns a pass id into an
 * EffectPass, whose effectId and class are checked. The vintage FilterFactory.createFilter takes a
 * flavour and a filter id and returns a BaseEffect, whose effectId is read by reflection. The ids,
 * including the ones that map to another effect's id, are listed in the tests.
 */
package com.fennezo.editor.videostar.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennezo.editor.videostar.filter.vintage.BaseEffect;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterFactoryTest {

    /** Every id the app's pass factory lists. */
    static final int[] PASS_IDS = {0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 201};

    /**
     * These filter ids are each passed with flavour 400 and must come back as their own id.
     */
    static final int[] FILTER_IDS = {502, 503, 506, 509, 510, 511, 512, 513, 514, 515, 516};

    /**
     * effectId is looked up on BaseEffect itself and made accessible, so it can be read from any
     * subclass the factory returns.
     */
    private static int effectId(BaseEffect effect) throws Exception {
        Field f = BaseEffect.class.getDeclaredField("effectId");
        f.setAccessible(true);
        return f.getInt(effect);
    }

    @Test
    public void everyPassIdGivesThePassOfThatEffect() {
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        for (int id : PASS_IDS) {
            EffectPass pass = FilterFactory.create(id, gl);
            // Ids 5 and 24 report the ids of other effects, 4 and 19; every other listed id
            // reports itself. For example, 24 yields effectId 19 while its class is WarpMeshPass.
            int expected = id == 5 ? 4 : id == 24 ? 19 : id;
            assertEquals("id " + id + " gave " + pass.getClass().getSimpleName(), expected, pass.effectId);
        }
        assertTrue(FilterFactory.create(19, gl) instanceof MeshOverlay);
        assertTrue(FilterFactory.create(24, gl) instanceof WarpMeshPass);
        assertTrue(FilterFactory.create(33, gl) instanceof SparkleEffect);
        assertTrue(FilterFactory.create(201, gl) instanceof TextureOverlayEffect);
        // 49 is not in PASS_IDS and still yields an object, a PassThroughFilter.
        assertTrue(FilterFactory.create(49, gl) instanceof PassThroughFilter);
    }

    @Test
    public void everyFlavourAndFilterIdGivesTheEffectOfThatId() throws Exception {
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        // With filter 500, each flavour from 401 to 408 gives an effect whose id is the flavour.
        for (int flavour = 401; flavour <= 408; flavour++) {
            BaseEffect effect = com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(flavour, 500, gl);
            assertEquals(effect.getClass().getSimpleName(), flavour, effectId(effect));
        }
        for (int filter : FILTER_IDS) {
            // With flavour 400, the filter id decides the effect instead.
            BaseEffect effect = com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(400, filter, gl);
            assertEquals("filter " + filter + " gave " + effect.getClass().getSimpleName(), filter, effectId(effect));
        }
        // Flavour 0 with filter 502 and flavour 400 with filter 504 (not in FILTER_IDS) both give
        // effect 500.
        assertEquals(500, effectId(com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(0, 502, gl)));
        assertEquals(500, effectId(com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(400, 504, gl)));
    }
}
