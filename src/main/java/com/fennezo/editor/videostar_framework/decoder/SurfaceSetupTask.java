/*
 * Runs on the main thread once the encoder has started. It creates the renderer's input texture
 * and wraps it in a SurfaceTexture sized from the clip's metadata. It then starts the audio thread
 * and, 50 ms later, the video thread that decodes into that texture.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

class SurfaceSetupTask implements Runnable {
    final MoviePlayer owner;

    SurfaceSetupTask(MoviePlayer parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        int textureId = this.owner.renderer.createTexture();
        this.owner.surfaceTexture = new SurfaceTexture(textureId);
        this.owner.renderer.setInputTextureIfReady(textureId);

        int width = this.owner.readMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int height = this.owner.readMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        this.owner.surfaceTexture.setDefaultBufferSize(width, height);

        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) { }

        this.owner.startAudio();

        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) { }

        // surfaceTexture must exist before this line, because VideoDecodeThread builds its Surface
        // from it.
        this.owner.videoThread = new VideoDecodeThread(this.owner.media,
                this.owner.surfaceTexture, this.owner.eventSender);
    }
}
