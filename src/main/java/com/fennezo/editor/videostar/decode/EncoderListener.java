/*
 * Lets the muxer ask whether it may write by passing the video info to the encoder callback's
 * onCreationPaused.
 */
package com.fennezo.editor.videostar.decode;

import com.obnevex.multimedia.muxer.WriteAllowance;

class EncoderListener implements WriteAllowance {
	final MovieEncoder encoder;

	EncoderListener( MovieEncoder enc) {
		this.encoder = enc;
	}

	@Override
	public boolean isWriteAllowed(String videoInfo) {
		return encoder.callback.onCreationPaused(videoInfo);
	}

}
