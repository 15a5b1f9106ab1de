/*
 * Declares what player-module fragments can ask of their host. This covers editing text tracks
 * held as AudioFilter and Filter2 lists, cut segments, playback and seeking, preview sizing and
 * scrolling, animators and assorted UI toggles. It extends ClipEditor, so an implementer must
 * supply those methods as well. The interface holds no state and fixes no call order; any
 * sequencing is left to the implementation.
 */
package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.view.View;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.playback2.ClipEditor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This interface acts as a callback from fragments in the player module to the container activity
 */
public interface DZPlayerCallback extends ClipEditor {

    void closeOpenTextEffect(AudioFilter audioFilter);

    void removeLastText();

    void deleteTextLastOpenSegment();

    void removeCurrentText();

    void removeAllText();

    /**
     * Takes a Filter2 track list and an AudioFilter list in a single call. getDuplicateTracks and
     * getTextDataArray return these same element types, so fragments can fetch both lists, edit
     * them and hand them back together.
     */
    void updateTextTracks(ArrayList<Filter2> duplicateTrack, ArrayList<AudioFilter> duplicateTextData);

    void setMixFactor(int currentOverlay);

    void selectTextFilter(int index, AudioFilter audioFilter);

    ArrayList<AudioFilter> getTextDataArray();

    void closeOpenAudioEffect();

    void closeOpenCut();

    /**
     * getDuplicateCutTracks, checkChangeInClip and updateCutSegment all use ArrayList<CutSegment>,
     * so one list can be fetched, tested and written back.
     */
    ArrayList<CutSegment> getDuplicateCutTracks();

    void updateCurrentTextEffect();

    void removeFilter(int currentMode);

    void setClipMode(boolean b);

    void updateCutSegment(ArrayList<CutSegment> segments);

    Movie getMovie();

    /**
     * The timestamp is a long, the same type taken by seekTo, previewVideoFrame and
     * updateTextOverlay.
     */
    long getCurrentTimestamp();

    void updateTextSelected(boolean b);

    void updateOverlay();

    void exportVideo();

    void previewVideoFrame(long timeStamp, boolean b);

    void seekTo(long time);

    void restartPlayer();

    boolean isPlaying();

    boolean isPaused();

    void playPlayer();

    void pausePlayer();

    void togglePlayer();

    float getPlayerTop();

    float getPlayerTopMargin();

    void onKeyboardToggled(boolean enable);

    void onCutSegment(boolean b);

    void refreshFrame();

    void selectFilter(HashMap<String, Object> resultData);

    View getGLSurfaceView();

    void onOverlayClicked();

    void onFragmentCreated();

    void onAnimationFinished();

    void onModeChanged(int currentMode);

    void finishCurrentMode();

    ArrayList<Animator> getParentAnimator();

    void runOnUIThread(Runnable previewRunnable);

    Animator getObjectAnimatorForRecyclerView(float visibleHeight);

    void removeCurrentFilter();

    Animator getExportCloseAnimator(int height);

    boolean checkChangeInClip(ArrayList<CutSegment> cutSegmentArrayList);

    ArrayList<Filter2> getDuplicateTracks();

    void closeOpenVideoEffect();

    void updateTextOverlay(boolean userInteraction, long stamp);

    ArrayList<Animator> getTimelineControllerSlideupAnimation();

    void addClipsFromLibrary();

    void updateActiveFlavour();
    int getScreenWidth();
    int getScreenHeight();
    void resizePreviewHeight(int height);
    int getPreviewHeight();
    void showFab(boolean bShowFab, boolean bLibraryFab);

    void showPurchaseCTA(boolean show, String assetID, float themeProgress, Object sender);

    void showClipPPButton(boolean b);

    void setDrawText(boolean activated);
}
