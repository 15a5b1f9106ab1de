/*
 * Forwards app analytics calls to a single MixpanelTracker, built from the Context given when the
 * manager is constructed. getInstance lazily creates a shared instance on its first call and
 * returns that same instance afterwards. Most methods forward one event to the tracker with their
 * arguments in the same order. Several, mostly the count methods, then increment a named user
 * counter, while countVideoRecorded only increments one. The noOp methods have empty bodies.
 */
package com.fennezo.editor.videostar.analytics;

import android.content.Context;

import java.util.List;

public class AnalyticsManager {
    /**
     * Shared instance set by getInstance; the public constructor can still create separate
     * instances, each with its own tracker.
     */
    private static AnalyticsManager instance;
    private MixpanelTracker tracker;

    public AnalyticsManager(Context context) {
        this.tracker = new MixpanelTracker(context);
    }

    /**
     * Only the Context passed on the first call reaches the tracker; later calls return the
     * existing instance and ignore their argument.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    /**
     * Empty body, so calling this sends nothing to the tracker; the same holds for noOpScreen and
     * noOpAction.
     */
    public void noOpEvent() {
    }

    public void noOpScreen() {
    }

    public void noOpAction() {
    }

    public void trackFirstLaunch() {
        this.tracker.trackFirstLaunch();
    }

    public void trackOpenMyMusic() {
        this.tracker.trackOpenMyMusic();
    }

    public void trackVideoRearranged() {
        this.tracker.trackVideoRearranged();
    }

    public void trackEnterAddLiveMusic() {
        this.tracker.trackEnterAddLiveMusic();
    }

    /**
     * Unlike the noOp methods, this one does reach the tracker, forwarding to its own doNothing
     * call.
     */
    public void doNothing() {
        this.tracker.doNothing();
    }

    public void trackEnterEditRecommended() {
        this.tracker.trackEnterEditRecommended();
    }

    public void trackEnterEditMyVideos() {
        this.tracker.trackEnterEditMyVideos();
    }

    public void trackOpenLiveFxMenu() {
        this.tracker.trackOpenLiveFxMenu();
    }

    public void trackEnterRecordSettings() {
        this.tracker.trackEnterRecordSettings();
    }

    public void trackOpenLiveVisualFx() {
        this.tracker.trackOpenLiveVisualFx();
    }

    public void trackOpenLiveSoundFx() {
        this.tracker.trackOpenLiveSoundFx();
    }

    public void trackOnboardingCompleted() {
        this.tracker.trackOnboardingCompleted();
    }

    /**
     * Sends the tutorial-start event; trackAppEvent sends the matching tutorial-finish event.
     */
    public void startTutorial() {
        this.tracker.trackTutorialStart();
    }

    /**
     * Forwards to the tracker's tutorial-finish call.
     */
    public void trackAppEvent() {
        this.tracker.trackTutorialFinish();
    }

    public void trackCameraPermissionDenied() {
        this.tracker.trackCameraPermissionDenied();
    }

    public void trackContactPermissionDenied() {
        this.tracker.trackContactPermissionDenied();
    }

    public void trackPhotosPermissionDenied() {
        this.tracker.trackPhotosPermissionDenied();
    }

    public void trackCameraPermissionGranted() {
        this.tracker.trackCameraPermissionGranted();
    }

    public void trackContactPermissionGranted() {
        this.tracker.trackContactPermissionGranted();
    }

    public void trackPhotosPermissionGranted() {
        this.tracker.trackPhotosPermissionGranted();
    }

    public void trackHideFxBar() {
        this.tracker.trackHideFxBar();
    }

    public void trackTextScaled() {
        this.tracker.trackTextScaled();
    }

    public void trackTextRotated() {
        this.tracker.trackTextRotated();
    }

    /**
     * Increments the video-recorded user counter without sending any event.
     */
    public void countVideoRecorded() {
        this.tracker.incrementUserCounter("Video Recorded Count");
    }

    /**
     * Sends the share event first, with the arguments unchanged, and only then increments the
     * shared-video counter.
     */
    public void countVideoShared(String first, long value, String second) {
        this.tracker.trackShareMyVideo(first, value, second);
        this.tracker.incrementUserCounter("Video Shared Count");
    }

    /**
     * Records a text-added event with both ints, then increments the text-added counter.
     */
    public void trackEventPair(int first, int second) {
        this.tracker.trackTextAdded(first, second);
        this.tracker.incrementUserCounter("Text Added Count");
    }

    /**
     * Records a text-moved event; no counter is touched.
     */
    public void trackPair(int first, int second) {
        this.tracker.trackTextMoved(first, second);
    }

    /**
     * Passes all seven ints and the list unchanged to the tracker's edit-preview event.
     */
    public void trackEditSessionAlt(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, List<String> items) {
        this.tracker.trackEditPreview(first, second, third, fourth, fifth, sixth, seventh, items);
    }

    /**
     * Hands the string to the tracker as the days-since-first-visit value, whereas trackNamed sets
     * the days-since-last-visit value.
     */
    public void trackNamedAlt(String value) {
        this.tracker.setDaysSinceFirstVisit(value);
    }

    /**
     * Forwards to the stop-record event; trackStringCounts sends start-record with three ints, and
     * trackStringCountsSix sends pause-record with five.
     */
    public void trackStringCountsAlt(String label, int first, int second, int third, int fourth, int fifth) {
        this.tracker.trackStopRecord(label, first, second, third, fourth, fifth);
    }

    public void trackTripleAlt(String first, String second, String third) {
        this.tracker.trackMusicSelected(first, second, third);
    }

    /**
     * Sends the cancel event for the purchase pop-up, while trackQuint sends the pop-up event
     * itself with the same five-string shape.
     */
    public void trackQuintAlt(String first, String second, String third, String fourth, String fifth) {
        this.tracker.trackCancelPurchasePopUp(first, second, third, fourth, fifth);
    }

    /**
     * These four string-argument methods have empty bodies and ignore their arguments.
     */
    public void noOpStringPair(String first, String second) {
    }

    public void noOpLabelPair(String first, String second) {
    }

    public void noOpValuePair(String first, String second) {
    }

    public void noOpTriple(String first, String second, String third) {
    }

    public void trackEnterRecordVideo() {
        this.tracker.trackEnterRecordVideo();
    }

    /**
     * Forwards to the save-video event. trackEditSessionAlt, countVideosEdited and trackVideoStats
     * take the same seven ints and list, but they send edit-preview, created-video and
     * cancel-create-video events respectively.
     */
    public void trackEditSession(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, List<String> items) {
        this.tracker.trackSaveVideo(first, second, third, fourth, fifth, sixth, seventh, items);
    }

    public void trackEventIdString(int value, String label) {
        this.tracker.trackDeleteMyVideo(value, label);
    }

    /**
     * Sends a new-video-added event; trackListEventDetailed sends the edit-start event with two
     * extra strings.
     */
    public void trackListEvent(int count, List<Integer> values, List<String> labels) {
        this.tracker.trackNewVideoAdded(count, values, labels);
    }

    public void trackListEventDetailed(int count, List<Integer> values, List<String> labels, String extra, String detail) {
        this.tracker.trackEditStart(count, values, labels, extra, detail);
    }

    /**
     * Sends a start-share event with the long as its first argument, whereas countVideoShared
     * takes it second.
     */
    public void trackTimedEvent(long value, String first, String second) {
        this.tracker.trackStartShareMyVideo(value, first, second);
    }

    public void trackNamed(String value) {
        this.tracker.setDaysSinceLastVisit(value);
    }

    public void trackStringCounts(String label, int first, int second, int third) {
        this.tracker.trackStartRecord(label, first, second, third);
    }

    public void trackStringCountsSix(String label, int first, int second, int third, int fourth, int fifth) {
        this.tracker.trackPauseRecord(label, first, second, third, fourth, fifth);
    }

    /**
     * The created-video event is sent before the videos-edited counter is incremented.
     */
    public void countVideosEdited(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, List<String> items) {
        this.tracker.trackCreatedVideo(first, second, third, fourth, fifth, sixth, seventh, items);
        this.tracker.incrementUserCounter("Videos Edited Count");
    }

    public void trackVideoStats(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, List<String> items) {
        this.tracker.trackCancelCreateVideo(first, second, third, fourth, fifth, sixth, seventh, items);
    }

    /**
     * Sends the app-launch event with the given string, then increments the visit counter.
     */
    public void countVisit(String value) {
        this.tracker.trackAppLaunch(value);
        this.tracker.incrementUserCounter(" Visit Count");
    }

    public void trackTriple(String first, String second, String third) {
        this.tracker.trackTapToPurchase(first, second, third);
    }

    public void trackQuint(String first, String second, String third, String fourth, String fifth) {
        this.tracker.trackPurchasePopUp(first, second, third, fourth, fifth);
    }

    public void trackDefault() {
        this.tracker.trackEnterEditVideo();
    }

    /**
     * Sends the theme-selected event, then increments the themes-used counter; countVisualFx and
     * countSoundFx follow the same event-then-counter order.
     */
    public void countThemesUsed(String name) {
        this.tracker.trackThemeSelected(name);
        this.tracker.incrementUserCounter("Themes Used Count");
    }

    public void trackDownloadingVideo(String first, String second, String third) {
        this.tracker.trackDownloadingVideo(first, second, third);
    }

    public void countVisualFx(String name) {
        this.tracker.trackVisualFxAdded(name);
        this.tracker.incrementUserCounter(" Visual Fx count");
    }

    public void trackLiveMusicAdded(String first, String second, String third) {
        this.tracker.trackLiveMusicAdded(first, second, third);
    }

    public void countSoundFx(String name) {
        this.tracker.trackSoundFxAdded(name);
        this.tracker.incrementUserCounter(" Sound Fx Count");
    }

    public void trackVisualFxRemoved(String name) {
        this.tracker.trackVisualFxRemoved(name);
    }

    public void trackSoundFxRemoved(String name) {
        this.tracker.trackSoundFxRemoved(name);
    }

    public void trackFlipCamera(String name) {
        this.tracker.trackFlipCamera(name);
    }

    /**
     * Passes the device id straight to the tracker.
     */
    public void setDeviceId(String deviceId) {
        this.tracker.setDeviceId(deviceId);
    }

    public void trackEnterStore(String name) {
        this.tracker.trackEnterStore(name);
    }

    public void trackEnterLiveThemes(String name) {
        this.tracker.trackEnterLiveThemes(name);
    }

    public void trackEnterExplore() {
        this.tracker.trackEnterExplore();
    }

    public void trackClipCut() {
        this.tracker.trackClipCut();
    }

    public void trackOpenTextTool() {
        this.tracker.trackOpenTextTool();
    }

    public void trackClickAddText() {
        this.tracker.trackClickAddText();
    }

    public void trackTextRemoved() {
        this.tracker.trackTextRemoved();
    }

    public void trackTextEdited() {
        this.tracker.trackTextEdited();
    }

    public void trackTutorialSkip(String name) {
        this.tracker.trackTutorialSkip(name);
    }

    public void trackOpenReverseVideo() {
        this.tracker.trackOpenReverseVideo();
    }

    public void trackResolutionChange(String name) {
        this.tracker.trackResolutionChange(name);
    }

    public void trackVideoReversed() {
        this.tracker.trackVideoReversed();
    }

    public void trackOpenFxMenu() {
        this.tracker.trackOpenFxMenu();
    }

    public void trackOpenVisualFx() {
        this.tracker.trackOpenVisualFx();
    }

    public void trackOpenSoundFx() {
        this.tracker.trackOpenSoundFx();
    }

    public void trackContinueToEdit() {
        this.tracker.trackContinueToEdit();
    }

    /**
     * Empty bodies; neither this nor noOpState reaches the tracker.
     */
    public void noOpSession() {
    }

    public void noOpState() {
    }

    public void trackOnboardingThemeSampled(String name) {
        this.tracker.trackOnboardingThemeSampled(name);
    }

    public void trackOnboardingEffectSampled(String name) {
        this.tracker.trackOnboardingEffectSampled(name);
    }

    public void trackEnterSideMenu() {
        this.tracker.trackEnterSideMenu();
    }

    public void trackEnterMyVideos() {
        this.tracker.trackEnterMyVideos();
    }

    public void trackEnterThemes() {
        this.tracker.trackEnterThemes();
    }

    public void trackOpenEditTools() {
        this.tracker.trackOpenEditTools();
    }

    public void trackEnterLibraryPreview() {
        this.tracker.trackEnterLibraryPreview();
    }

    public void trackOpenAddMusic() {
        this.tracker.trackOpenAddMusic();
    }

    public void trackOpenCutVideo() {
        this.tracker.trackOpenCutVideo();
    }

    public void trackVideoCut() {
        this.tracker.trackVideoCut();
    }

    public void trackOpenVideoAdded() {
        this.tracker.trackOpenVideoAdded();
    }

    /**
     * The live variants keep the event-then-counter order of countThemesUsed, countVisualFx and
     * countSoundFx, each with its own counter name.
     */
    public void countLiveThemesUsed(String name) {
        this.tracker.trackLiveThemeSelected(name);
        this.tracker.incrementUserCounter("Live Themes Used Count");
    }

    public void countLiveVisualFx(String name) {
        this.tracker.trackLiveVisualFxAdded(name);
        this.tracker.incrementUserCounter("Live Visual Fx Count");
    }

    public void countLiveSoundFx(String name) {
        this.tracker.trackLiveSoundFxAdded(name);
        this.tracker.incrementUserCounter("Live Sound FX Count");
    }
}
