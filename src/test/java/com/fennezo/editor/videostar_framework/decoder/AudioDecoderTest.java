package com.fennezo.editor.videostar_framework.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the preview's audio decoder cuts decoded sound into pieces for its sink.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDecoderTest {

    @Test
    public void monoPiecesKeepTheAskedChunkSize() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        String path = "/sdcard/mono.m4a";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[16384]);
        List<Integer> pieces = new ArrayList<>();
        AudioDecoder decoder = new AudioDecoder((DecoderListener2) Proxy.newProxyInstance(
                DecoderListener2.class.getClassLoader(), new Class<?>[]{DecoderListener2.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onBuffer"))
                        pieces.add((Integer) args[2]);
                    return null;
                }), 0);
        decoder.open(new File(path));
        decoder.setChunkSize(4096);

        // Mono is widened to stereo, so each piece is twice what is cut from the decoded sound.
        for (int i = 0; i < 20 && !decoder.start(); i++) { }
        decoder.close();
        assertFalse(pieces.isEmpty());
        assertEquals(Collections.nCopies(pieces.size(), 4096), pieces);
    }
}
