/*
 * Checks the two effect factories by id. FilterFactory.create must return a RenderPass whose
 * effectId matches the id asked for, except for two ids that map to other effects.
 * EffectFactory.createEffect must return a FrameEffect whose id field, read through intField,
 * matches the flavour or filter asked for. A few unknown ids are checked to fall back to id 500.
 */
package com.fennezo.editor.videostar_framework.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennezo.editor.videostar_framework.effects2.EffectFactory;
import com.fennezo.editor.videostar_framework.effects2.FrameEffect;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterFactoryTest {

    /** Every id the framework's pass factory lists. */
    static final int[] PASS_IDS = {0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 201};

    /** The filter ids of the custom flavour (400). */
    static final int[] FILTER_IDS = {502, 503, 506, 509, 510, 511, 512, 513, 514, 515, 516};

    /**
     * Searches from the runtime class up through each superclass, because getDeclaredField sees
     * only fields declared by that one class; the first class that declares the name wins, and
     * NoSuchFieldException is thrown once the chain runs past Object.
     */
    static int intField(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read fields that are not public; getInt also widens byte, short and
                // char fields.
                f.setAccessible(true);
                return f.getInt(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void everyPassIdGivesThePassOfThatEffect() throws Exception {
        // One renderer built with false is shared by every create call in this test.
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        for (int id : PASS_IDS) {
            RenderPass pass = FilterFactory.create(id, gl);
            // Edge detection (5) runs as the convolution (4); Lens (24) is a second mesh of Inset (19).
            int expected = id == 5 ? 4 : id == 24 ? 19 : id;
            // The message names the id and the class returned, so a failure shows which mapping
            // broke.
            assertEquals("id " + id + " gave " + pass.getClass().getSimpleName(), expected, pass.effectId);
        }
        // The catalogue's "Inset", "Lens", "Love you" and "Pow", and the text overlay the renderer
        // casts.
        assertTrue(FilterFactory.create(19, gl) instanceof GridMeshEffect);
        assertTrue(FilterFactory.create(24, gl) instanceof GridWarpPass);
        assertTrue(FilterFactory.create(41, gl) instanceof TexturePass);
        assertTrue(FilterFactory.create(43, gl) instanceof PowFilter);
        assertTrue(FilterFactory.create(201, gl) instanceof FrameTextureRenderer);
        assertTrue(FilterFactory.create(2, gl) instanceof IdentityPass);
    }

    @Test
    public void everyFlavourAndFilterIdGivesTheEffectOfThatId() throws Exception {
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        for (int flavour = 401; flavour <= 408; flavour++) {
            // Filter 500 is paired with each flavour from 401 to 408, and each result's id must
            // equal the flavour.
            FrameEffect effect = EffectFactory.createEffect(flavour, 500, gl);
            assertEquals(effect.getClass().getSimpleName(), flavour, intField(effect, "id"));
        }
        for (int filter : FILTER_IDS) {
            FrameEffect effect = EffectFactory.createEffect(400, filter, gl);
            assertEquals("filter " + filter + " gave " + effect.getClass().getSimpleName(), filter, intField(effect, "id"));
        }
        // No flavour, an unknown flavour and an unknown filter draw the frame as it is.
        assertEquals(500, intField(EffectFactory.createEffect(0, 502, gl), "id"));
        assertEquals(500, intField(EffectFactory.createEffect(499, 500, gl), "id"));
        // 504 is one of the gaps in FILTER_IDS.
        assertEquals(500, intField(EffectFactory.createEffect(400, 504, gl), "id"));
    }
}
