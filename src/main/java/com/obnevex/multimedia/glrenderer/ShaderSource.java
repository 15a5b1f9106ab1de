/*
 * Builds two lookup tables that map integer ids to a pair of GLSL strings, vertex source first and
 * fragment source second, and hands those strings out by id. Each program is assembled by
 * concatenating shared preamble constants (extension and precision header, luma weights, sampler
 * and varying declarations, the tone-map helper) with a main body of its own. The tables are
 * filled once, inside the synchronized init, which every getter runs before it looks anything up.
 * A missing pass id falls back to id 1 and a missing legacy id to id 500.
 */
package com.obnevex.multimedia.glrenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * The GLSL (ES 2.0) of every effect, as vertex and fragment source. Pass programs are keyed by the
 * shader id each pass class gives its base class; legacy (flavour and filter) programs by the
 * effect id of the flavour class, or by the FILTER_VIDEO_EFFECT id the live-preview grids ask
 * for. Every program reads the frame through sTexture, declared samplerExternalOES; the callers
 * rewrite that to sampler2D where they draw an offscreen texture instead. The uniforms of each
 * program are exactly those its class looks up. An id with no program of its own gets the plain
 * pass-through.
 */
public final class ShaderSource {

    /**
     * The extension directive enables samplerExternalOES. GLSL ES 1.00 requires it to come before
     * any non-preprocessor token, which is why this string heads every external-frame fragment.
     * The precision line is needed because fragment shaders have no default float precision.
     */
    private static final String EXTERNAL = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n";

    /**
     * Rec. 601 luma weights. They sum to 1.0, so white (1, 1, 1) gives a luma of 1.0 and pure red
     * (1, 0, 0) gives 0.299. Any program that uses it must also declare a fragment that includes
     * this constant.
     */
    private static final String LUMA = "const vec3 LUMA = vec3(0.299, 0.587, 0.114);\n";

    /** Pass vertex: the frame coordinate through uTexMatrix. */
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /** Overlay vertex: the sticker coordinate is (uOverlayMVPMatrix × position) * 0.5 + 0.5. */
    private static final String OVERLAY_VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform mat4 uOverlayMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "varying vec2 vOverlayCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "    vOverlayCoord = (uOverlayMVPMatrix * aPosition).xy * 0.5 + 0.5;\n"
            + "}\n";

    /** Two-copy vertex: the frame coordinate through each of two more texture matrices. */
    private static final String DUAL_VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform mat4 uOverlayMVPMatrix;\n"
            + "uniform mat4 uOverlayMVPMatrix2;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "varying vec2 vTextureCoord1;\n"
            + "varying vec2 vTextureCoord2;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "    vTextureCoord1 = (uOverlayMVPMatrix * aTextureCoord).xy;\n"
            + "    vTextureCoord2 = (uOverlayMVPMatrix2 * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * Common head of the pass fragment shaders. vTextureCoord is a vec2 here, matching VERTEX,
     * OVERLAY_VERTEX and DUAL_VERTEX, and the varyings must match in name and type for the program
     * to link. That is why FRAME is only paired with those vertex shaders and never with
     * LEGACY_VERTEX, whose varyings are vec4.
     */
    private static final String FRAME = EXTERNAL
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec2 vTextureCoord;\n";

    /**
     * inside multiplies four step tests. It yields 1 only when both coordinates lie in 0..1 and 0
     * otherwise. For example, p = (0.5, 1.2) fails step(p.y, 1.0), so the sticker or flare
     * contributes nothing outside its own rectangle instead of repeating or smearing there.
     * vOverlayCoord must match the varying OVERLAY_VERTEX writes.
     */
    private static final String OVERLAY_FRAME = FRAME
            + "uniform sampler2D sTexture0;\n"
            + "uniform float cValue;\n"
            + "varying vec2 vOverlayCoord;\n"
            + "float inside(vec2 p) {\n"
            + "    return step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);\n"
            + "}\n";

    /**
     * The plain copy of the frame. It is stored under id 1 and under 15, 16 and 17, and it is what
     * any unknown pass id receives through pass().
     */
    private static final String PASS_THROUGH = FRAME
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Legacy vertex: the frame coordinate through uTexMatrix; the overlays use the untransformed
     * coordinates of aTextureCoord1 and aTextureCoord2.
     */
    private static final String LEGACY_VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = uTexMatrix * aTextureCoord;\n"
            + "    vTextureCoord0 = aTextureCoord1;\n"
            + "    vTextureCoord00 = aTextureCoord2;\n"
            + "}\n";

    /** Offset that turns a texture coordinate about the centre of the frame. */
    private static final String CENTRE = "const vec4 CENTRE = vec4(0.5, 0.5, 0.0, 0.0);\n";

    /**
     * Head of every legacy fragment. The varyings are vec4 so that they match LEGACY_VERTEX and
     * the custom legacy vertex shaders, which is why the bodies sample with .xy. LUMA is included
     * here so that both the grey film look and the sepia program can use it without declaring it
     * again.
     */
    private static final String LEGACY_FRAME = EXTERNAL
            + LUMA
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n";

    /** The tone map: each channel looked up in the first row of sTextureTM. */
    private static final String TONE_MAP = "uniform sampler2D sTextureTM;\n"
            + "vec3 toneMap(vec3 c) {\n"
            + "    return vec3(texture2D(sTextureTM, vec2(c.r, 0.5)).r,\n"
            + "                texture2D(sTextureTM, vec2(c.g, 0.5)).g,\n"
            + "                texture2D(sTextureTM, vec2(c.b, 0.5)).b);\n"
            + "}\n";

    /**
     * Pass programs keyed by shader id, each value a two-element array of vertex then fragment
     * source. It is null until init has run, and init's early return tests this field.
     */
    private static Map<Integer, String[]> passes;
    /**
     * Legacy programs in the same two-element form. Some keys share one array object: each grid id
     * points at the very array stored for its flavour id.
     */
    private static Map<Integer, String[]> legacy;

    /**
     * Only static members exist, so instances are never needed and the constructor is closed off.
     */
    private ShaderSource() {
    }

    /**
     * Builds the tables; the getters call it too, so calling it first is optional.
     */
    public static synchronized void init() {
        // Once the pass table exists, the call returns at once. Both tables are written only
        // inside this synchronized method, so a second caller waits until the first call has
        // filled them. Because every getter passes through this lock before reading, a reader on
        // another thread sees the filled maps.
        if (passes != null) {
            // Nothing is rebuilt. The maps keep the arrays they were first given, so repeated
            // getter calls return the same string objects.
            return;
        }
        // Entries go into a local map, and the field is assigned only after the last put. The
        // guard above therefore never sees a half-filled pass table. Entry 0 omits EXTERNAL and
        // declares sTexture as sampler2D, so it needs no rewrite for bitmaps.
        Map<Integer, String[]> p = new HashMap<>();
        // 0: the text overlay, a bitmap that TextureOverlayEffect binds to sTexture on unit 1.
        p.put(0, new String[]{VERTEX, "precision mediump float;\n"
                + "uniform sampler2D sTexture;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n"});
        // 1: pass-through.
        p.put(1, new String[]{VERTEX, PASS_THROUGH});
        // 2: black and white.
        p.put(2, new String[]{VERTEX, FRAME + LUMA
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(vec3(dot(c.rgb, LUMA)), c.a);\n"
                + "}\n"});
        // 3: 3 × 3 convolution with nine weights, nine texel offsets and a brightness bias.
        p.put(3, new String[]{VERTEX, FRAME
                + "uniform float uKernel[9];\n"
                + "uniform vec2 uTexOffset[9];\n"
                + "uniform float uColorAdjust;\n"
                + "void main() {\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int i = 0; i < 9; i++) {\n"
                + "        sum += texture2D(sTexture, vTextureCoord + uTexOffset[i]) * uKernel[i];\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum.rgb + uColorAdjust, 1.0);\n"
                + "}\n"});
        // 4: palette cycle, the colour channels rotated by cValue (0, 1 or 2).
        p.put(4, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    vec3 p = cValue < 0.5 ? c.rgb : (cValue < 1.5 ? c.gbr : c.brg);\n"
                + "    gl_FragColor = vec4(p, c.a);\n"
                + "}\n"});
        // 5: invert.
        p.put(5, new String[]{VERTEX, FRAME
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(1.0 - c.rgb, c.a);\n"
                + "}\n"});
        // 6: RGB split; invert (front camera) turns the split the other way.
        p.put(6, new String[]{VERTEX, FRAME
                + "uniform int invert;\n"
                + "void main() {\n"
                + "    vec2 d = vec2(invert == 1 ? -0.01 : 0.01, 0.0);\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    float r = texture2D(sTexture, vTextureCoord + d).r;\n"
                + "    float b = texture2D(sTexture, vTextureCoord - d).b;\n"
                + "    gl_FragColor = vec4(r, c.g, b, c.a);\n"
                + "}\n"});
        // 7: colour matrix.
        p.put(7, new String[]{VERTEX, FRAME
                + "uniform mat4 colorMatrix;\n"
                + "void main() {\n"
                + "    gl_FragColor = colorMatrix * texture2D(sTexture, vTextureCoord);\n"
                + "}\n"});
        // 8: jitter, the frame shifted by JitterAmount across (cOrientation 0) or along (1).
        p.put(8, new String[]{VERTEX, FRAME
                + "uniform float JitterAmount;\n"
                + "uniform int cOrientation;\n"
                + "void main() {\n"
                + "    vec2 d = cOrientation == 1 ? vec2(0.0, JitterAmount) : vec2(JitterAmount, 0.0);\n"
                + "    gl_FragColor = texture2D(sTexture, fract(vTextureCoord + d));\n"
                + "}\n"});
        // 9: pulse, a zoom that grows with cValue (1 to about 4) and snaps back.
        p.put(9, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    float zoom = 1.0 + (cValue - 1.0) * 0.05;\n"
                + "    gl_FragColor = texture2D(sTexture, (vTextureCoord - 0.5) / zoom + 0.5);\n"
                + "}\n"});
        // 10: beats, a brightness flash of cValue (0 to 0.49).
        p.put(10, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(c.rgb * (1.0 + cValue), c.a);\n"
                + "}\n"});
        // 11: fluidic, a wave whose amplitude drifts with cValue (-0.1 to 0.1).
        p.put(11, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec2 uv = vTextureCoord;\n"
                + "    uv += vec2(sin(uv.y * 20.0), cos(uv.x * 20.0)) * cValue * 0.1;\n"
                + "    gl_FragColor = texture2D(sTexture, uv);\n"
                + "}\n"});
        // 12: pixelate.
        p.put(12, new String[]{VERTEX, FRAME
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, (floor(vTextureCoord * 64.0) + 0.5) / 64.0);\n"
                + "}\n"});
        // 14: mirror, the first half reflected onto the second, across x or (cOrientation 1) y.
        p.put(14, new String[]{VERTEX, FRAME
                + "uniform int cOrientation;\n"
                + "void main() {\n"
                + "    vec2 uv = vTextureCoord;\n"
                + "    if (cOrientation == 1) {\n"
                + "        uv.y = uv.y > 0.5 ? 1.0 - uv.y : uv.y;\n"
                + "    } else {\n"
                + "        uv.x = uv.x > 0.5 ? 1.0 - uv.x : uv.x;\n"
                + "    }\n"
                + "    gl_FragColor = texture2D(sTexture, uv);\n"
                + "}\n"});
        // 15 (zoom), 16 (shake) and 17 (meshes): pass-through; their movement comes from the
        // pass's matrix or mesh.
        p.put(15, new String[]{VERTEX, PASS_THROUGH});
        // Shares the strings of id 1. Since the fallback in pass() also returns {VERTEX,
        // PASS_THROUGH}, this entry gives the same sources a missing id would.
        p.put(16, new String[]{VERTEX, PASS_THROUGH});
        // Same as 15 and 16: the fragment only copies the frame, so any movement for this id must
        // come from what the pass feeds into uMVPMatrix, uTexMatrix or the vertex data.
        p.put(17, new String[]{VERTEX, PASS_THROUGH});
        // 18: a sticker over the frame, at opacity cValue.
        p.put(18, new String[]{OVERLAY_VERTEX, OVERLAY_FRAME
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    vec4 s = texture2D(sTexture0, vOverlayCoord);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, s.rgb, s.a * cValue * inside(vOverlayCoord)), c.a);\n"
                + "}\n"});
        // 19: spin, the frame averaged with two turned copies.
        p.put(19, new String[]{DUAL_VERTEX, FRAME
                + "varying vec2 vTextureCoord1;\n"
                + "varying vec2 vTextureCoord2;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    vec4 c1 = texture2D(sTexture, vTextureCoord1);\n"
                + "    vec4 c2 = texture2D(sTexture, vTextureCoord2);\n"
                + "    gl_FragColor = (c + c1 + c2) / 3.0;\n"
                + "}\n"});
        // 20: blink, black while cValue is 1.
        p.put(20, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(c.rgb * (1.0 - cValue), c.a);\n"
                + "}\n"});
        // 21: random flicker, the brightness scaled by cValue (0.2 to 0.8) + 0.5.
        p.put(21, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(c.rgb * (cValue + 0.5), c.a);\n"
                + "}\n"});
        // 22: sparkle, white specks whose pattern and density follow cValue (0.02 to 0.1).
        p.put(22, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    float n = fract(sin(dot(vTextureCoord + cValue, vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), step(1.0 - cValue * 0.1, n)), c.a);\n"
                + "}\n"});
        // 24: line art, dark edges on white.
        p.put(24, new String[]{VERTEX, FRAME + LUMA
                + "float luma(vec2 uv) {\n"
                + "    return dot(texture2D(sTexture, uv).rgb, LUMA);\n"
                + "}\n"
                + "void main() {\n"
                + "    vec2 dx = vec2(1.0 / 512.0, 0.0);\n"
                + "    vec2 dy = vec2(0.0, 1.0 / 512.0);\n"
                + "    float gx = luma(vTextureCoord + dx) - luma(vTextureCoord - dx);\n"
                + "    float gy = luma(vTextureCoord + dy) - luma(vTextureCoord - dy);\n"
                + "    gl_FragColor = vec4(vec3(1.0 - clamp(length(vec2(gx, gy)) * 4.0, 0.0, 1.0)), 1.0);\n"
                + "}\n"});
        // 25: flicker, brighter every other frame (cValue 1).
        p.put(25, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(c.rgb * (1.0 + 0.5 * cValue), c.a);\n"
                + "}\n"});
        // 26: one cell of a 3 × 2 shapes sheet, column cValueH and row cValueV, over the frame.
        p.put(26, new String[]{VERTEX, FRAME
                + "uniform float cValueH;\n"
                + "uniform float cValueV;\n"
                + "uniform sampler2D sTexture0;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    vec4 s = texture2D(sTexture0, (vTextureCoord + vec2(cValueH, cValueV)) / vec2(3.0, 2.0));\n"
                + "    gl_FragColor = vec4(mix(c.rgb, s.rgb, s.a), c.a);\n"
                + "}\n"});
        // 27: flicker, grey while cValue is 1.
        p.put(27, new String[]{VERTEX, FRAME + LUMA
                + "uniform float cValue;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, vec3(dot(c.rgb, LUMA)), cValue), c.a);\n"
                + "}\n"});
        // 28: flip, the frame turned over while cValue is 1, along x or (cOrientation 1) y.
        p.put(28, new String[]{VERTEX, FRAME
                + "uniform float cValue;\n"
                + "uniform int cOrientation;\n"
                + "void main() {\n"
                + "    vec2 uv = vTextureCoord;\n"
                + "    if (cValue > 0.5) {\n"
                + "        if (cOrientation == 1) {\n"
                + "            uv.y = 1.0 - uv.y;\n"
                + "        } else {\n"
                + "            uv.x = 1.0 - uv.x;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = texture2D(sTexture, uv);\n"
                + "}\n"});
        // 29: a flare added onto the frame, at strength cValue.
        p.put(29, new String[]{OVERLAY_VERTEX, OVERLAY_FRAME
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "    vec4 s = texture2D(sTexture0, vOverlayCoord);\n"
                + "    gl_FragColor = vec4(c.rgb + s.rgb * s.a * cValue * inside(vOverlayCoord), c.a);\n"
                + "}\n"});
        // The table now holds 0 to 12, 14 to 22 and 24 to 29. Ids 13 and 23 have no entry, so they
        // receive the pass-through pair.
        passes = p;

        // The legacy table is built the same way, in a local map assigned to the field at the end.
        // Ids 500 and up are flavour-grid or filter ids, and 401 to 408 are flavour ids.
        Map<Integer, String[]> l = new HashMap<>();
        // 500: no flavour.
        l.put(500, new String[]{LEGACY_VERTEX, LEGACY_FRAME
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord.xy);\n"
                + "}\n"});
        // 401 (grid 501): old film, tone-mapped with grain, two scratch layers, dust and a
        // vignette, shaken vertically by translateValue.
        String chaplin = "uniform sampler2D sTexture0;\n"
                + "uniform sampler2D sTexture00;\n"
                + "uniform sampler2D sTexture02;\n"
                + "uniform sampler2D sTexture03;\n"
                + "uniform float translateValue;\n"
                + "uniform float noiseOpacity;\n"
                + "varying vec4 vScaleTextureCoord;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(sTexture, vTextureCoord.xy + vec2(0.0, translateValue));\n"
                + "    vec3 m = toneMap(vec3(dot(c.rgb, LUMA)));\n"
                + "    m = mix(m, m * texture2D(sTexture0, vTextureCoord0.xy).rgb, noiseOpacity);\n"
                + "    m *= texture2D(sTexture00, vScaleTextureCoord.xy).rgb;\n"
                + "    m *= texture2D(sTexture02, vTextureCoord00.xy).rgb;\n"
                + "    m *= texture2D(sTexture03, vTextureCoord00.xy).rgb;\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n";
        // The custom vertex derives two overlay coordinates from aTextureCoord1: the noise layer
        // through noiseOverlayMatrix and the scale layer through scaleOverlayMatrix.
        // vScaleTextureCoord must be declared in both stages to link. In the fragment,
        // noiseOpacity 0 leaves the grey tone-mapped frame untouched by noise, while 1 multiplies
        // it fully by the noise texel; the three remaining layers always multiply in.
        l.put(401, new String[]{"uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "uniform mat4 noiseOverlayMatrix;\n"
                + "uniform mat4 scaleOverlayMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
                + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n"
                + "varying vec4 vScaleTextureCoord;\n"
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = uTexMatrix * aTextureCoord;\n"
                + "    vTextureCoord0 = noiseOverlayMatrix * aTextureCoord1;\n"
                + "    vTextureCoord00 = aTextureCoord2;\n"
                + "    vScaleTextureCoord = scaleOverlayMatrix * aTextureCoord1;\n"
                + "}\n", LEGACY_FRAME + TONE_MAP + chaplin});
        // 402: haunted, tone-mapped with two ghost overlays at cOverlayOpacity.
        l.put(402, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform sampler2D sTexture00;\n"
                + "uniform float cOverlayOpacity;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec4 o = texture2D(sTexture0, vTextureCoord0.xy);\n"
                + "    vec4 o2 = texture2D(sTexture00, vTextureCoord00.xy);\n"
                + "    m = mix(m, o.rgb, o.a * cOverlayOpacity);\n"
                + "    m = mix(m, o2.rgb, o2.a * cOverlayOpacity);\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 403 (grid 504): 8 mm film, tone-mapped with moving grain, one of three scratch layers
        // (noiseIndex) and a vignette.
        l.put(403, new String[]{"uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "uniform mat4 noiseOverlayMatrix;\n"
                + "uniform mat4 uOverlay1TextureMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
                + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n"
                + "varying vec4 vNoiseCoord;\n"
                + CENTRE
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = uTexMatrix * aTextureCoord;\n"
                + "    vTextureCoord0 = uOverlay1TextureMatrix * (aTextureCoord1 - CENTRE) + CENTRE;\n"
                + "    vTextureCoord00 = aTextureCoord2;\n"
                + "    vNoiseCoord = noiseOverlayMatrix * aTextureCoord1;\n"
                + "}\n", LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D noiseTexture;\n"
                + "uniform sampler2D sTexture0;\n"
                + "uniform sampler2D sTexture00;\n"
                + "uniform float noiseOpacity;\n"
                + "uniform int noiseIndex;\n"
                + "uniform float cValueH;\n"
                + "uniform float cValueV;\n"
                + "varying vec4 vNoiseCoord;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    float n = texture2D(noiseTexture, vNoiseCoord.xy + vec2(cValueH, cValueV)).r;\n"
                + "    m = mix(m, m * n, noiseOpacity);\n"
                + "    vec4 s = texture2D(sTexture0, vTextureCoord0.xy + vec2(0.0, float(noiseIndex) / 3.0));\n"
                + "    m = mix(m, s.rgb, s.a);\n"
                + "    m *= texture2D(sTexture00, vTextureCoord00.xy).rgb;\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 404: funny talks, the tone map alone.
        l.put(404, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "void main() {\n"
                + "    gl_FragColor = vec4(toneMap(texture2D(sTexture, vTextureCoord.xy).rgb), 1.0);\n"
                + "}\n"});
        // 405: hip hop, tone-mapped, with the shapes layer moved by translateX/Y while hasOverlay.
        l.put(405, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform int hasOverlay;\n"
                + "uniform float translateX;\n"
                + "uniform float translateY;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    if (hasOverlay == 1) {\n"
                + "        vec4 s = texture2D(sTexture0, vTextureCoord0.xy + vec2(translateX, translateY));\n"
                + "        m = mix(m, s.rgb, s.a);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 406 (grid 508): sci-fi, tone-mapped under a display overlay and a turning wheel.
        l.put(406, new String[]{"uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "uniform mat4 uOverlay1TextureMatrix;\n"
                + "uniform mat4 uOverlay3TextureMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
                + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n"
                + "varying lowp vec2 vTextureCoord3;\n"
                + CENTRE
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = uTexMatrix * aTextureCoord;\n"
                + "    vTextureCoord0 = uOverlay1TextureMatrix * (aTextureCoord1 - CENTRE) + CENTRE;\n"
                + "    vTextureCoord00 = aTextureCoord2;\n"
                + "    vTextureCoord3 = (uOverlay3TextureMatrix * (aTextureCoord1 - CENTRE) + CENTRE).xy;\n"
                + "}\n", LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform sampler2D sTexture3;\n"
                + "varying lowp vec2 vTextureCoord3;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec4 o = texture2D(sTexture0, vTextureCoord0.xy);\n"
                + "    vec4 w = texture2D(sTexture3, vTextureCoord3);\n"
                + "    m = mix(m, o.rgb, o.a);\n"
                + "    m = mix(m, w.rgb, w.a);\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 407 (grid 517): love light leak, tone-mapped with the leak screened on while hasOverlay.
        l.put(407, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform int hasOverlay;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    if (hasOverlay == 1) {\n"
                + "        vec3 o = texture2D(sTexture0, vTextureCoord0.xy).rgb;\n"
                + "        m = 1.0 - (1.0 - m) * (1.0 - o);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 408 (grid 518): snowfall, tone-mapped under three snow layers.
        l.put(408, new String[]{"uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "uniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
                + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00;\n"
                + "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3;\n"
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = uTexMatrix * aTextureCoord;\n"
                + "    vTextureCoord0 = aTextureCoord1;\n"
                + "    vTextureCoord00 = aTextureCoord2;\n"
                + "    vOverlayCoord1 = uOverlayMatrix1 * aTextureCoord1;\n"
                + "    vOverlayCoord2 = uOverlayMatrix2 * aTextureCoord1;\n"
                + "    vOverlayCoord3 = uOverlayMatrix3 * aTextureCoord1;\n"
                + "}\n", LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture1;\n"
                + "uniform sampler2D sTexture2;\n"
                + "uniform sampler2D sTexture3;\n"
                + "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec4 s1 = texture2D(sTexture1, vOverlayCoord1.xy);\n"
                + "    vec4 s2 = texture2D(sTexture2, vOverlayCoord2.xy);\n"
                + "    vec4 s3 = texture2D(sTexture3, vOverlayCoord3.xy);\n"
                + "    m = mix(m, s1.rgb, s1.a);\n"
                + "    m = mix(m, s2.rgb, s2.a);\n"
                + "    m = mix(m, s3.rgb, s3.a);\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // The filters: a tone map, an overlay, or both, each with only the samplers its class
        // binds.
        String toneOnly = LEGACY_FRAME + TONE_MAP
                + "void main() {\n"
                + "    gl_FragColor = vec4(toneMap(texture2D(sTexture, vTextureCoord.xy).rgb), 1.0);\n"
                + "}\n";
        // toneMap uses each channel value as the x coordinate along the middle row of sTextureTM,
        // so red 0.25 is replaced by the red of the texel at x = 0.25. mix with the overlay alpha
        // keeps the toned frame where alpha is 0 and the overlay where it is 1. Output alpha is
        // always 1.
        String toneAndOverlay = LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec4 o = texture2D(sTexture0, vTextureCoord0.xy);\n"
                + "    gl_FragColor = vec4(mix(m, o.rgb, o.a), 1.0);\n"
                + "}\n";
        // 502: haunted filter, two overlays.
        l.put(502, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform sampler2D sTexture00;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec4 o = texture2D(sTexture0, vTextureCoord0.xy);\n"
                + "    vec4 o2 = texture2D(sTexture00, vTextureCoord00.xy);\n"
                + "    m = mix(m, o.rgb, o.a);\n"
                + "    m = mix(m, o2.rgb, o2.a);\n"
                + "    gl_FragColor = vec4(m, 1.0);\n"
                + "}\n"});
        // 503 nostalgia, 506 sepia, 510 blockbuster, 511 epic: tone map and overlay.
        l.put(503, new String[]{LEGACY_VERTEX, toneAndOverlay});
        // Same source string as 503. The programs are identical, so whatever sets these filters
        // apart lies in the tone-map and overlay textures bound with them, not in this source.
        l.put(506, new String[]{LEGACY_VERTEX, toneAndOverlay});
        // Identical program to 503 and 506. It needs both sTextureTM and sTexture0 bound, or it
        // samples whatever texture units those uniforms default to.
        l.put(510, new String[]{LEGACY_VERTEX, toneAndOverlay});
        // Identical program to 503, 506 and 510. The overlay is read through the untransformed
        // vTextureCoord0, so it stays fixed on screen whatever uTexMatrix does to the frame.
        l.put(511, new String[]{LEGACY_VERTEX, toneAndOverlay});
        // 509 noir, 512 old school, 513 70s, 516 8 mm: tone map only.
        l.put(509, new String[]{LEGACY_VERTEX, toneOnly});
        // toneOnly declares no overlay sampler, so a texture bound for sTexture0 has no effect on
        // these ids.
        l.put(512, new String[]{LEGACY_VERTEX, toneOnly});
        // Identical to 509 and 512. Only the texture bound to sTextureTM can make the output
        // differ.
        l.put(513, new String[]{LEGACY_VERTEX, toneOnly});
        // Identical to 509, 512 and 513. With no overlay, the frame's look is determined by the
        // tone-map texture alone, and alpha is always 1.
        l.put(516, new String[]{LEGACY_VERTEX, toneOnly});
        // 514: cine, the bars overlay turned a quarter for landscape (rotation 1).
        l.put(514, new String[]{LEGACY_VERTEX, LEGACY_FRAME + TONE_MAP
                + "uniform sampler2D sTexture0;\n"
                + "uniform int rotation;\n"
                + "void main() {\n"
                + "    vec3 m = toneMap(texture2D(sTexture, vTextureCoord.xy).rgb);\n"
                + "    vec2 oc = rotation == 1 ? vTextureCoord0.yx : vTextureCoord0.xy;\n"
                + "    vec4 o = texture2D(sTexture0, oc);\n"
                + "    gl_FragColor = vec4(mix(m, o.rgb, o.a), 1.0);\n"
                + "}\n"});
        // 515: sepia, the sepia tone under the overlay (no tone map).
        l.put(515, new String[]{LEGACY_VERTEX, LEGACY_FRAME
                + "uniform sampler2D sTexture0;\n"
                + "void main() {\n"
                + "    float y = dot(texture2D(sTexture, vTextureCoord.xy).rgb, LUMA);\n"
                + "    vec3 m = vec3(y) * vec3(1.07, 0.74, 0.43);\n"
                + "    vec4 o = texture2D(sTexture0, vTextureCoord0.xy);\n"
                + "    gl_FragColor = vec4(mix(m, o.rgb, o.a), 1.0);\n"
                + "}\n"});
        // The grids ask by FILTER_VIDEO_EFFECT: the same programs as their flavours.
        l.put(501, l.get(401));
        // The grid ids alias the flavour entries, so they must be put after 401 to 408. If they
        // ran earlier, get would return null and store null, and legacyProgram would then silently
        // hand the grid the plain 500 program.
        l.put(504, l.get(403));
        // Grid 504 shares 403's array object, so it also reads noiseTexture, noiseIndex, cValueH
        // and cValueV; the caller must set these as 403's class does.
        l.put(508, l.get(406));
        // Grid 508 reuses 406, including its custom vertex with uOverlay1TextureMatrix and
        // uOverlay3TextureMatrix, which the grid must therefore set.
        l.put(517, l.get(407));
        // Grid 517 reuses 407. The leak is only screened on when hasOverlay is 1; with 0 the grid
        // shows the tone-mapped frame alone.
        l.put(518, l.get(408));
        // Published last, after every flavour and grid entry is present.
        legacy = l;
    }

    /**
     * The vertex half of the pass pair. For example, id 13 has no entry and so yields VERTEX.
     */
    public static String getVertexSource(int id) {
        return pass(id)[0];
    }

    /**
     * Always from the same pair as getVertexSource for the same id, so the two halves link. For id
     * 13 the result is PASS_THROUGH.
     */
    public static String getFragmentSource(int id) {
        return pass(id)[1];
    }

    /**
     * The vertex half of the legacy pair. Ids without an entry, such as 505 or 507, get
     * LEGACY_VERTEX from id 500.
     */
    public static String getLegacyVertexSource(int id) {
        return legacyProgram(id)[0];
    }

    /**
     * The fragment half of the legacy pair, from the same array as getLegacyVertexSource. Ids 505
     * and 507 yield the plain no-flavour fragment.
     */
    public static String getLegacyFragmentSource(int id) {
        return legacyProgram(id)[1];
    }

    /**
     * Returns the array stored in the table itself, not a copy, so every caller asking for an id
     * shares it.
     */
    private static String[] pass(int id) {
        // Fills the tables on first use, so callers need no separate init call beforehand.
        init();
        // A missing key and a key mapped to null both read as null here.
        String[] program = passes.get(id);
        // The fallback is the pass-through pair, so an unknown id draws the frame unchanged
        // instead of failing.
        return program != null ? program : passes.get(1);
    }

    /**
     * Mirrors pass for the legacy table and returns the shared stored array.
     */
    private static String[] legacyProgram(int id) {
        // Ensures the legacy table has been built by the same synchronized init.
        init();
        // For a grid id this is the same array object as its flavour's entry.
        String[] program = legacy.get(id);
        // The fallback is the no-flavour program 500, so an unknown legacy id shows the frame
        // without a tone map or overlays.
        return program != null ? program : legacy.get(500);
    }
}
