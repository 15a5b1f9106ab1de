/*
 * Blends an animated light-leak sequence and a fixed map texture over each frame. prepare runs the
 * superclass setup first, then loads two textures, looks up three uniforms and fills an 82-entry
 * frame table. draw depends on those handles, so it should run only after prepare returns true.
 * Every draw after the first calls advance. advance moves a stage counter through 0..4 on
 * stageTimer ticks. Only in stage 4 does it turn the overlay on and, on frameTimer ticks, swap in
 * the next leak frame.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;

/**
 * Love light leak filter
 *
 */
class LoveLightLeakFilter extends FrameEffect {
	/**
	 * Uniform locations read from texture.program in loadHandles; bindUniforms reuses them on
	 * every draw.
	 */
	private int hasOverlayLocation, texture0Location, textureTmLocation;
	/**
	 * GL name of the leak frame currently loaded; -1 means none yet, which advance checks before
	 * deleting.
	 */
	private int leakTexture;
	private int overlayTexture;
	/**
	 * Maps frameIndex 0..81 to a resource. initFrames fills it during prepare, and advance reads
	 * it.
	 */
	private final MediaResource[] leakTextures = new MediaResource[82];
	private final Throttle frameTimer = Throttle.ofFps(25);
	private final Throttle stageTimer = Throttle.ofInterval(2000L);
	/**
	 * Cycles 0,1,2,3,4,0; starts at 0, so the overlay is off until four stage ticks have passed.
	 */
	private int stage;
	/**
	 * Survives stage changes, so each visit to stage 4 resumes the sequence where the last one
	 * stopped.
	 */
	private int frameIndex;

	LoveLightLeakFilter(FrameBufferRenderer renderer){
		super(407, renderer);
		leakTexture = -1;
		frameIndex = 0;
	}

	private void loadHandles() throws GlException {
		// Starts on frame 00000, matching leakTextures[0], so the initial frameIndex of 0 agrees
		// with the loaded texture.
		leakTexture	= ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_LOVE_LIGHT_LEAK_00000);
		overlayTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_LOVESTRUCK_TMAP);
		// Needs texture.program, so this must run after super.prepare has set texture.
		hasOverlayLocation = GlUtils.getUniformLocation(texture.program, "hasOverlay");
		textureTmLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
		texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
	}

	private void bindUniforms(){
		// The shader receives 1 only in stage 4 and 0 in stages 0 to 3.
		if (stage == 4) GlUtils.setUniform1i(hasOverlayLocation, 1);
		else GlUtils.setUniform1i(hasOverlayLocation, 0);
		//texture unit 2
		GlUtils.bindTexture(2, texture0Location, leakTexture, TextureWrapMode.CLAMP_TO_EDGE);
		//texture unit 3
		GlUtils.bindTexture(3, textureTmLocation, overlayTexture, TextureWrapMode.CLAMP_TO_EDGE);
	}

	private void advance() {
		// Wraps past the last stage: from stage 4 a tick gives 5, which resets to 0, so there are
		// five stages.
		if (stageTimer.tick()){
			stage++;
			if (stage > 4) stage = 0;
		}
		// frameTimer is ticked on every call whatever the stage, but frames only change in stage
		// 4.
		if (frameTimer.tick()) {
			if (stage == 4) {
				// fetch next light leak frame
				frameIndex++;
				// Example: frameIndex 81 becomes 82 and wraps to 0, so the sequence loops.
				if (frameIndex >= 82) frameIndex = 0;
				// The previous frame is deleted before its replacement loads, so only one leak
				// frame is held at a time.
				if (leakTexture != -1) GlUtils.deleteTexture(leakTexture);
				leakTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), leakTextures[frameIndex]);
			}
		}
	}

	/**
	 * Must run before the first advance that reaches stage 4, because advance passes
	 * leakTextures[frameIndex] to loadTexture.
	 */
	private void initFrames(){
		leakTextures[0] = MediaResource.GL_LOVE_LIGHT_LEAK_00000;
		leakTextures[1] = MediaResource.GL_LOVE_LIGHT_LEAK_00001;
		leakTextures[2] = MediaResource.GL_LOVE_LIGHT_LEAK_00002;
		leakTextures[3] = MediaResource.GL_LOVE_LIGHT_LEAK_00003;
		leakTextures[4] = MediaResource.GL_LOVE_LIGHT_LEAK_00004;
		leakTextures[5] = MediaResource.GL_LOVE_LIGHT_LEAK_00005;
		leakTextures[6] = MediaResource.GL_LOVE_LIGHT_LEAK_00006;
		leakTextures[7] = MediaResource.GL_LOVE_LIGHT_LEAK_00007;
		leakTextures[8] = MediaResource.GL_LOVE_LIGHT_LEAK_00008;
		leakTextures[9] = MediaResource.GL_LOVE_LIGHT_LEAK_00009;
		leakTextures[10] = MediaResource.GL_LOVE_LIGHT_LEAK_00010;
		leakTextures[11] = MediaResource.GL_LOVE_LIGHT_LEAK_00011;
		leakTextures[12] = MediaResource.GL_LOVE_LIGHT_LEAK_00012;
		leakTextures[13] = MediaResource.GL_LOVE_LIGHT_LEAK_00013;
		leakTextures[14] = MediaResource.GL_LOVE_LIGHT_LEAK_00014;
		leakTextures[15] = MediaResource.GL_LOVE_LIGHT_LEAK_00015;
		leakTextures[16] = MediaResource.GL_LOVE_LIGHT_LEAK_00016;
		leakTextures[17] = MediaResource.GL_LOVE_LIGHT_LEAK_00017;
		leakTextures[18] = MediaResource.GL_LOVE_LIGHT_LEAK_00018;
		leakTextures[19] = MediaResource.GL_LOVE_LIGHT_LEAK_00019;
		leakTextures[20] = MediaResource.GL_LOVE_LIGHT_LEAK_00020;
		leakTextures[21] = MediaResource.GL_LOVE_LIGHT_LEAK_00021;
		leakTextures[22] = MediaResource.GL_LOVE_LIGHT_LEAK_00022;
		leakTextures[23] = MediaResource.GL_LOVE_LIGHT_LEAK_00023;
		leakTextures[24] = MediaResource.GL_LOVE_LIGHT_LEAK_00024;
		leakTextures[25] = MediaResource.GL_LOVE_LIGHT_LEAK_00025;
		leakTextures[26] = MediaResource.GL_LOVE_LIGHT_LEAK_00026;
		leakTextures[27] = MediaResource.GL_LOVE_LIGHT_LEAK_00027;
		leakTextures[28] = MediaResource.GL_LOVE_LIGHT_LEAK_00028;
		leakTextures[29] = MediaResource.GL_LOVE_LIGHT_LEAK_00029;
		leakTextures[30] = MediaResource.GL_LOVE_LIGHT_LEAK_00030;
		leakTextures[31] = MediaResource.GL_LOVE_LIGHT_LEAK_00031;
		leakTextures[32] = MediaResource.GL_LOVE_LIGHT_LEAK_00032;
		leakTextures[33] = MediaResource.GL_LOVE_LIGHT_LEAK_00033;
		leakTextures[34] = MediaResource.GL_LOVE_LIGHT_LEAK_00034;
		leakTextures[35] = MediaResource.GL_LOVE_LIGHT_LEAK_00035;
		leakTextures[36] = MediaResource.GL_LOVE_LIGHT_LEAK_00036;
		leakTextures[37] = MediaResource.GL_LOVE_LIGHT_LEAK_00037;
		leakTextures[38] = MediaResource.GL_LOVE_LIGHT_LEAK_00038;
		leakTextures[39] = MediaResource.GL_LOVE_LIGHT_LEAK_00039;
		leakTextures[40] = MediaResource.GL_LOVE_LIGHT_LEAK_00040;
		leakTextures[41] = MediaResource.GL_LOVE_LIGHT_LEAK_00041;
		leakTextures[42] = MediaResource.GL_LOVE_LIGHT_LEAK_00042;
		leakTextures[43] = MediaResource.GL_LOVE_LIGHT_LEAK_00043;
		leakTextures[44] = MediaResource.GL_LOVE_LIGHT_LEAK_00044;
		leakTextures[45] = MediaResource.GL_LOVE_LIGHT_LEAK_00045;
		leakTextures[46] = MediaResource.GL_LOVE_LIGHT_LEAK_00046;
		leakTextures[47] = MediaResource.GL_LOVE_LIGHT_LEAK_00047;
		leakTextures[48] = MediaResource.GL_LOVE_LIGHT_LEAK_00048;
		leakTextures[49] = MediaResource.GL_LOVE_LIGHT_LEAK_00049;
		leakTextures[50] = MediaResource.GL_LOVE_LIGHT_LEAK_00050;
		leakTextures[51] = MediaResource.GL_LOVE_LIGHT_LEAK_00051;
		leakTextures[52] = MediaResource.GL_LOVE_LIGHT_LEAK_00052;
		leakTextures[53] = MediaResource.GL_LOVE_LIGHT_LEAK_00053;
		leakTextures[54] = MediaResource.GL_LOVE_LIGHT_LEAK_00054;
		leakTextures[55] = MediaResource.GL_LOVE_LIGHT_LEAK_00055;
		leakTextures[56] = MediaResource.GL_LOVE_LIGHT_LEAK_00056;
		leakTextures[57] = MediaResource.GL_LOVE_LIGHT_LEAK_00057;
		leakTextures[58] = MediaResource.GL_LOVE_LIGHT_LEAK_00058;
		leakTextures[59] = MediaResource.GL_LOVE_LIGHT_LEAK_00059;
		leakTextures[60] = MediaResource.GL_LOVE_LIGHT_LEAK_00060;
		leakTextures[61] = MediaResource.GL_LOVE_LIGHT_LEAK_00061;
		leakTextures[62] = MediaResource.GL_LOVE_LIGHT_LEAK_00062;
		leakTextures[63] = MediaResource.GL_LOVE_LIGHT_LEAK_00063;
		leakTextures[64] = MediaResource.GL_LOVE_LIGHT_LEAK_00064;
		leakTextures[65] = MediaResource.GL_LOVE_LIGHT_LEAK_00065;
		leakTextures[66] = MediaResource.GL_LOVE_LIGHT_LEAK_00066;
		leakTextures[67] = MediaResource.GL_LOVE_LIGHT_LEAK_00067;
		leakTextures[68] = MediaResource.GL_LOVE_LIGHT_LEAK_00068;
		leakTextures[69] = MediaResource.GL_LOVE_LIGHT_LEAK_00069;
		leakTextures[70] = MediaResource.GL_LOVE_LIGHT_LEAK_00070;
		leakTextures[71] = MediaResource.GL_LOVE_LIGHT_LEAK_00071;
		leakTextures[72] = MediaResource.GL_LOVE_LIGHT_LEAK_00072;
		leakTextures[73] = MediaResource.GL_LOVE_LIGHT_LEAK_00073;
		leakTextures[74] = MediaResource.GL_LOVE_LIGHT_LEAK_00074;
		leakTextures[75] = MediaResource.GL_LOVE_LIGHT_LEAK_00075;
		leakTextures[76] = MediaResource.GL_LOVE_LIGHT_LEAK_00076;
		leakTextures[77] = MediaResource.GL_LOVE_LIGHT_LEAK_00077;
		leakTextures[78] = MediaResource.GL_LOVE_LIGHT_LEAK_00078;
		leakTextures[79] = MediaResource.GL_LOVE_LIGHT_LEAK_00079;
		leakTextures[80] = MediaResource.GL_LOVE_LIGHT_LEAK_00080;
		leakTextures[81] = MediaResource.GL_LOVE_LIGHT_LEAK_00081;
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, float[] texTransformMatrix, FloatBuffer texBuffer, int texStride, int outputSize, boolean usePreScale) {
		// The first draw only renders the pass offscreen and restores the viewport. It draws no
		// overlay and does not call advance, so timing starts on the second draw.
		if (!initialized) {
			initialized = true;
			context.beginOffscreen(true);
			pass.draw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, texTransformMatrix, texBuffer, texStride, outputSize);
			context.restoreViewport();
		} else {
			// The two branches reverse the layering. With usePreScale, the pass draws offscreen
			// first and the overlay goes to the target. Otherwise the overlay draws offscreen
			// first and the pass goes to the target.
			if (usePreScale) {
				context.beginOffscreen(true);
				pass.draw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, texTransformMatrix, texBuffer, texStride, outputSize);
				context.restoreViewport();
				if (transformIndex > -1) context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
				context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount, outputSize);
				// Uniforms are set between the plain and indexed draws, so the indexed draw sees
				// the current stage and leak frame.
				bindUniforms();
				context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
				if (transformIndex > -1) context.unbindFramebufferTarget();
			} else {
				context.beginOffscreen(true);
				context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexCount, outputSize);
				bindUniforms();
				context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
				context.restoreViewport();
				if (transformIndex > -1) context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
				pass.draw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, texTransformMatrix, texBuffer, texStride, outputSize);
				if (transformIndex > -1) context.unbindFramebufferTarget();
			}
			// Runs after drawing, so any stage or frame change shows from the next draw on.
			advance();
		}
	}

	@Override
	public boolean prepare() {
		// Handles are loaded only when the superclass setup succeeded, because the uniform lookups
		// need its program.
		boolean result = super.prepare();
		if (result) {
			try {
				loadHandles();
				initFrames();
			} catch (GlException e) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void release() {
		// Deletes both textures after the superclass resources; leakTexture may hold -1 if loading
		// never happened.
		super.release();
		GlUtils.deleteTexture(leakTexture);
		GlUtils.deleteTexture(overlayTexture);
	}
}
