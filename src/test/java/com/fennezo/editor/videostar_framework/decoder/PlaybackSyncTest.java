package com.fennezo.editor.videostar_framework.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.obnevex.multimedia.core.Movie;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How the preview's video and audio threads are joined into engine events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackSyncTest {

    /**
     * Filled by the proxies and emptied by take(); JUnit makes a new test instance for each test
     * method, so no events carry over between tests.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Every EffectsView call is recorded by name and answered with null, which a proxy can return
     * only from methods whose return type is void or an object type.
     */
    private EffectsView view() {
        return (EffectsView) Proxy.newProxyInstance(EffectsView.class.getClassLoader(),
                new Class<?>[]{EffectsView.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

    /**
     * The clock's listener ignores every call. With sessionReady false, video-side calls alone
     * produce view events, as the second test shows. The renderer is marked ready in every case.
     */
    private PlaybackSync sync(boolean sessionReady) {
        SyncListener none = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(),
                new Class<?>[]{SyncListener.class}, (proxy, method, args) -> null);
        PlaybackSync sync = new PlaybackSync(view(), new AvSyncClock(none));
        sync.setSessionReady(sessionReady);
        sync.setRendererReady(true);
        return sync;
    }

    private List<String> take() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void pauseAndReleaseWaitForBothThreads() {
        PlaybackSync sync = sync(true);

        // A video pause alone produces nothing; the suspend() that follows completes the pair, and
        // one onMediaPaused is emitted.
        sync.onVideoPaused();
        assertEquals(Collections.emptyList(), take());
        sync.suspend();
        assertEquals(Collections.singletonList("onMediaPaused"), take());

        // The audio thread may park first.
        sync.suspend();
        sync.onVideoPaused();
        assertEquals(Collections.singletonList("onMediaPaused"), take());

        // A position of 0 yields no view event, and onDecoderReleased then gives exactly one
        // onPlayerReleased.
        sync.onPosition(0);
        assertEquals(Collections.emptyList(), take());
        sync.onDecoderReleased();
        assertEquals(Collections.singletonList("onPlayerReleased"), take());
    }

    @Test
    public void withoutAudioTheVideoThreadAloneDecides() {
        PlaybackSync sync = sync(false);
        sync.onVideoPaused();
        assertEquals(Collections.singletonList("onMediaPaused"), take());
        sync.onVideoSought();
        assertEquals(Collections.singletonList("onMediaSeek"), take());
        sync.onDecoderReleased();
        assertEquals(Collections.singletonList("onPlayerReleased"), take());
    }

    @Test
    public void theEndIsReportedOnceUntilTheNextSeek() {
        PlaybackSync sync = sync(true);
        // Repeated end signals from either side are folded into a single completion.
        sync.onEnd();
        sync.onStreamEnd();
        sync.onEnd();
        assertEquals(Collections.singletonList("onPlaybackCompleted"), take());

        // While paused, a seek needs only the video thread; after it the end counts again.
        sync.suspend();
        sync.onVideoSought();
        sync.onStreamEnd();
        assertEquals(Arrays.asList("onMediaSeek", "onPlaybackCompleted"), take());

        // Decoder errors reach the view; paused frames are drawn without waiting for the clock.
        sync.onError("Video extractor failed");
        assertEquals(Collections.singletonList("onError"), take());
        // The sync is still suspended, so a BufferInfo with every field at its default is
        // accepted.
        assertTrue(sync.acceptFrame(new android.media.MediaCodec.BufferInfo()));
    }

    @Test
    public void anEndWhileTheEngineHasNoClockIsStillPassedOn() {
        // An empty Movie is enough here, and the completion reaches the recording view exactly
        // once.
        PlaybackStateMachine machine = new PlaybackStateMachine(new Movie(), view());
        // The machine seeks the engine back to 0; before setup and after release it has no clock.
        machine.onPlaybackCompleted();
        assertEquals(Collections.singletonList("onPlaybackCompleted"), take());
    }

    @Test
    public void audioShorterThanAChunkEndsOnce() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // A 1000-byte track is smaller than one 1024-byte codec buffer, so the whole track fits in
        // one buffer.
        String path = "/sdcard/short.m4a";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[1000]);
        AudioDecoder decoder = new AudioDecoder((DecoderListener2) Proxy.newProxyInstance(
                DecoderListener2.class.getClassLoader(), new Class<?>[]{DecoderListener2.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }), 0);
        decoder.open(new File(path));

        // Each end moves the movie audio on by a segment, so a second one would skip the next.
        for (int i = 0; i < 10 && !decoder.start(); i++) { }
        // start() has been polled until it returned true or ten calls passed, and onEnd is counted
        // among all listener calls recorded meanwhile.
        assertEquals(1, Collections.frequency(take(), "onEnd"));
    }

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
                    // The third argument of onBuffer is read as the size of the piece delivered.
                    if (method.getName().equals("onBuffer"))
                        pieces.add((Integer) args[2]);
                    return null;
                }), 0);
        decoder.open(new File(path));
        // Set after open() and before the first start(), so every piece is cut at this size.
        decoder.setChunkSize(4096);

        // Mono is widened to stereo, so each piece is twice what is cut from the decoded sound.
        for (int i = 0; i < 20 && !decoder.start(); i++) { }
        // Closed before the checks; the non-empty check keeps the nCopies comparison from passing
        // on an empty list.
        decoder.close();
        assertFalse(pieces.isEmpty());
        assertEquals(Collections.nCopies(pieces.size(), 4096), pieces);
    }
}
