package com.fennezo.editor.videostar_framework.api;

import android.support.v4.app.Fragment;

import com.fennezo.editor.videostar_framework.media.MediaController;
import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.Filter2;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.StickerType;
import com.fennezo.editor.videostar_framework.types.ThemeType;

/**
 * The framework's movie player: it loads one movie file, shows it in its fragment and plays it
 * with themes, effects, stickers and music. DownloadManager.createPlayer makes one.
 */
public interface MoviePlayer {
    void setPlayerListener(MoviePlayerListener listener);

    void setProgressListener(ProgressListener listener);

    void clearProgressListener();

    /** The movie file to play. */
    void loadMovie(String path);

    /** Music played with the movie: a file, or an android.resource:// uri. */
    void setExternalMusic(String uri);

    void stopExternalMusic();

    /** The fragment that shows the movie. */
    Fragment getFragment();

    /** Pauses the movie. */
    void pause();

    /** Plays the movie from where it is. */
    void play();

    /** Stops the movie. */
    void stop();

    boolean isPlaying();

    /** The play position. */
    long getPosition();

    /** The movie's length in milliseconds. */
    long getDurationMs();

    void setTheme(ThemeType theme);

    void setFilter(Filter2 filter);

    void setFrame(FrameEffect effect);

    /** The frame effect in use, or null. */
    FrameEffect getActiveEffect();

    void resetFrame();

    void setAudioEffect(AudioEffect effect);

    void resetAudioEffect();

    void setSpeed(SpeedEffect effect);

    SpeedEffect getSpeedEffect();

    void resetSpeedEffect();

    void setAudioClip(AudioClip clip);

    AudioClip getAudioClip();

    void setOverlay(StickerType sticker);

    void removeOverlay();

    /** Fits the movie into the view. */
    void applyAspectFit();

    /** An exporter of the movie with the player's settings. */
    MediaController createMediaController();
}
