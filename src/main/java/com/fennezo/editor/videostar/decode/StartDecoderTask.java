/*
 * Runs on the main looper after the decoder starts and builds the pipeline in order: an encoder
 * texture wrapped in a SurfaceTexture sized from the first clip, then the audio thread, then the
 * video thread that decodes into that texture. If a stop was requested meanwhile, the new threads
 * are stopped right away.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

class StartDecoderTask implements Runnable {
    final MovieGenerator generator;

    StartDecoderTask(MovieGenerator movieGenerator) {
        this.generator = movieGenerator;
    }

    @Override
    public void run() {
        int GLTextureId = this.generator.encoder.createTexture();
        this.generator.surfaceTexture = new SurfaceTexture(GLTextureId);
        this.generator.encoder.setTexture(GLTextureId);
        int videoWidth = this.generator.getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int videoHeight = this.generator.getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        this.generator.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.generator.createAudioThread();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        this.generator.videoThread = new VideoThread(this.generator.movie, this.generator.surfaceTexture, this.generator.controller);
        if (this.generator.stopRequested) {
            this.generator.stopThreads();
        }
    }
}
