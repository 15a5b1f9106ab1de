package com.fennezo.editor.videostar_framework.api;

import com.fennezo.editor.videostar_framework.callback.PlaybackCallback;
import com.fennezo.editor.videostar_framework.player.PlayerFragment;

/**
 * Makes the framework's players: a movie player and a movie reverser.
 */
public class DownloadManager {

    public static MoviePlayer createPlayer() {
        return new PlayerFragment();
    }

    public static PlaybackCallback createReverser() {
        return new com.fennezo.editor.videostar_framework.playback2.PlaybackController();
    }
}
