/*
 * Turns app actions into labelled records sent through the com.mixpanel.android library. The
 * constructor must run first: it gets one ap from ap.a with the context and a fixed token string,
 * stores it in the mixpanel field, and passes a list of counter names with 0 to the av returned by
 * c(). Each track method passes a fixed label to that field's a method, and many also pass a
 * JSONObject built from their arguments; the set methods and incrementUserCounter go through c()
 * instead. The two static methods never read the field; each builds its own ap the same way and
 * passes m.b() and a sender-id string to that ap's av. Every method that builds a JSONObject puts
 * all keys inside the try before the send, so a JSONException skips the send and is only printed.
 */
package com.fennezo.editor.videostar.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mixpanel.android.b.ap;
import com.mixpanel.android.b.av;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one ap for its whole life, so every instance method on it reports through the
 * same object.
 */
public class MixpanelTracker {

    /**
     * Assigned once in the constructor and never reassigned; every instance method dereferences it
     * without a null check.
     */
    private ap mixpanel ;

    /**
     * The field must be assigned before registerSuperProperties runs, because that method reads it
     * through c(); swapping the two lines would throw NullPointerException on construction.
     */
    public MixpanelTracker(Context context){
        mixpanel = ap.a(context, "YOUR_MIXPANEL_TOKEN");
        registerSuperProperties();
    }

    /**
     * Takes the av from c() once and passes twelve name/0 pairs to its b method in a fixed order.
     * The names are exact string keys, spacing and case included, so any other code that refers to
     * one of them must spell it identically.
     */
    private void registerSuperProperties(){
        av u = mixpanel.c();

        u.b(" Visit Count", 0);
        u.b("Video Recorded Count", 0);
        u.b("Videos Edited Count", 0);
        u.b("Video Shared Count", 0);
        u.b("Themes Used Count", 0);
        u.b("Live Themes Used Count", 0);
        u.b(" Visual Fx count", 0);
        u.b("Live Visual Fx Count", 0);
        u.b(" Sound Fx Count", 0);
        u.b("Live Sound FX Count", 0);
        u.b("Text Added Count", 0);
        u.b("Video Recorded Count", 0);

    }

    /**
     * Static and independent of any MixpanelTracker instance. It builds a fresh ap from the
     * activity and the same token, passes m.b() to the av's a, passes the sender-id string to b,
     * and last passes the activity itself to the b overload that takes an Activity.
     */
    public static void initTrackingForActivity(Activity activity) {

        ap m = ap.a(activity, "YOUR_MIXPANEL_TOKEN");

        av u = m.c();
        u.a(m.b());
        u.b("YOUR_GCM_SENDER_ID");
        u.b(activity);
    }

    /**
     * Runs the same first three steps as initTrackingForActivity but omits the final call that
     * needs an Activity, so a caller holding only a Context can use it.
     */
    public static void initTracking(Context context) {

        ap m = ap.a(context, "YOUR_MIXPANEL_TOKEN");

        av u = m.c();
        u.a(m.b());
        u.b("YOUR_GCM_SENDER_ID");

    }

    /**
     * Parameterless track methods like this one pass only the label string to a, with no
     * JSONObject. The label text is sent exactly as written, so its case and spacing are part of
     * what is recorded.
     */
    public void trackOpenMyMusic() {
        mixpanel.a("Open My Music");
    }

    public void trackVideoRearranged() {
        mixpanel.a("Video Rearranged");
    }

    public void trackEnterAddLiveMusic() {
        mixpanel.a("Enter Add Live Music");
    }

    public void doNothing() {}

    public void trackEnterEditRecommended() {
        mixpanel.a("Enter Edit Recommended");
    }

    public void trackEnterEditMyVideos() {
        mixpanel.a("Enter Edit My Videos");
    }

    public void trackOpenLiveFxMenu() {
        mixpanel.a("Open Live FX Menu");
    }

    public void trackEnterRecordSettings() {
        mixpanel.a("Enter Record Settings");
    }

    public void trackOpenLiveVisualFx() {
        mixpanel.a("Open Live Visual FX");
    }

    public void trackOpenLiveSoundFx() {
        mixpanel.a("Open Live Sound FX");
    }

    public void trackOnboardingCompleted() {
        mixpanel.a("Onboarding Completed");
    }

    public void trackTutorialStart() {
        mixpanel.a("Tutorial Start");
    }

    public void trackTutorialFinish() {
        mixpanel.a("Tutorial Finish");
    }

    public void trackCameraPermissionGranted() {
        mixpanel.a("Camera Permission Granted");
    }

    public void trackCameraPermissionDenied() {
        mixpanel.a("Camera Permission Denied");
    }

    public void trackPhotosPermissionGranted() {
        mixpanel.a("Photos permission Granted");
    }

    public void trackPhotosPermissionDenied() {
        mixpanel.a("Photos Permission Denied");
    }

    public void trackContactPermissionGranted() {
        mixpanel.a("Contact permission Granted");
    }

    public void trackContactPermissionDenied() {
        mixpanel.a("Contact permission Denied");
    }

    public void trackHideFxBar() {
        mixpanel.a("Hide FX Bar");
    }

    public void trackEnterEditVideo() {
        mixpanel.a("Enter Edit Video");
    }

    /**
     * Builds a two-key object from the two ints. JSONObject.put throws only for a null name or a
     * non-finite number, which fixed literal keys and int values cannot produce, so the catch
     * branch is not reached for any input here.
     */
    public void trackTextAdded(int fontSelected, int fontColour) {
        JSONObject props = new JSONObject();
        try {
            props.put("Font Colour", fontColour);
            props.put("Font Selected", fontSelected);
            mixpanel.a("Text Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same eight arguments, in the same order, as trackEditPreview, trackCreatedVideo
     * and trackCancelCreateVideo. Because most of them are int, a call site that swaps two counts
     * still compiles and sends each count under the other's key.
     */
    public void trackSaveVideo(final int videoThemeCount, int unusedCount, int videoVFXCount,
                               int videoSFXCount, int textCount,
                               int videoMusicApplied, final int videoLength,final List<String> videoSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Theme Count", videoThemeCount);
            props.put("Video VFX Count", videoVFXCount);
            props.put("Video SFX Count", videoSFXCount);
            props.put("Text Count", textCount);
            props.put("Video Music Applied", videoMusicApplied);
            // A null videoSource removes the key rather than storing JSON null, because
            // JSONObject.put drops the mapping when the value is null. The record then carries six
            // keys instead of seven.
            props.put("Video Source", videoSource);
            props.put("Video Length", videoLength);
            mixpanel.a("Save Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If deleteSource is null, put drops that key, so the record carries only "Video Number". For
     * example, arguments (2, null) send one key.
     */
    public void trackDeleteMyVideo(int videoNumber, String deleteSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Number", videoNumber);
            props.put("Delete Source", deleteSource);
            mixpanel.a("Delete My Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * videoLength and videoSource are put as the lists passed in. Nothing here checks that their
     * sizes match each other or match videoNumber.
     */
    public void trackNewVideoAdded(int videoNumber, List<Integer> videoLength, List<String> videoSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Number", videoNumber);
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            mixpanel.a("New Video Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds five keys, but each null String argument drops its key. For example, editSource "x"
     * with a null recommendedVideoName sends four keys, with no "Recommended Video Name".
     */
    public void trackEditStart(int videoNumber, List<Integer> videoLength, List<String> videoSource, String editSource, String recommendedVideoName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Number", videoNumber);
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            props.put("Edit Source", editSource);
            props.put("Recommended Video Name", recommendedVideoName);
            mixpanel.a("Edit Start", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The length here is a long, while the save, edit and record methods pass an int and
     * trackDownloadingVideo passes a String. So the value type under "Video Length" depends on
     * which label sent it.
     */
    public void trackStartShareMyVideo(long videoLength, String videoSource, String shareSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            props.put("Share Source", shareSource);
            mixpanel.a("Start Share My Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call first repeats the a(b()) step that the static init methods perform, then passes
     * the given name with 1.0 to a. counterName is not checked against the names set in
     * registerSuperProperties, so any string is accepted, and a misspelled name goes to a separate
     * key.
     */
    public void incrementUserCounter(String counterName) {
        mixpanel.c().a(mixpanel.b());
        mixpanel.c().a(counterName, 1.0);
    }

    /**
     * Sends the int music under "Music applied", with a lowercase a. The edit methods use "Video
     * Music Applied" for their music value, so the two labels store it under different keys.
     */
    public void trackStartRecord(String cameraMode, int videoThemeCount,
                                 int faceBeauty, int music) {
        JSONObject props = new JSONObject();
        try {
            props.put("Camera Mode", cameraMode);
            props.put("Video Theme Count", videoThemeCount);
            props.put("Music applied", music);
            mixpanel.a("Start Record", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The effect counts go under "VFX Applied" and "SFX Applied" here, but under "Video VFX Count"
     * and "Video SFX Count" in trackStopRecord. Comparing pause and stop records therefore means
     * mapping one key set to the other.
     */
    public void trackPauseRecord(String cameraMode, int videoLength,
                                 int videoThemeCount, int textCount, int videoVFXCount,
                                 int videoSFXCount) {
        JSONObject props = new JSONObject();
        try {
            props.put("Camera Mode", cameraMode);
            props.put("Video Length", videoLength);
            props.put("Video Theme Count", videoThemeCount);
            props.put("VFX Applied", videoVFXCount);
            props.put("SFX Applied", videoSFXCount);
            mixpanel.a("Pause Record", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the "Video Length" and "Share Source" keys from trackStartShareMyVideo and adds
     * "Platform", so records under the two labels share those two keys.
     */
    public void trackShareMyVideo(String platform, long videoLength, String shareSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Length", videoLength);
            props.put("Share Source", shareSource);
            props.put("Platform", platform);
            mixpanel.a("Share My Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the same three name keys as the first half of trackPurchasePopUp. All of them are
     * Strings, so a null name drops its key rather than sending null.
     */
    public void trackTapToPurchase(String themeName, String effectName, String musicName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            props.put("Effect Name", effectName);
            props.put("Music Name", musicName);

            mixpanel.a("Tap to Purchase", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * trackCancelPurchasePopUp builds the identical five-key object and differs only in the label.
     * A key change in one should be mirrored in the other, or records under the two labels stop
     * sharing keys.
     */
    public void trackPurchasePopUp(String themeName, String effectName, String musicName, String item, String price) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            props.put("Effect Name", effectName);
            props.put("Music Name", musicName);
            props.put("Item", item);
            props.put("Price", price);

            mixpanel.a("Purchase Pop Up", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterRecordVideo() {
        mixpanel.a("Enter Record Video");
    }

    /**
     * Same two keys and order as trackTextAdded, under a different label, so both labels carry the
     * font values under matching names.
     */
    public void trackTextMoved(int fontSelected, int fontColour) {
        JSONObject props = new JSONObject();
        try {
            props.put("Font Colour", fontColour);
            props.put("Font Selected", fontSelected);
            mixpanel.a("Text Moved", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same seven keys as trackSaveVideo. Only the order of the last two puts differs,
     * and that has no effect on the resulting key set.
     */
    public void trackEditPreview(int videoThemeCount, int unusedCount, int videoVFXCount,
                                 int videoSFXCount, int textCount,
                                 int videoMusicApplied, int videoLength,List<String> videoSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Theme Count", videoThemeCount);
            props.put("Video VFX Count", videoVFXCount);
            props.put("Video SFX Count", videoSFXCount);
            props.put("Text Count", textCount);
            props.put("Video Music Applied", videoMusicApplied);
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            mixpanel.a("Edit Preview", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the name and the string straight to a on the av from c(), with no JSONObject and no
     * try block. A numeric day count must be turned into text by the caller, for example 3 days as
     * "3".
     */
    public void setDaysSinceLastVisit(String daysSince) {
        mixpanel.c().a("Days Since Last Visit", daysSince);
    }

    /**
     * Same key names as trackCreatedVideo for the effect counts, and the same argument order as
     * trackPauseRecord. Only five of the six arguments are put here.
     */
    public void trackStopRecord(String cameraMode, int videoLength,
                                int videoThemeCount, int textCount, int videoVFXCount,
                                int videoSFXCount) {
        JSONObject props = new JSONObject();
        try {
            props.put("Camera Mode", cameraMode);
            props.put("Video Length", videoLength);
            props.put("Video Theme Count", videoThemeCount);
            props.put("Video VFX Count", videoVFXCount);
            props.put("Video SFX Count", videoSFXCount);
            mixpanel.a("Stop Record", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * trackLiveMusicAdded puts the same three keys with a different label, so selection and
     * live-add records can be grouped by "Music Name".
     */
    public void trackMusicSelected(String musicSource, String musicGenre, String musicName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Music Source", musicSource);
            props.put("Music Genre", musicGenre);
            props.put("Music Name", musicName);

            mixpanel.a("Music Selected", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from trackPurchasePopUp only in the label string, which has a lowercase "up".
     */
    public void trackCancelPurchasePopUp(String themeName, String effectName, String musicName, String item, String price) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            props.put("Effect Name", effectName);
            props.put("Music Name", musicName);
            props.put("Item", item);
            props.put("Price", price);

            mixpanel.a("Cancel Purchase Pop up", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterSideMenu() {
        mixpanel.a("Enter Side Menu");
    }

    /**
     * Same key set as trackSaveVideo and trackEditPreview, sent under "Created Video".
     */
    public void trackCreatedVideo(int videoThemeCount, int unusedCount, int videoVFXCount,
                                  int videoSFXCount, int textCount,
                                  int videoMusicApplied, int videoLength, List<String> videoSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Theme Count", videoThemeCount);
            props.put("Video VFX Count", videoVFXCount);
            props.put("Video SFX Count", videoSFXCount);
            props.put("Text Count", textCount);
            props.put("Video Music Applied", videoMusicApplied);
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            mixpanel.a("Created Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setDaysSinceLastVisit with a different name. The value is passed through as a
     * String, unvalidated.
     */
    public void setDaysSinceFirstVisit(String daysSince) {
        mixpanel.c().a("Days Since First Visit", daysSince);
    }

    /**
     * The length arrives as a String here, so the caller formats it. Null arguments drop their
     * keys.
     */
    public void trackDownloadingVideo(String videoLength, String recommendedVideoName, String editSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Length", videoLength);
            props.put("Recommended Video Name", recommendedVideoName);
            props.put("Edit Source", editSource);

            mixpanel.a("Downloading Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterMyVideos() {
        mixpanel.a("Enter My Videos");
    }

    /**
     * Same arguments and keys as trackCreatedVideo, sent under "Cancel Create Video". A repeated
     * put of "Video Source" overwrites the earlier value with the same list, so the key set is
     * unchanged.
     */
    public void trackCancelCreateVideo(int videoThemeCount, int unusedCount, int videoVFXCount,
                                       int videoSFXCount, int textCount,
                                       int videoMusicApplied, int videoLength, final List<String> videoSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Video Theme Count", videoThemeCount);
            props.put("Video VFX Count", videoVFXCount);
            props.put("Video SFX Count", videoSFXCount);
            props.put("Text Count", textCount);
            props.put("Video Music Applied", videoMusicApplied);
            props.put("Video Source", videoSource);
            props.put("Video Length", videoLength);
            props.put("Video Source", videoSource);
            mixpanel.a("Cancel Create Video", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single-key record; a null launchSource leaves the JSONObject empty, and the label is still
     * sent with it.
     */
    public void trackAppLaunch(String launchSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("Launch Source", launchSource);
            mixpanel.a("App Launch", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as trackMusicSelected, sent under "Live Music Added".
     */
    public void trackLiveMusicAdded(String musicSource, String musicGenre, String musicName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Music Source", musicSource);

            props.put("Music Genre", musicGenre);
            props.put("Music Name", musicName);

            mixpanel.a("Live Music Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterThemes() {
        mixpanel.a("Enter Themes");
    }

    /**
     * trackLiveThemeSelected and the onboarding theme method also use "Theme Name", so themes can
     * be matched across all three labels by that key.
     */
    public void trackThemeSelected(String themeName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            mixpanel.a("Theme Selected", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenEditTools() {
        mixpanel.a("Open Edit Tools");
    }

    /**
     * Visual effect names go under "VFX Name" here, in trackVisualFxRemoved, in
     * trackLiveVisualFxAdded and in trackOnboardingEffectSampled.
     */
    public void trackVisualFxAdded(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("VFX Name", effectName);
            mixpanel.a("Visual Fx Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterLibraryPreview() {
        mixpanel.a("Enter Library Preview");
    }

    /**
     * Sound effect names go under "SFX Name", as in trackSoundFxRemoved and trackLiveSoundFxAdded.
     */
    public void trackSoundFxAdded(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("SFX Name", effectName);
            mixpanel.a("Sound FX Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenAddMusic() {
        mixpanel.a("Open Add Music");
    }

    public void trackVisualFxRemoved(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("VFX Name", effectName);
            mixpanel.a("Visual Fx Removed", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenCutVideo() {
        mixpanel.a("Open Cut Video");
    }

    public void trackSoundFxRemoved(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("SFX Name", effectName);
            mixpanel.a("Sound FX Removed", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void trackVideoCut() {
        mixpanel.a("Video Cut");
    }

    /**
     * The camera mode is put as given; a null mode sends the label with an empty JSONObject.
     */
    public void trackFlipCamera(String cameraMode) {
        JSONObject props = new JSONObject();
        try {
            props.put("Camera Mode", cameraMode);
            mixpanel.a("Flip Camera", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenVideoAdded() {
        mixpanel.a("Open Video Added");
    }

    /**
     * Writes the id to the log at error priority before it is passed under "Device ID" to a on the
     * av from c(). The log line is written even if that later call throws.
     */
    public void setDeviceId(String deviceID) {
        Log.e("MixPanelAnalytics"," imei number "+deviceID);
        mixpanel.c().a("Device ID",deviceID);
    }

    public void trackEnterExplore() {
        mixpanel.a("Enter Explore");
    }

    /**
     * Uses the lowercase key "source", as trackEnterLiveThemes does, not the capitalised keys used
     * elsewhere.
     */
    public void trackEnterStore(String source) {
        JSONObject props = new JSONObject();
        try {
            props.put("source", source);
            mixpanel.a("Enter Store", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackClipCut() {
        mixpanel.a("Clip Cut");
    }

    public void trackEnterLiveThemes(String source) {
        JSONObject props = new JSONObject();
        try {
            props.put("source", source);
            mixpanel.a("Enter Live Themes", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenTextTool() {
        mixpanel.a("Open Text Tool");
    }

    public void trackLiveThemeSelected(String themeName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            mixpanel.a("Live Theme Selected", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackClickAddText() {
        mixpanel.a("Click Add text");
    }

    public void trackLiveVisualFxAdded(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("VFX Name", effectName);
            mixpanel.a("Live Visual Fx Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTextRemoved() {
        mixpanel.a("Text Removed");
    }

    public void trackLiveSoundFxAdded(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("SFX Name", effectName);
            mixpanel.a("Live Sound FX Added", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTextEdited() {
        mixpanel.a("Text Edited");
    }

    public void trackOnboardingEffectSampled(String effectName) {
        JSONObject props = new JSONObject();
        try {
            props.put("VFX Name", effectName);
            mixpanel.a("Onboarding Effect sampled", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenReverseVideo() {
        mixpanel.a("Open Reverse Video");
    }

    public void trackOnboardingThemeSampled(String themeName) {
        JSONObject props = new JSONObject();
        try {
            props.put("Theme Name", themeName);
            mixpanel.a("Onboarding Theme sampled", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackVideoReversed() {
        mixpanel.a("Video Reversed");
    }

    /**
     * exitPoint is the only property; callers decide its text, and the method accepts any string.
     */
    public void trackTutorialSkip(String exitPoint) {
        JSONObject props = new JSONObject();
        try {
            props.put("Exit Point", exitPoint);
            mixpanel.a("Tutorial Skip", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenFxMenu() {
        mixpanel.a("Open FX Menu");
    }

    /**
     * The resolution is a free-form String under "Resolution selected"; no fixed set of values is
     * enforced here.
     */
    public void trackResolutionChange(String resolution) {
        JSONObject props = new JSONObject();
        try {
            props.put("Resolution selected", resolution);
            mixpanel.a("Resolution Change", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenVisualFx() {
        mixpanel.a("Open Visual FX");
    }

    public void trackOpenSoundFx() {
        mixpanel.a("Open Sound FX");
    }

    public void trackContinueToEdit() {
        mixpanel.a("Continue to Edit");
    }

    /**
     * Sends the label every time it is called. Nothing here remembers an earlier call, so callers
     * must decide when a launch is the first.
     */
    public void trackFirstLaunch() {
        mixpanel.a("First Launch");
    }

    public void trackTextScaled() {
        mixpanel.a("Text Scaled");
    }

    public void trackTextRotated() {
        mixpanel.a("Text Rotated");
    }

}
