/*
 * Draws an image sequence as an overlay. loadProgram creates the frame list, looks up the overlay
 * uniforms, lets the subclass fill the list in resetFrames and then sizes and starts the frame
 * timer. Each draw first picks and loads the frame in onPrepare, then binds that texture with the
 * matrix from computeMatrix. Subclasses choose the list type through useBitmaps and may override
 * computeMatrix.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Post-draw pass that plays a list of frames, either resource ids or MediaResources, as a texture
 * overlay at frameRate ticks a second. Only one frame texture is held at a time.
 */
abstract class FrameSequenceFilter extends EffectPass {
    private int cValueLocation;
    private int textureLocation;
    private int overlayMvpLocation;
    protected final int frameRate;
    protected ArrayList<Integer> bitmapIds;
    protected ArrayList<MediaResource> frameBitmaps;

    /**
     * When false, stepping past the last frame calls callback.onFrameReady and keeps the current
     * texture; when true, playback wraps to frame 0.
     */
    protected boolean looping;

    private FrameRateLimiter frameTimer;

    protected final float[] transform = new float[16];

    private final float[] spareMatrix = new float[16];

    private final float[] spareMatrix2 = new float[16];

    /**
     * -1 means no texture is held; releaseProgram and onPrepare check this before deleting.
     */
    private int textureId = -1;

    protected float scaleFactor = 1.0f;

    /**
     * Decides which list loadProgram creates and which list onPrepare and initFrameTimer read, so
     * it has to be set before loadProgram runs.
     */
    protected boolean useBitmaps = false;

    /**
     * Index of the last frame, size - 1 after initFrameTimer; it is 0 before that and -1 for an
     * empty list.
     */
    private int lastFrame = 0;

    private int currentFrame;

    FrameSequenceFilter(FrameBufferRenderer glContext, int i) {
        super(glContext, i, 18, DrawPhase.POST_DRAW);
        // Used both as the tick rate of frameTimer and as the divisor in getDurationUs.
        this.frameRate = 20;
    }

    @Override
    public long getDurationUs() {
        // No frames, a single frame, or a timer not yet started all report -1.
        if (this.lastFrame <= 0) {
            return -1;
        }
        // Multiplies before dividing, so sub-second lengths are kept. lastFrame 19 gives 23000000 / 20 = 1150000.
        return (this.lastFrame + 4) * 1000000L / this.frameRate;
    }

    /**
     * Appends to frameBitmaps, which exists only after loadProgram has run with useBitmaps true;
     * otherwise the list is null.
     */
    protected void setCallback(MediaResource resource) {
        this.frameBitmaps.add(resource);
    }

    @Override
    public void loadProgram(boolean z) {
        super.loadProgram(z);
        // The list must exist before resetFrames fills it, and initFrameTimer reads its size, so
        // these calls keep this order.
        if (this.useBitmaps) {
            this.frameBitmaps = new ArrayList<>();
        } else {
            this.bitmapIds = new ArrayList<>();
        }
        onAfterDraw();
        resetFrames();
        initFrameTimer();
    }

    @Override
    public void draw(float[] fArr, FloatBuffer floatBuffer, int i, int i2, float[] fArr2, FloatBuffer floatBuffer2, int i3, int i4) {
        // Runs first so that the frame chosen for this draw is the one whose texture
        // onBindUniforms binds.
        onPrepare();
        applyTransform(fArr);
        glRenderer.prepareBasicDraw(this.shaderProgram, this.mvpMatrix, floatBuffer, i2, fArr2, floatBuffer2, i3, i4);
        glRenderer.setScale(this.scaleFactor);
        onBindUniforms();
        glRenderer.drawBasicIndexedClear(this.shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void releaseProgram() {
        // Resetting to -1 keeps a second release, or a later onPrepare, from deleting the same id
        // again.
        if (this.textureId >= 0) {
            GlUtils.deleteTexture(this.textureId);
            this.textureId = -1;
        }
        super.releaseProgram();
    }

    @Override
    protected void onPrepare() {
        int consumeTicks = this.frameTimer.consumeTicks(true);
        // The returned tick count is used directly as the frame index, and currentFrame == 0 lets
        // the first draw load frame 0 before any tick is counted; with lastFrame 19, a count of 20
        // stops a non-looping sequence and sends a looping one to frame 0.
        if (consumeTicks > 0 || this.currentFrame == 0) {
            this.currentFrame = consumeTicks;
            // Passing the last index ends a non-looping sequence without loading a new texture. A
            // looping one wraps to frame 0.
            if (this.currentFrame > this.lastFrame) {
                if (!this.looping) {
                    this.callback.onFrameReady();
                    return;
                }
                this.currentFrame = 0;
            }
            // replace the previous frame's texture with the current one
            if (this.textureId >= 0) {
                GlUtils.deleteTexture(this.textureId);
            }
            if (this.useBitmaps) {
                this.textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), this.frameBitmaps.get(this.currentFrame));
            } else {
                this.textureId = GlUtils.loadTexture(this.bitmapIds.get(this.currentFrame).intValue(), DZDazzleApplication.getAppContext());
            }
        }
    }

    @Override
    protected void onBindUniforms() {
        // Runs before the upload, so transform is rebuilt on every draw.
        computeMatrix();
        GlUtils.setUniform1f(this.cValueLocation, 0.8f);
        GlUtils.bindTexture(1, this.textureLocation, this.textureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4(this.overlayMvpLocation, 1, false, this.transform, 0);
    }

    @Override
    protected void onAfterDraw() {
        this.cValueLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "cValue");
        this.textureLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "sTexture0");
        this.overlayMvpLocation = GlUtils.getUniformLocation(this.shaderProgram.program, "uOverlayMVPMatrix");
    }

    protected void computeMatrix() {
        // Base overlay matrix: glRenderer.applyTransform with a fixed scale of 1.5 and the current
        // orientation.
        glRenderer.applyTransform(1.5f, this.orientation, this.transform);
    }

    protected abstract void resetFrames();

    protected void initFrameTimer() {
        // An empty list gives lastFrame -1.
        this.lastFrame = (this.useBitmaps ? this.frameBitmaps : this.bitmapIds).size() - 1;
        this.currentFrame = 0;
        // A new limiter on every program load restarts the frame timing from zero.
        this.frameTimer = FrameRateLimiter.ofRate(this.frameRate);
    }
}
