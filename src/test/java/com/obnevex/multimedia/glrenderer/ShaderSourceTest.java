/*
 * Checks, under Robolectric, that ShaderSource's programs match the effect objects built by two
 * pairs of factories. For each effect id, both objects must name the same program id, read by
 * reflection from a private field. check then compares the uniform names their project classes
 * pass as literals to getUniformLocation, scanned from the .java sources, with the uniforms
 * declared in the program's vertex and fragment text.
 */
package com.obnevex.multimedia.glrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shaders against the effect classes: every program a factory's class asks for exists and
 * declares every uniform that the class (or its base classes) looks up by name in its source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShaderSourceTest {

    /**
     * Effect ids given to both FilterFactory.create calls; each must yield an object with an int
     * field shaderId.
     */
    private static final int[] PASS_IDS = {0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
            201};
    /**
     * Flavour 0 stands for flavour 400 tried with each FILTER_IDS entry; every other flavour is
     * tried only with filter 500, so the legacy test builds 11 + 8 = 19 pairs of effects.
     */
    private static final int[] FLAVOUR_IDS = {0, 401, 402, 403, 404, 405, 406, 407, 408};
    private static final int[] FILTER_IDS = {502, 503, 506, 509, 510, 511, 512, 513, 514, 515, 516};
    /**
     * Captures the literal in calls like getUniformLocation(mProgram, "uAlpha") as uAlpha; the
     * first argument may hold no comma or semicolon, and a name built at run time is not found.
     */
    private static final Pattern LOOKUP = Pattern.compile("getUniformLocation\\(\\s*[^,;]+,\\s*\"(\\w+)\"\\s*\\)");
    /**
     * After an optional precision word and the type, captures all up to the semicolon, so "uniform
     * highp float a, b[4];" yields "a, b[4]".
     */
    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+([^;]+);");

    /**
     * Walks from the object's own class up its superclasses and returns the first declaration,
     * made accessible so private or inherited fields can be read; null when no class in the chain
     * declares it.
     */
    private static Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static int intField(Object o, String name) throws Exception {
        return field(o, name).getInt(o);
    }

    /**
     * The overlay and tone-map samplers that a filter of the MultiTextureFilter / OverlayEffect
     * kind looks up only when it has their resource: those it has none for.
     */
    private static Set<String> absentSamplers(Object effect) throws Exception {
        // Each row: the resource field, the texture field tried when the resource field is not
        // declared, and the sampler uniform they govern.
        String[][] slots = {{"texture0Resource", "overlayTexture", "sTexture0"},
                {"texture00Resource", "overlay2Texture", "sTexture00"},
                {"tmapResource", "tmapTexture", "sTextureTM"}};
        Set<String> absent = new HashSet<>();
        // For an effect with neither base in its chain, no slot is examined and the set stays
        // empty.
        boolean filter = false;
        for (Class<?> c = effect.getClass(); c != null; c = c.getSuperclass()) {
            filter |= c.getName().endsWith("vintage.MultiTextureFilter") || c.getName().endsWith("effects2.OverlayEffect");
        }
        for (String[] slot : filter ? slots : new String[0][]) {
            Field f = field(effect, slot[0]);
            if (f == null) {
                f = field(effect, slot[1]);
            }
            if (f != null) {
                Object value = f.get(effect);
                // A null value or an Integer of 0 or less means no resource, so texture0Resource =
                // 0 marks sTexture0 absent; a slot with neither field declared marks nothing.
                if (value == null || (value instanceof Integer && (Integer) value <= 0)) {
                    absent.add(slot[2]);
                }
            }
        }
        return absent;
    }

    /** The uniform names looked up in the sources of the class and its project superclasses. */
    private static Set<String> lookedUp(Class<?> c) throws IOException {
        Set<String> names = new HashSet<>();
        // Stops at the first class outside com.fennezo, such as Object, so only project sources
        // are read.
        for (; c.getName().startsWith("com.fennezo"); c = c.getSuperclass()) {
            // The path is relative to the working directory, so the test must run from the module
            // root; a class without a file there makes readAllBytes throw.
            Path source = Paths.get("src/main/java", c.getName().replace('.', '/') + ".java");
            Matcher m = LOOKUP.matcher(new String(Files.readAllBytes(source), "UTF-8"));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    private static Set<String> declared(String... sources) {
        Set<String> names = new HashSet<>();
        for (String source : sources) {
            Matcher m = UNIFORM.matcher(source);
            while (m.find()) {
                for (String name : m.group(1).split(",")) {
                    // Brackets are stripped and spaces trimmed, so "a, b[4]" adds a and b.
                    names.add(name.replaceAll("\\[.*\\]", "").trim());
                }
            }
        }
        return names;
    }

    private static void check(String what, Object effect, String vertex, String fragment, Set<String> required)
            throws Exception {
        Set<String> uniforms = declared(vertex, fragment);
        Set<String> wanted = lookedUp(effect.getClass());
        wanted.addAll(required);
        Set<String> absent = absentSamplers(effect);
        // Removed after required is added, so a sampler the effect lacks is not demanded even if
        // required lists it.
        wanted.removeAll(absent);
        for (String name : wanted) {
            assertTrue(what + " (" + effect.getClass().getSimpleName() + ") lacks " + name, uniforms.contains(name));
        }
        // A sampler the class never binds would read texture unit 0, the frame.
        for (String name : absent) {
            assertTrue(what + " (" + effect.getClass().getSimpleName() + ") declares unbound " + name,
                    !uniforms.contains(name));
        }
        // Substring tests: aTextureCoord1 alone would also satisfy the aTextureCoord test.
        assertTrue(what, vertex.contains("attribute vec4 aPosition") && vertex.contains("aTextureCoord"));
    }

    @Test
    public void everyPassProgramDeclaresTheUniformsOfItsClasses() throws Exception {
        // One renderer serves every effect the loop builds; the effects are only built and
        // inspected, never drawn.
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        Set<String> basic = new HashSet<>();
        basic.add("uMVPMatrix");
        basic.add("uTexMatrix");
        basic.add("sTexture");
        for (int id : PASS_IDS) {
            Object[] twins = {com.fennezo.editor.videostar.effect.FilterFactory.create(id, gl),
                    com.fennezo.editor.videostar_framework.effects.FilterFactory.create(id, gl)};
            // Both engines draw one effect id with one program.
            assertEquals("shader of id " + id, intField(twins[0], "shaderId"), intField(twins[1], "shaderId"));
            for (Object pass : twins) {
                int shaderId = intField(pass, "shaderId");
                check("pass shader " + shaderId, pass, ShaderSource.getVertexSource(shaderId),
                        ShaderSource.getFragmentSource(shaderId), basic);
            }
        }
    }

    @Test
    public void everyLegacyProgramDeclaresTheUniformsOfItsClasses() throws Exception {
        FrameBufferRenderer gl = new FrameBufferRenderer(false);
        Set<String> basic = new HashSet<>();
        basic.add("uMVPMatrix");
        basic.add("uTexMatrix");
        basic.add("sTexture");
        for (int flavour : FLAVOUR_IDS) {
            for (int filter : flavour == 0 ? FILTER_IDS : new int[]{500}) {
                // Flavour 0 with filter 502 gives both factories (400, 502); flavour 401 gives
                // (401, 500).
                int flavourId = flavour == 0 ? 400 : flavour;
                Object[] twins = {
                        com.fennezo.editor.videostar.filter.vintage.FilterFactory.createFilter(flavourId, filter, gl),
                        com.fennezo.editor.videostar_framework.effects2.EffectFactory.createEffect(flavourId, filter, gl)};
                // The vintage class keeps the program id in effectId, the effects2 class in id;
                // both must agree before the shared sources are read.
                assertEquals("program of " + flavourId + "/" + filter, intField(twins[0], "effectId"), intField(twins[1], "id"));
                int id = intField(twins[0], "effectId");
                String vertex = ShaderSource.getLegacyVertexSource(id);
                check("legacy program " + id, twins[0], vertex, ShaderSource.getLegacyFragmentSource(id), basic);
                check("legacy program " + id, twins[1], vertex, ShaderSource.getLegacyFragmentSource(id), basic);
                assertTrue(vertex.contains("aTextureCoord1") && vertex.contains("aTextureCoord2"));
            }
        }
        // The live-preview grids ask by FILTER_VIDEO_EFFECT for the flavours' own programs.
        int[][] grid = {{501, 401}, {504, 403}, {508, 406}, {517, 407}, {518, 408}};
        // For {504, 403}, the legacy fragment source of 504 must equal that of 403 and differ from
        // the one for 500.
        for (int[] pair : grid) {
            assertEquals(ShaderSource.getLegacyFragmentSource(pair[1]), ShaderSource.getLegacyFragmentSource(pair[0]));
            assertNotEquals(ShaderSource.getLegacyFragmentSource(500), ShaderSource.getLegacyFragmentSource(pair[0]));
        }
    }
}
