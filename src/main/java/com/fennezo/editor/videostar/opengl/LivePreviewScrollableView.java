/*
 * Renders a grid of previews into this TextureView, one OverlayLayer per theme filter entry, each
 * drawing the camera texture through its own effect shader. initRenderer builds the
 * SurfaceRenderer and the layers; the context, matrix, texture and frame entry points each retry
 * it until an EglCore and a SurfaceTexture are both present. Grid shape and view size pass through
 * layoutTiles, which fixes the tile size and one Rect per cell, then updateViewport, which builds
 * the pixel projection and sizes each layer. onFrame draws tiles near the visible range; release
 * and surface loss clear state so the next onEglContext rebuilds the renderer.
 */
package com.fennezo.editor.videostar.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.OnItemsChangedListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.encoder.PickerOption;
import com.fennezo.editor.videostar.render.ShaderManager;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.Quad;
import com.fennezo.editor.videostar_framework.gl.Texture;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewScrollableView extends TextureView implements TextureView.SurfaceTextureListener, OnItemsChangedListener, PickerOption {
    private static final String TAG = LivePreviewScrollableView.class.getSimpleName();
    /**
     * Null until initRenderer succeeds; set back to null by release and by onEglContext on a new
     * context. While it is non-null, initRenderer builds nothing.
     */
    private SurfaceRenderer renderer = null;
    private EglCore eglCore;
    /**
     * One quad shared by every layer built in addRenderItem.
     */
    private Quad shape = new Quad(ShapeType.RECTANGLE);
    /**
     * Array from setPreviewMatrix, held by reference and handed to every layer's draw; null until
     * that call.
     */
    private float[] transformMatrix;
    /**
     * Orthographic projection over view pixels with the origin at the bottom-left, rebuilt by
     * updateViewport and passed to every layer's draw.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * -1 until setCameraTexture. Layers receive the id current when initRenderer runs, while draw
     * is given the current id on each frame.
     */
    private int cameraTextureId = -1;
    /**
     * One Rect per grid cell in row-major order, in view pixels with top measured from the view's
     * top edge; entry i pairs with renderItems entry i.
     */
    private ArrayList<Rect> tileRects = new ArrayList<Rect>();
    /**
     * -1 until onGridShapeChanged. While negative, layoutTiles computes non-positive tile sizes
     * and no rects, so drawFrame draws nothing; a zero would make layoutTiles divide by zero.
     */
    private int rowCount = -1;
    private int columnCount = -1;
    /**
     * Swaps the roles of rows and columns inside the size arithmetic of layoutTiles; the rect
     * placement loop does not read it.
     */
    private boolean landscapeLayout = false;
    private boolean paused = false;
    /**
     * Continuous drawing flag read by onFrame and reported by isBusy.
     */
    private boolean rendering = false;
    /**
     * One-shot request: onFrame draws once and clears it, even while rendering is false.
     */
    private boolean needsRedraw = false;
    /**
     * Rebuilt by initRenderer with one layer per theme filter entry, in list order, so layer i
     * draws into cell i.
     */
    private ArrayList<OverlayLayer> renderItems = new ArrayList<OverlayLayer>();
    /**
     * -1 until the surface reports a positive size.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * -1 until setVideoSize; any non-positive value keeps notReady set.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Video-fit size chosen by updateViewport and given to every layer as its display size.
     */
    private int viewportWidth = -1;
    private int viewportHeight = -1;
    /**
     * Pixel size of one cell; -1 makes the next updateViewport rerun layoutTiles.
     */
    private int tileWidth = -1;
    private int tileHeight = -1;
    /**
     * Set by setThemeFilterInfo; each map needs an Integer under FILTER_VIDEO_EFFECT, and
     * FLAVOUR_ID counts only by its presence.
     */
    private ArrayList<HashMap<String, Object>> themeFilterInfo;
    /**
     * True while the video or view size is unknown; drawFrame then still begins and swaps a frame
     * but draws no tiles.
     */
    boolean notReady = false;
    // params
    private int scaleMode = 0;
    // internal
    private boolean rendererActive = false;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Visible range from onVisibleRangeChanged, compared against the top and bottom of each tile
     * rect; -1 until the first report.
     */
    private int visibleTop = -1;
    private int visibleBottom = -1;
    /**
     * Guards the surface reference and grid changes; each synchronized block notifies one waiting
     * thread before it leaves.
     */
    private final Object lock = new Object();
    /**
     * Pixel values read from dimension resources in the constructor and used by layoutTiles.
     */
    private float verticalSpacing;
    private float horizontalSpacing;
    private float margin;
    /**
     * Applied to every layer just before it draws.
     */
    private float rotation = 0f;

    public LivePreviewScrollableView(Context context) {
        this(context, null);
    }

    public LivePreviewScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers itself so the surface callbacks below arrive on this instance.
        setSurfaceTextureListener(this);

        verticalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        horizontalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        margin = getResources().getDimension(R.dimen.live_preview_theme_margin);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Only stores the range; the next drawn frame uses it for culling, and nothing is redrawn
     * here.
     */
    @Override
    public void onVisibleRangeChanged(int visibleTop, int visibleBottom) {
        this.visibleTop = visibleTop;
        this.visibleBottom = visibleBottom;
    }

    @Override
    public void onGridShapeChanged(int rowCount, int columnCount, boolean showLabels, boolean landscapeLayout) {
        // Fades the view to fully opaque over 700 ms; ResetScrollFlagTask runs when the fade ends.
        animate().alpha(1.0F).setDuration(700).withEndAction(new ResetScrollFlagTask(this)).start();
        synchronized (lock) {
            this.landscapeLayout = landscapeLayout;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            // Clearing the tile size makes updateViewport rerun layoutTiles with the new shape.
            tileWidth = -1;
            tileHeight = -1;
            updateViewport();
            lock.notify();
        }
    }

    @Override
    public void onEglContext(EglCore eglCore) {
        // Only a different EGL context drops the renderer. Passing the same one again does nothing.
        if (this.eglCore == null || !this.eglCore.equals(eglCore)) {
            if (renderer != null) {
                // release also clears eglCore and rendererActive through releaseSurface, so the
                // assignment below must follow it.
                release();
            }
            this.eglCore = eglCore;
            renderer = null;
            // After release has run, rendererActive is false, so a new renderer is attempted at
            // once.
            if (!rendererActive) {
                initRenderer();
            }
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // Leaving the unpaused state, whatever the new value, requests one redraw and stops
        // continuous drawing; from the paused state only the flag changes. Example: going from
        // false to true sets needsRedraw and clears rendering, so the next onFrame draws exactly
        // one frame.
        if(!this.paused) {
            needsRedraw = true;
            rendering = false;
        }
        this.paused = paused;
    }

    @Override
    public void setPreviewMatrix(float[] matrix, float rotation) {
        // Keeps the caller's array itself, so later writes to it reach the next frame.
        this.transformMatrix = matrix;
        this.rotation = rotation;
        if (!rendererActive) {
            initRenderer();
        }
    }

    /**
     * Recomputes the viewport at once; while the view size is unknown this only sets notReady.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateViewport();
    }

    @Override
    public void onFrame() {
        // Each frame retries the build until a renderer exists, so an EglCore and a surface
        // arriving in either order still lead to one.
        if (!rendererActive) {
            initRenderer();
        }
        // Draws when continuous rendering is on or a single redraw is pending; the pending flag is
        // consumed before drawing.
        if (rendering || needsRedraw) {
            if (needsRedraw) {
                needsRedraw = false;
            }
            drawFrame();
        }
    }

    @Override
    public void startRendering() {
        rendering = true;
    }

    @Override
    public void stopRendering() {
        rendering = false;
    }

    @Override
    public boolean isBusy() {
        return rendering;
    }

    @Override
    public void setCameraTexture(int cameraTextureId) {
        this.cameraTextureId = cameraTextureId;
        if (!rendererActive) {
            initRenderer();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        synchronized (lock) {
            this.surfaceTexture = surfaceTexture;
            // A zero-sized report keeps the old size and tile layout.
            if (width > 0 && height > 0) {
                viewWidth = width;
                viewHeight = height;
                updateViewport();
            }
            lock.notify();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // Cleared under the lock so the check in drawFrame sees null and skips the frame.
            this.surfaceTexture = null;
            lock.notify();
        }
        // Only eglCore and rendererActive are cleared; the renderer object stays, and the next
        // onEglContext finds eglCore null, releases it and builds a new one.
        releaseSurface();
        // Returning true leaves release of the SurfaceTexture to the view, with no rendering into
        // it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Acts only on a positive size that differs from the stored one, then forces a fresh tile
        // layout.
        if (width > 0 && height > 0 && (viewWidth != width || viewHeight != height)) {
            viewWidth = width;
            viewHeight = height;
            tileWidth = -1;
            tileHeight = -1;
            updateViewport();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // Adopts a different SurfaceTexture instance if the view reports one.
            if (this.surfaceTexture != surfaceTexture) {
                this.surfaceTexture = surfaceTexture;
            }
            lock.notify();
        }
    }

    /**
     * Builds the renderer only once eglCore and a surface both exist and no renderer is present;
     * otherwise this returns without effect. setThemeFilterInfo must already have been called.
     */
    private void initRenderer() {
        synchronized (lock) {
            try {
                if (eglCore != null && renderer == null && surfaceTexture != null) {
                    // Marked before construction; the catch below clears it so a later entry point
                    // retries.
                    rendererActive = true;
                    renderer = new SurfaceRenderer(eglCore, surfaceTexture);
                    // The context is made current first so the GL work in addRenderItem targets
                    // this renderer.
                    renderer.makeCurrent();
                    // Drops layers from any earlier build before one is added per filter entry.
                    renderItems.clear();
                    for(HashMap<String, Object> filterInfo : themeFilterInfo) {
                        // Only the presence of FLAVOUR_ID matters, not its value.
                        boolean hasFlavour = filterInfo.containsKey("FLAVOUR_ID");
                        // The cast unboxes the stored Integer; a missing FILTER_VIDEO_EFFECT key
                        // throws NullPointerException, which the GlException catch does not
                        // handle.
                        addRenderItem((int)filterInfo.get("FILTER_VIDEO_EFFECT"), cameraTextureId, hasFlavour);
                    }
                    // Sizes the new layers, which no earlier viewport pass reached.
                    updateViewport();
                }
            } catch (GlException e) {
                // On failure the partly built renderer is released and rendererActive cleared so
                // the build is retried later.
                e.printStackTrace();
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                rendererActive = false;
            }
            lock.notify();
        }
    }

    public void setThemeFilterInfo(ArrayList<HashMap<String, Object>> themeFilterInfo ) {
        this.themeFilterInfo = themeFilterInfo;
    }

    /**
     * Chooses a vertex shader by effect id and flavour, pairs it with the fragment source from
     * ShaderManager, and appends a layer on the shared quad. Every inline shader sets gl_Position
     * to uMVPMatrix * aPosition and vTextureCoord to uTexMatrix * aTextureCoord; they differ in
     * what feeds the other varyings. A GlException leaves the effect renderer null, but the layer
     * is still appended, so layer indices stay aligned with the filter list.
     */
    private void addRenderItem(int effectId, int inputTextureId, boolean hasFlavour) {
        EffectRenderer effectRenderer = null;
        String vertexShader;
        if (hasFlavour) {
            switch(effectId) {
                // Effect 500 takes its vertex source from ShaderManager in both branches.
                case 500:
                    vertexShader = ShaderManager.getVertexSource(effectId);
                    break;
                case 501:
                    // Passes aTextureCoord1 and aTextureCoord2 straight through and copies the
                    // transformed coordinate to vScaleTextureCoord.
                    vertexShader = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \nvarying vec4 vScaleTextureCoord; \nvoid main() { \n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \n \t vTextureCoord0 = aTextureCoord1; \n \t vTextureCoord00 = aTextureCoord2; \n \t vScaleTextureCoord = texCoords; \n} \n";
                    break;

                case 504:
                    // Same as the 501 source, but the extra copy of the transformed coordinate
                    // goes to vNoiseCoord.
                    vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvarying vec4 vNoiseCoord; \t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vNoiseCoord = texCoords; \t\t\n \t vTextureCoord0 = aTextureCoord1;   \n \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;

                case 507:
                    // vTextureCoord0 takes aTextureCoord1, while vTextureCoord00 takes the
                    // untransformed aTextureCoord.
                    vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord00 = aTextureCoord; \t\t\t\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 508:
                    // vTextureCoord0 and vTextureCoord3 come from the two overlay matrices applied
                    // to uMVPMatrix times the transformed coordinate; vTextureCoord3 keeps only
                    // xy.
                    vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uOverlay1TextureMatrix;\t\t\t\t\t\t\t\t    \nuniform mat4 uOverlay3TextureMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvarying lowp vec2 vTextureCoord3;\t\t\t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord0 = uOverlay1TextureMatrix * texCoords1; \t\t\t\t\n \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n\t vec4 texCoords2 = uOverlay3TextureMatrix * texCoords1;\t\t\t\t\t\t\t\n \t vTextureCoord3 = texCoords2.xy;\t\t\t\t\t\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 518:
                    // vTextureCoord00 is uMVPMatrix times the transformed coordinate, and the
                    // three overlay varyings each copy the transformed coordinate.
                    vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvarying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3; \t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n\t texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord00 = texCoords1; \t\t\t\t\t\t\t\t\t\n \t vOverlayCoord1 = texCoords;\t\t\t\t\t\t\n \t vOverlayCoord2 = texCoords;\t\t\t\t\t\t\n \t vOverlayCoord3 = texCoords;\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                default:
                    // All three varyings carry the same transformed coordinate.
                    vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
            }
        } else {
            // Unflavoured effects use the same source as the flavoured default.
            vertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nuniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\nattribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\nvarying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\nvoid main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            if(effectId == 500)
                vertexShader = ShaderManager.getVertexSource(effectId);
        }

        try {
            // Only the vertex source varies by flavour; the fragment source always comes from
            // ShaderManager.
            Texture spec = new Texture(vertexShader, ShaderManager.getFragmentSource(effectId, false));
            effectRenderer = new EffectRenderer(FrameBufferRenderer.setupBlendAttributes(spec));
        } catch (GlException e) {
            e.printStackTrace();
        }

        OverlayLayer renderItem = new OverlayLayer(shape);
        renderItem.setEffectRenderer(effectRenderer);
        renderItem.setInputTexture(inputTextureId);
        renderItem.setEffect(effectId, hasFlavour);
        // Before the first layout the tile size is -1 and is left unset here; layoutTiles and
        // updateViewport set it later.
        if (tileWidth > 0) {
            renderItem.setTileSize(tileWidth, tileHeight);
        }
        renderItems.add(renderItem);
    }

    /**
     * Brings the tile size up to date. Once the video and view sizes are both known, it sets the
     * projection and the video-fit viewport and pushes both sizes to every layer.
     */
    private void updateViewport() {
        if (tileWidth <= 0 || tileHeight <= 0) {
            layoutTiles();
        }
        // Tile layout above already ran if the view size is known, so rects exist before the video
        // size arrives.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            notReady = true;
            return;
        }
        notReady = false;
        int targetWidth = viewWidth;
        int targetHeight = viewHeight;
        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;
        int adjustedWidth = tileWidth;
        int adjustedHeight = tileHeight;
        // Maps view pixels with the origin at the bottom-left, matching the flipped y that
        // drawFrame computes.
        Matrix.orthoM(projectionMatrix, 0
                , 0.0F, targetWidth
                , 0.0F, targetHeight
                , -1.0F, 1.0F);
        int videoH;
        int videoW;
        // Treats the longer video side as height, so a landscape and a portrait video of the same
        // sides give the same viewport.
        if (videoWidth <= videoHeight) {
            videoW = videoHeight;
            videoH = videoWidth;
        } else {
            videoW = videoWidth;
            videoH = videoHeight;
        }
        // Mode 0 covers the tile: it keeps one tile side and grows the other to the video ratio,
        // with integer division truncating. Example: for a 1920x1080 video and a 300x400 tile,
        // 1080*400/1920 = 225 is not over 300, so the height becomes 1920*300/1080 = 533 and the
        // viewport is 300x533.
        if (scaleMode == 0) {
            if (((videoH * tileHeight) / videoW) > tileWidth) {
                int offset = -((((videoH * tileHeight) / videoW) - tileWidth) / 2);
                adjustedWidth = (videoH * tileHeight) / videoW;
            } else {
                int offset = -((((videoW * tileWidth) / videoH) - tileHeight) / 2);
                adjustedHeight = (videoW * tileWidth) / videoH;
            }
        } else if (scaleMode == 1) {
            // Mode 1 keeps the viewport inside the tile instead, taking the smaller of the two
            // candidate sides.
            if (((videoH * tileHeight) / videoW) < tileWidth) {
                int offset = -((((videoH * tileHeight) / videoW) - tileWidth) / 2);
                adjustedWidth = (videoH * tileHeight) / videoW;
            } else {
                int offset = -((((videoW * tileWidth) / videoH) - tileHeight) / 2);
                adjustedHeight = (videoW * tileWidth) / videoH;
            }
        } else {
            // Any other mode stretches the viewport to the whole view.
            adjustedHeight = targetHeight;
            adjustedWidth = targetWidth;
        }
        viewportWidth = adjustedWidth;
        viewportHeight = adjustedHeight;
        // Every layer gets the same viewport and tile size; only their bounds differ in drawFrame.
        for (int i = 0; i < renderItems.size(); i++) {
            OverlayLayer item = renderItems.get(i);
            item.setDisplaySize(viewportWidth, viewportHeight);
            item.setTileSize(tileWidth, tileHeight);
        }
    }

    /**
     * Derives the tile size from the view size, grid shape, margin and spacings, and rebuilds one
     * Rect per cell. It does nothing until the view size is positive, leaving tile sizes at -1 so
     * the next updateViewport calls it again.
     */
    private void layoutTiles() {
        Context context = getContext();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int tileWidth;
        int tileHeight;
        int width = viewWidth;
        int height = viewHeight;
        int rows;
        int cols;
        // In landscape, rows and columns are swapped here and swapped back when dividing below, so
        // up to rounding both layouts give the same tile size.
        if (landscapeLayout) {
            rows = columnCount;
            cols = rowCount;
        } else {
            rows = rowCount;
            cols = columnCount;
        }
        int adjustedHeight;
        int adjustedWidth;
        if (landscapeLayout) {
            if (AppUtils.isTablet(context)){
                adjustedWidth = height - (int) (verticalSpacing * (cols - 1));
            }else {
                adjustedWidth = height - (int) (verticalSpacing * (cols - 1));
            }
            adjustedHeight = width - (int) (margin * 2) - (int) (horizontalSpacing * (rows - 1));
        } else {
                // Portrait example: width 1080, margin 16, horizontal spacing 8 and two columns
                // give 1080 - 32 - 8 = 1040, so tiles are 520 wide. Height 1600, vertical spacing
                // 8 and three rows give 1584, so tiles are 528 high. The margin trims only the
                // width.
                adjustedWidth = (int) (width - (margin * 2) - horizontalSpacing * (cols - 1));
                if (AppUtils.isTablet(context)) {
                    adjustedHeight = height - (int) (verticalSpacing * (rows - 1));
                }else {
                    adjustedHeight = height - (int) (verticalSpacing * (rows - 1));
                }
        }
        if (landscapeLayout) {
            tileWidth = adjustedHeight / rows;
            tileHeight = adjustedWidth / cols;
        } else {
            tileWidth = adjustedWidth / cols;
            tileHeight = adjustedHeight / rows;
        }
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // Cells are placed as rowCount rows of columnCount columns in either orientation; x equals
        // index, so x % columnCount is the column and x / columnCount the row.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int index = columnCount * i + j;
                int x = columnCount * i + j;

                Rect rect = new Rect();
                // Column j starts at margin + j * (tileWidth + horizontal spacing), and row i
                // starts at i * (tileHeight + vertical spacing). With the sizes above, the cell at
                // row 2, column 1 starts at left 544, top 1072.
                rect.left = (int) (margin + (x % columnCount) * tileWidth + (x % columnCount) * horizontalSpacing);
                rect.top = (int) ((x / columnCount) * tileHeight + (x / columnCount) * verticalSpacing);
                rect.right = rect.left + tileWidth;
                rect.bottom = rect.top + tileHeight;

                // The list fills in order, so an index equal to the size is appended and an
                // existing one is replaced.
                if (tileRects.size() <= index) {
                    tileRects.add(index, rect);
                } else {
                    tileRects.set(index, rect);
                }
                // Layers already built take the new size now; later ones get it in addRenderItem.
                if (renderItems.size() > index) {
                    renderItems.get(index).setTileSize(tileWidth, tileHeight);
                }
            }
        }
    }

    /**
     * Checks the surface under the lock and makes the context current. It then begins the frame
     * through layer 0, draws each layer whose cell lies near the visible range, and swaps buffers.
     */
    private void drawFrame() {
        synchronized (lock) {
            if (surfaceTexture == null) {
                lock.notify();
                return;
            }
            lock.notify();
        }
        // Without a renderer or any cell rect, nothing is drawn and no buffers are swapped.
        if (renderer != null && tileRects.size() > 0) {
            try {
                SurfaceRenderer render1 = renderer;
                render1.makeCurrent();
            } catch (GlException e) {
                // A failed makeCurrent is only printed; drawing continues.
                e.printStackTrace();
            }

            if (renderItems != null && renderItems.size() > 0) {
                OverlayLayer renderItem0 = renderItems.get(0);
                renderItem0.beginFrame();

                if (!notReady) {
                    for (int i = 0; i < renderItems.size(); i++) {
                        if (i < tileRects.size() && tileRects.get(i) != null) {
                            Rect rect = tileRects.get(i);
                            // A cell draws only when it lies wholly inside the visible range
                            // widened by its own height on each side. Example: a range of 1000 to
                            // 2600 with 528-pixel cells allows 472 to 3128, so the cell at 1072 to
                            // 1600 draws and the one at 0 to 528 does not. With the initial -1
                            // range no cell passes.
                            int visibleTop = this.visibleTop - rect.height();
                            int visibleBottom = this.visibleBottom + rect.height();
                            if (rect.top >= visibleTop && rect.bottom <= visibleBottom) {
                                OverlayLayer renderItem = renderItems.get(i);
                                int px = rect.left;
                                // Flips to the bottom-left origin of the projection: with view
                                // height 1600, a cell at top 1072 with height 528 gets py = 0.
                                int py = viewHeight - rect.top - tileHeight;
                                renderItem.setRotation(rotation);
                                renderItem.setBounds(px, py, viewWidth, viewHeight);
                                renderItem.draw(projectionMatrix, transformMatrix, cameraTextureId);
                            }
                        }
                    }
                }
            }
            // Swaps even when notReady or culling left every cell undrawn.
            SurfaceRenderer render2 = renderer;
            render2.swapBuffers();
        }
    }

    /**
     * Makes the renderer's context current so the layers release in it, then releases the renderer
     * and clears context state. The layer list is kept and emptied only by the next initRenderer.
     */
    @Override
    public void release() {
        if (renderer != null) {
            try {
                SurfaceRenderer render1 = renderer;
                render1.makeCurrent();
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        for (OverlayLayer renderItem : renderItems) {
            renderItem.release();
        }
        if (renderer != null) {
            SurfaceRenderer render2 = renderer;
            render2.release();
            renderer = null;
        }
        releaseSurface();
    }

    private void releaseSurface() {
        // Clearing eglCore means the next onEglContext, even with the same context, builds a new
        // renderer.
        // Clearing rendererActive lets later calls retry initRenderer.
        eglCore = null;
        rendererActive = false;
    }
}
