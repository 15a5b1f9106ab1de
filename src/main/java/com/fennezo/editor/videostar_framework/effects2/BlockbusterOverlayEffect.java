/*
 * Configures an OverlayEffect with effect id 510 and the BLOCKBUSTER_OVERLAY and BLOCKBUSTER_TMAP
 * resources, and adds no behaviour of its own.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class BlockbusterOverlayEffect extends OverlayEffect {

    BlockbusterOverlayEffect(FrameBufferRenderer context) {
        super(510, context, MediaResource.BLOCKBUSTER_OVERLAY,
              MediaResource.BLOCKBUSTER_TMAP);
    }
}
