package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Test host of the editor's mode fragments, in the editor's place: an activity that is their
 * DZPlayerCallback. Every call is recorded in {@link #calls} as "name(arguments)"; the clip edits
 * change the movie that DZDazzleApplication holds, as the editor's player does. The fragments go
 * into the container R.id.secondary_fragment_overlay.
 */
public class PlayerCallbackHost extends AppCompatActivity implements DZPlayerCallback {
    public final List<String> calls = new ArrayList<>();
    public final ArrayList<AudioFilter> textData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.secondary_fragment_overlay);
        setContentView(container);
    }

    private void record(String name, Object... args) {
        String list = Arrays.deepToString(args);
        calls.add(name + "(" + list.substring(1, list.length() - 1) + ")");
    }

    /**
     * Whether a call of that name was recorded.
     */
    public boolean called(String name) {
        for (String call : calls) {
            if (call.startsWith(name + "(")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeOpenTextEffect(AudioFilter audioFilter) { record("closeOpenTextEffect", audioFilter); }

    @Override
    public void removeLastText() { record("removeLastText"); }

    @Override
    public void deleteTextLastOpenSegment() { record("deleteTextLastOpenSegment"); }

    @Override
    public void removeCurrentText() { record("removeCurrentText"); }

    @Override
    public void removeAllText() { record("removeAllText"); }

    @Override
    public void updateTextTracks(ArrayList<Filter2> duplicateTrack, ArrayList<AudioFilter> duplicateTextData) { record("updateTextTracks", duplicateTrack, duplicateTextData); }

    @Override
    public void setMixFactor(int currentOverlay) { record("setMixFactor", currentOverlay); }

    @Override
    public void selectTextFilter(int index, AudioFilter audioFilter) { record("selectTextFilter", index, audioFilter); }

    @Override
    public ArrayList<AudioFilter> getTextDataArray() { record("getTextDataArray"); return textData; }

    @Override
    public void closeOpenAudioEffect() { record("closeOpenAudioEffect"); }

    @Override
    public void closeOpenCut() { record("closeOpenCut"); }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() { record("getDuplicateCutTracks"); return DZDazzleApplication.getMovie().getCuts(); }

    @Override
    public void updateCurrentTextEffect() { record("updateCurrentTextEffect"); }

    @Override
    public void removeFilter(int currentMode) { record("removeFilter", currentMode); }

    @Override
    public void setClipMode(boolean b) { record("setClipMode", b); }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> segments) { record("updateCutSegment", segments); }

    @Override
    public Movie getMovie() { record("getMovie"); return DZDazzleApplication.getMovie(); }

    @Override
    public long getCurrentTimestamp() { record("getCurrentTimestamp"); return 0; }

    @Override
    public void updateTextSelected(boolean b) { record("updateTextSelected", b); }

    @Override
    public void updateOverlay() { record("updateOverlay"); }

    @Override
    public void exportVideo() { record("exportVideo"); }

    @Override
    public void previewVideoFrame(long timeStamp, boolean b) { record("previewVideoFrame", timeStamp, b); }

    @Override
    public void seekTo(long time) { record("seekTo", time); }

    @Override
    public void restartPlayer() { record("restartPlayer"); }

    @Override
    public boolean isPlaying() { record("isPlaying"); return false; }

    @Override
    public boolean isPaused() { record("isPaused"); return true; }

    @Override
    public void playPlayer() { record("playPlayer"); }

    @Override
    public void pausePlayer() { record("pausePlayer"); }

    @Override
    public void togglePlayer() { record("togglePlayer"); }

    @Override
    public float getPlayerTop() { record("getPlayerTop"); return 0f; }

    @Override
    public float getPlayerTopMargin() { record("getPlayerTopMargin"); return 0f; }

    @Override
    public void onKeyboardToggled(boolean enable) { record("onKeyboardToggled", enable); }

    @Override
    public void onCutSegment(boolean b) { record("onCutSegment", b); }

    @Override
    public void refreshFrame() { record("refreshFrame"); }

    @Override
    public void selectFilter(HashMap<String, Object> resultData) { record("selectFilter", resultData); }

    @Override
    public View getGLSurfaceView() { record("getGLSurfaceView"); return findViewById(android.R.id.content); }

    @Override
    public void onOverlayClicked() { record("onOverlayClicked"); }

    @Override
    public void onFragmentCreated() { record("onFragmentCreated"); }

    @Override
    public void onAnimationFinished() { record("onAnimationFinished"); }

    @Override
    public void onModeChanged(int currentMode) { record("onModeChanged", currentMode); }

    @Override
    public void finishCurrentMode() { record("finishCurrentMode"); }

    @Override
    public ArrayList<Animator> getParentAnimator() { record("getParentAnimator"); return new ArrayList<>(); }

    @Override
    public void runOnUIThread(Runnable previewRunnable) { record("runOnUIThread", previewRunnable); previewRunnable.run(); }

    @Override
    public Animator getObjectAnimatorForRecyclerView(float visibleHeight) { record("getObjectAnimatorForRecyclerView", visibleHeight); return ValueAnimator.ofFloat(0f, 1f); }

    @Override
    public void removeCurrentFilter() { record("removeCurrentFilter"); }

    @Override
    public Animator getExportCloseAnimator(int height) { record("getExportCloseAnimator", height); return ValueAnimator.ofFloat(0f, 1f); }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> cutSegmentArrayList) { record("checkChangeInClip", cutSegmentArrayList); return false; }

    @Override
    public ArrayList<Filter2> getDuplicateTracks() { record("getDuplicateTracks"); return new ArrayList<>(); }

    @Override
    public void closeOpenVideoEffect() { record("closeOpenVideoEffect"); }

    @Override
    public void updateTextOverlay(boolean userInteraction, long stamp) { record("updateTextOverlay", userInteraction, stamp); }

    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() { record("getTimelineControllerSlideupAnimation"); return new ArrayList<>(); }

    @Override
    public void addClipsFromLibrary() { record("addClipsFromLibrary"); }

    @Override
    public void updateActiveFlavour() { record("updateActiveFlavour"); }

    @Override
    public int getScreenWidth() { record("getScreenWidth"); return 1080; }

    @Override
    public int getScreenHeight() { record("getScreenHeight"); return 1920; }

    @Override
    public void resizePreviewHeight(int height) { record("resizePreviewHeight", height); }

    @Override
    public int getPreviewHeight() { record("getPreviewHeight"); return 600; }

    @Override
    public void showFab(boolean bShowFab, boolean bLibraryFab) { record("showFab", bShowFab, bLibraryFab); }

    @Override
    public void showPurchaseCTA(boolean show, String assetID, float themeProgress, Object sender) { record("showPurchaseCTA", show, assetID, themeProgress, sender); }

    @Override
    public void showClipPPButton(boolean b) { record("showClipPPButton", b); }

    @Override
    public void setDrawText(boolean activated) { record("setDrawText", activated); }

    @Override
    public void addCutSegment(long time, long duration) { record("addCutSegment", time, duration); DZDazzleApplication.getMovie().addSegment(time, duration); }

    @Override
    public void removeCutSegment(long time) { record("removeCutSegment", time); DZDazzleApplication.getMovie().getClipAt(time).removeSegmentAt(time); }

    @Override
    public void deleteClip(int position) { record("deleteClip", position); DZDazzleApplication.getMovie().removeClip(position); }

    @Override
    public void selectClip(int position) { record("selectClip", position); }

    @Override
    public void repositionClip(int fromIndex, int toIndex) { record("repositionClip", fromIndex, toIndex); DZDazzleApplication.getMovie().moveClip(fromIndex, toIndex); }

    @Override
    public void endOpenCutSegment(long time) { record("endOpenCutSegment", time); DZDazzleApplication.getMovie().closeOpenSegment(time); }
}
