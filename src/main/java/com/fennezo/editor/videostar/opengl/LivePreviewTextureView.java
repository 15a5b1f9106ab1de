/*
 * Renders one camera texture many times at once, one tile per effect, into a grid of cells on this
 * TextureView. Setup is lazy: once an EglCore (onEglContext) and a SurfaceTexture
 * (onSurfaceTextureAvailable) both exist, initGlResources builds a SurfaceRenderer and one
 * OverlayLayer per catalog entry, keeping theme entries and filter entries in separate lists.
 * onGridSize and the surface and video size callbacks feed computeCellLayout and updateViewport,
 * which derive cell rectangles, tile sizes and the projection. onFrame draws the active list
 * through drawFrame when continuous rendering or a one-shot redraw is requested. release and
 * surface destruction tear state down so that the next context rebuilds it.
 */
package com.fennezo.editor.videostar.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.WindowManager;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.encoder.PickerOption;
import com.fennezo.editor.videostar.fragments.ThemeFilterGrid;
import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.Quad;
import com.fennezo.editor.videostar_framework.gl.Texture;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        ThemeFilterGrid.ItemDimensionsListener, PickerOption {
    private static final String TAG = LivePreviewTextureView.class.getSimpleName();
    /**
     * Set by onEglContext and cleared by resetState. While it is null, initGlResources does
     * nothing, and receiving a different instance triggers a full release.
     */
    private EglCore eglCore;
    /**
     * Texture transform from setPreviewMatrix, handed unchanged to every layer's draw; it stays
     * null until that call.
     */
    private float[] textureTransform;
    /**
     * Non-null only between a successful initGlResources and release; while it is set,
     * initGlResources skips setup.
     */
    private SurfaceRenderer renderer = null;
    /**
     * One shared quad that every layer built by addLayer draws with.
     */
    private Quad geometry = new Quad(ShapeType.RECTANGLE);
    /**
     * Orthographic projection in surface pixels, rebuilt by updateViewport.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Texture id from setCameraTexture, -1 until then. Each layer receives it as its input texture
     * when created, and drawFrame passes it again on every draw.
     */
    private int cameraTextureId = -1;
    /**
     * Cell rectangles in top-down view coordinates, indexed like the layer lists, so cell i shows
     * layer i.
     */
    private ArrayList<Rect> cellRects = new ArrayList<>();
    /**
     * Rows and columns from onGridSize. Before that they are -1, which keeps the cell loop in
     * computeCellLayout from running.
     */
    private int gridRows = -1;
    private int gridCols = -1;
    /**
     * Chooses which list, themeLayers or filterLayers, is laid out and drawn.
     */
    private boolean isThemeGrid = false;
    private boolean isLandscape = false;
    private boolean paused = false;
    /**
     * continuousRendering draws on every onFrame until stopRendering; needsRedraw asks for a
     * single draw and is cleared by onFrame.
     */
    private boolean continuousRendering = false;
    private boolean needsRedraw = false;
    /**
     * Layers for ordinary video effects, in EffectCatalog.getVideoEffects order.
     */
    private ArrayList<OverlayLayer> filterLayers = new ArrayList<>();
    /**
     * Layers for flavour effects, in EffectCatalog.getFlavours order.
     */
    private ArrayList<OverlayLayer> themeLayers = new ArrayList<>();
    /**
     * Surface size in pixels from the TextureView callbacks, -1 until the surface exists. While
     * either value is negative, updateViewport sets skipDraw.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    /**
     * Video size from setVideoSize, -1 until set.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Size in pixels of the scaled video within one cell, as chosen by scaleMode in
     * updateViewport.
     */
    private int viewportWidth = -1;
    private int viewportHeight = -1;
    /**
     * Size in pixels of one grid cell. A value of -1 means updateViewport must run
     * computeCellLayout before using it.
     */
    private int cellWidth = -1;
    private int cellHeight = -1;
    /**
     * When set, drawFrame still runs beginFrame and swaps buffers but draws no cell. fadeOut sets
     * it, and updateViewport sets or clears it from the known sizes.
     */
    boolean skipDraw = false;
    // 0: crop from centre, 1: letterbox, otherwise stretch-to-fill
    private int scaleMode = 0;
    /**
     * True from the start of a setup attempt until that attempt fails or resetState runs; callers
     * check it before calling initGlResources.
     */
    private boolean initializing = false;
    /**
     * The view's SurfaceTexture, null before it becomes available and after it is destroyed.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * Monitor for surfaceTexture and grid changes. Every synchronized block ends with notify,
     * which wakes one thread waiting on it.
     */
    private final Object lock = new Object();
    /**
     * Rotation from setPreviewMatrix, applied to every layer on each frame.
     */
    private float rotation = 0f;

    public LivePreviewTextureView(Context context) {
        this(context, null);
    }

    public LivePreviewTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view listens to its own surface events, so surface availability and size flow into
        // the fields above.
        setSurfaceTextureListener(this);
    }

    /**
     * Builds one OverlayLayer for an effect id and appends it to themeLayers when isFlavour is
     * set, otherwise to filterLayers, so list order follows call order. The vertex shader is
     * chosen by id: flavour ids 501, 504, 507, 508 and 518 use inline sources, id 500 in either
     * list uses ShaderManager's source, and every other id uses a shader that copies the
     * transformed coordinate into all three varyings. The fragment shader always comes from
     * ShaderManager. initGlResources makes the renderer current before calling this, because
     * creating GL programs requires a current context.
     */
    private void addLayer(int filterId, int textureUnit, boolean isFlavour) {
        EffectRenderer renderer = null;
        OverlayLayer layer;
        String vertexString;
        if (isFlavour) {
            switch (filterId) {
                case 500:
                    vertexString = ShaderManager.getVertexSource(filterId);
                    break;
                case 501:
                    // Adds vScaleTextureCoord, a copy of the transformed coordinate; the two extra
                    // coordinates come straight from the attributes.
                    vertexString = "uniform mat4 uMVPMatrix;\n" +
                            "uniform mat4 uTexMatrix;\n" +
                            "attribute vec4 aPosition;\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \n" +
                            "varying vec4 vScaleTextureCoord; \n" +
                            "void main() { \n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \n" +
                            " \t vTextureCoord0 = aTextureCoord1; \n" +
                            " \t vTextureCoord00 = aTextureCoord2; \n" +
                            " \t vScaleTextureCoord = texCoords; \n" +
                            "} \n";
                    break;
                case 504:
                    // Same as 501, except the extra varying is named vNoiseCoord.
                    vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying vec4 vNoiseCoord; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vNoiseCoord = texCoords; \t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1;   \n" +
                            " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 507:
                    // Here vTextureCoord00 takes the raw, untransformed aTextureCoord instead of
                    // aTextureCoord2.
                    vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = aTextureCoord; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 508:
                    // vTextureCoord0 and vTextureCoord3 apply uOverlay1TextureMatrix and
                    // uOverlay3TextureMatrix to the MVP-transformed coordinate, so those two
                    // uniforms drive the overlay sampling positions.
                    vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlay1TextureMatrix;\t\t\t\t\t\t\t\t    \n" +
                            "uniform mat4 uOverlay3TextureMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying lowp vec2 vTextureCoord3;\t\t\t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = uOverlay1TextureMatrix * texCoords1; \t\t\t\t\n" +
                            " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords2 = uOverlay3TextureMatrix * texCoords1;\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord3 = texCoords2.xy;\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 518:
                    // All three overlay varyings receive the transformed coordinate, and
                    // vTextureCoord00 receives it multiplied again by uMVPMatrix.
                    vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                            "\t texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = texCoords1; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord1 = texCoords;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord2 = texCoords;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord3 = texCoords;\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                default:
                    vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
            }
        } else {
            // Filter layers share one shader for every id except 500.
            if (filterId == 500) {
                vertexString = ShaderManager.getVertexSource(filterId);
            } else {
                vertexString = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                        "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                        "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                        "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                        "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            }
        }
        try {
            // A compile or link failure is caught below and leaves renderer null. The layer is
            // still created and added, carrying that null renderer.
            Texture spec = new Texture(vertexString, ShaderManager.getFragmentSource(filterId, false));
            renderer = new EffectRenderer(FrameBufferRenderer.setupBlendAttributes(spec));

        } catch (GlException e) {
            e.printStackTrace();
        }
        layer = new OverlayLayer(geometry);
        layer.setEffectRenderer(renderer);
        layer.setInputTexture(textureUnit);
        layer.setEffect(filterId, isFlavour);
        // Before the first layout, cellWidth is -1 and the tile size is left unset;
        // computeCellLayout and updateViewport set it later.
        if (cellWidth > 0) {
            layer.setTileSize(cellWidth, cellHeight);
        }
        if (isFlavour) {
            themeLayers.add(layer);
        } else {
            filterLayers.add(layer);
        }
    }

    /**
     * Derives the cell size from the real display size minus margins, toolbar height and gaps read
     * from dimension resources. It then writes one Rect per cell into cellRects and pushes the
     * tile size to the matching layers. In landscape the extents are paired with the opposite
     * counts, so cellWidth is taken from the across-screen extent. Because it divides by gridRows
     * and gridCols, both must be non-zero; with the initial -1 the sizes come out negative and the
     * cell loop does not run.
     */
    private void computeCellLayout() {
        int width = 0, height = 0;
        Context context = getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size without subtracting system decorations, so
        // that is the starting point for the arithmetic.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (isThemeGrid) {
            if (isLandscape) {
                if (AppUtils.isTablet(context)) {
                    width = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme))
                            - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical))
                            - (int) context.getResources().getDimension(R.dimen.bottom_margin);
                } else {
                    // On phones the toolbar height plus theme gap is subtracted twice; tablets
                    // subtract it once and also subtract bottom_margin.
                    width = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2
                            - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical));
                }
                height = metrics.widthPixels - (int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2
                        - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal));
            } else {
                width = metrics.widthPixels - (int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2
                        - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal));
                if (AppUtils.isTablet(context)) {
                    height = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme))
                            - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical))
                            - (int) context.getResources().getDimension(R.dimen.bottom_margin);
                } else {
                    height = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2
                            - (int) (2 * context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical));
                }
            }
            if (isLandscape) {
                cellWidth = height / gridRows;
                cellHeight = width / gridCols;
            } else {
                cellWidth = width / gridCols;
                cellHeight = height / gridRows;
            }
        } else {
            // number of cells along the extent stored in width / height
            int widthCount, heightCount;
            // In landscape the counts swap together with the extents, so each count stays paired
            // with the extent it divides.
            if (isLandscape) {
                heightCount = gridCols;
                widthCount = gridRows;
            } else {
                heightCount = gridRows;
                widthCount = gridCols;
            }
            if (isLandscape) {
                if (AppUtils.isTablet(context)) {
                    width = screenHeight - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (widthCount - 1)) - (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    width = screenHeight - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (widthCount - 1)) - (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
                }
                // Subtracts the margin on both sides and one spacing between each pair of
                // neighbouring cells; for example, three cells across need two gaps.
                height = screenWidth - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2.0f) - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (heightCount - 1));
            } else {
                width = screenWidth - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2.0f) - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (widthCount - 1));
                if (AppUtils.isTablet(context)) {
                    height = screenHeight - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (heightCount - 1)) - (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    height = screenHeight - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (heightCount - 1)) - (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
                }
            }
            if (isLandscape) {
                cellWidth = height / heightCount;
                cellHeight = width / widthCount;

            } else {
                cellHeight = height / heightCount;
                cellWidth = width / widthCount;
            }
        }
        // Cells are placed three to a row using k / 3 and k % 3, independent of gridCols. Example
        // with cellWidth 300, cellHeight 400, horizontal spacing 10, vertical spacing 12 and
        // margin 20: k = 4 is row 1, column 1, so top = 400 + 12 = 412 and left = 20 + 300 + 10 =
        // 330. Theme cells also add total_gap_grid_theme to top.
        for (int i = 0; i < gridRows; ++i) {
            for (int j = 0; j < gridCols; ++j) {
                int index = j + gridCols * i;
                int k = j + gridCols * i;
                Rect cellRect = new Rect();
                int top = 0, left = 0;
                if (isThemeGrid) {
                    top = (int) (k / 3 * cellHeight + context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * (k / 3)
                            + context.getResources().getDimension(R.dimen.total_gap_grid_theme));
                    left = (int) (context.getResources().getDimension(R.dimen.live_preview_theme_margin) + (k % 3) * cellWidth +
                            context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * (k % 3));
                } else {
                    top = (int) (k / 3 * cellHeight + context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (k / 3));
                    left = (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) + (k % 3) * cellWidth +
                            context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (k % 3));
                }
                cellRect.left = left;
                cellRect.top = top;
                cellRect.right = cellRect.left + cellWidth;
                cellRect.bottom = cellRect.top + cellHeight;
                // Indices arrive in ascending order from 0, so whenever the list is too short,
                // index equals its size and add appends. Later layouts overwrite the existing
                // entries in place.
                if (cellRects.size() <= index) {
                    cellRects.add(index, cellRect);
                } else {
                    cellRects.set(index, cellRect);
                }

                // Only layers in the list being shown, and only those that have a cell, get the
                // new tile size.
                if (isThemeGrid && themeLayers.size() > index) {
                    themeLayers.get(index).setTileSize(cellWidth, cellHeight);
                } else if (!isThemeGrid && filterLayers.size() > index) {
                    filterLayers.get(index).setTileSize(cellWidth, cellHeight);
                }
            }
        }
    }

    /**
     * Runs only when an EglCore and a SurfaceTexture exist and no renderer has been built
     * yet, so repeated calls from the setters are no-ops once setup is done. initializing stays
     * true after setup and is cleared by resetState, or here if setup throws. Until release() or surface destruction,
     * callers that check it skip this method.
     */
    private void initGlResources() {
        synchronized (lock) {
            try {
                if (eglCore != null && renderer == null && surfaceTexture != null) {
                    initializing = true;
                    // The renderer is built on surfaceTexture and made current immediately,
                    // because each addLayer call below creates shader programs.
                    renderer = new SurfaceRenderer(eglCore, surfaceTexture);
                    renderer.makeCurrent();

                    // Each catalog entry must map FILTER_VIDEO_EFFECT to an Integer. Both lists
                    // are cleared first so a rebuild does not append to layers from an earlier
                    // setup.
                    ArrayList<HashMap<String, Object>> flavours = EffectCatalog.getFlavours();
                    themeLayers.clear();
                    for (HashMap<String, Object> map : flavours) {
                        addLayer(((Integer) map.get("FILTER_VIDEO_EFFECT")).intValue(), cameraTextureId, true);
                    }
                    ArrayList<HashMap<String, Object>> filters = EffectCatalog.getVideoEffects();
                    filterLayers.clear();
                    for (HashMap<String, Object> map : filters) {
                        addLayer(((Integer) map.get("FILTER_VIDEO_EFFECT")).intValue(), cameraTextureId, false);
                    }
                    // Lays out the cells and sizes the new layers now, so a draw right after setup
                    // already has tile and display sizes.
                    updateViewport();
                }
            } catch (GlException e) {
                e.printStackTrace();
                // On failure the partly built renderer is dropped and initializing is cleared, so
                // the next caller can retry from scratch.
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                initializing = false;
            }
            lock.notify();
        }
    }

    /**
     * Computes the projection and the per-cell video size for the active layer list, recomputing
     * the cell layout first if a cell size is unset. scaleMode 0 enlarges the video to cover the
     * cell, 1 shrinks it to fit, and other values use the whole surface size. Video orientation is
     * ignored: the shorter side is always paired with the cell width, so the picture is fitted as
     * portrait.
     */
    private void updateViewport() {
        if (cellWidth < 0 || cellHeight < 0) {
            computeCellLayout();
        }
        // If any size is unset, the projection and layers are left untouched and drawFrame skips
        // the cells.
        if (videoWidth < 0 || videoHeight < 0 || surfaceWidth < 0 || surfaceHeight < 0) {
            skipDraw = true;
            return;
        } else {
            skipDraw = false;
        }
        int vX, vY, vWidth, vHeight;
        vX = 0;
        vY = 0;
        vWidth = cellWidth;
        vHeight = cellHeight;
        // Maps surface pixels, with the origin at the bottom left, to clip space; this is why
        // drawFrame converts cell tops into bottoms.
        Matrix.orthoM(projectionMatrix, 0, 0, surfaceWidth, 0.0f, surfaceHeight, -1.0f, 1.0f);

        // Orders the video sides so that smallerVal <= largerVal. A square video just swaps equal
        // values and is unaffected.
        int smallerVal = videoWidth;
        int largerVal = videoHeight;
        if (largerVal <= smallerVal) {
            int tmp = largerVal;
            largerVal = smallerVal;
            smallerVal = tmp;
        }
        // Example: video 1920x1080 in a 300x400 cell. The width at full cell height is
        // 1080*400/1920 = 225, which is not above 300, so the height is scaled instead:
        // 1920*300/1080 = 533 by integer division. The result is a 300x533 video that overflows
        // the 400-high cell.
        if (scaleMode == 0) {		// crop from centre
            if (((smallerVal * vHeight) / largerVal) > vWidth) {
                vX = -(((smallerVal * vHeight)/largerVal - vWidth) / 2);
                vWidth = (smallerVal * vHeight) / largerVal;
            } else {
                vY = -(((largerVal * vWidth)/smallerVal - vHeight) / 2);
                vHeight = (largerVal * vWidth)/smallerVal;
            }
        } else if (scaleMode == 1) {	// letterbox
            // Same example: 225 < 300, so the video becomes 225 wide at the full height of 400 and
            // fits inside the cell.
            if (((smallerVal * vHeight) / largerVal) < vWidth) {
                vX = -(((smallerVal * vHeight)/largerVal - vWidth) / 2);
                vWidth = (smallerVal * vHeight) / largerVal;
            } else {
                vY = -(((largerVal * vWidth)/smallerVal - vHeight) / 2);
                vHeight = (largerVal * vWidth)/smallerVal;
            }
        } else {													// stretch-to-fill
            // Stretch uses the whole surface, not a single cell.
            vWidth = surfaceWidth;
            vHeight = surfaceHeight;
        }

        viewportWidth = vWidth;
        viewportHeight = vHeight;

        // Only the list being shown gets the new display and tile sizes.
        if (isThemeGrid) {

            for (int i = 0; i < themeLayers.size(); i++) {
                OverlayLayer layer = themeLayers.get(i);
                layer.setDisplaySize(viewportWidth, viewportHeight);
                layer.setTileSize(cellWidth, cellHeight);
            }
        } else {
            for (int i = 0; i < filterLayers.size(); i++) {
                OverlayLayer layer = filterLayers.get(i);
                layer.setDisplaySize(viewportWidth, viewportHeight);
                layer.setTileSize(cellWidth, cellHeight);
            }
        }
    }

    /**
     * Draws one frame. The first layer of the active list starts the frame, each layer that has a
     * cell then draws the camera texture into it, and the buffers are swapped. Returns without
     * swapping when the surface is gone, no renderer exists or no cell has been laid out. A failed
     * makeCurrent is logged and drawing continues.
     */
    private void drawFrame() {
        synchronized (lock) {
            if (surfaceTexture == null) {
                Log.w(TAG, "Null ST, not drawing");
                lock.notify();
                return;
            }
            lock.notify();
        }
        if (renderer == null || cellRects.size() <= 0) {
            return;
        }

        try {
            renderer.makeCurrent();
        } catch (GlException e) {
            e.printStackTrace();
        }
        if (isThemeGrid) {
            if (themeLayers != null && themeLayers.size() > 0) {
                OverlayLayer firstLayer = themeLayers.get(0);
                // beginFrame() is called on the first layer only, once per frame, before any layer
                // draws.
                firstLayer.beginFrame();
                // With skipDraw set, beginFrame() and the buffer swap still happen, but no cell is
                // drawn.
                if (!skipDraw) {
                    int i = 0;
                    for (OverlayLayer layer : themeLayers) {
                        // Layers beyond the last cell are skipped, but i still advances so that
                        // layer i stays paired with cell i.
                        if (i < cellRects.size() && cellRects.get(i) != null) {
                            int left = cellRects.get(i).left;
                            // Converts the top-down view coordinate into GL's bottom-up space: for
                            // a surface 1000 high, top 200 and cell height 400, bottom = 1000 -
                            // 200 - 400 = 400.
                            int bottom = (surfaceHeight - cellRects.get(i).top - cellHeight);

                            layer.setRotation(rotation);
                            layer.setBounds(left, bottom, surfaceWidth, surfaceHeight);
                            layer.draw(projectionMatrix, textureTransform, cameraTextureId);

                        }
                        i++;
                    }
                }
            }
        } else {
            if (filterLayers != null && filterLayers.size() > 0) {
                OverlayLayer firstLayer = filterLayers.get(0);
                firstLayer.beginFrame();
                if (!skipDraw) {
                    int i = 0;
                    for (OverlayLayer layer : filterLayers) {
                        if (i < cellRects.size() && cellRects.get(i) != null) {
                            int bottom = (surfaceHeight - cellRects.get(i).top - cellHeight);
                            layer.setBounds(cellRects.get(i).left, bottom, surfaceWidth, surfaceHeight);
                            layer.setRotation(rotation);
                            layer.draw(projectionMatrix, textureTransform, cameraTextureId);
                        }
                        i++;
                    }
                }
            }
        }
        // Presents the frame even when skipDraw left only beginFrame's output in it.
        renderer.swapBuffers();
    }

    /**
     * Clears only the context and the setup flag; renderer and layers are left for release. With
     * eglCore null, the next onEglContext call always takes the release-and-rebuild path.
     */
    private void resetState() {
        eglCore = null;

        initializing = false;
    }

    public void onStart() {

    }

    /**
     * Stores the video size and reapplies the viewport at once; negative values make
     * updateViewport set skipDraw.
     */
    public void setVideoSize(final int width, final int height) {

        videoWidth = width;
        videoHeight = height;

        updateViewport();
    }

    @Override
    public void onEglContext(EglCore eglCore) {
        // A different EglCore releases the current renderer and its layers. Setup only reruns if initializing is
        // false, which holds before the first setup and after resetState.
        if (this.eglCore == null || !this.eglCore.equals(eglCore)) {
            if (renderer != null) {
                // release also calls resetState, which clears initializing and lets the setup
                // below run.
                release();
            }
            this.eglCore = eglCore;
            renderer = null;
            if (!initializing) {
                initGlResources();
            }
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // Checks the previous value, so any call made while unpaused forces one draw on the next
        // onFrame even when continuous rendering is off, and stops continuous drawing.
        if (!this.paused) {
            needsRedraw = true;
            continuousRendering = false;
        }
        this.paused = paused;
    }

    @Override
    public void setPreviewMatrix(float[] textureTransform, float rotation) {
        this.textureTransform = textureTransform;
        this.rotation = rotation;
        if (!initializing) {
            initGlResources();
        }
    }

    public void onStop() {

    }

    @Override
    public void onFrame() {
        // Setup is retried on each frame while initializing is clear; initGlResources returns at
        // once if a renderer exists or a prerequisite is missing.
        if (!initializing) {
            initGlResources();
        }
        // needsRedraw is one-shot and is cleared here. continuousRendering stays set until
        // stopRendering is called, so while it is set the view draws on every call.
        if (continuousRendering || needsRedraw) {
            if (needsRedraw) {
                needsRedraw = false;
            }
            drawFrame();
        }
    }

    @Override
    public void startRendering() {
        continuousRendering = true;
    }

    @Override
    public void stopRendering() {
        continuousRendering = false;
    }

    @Override
    public boolean isBusy() {
        return continuousRendering;
    }

    @Override
    public void release() {
        if (renderer != null) {
            try {
                renderer.makeCurrent();
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        for (OverlayLayer layer : themeLayers) {
            layer.release();
        }
        for (OverlayLayer layer : filterLayers) {
            layer.release();
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        resetState();
    }

    /**
     * Hides the cells immediately through skipDraw and fades the view out over 700 ms. The next
     * updateViewport call with all sizes known clears skipDraw again.
     */
    public void fadeOut() {
        skipDraw = true;
        animate().alpha(0f).setDuration(700).start();
    }

    @Override
    public void onGridSize(int rows, int cols, boolean isFlavour, boolean isLandscape) {
        animate().alpha(1f).setDuration(700).withEndAction(new ResetTextureFlagTask(this)).start();
        synchronized (lock) {
            isThemeGrid = isFlavour;
            this.isLandscape = isLandscape;
            gridRows = rows;
            gridCols = cols;
            cellWidth = -1;
            cellHeight = -1;
            updateViewport();
            lock.notify();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceTexture = surface;
            // Sizes are taken only when both are non-negative, and the viewport is then updated
            // immediately.
            if (width > -1 && height > -1) {
                surfaceWidth = width;
                surfaceHeight = height;
                updateViewport();
            }
            lock.notify();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notify();
        }
        resetState();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The view is updated when either dimension changes.
        if (width > -1 && height > -1 && (surfaceWidth != width || surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateViewport();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        synchronized (lock) {
            if (surfaceTexture != surface) {
                surfaceTexture = surface;
            }
            lock.notify();
        }
    }

    @Override
    public void setCameraTexture(int id) {
        cameraTextureId = id;
        if (!initializing) {
            initGlResources();
        }
    }
}
