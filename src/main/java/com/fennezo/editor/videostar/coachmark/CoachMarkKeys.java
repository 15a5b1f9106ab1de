/*
 * String constants that serve as SharedPreferences keys for show counts and flags, and as the
 * identifiers that CoachMarkManager and CoachMarkConfigs compare to pick a coach mark. Several
 * values play both roles. For example, volumeBalanceSetting is the key passed to
 * showForIdentifier, the config identifier and the prefKey whose int counts how often the mark was
 * shown.
 */
package com.fennezo.editor.videostar.coachmark;

public class CoachMarkKeys {

    //editor-related
    public static String musicSelectionKey = "MusicSelection";
    public static String videoCreatedCountKey = "numOfVideoCreated";
    public static String volumeBalanceKeyName = "volumeBalanceKey";
    public static String spinnerMusicSelectionKey = "spinnerMusicSelection";
    /**
     * Used as both the identifier and the show-count preference key for the volume balance mark.
     */
    public static String volumeBalanceSetting = "volumeBalance";
    public static String noMusicKey = "noMusic";
    public static String musicStartPointKey = "musicStartPoint";
    /**
     * Show-count keys for the text start and stop marks, whose identifiers are
     * textIndicatorStartIdentifier and textIndicatorStopIdentifier.
     */
    public static String textEditorStartKey = "textEditorstart";
    public static String textEditorStopKey = "textEditorstop";
    public static String preLoadedVideoEnabledKey = "preLoadedVideoEnable";

    //fab and fab button keys
    public static String reverseFabKey = "fabReverse";
    public static String textReverseKey = "textReverse";
    public static String clipReverseKey = "clipReverse";
    public static String musicReverseKey = "musicReverse";

    //clip and music editor
    public static String clipEditorStartKey = "ClipEditorStart";
    public static String clipEditorStopKey = "ClipEditorStop";
    public static String musicSelectedKey = "musicSelected";
    public static String videoEditingKey = "VideoEditing";

    //keys for marking coach mark visibility
    public static String textIndicatorStartIdentifier = "identifierTextIndicatorStart";
    public static String textIndicatorStopIdentifier = "identifierTextIndicatorStop";
    public static String helpButtonIdentifier = "identifierHelpButton";
    public static String clipEditorIdentifier = "identifierClipEditor";
    /**
     * showForIdentifier routes this key to the text start mark and passes the key itself as that
     * mark's extra.
     */
    public static String textIndicatorStoryIdentifier = "identifierTextIndicatorStory";

    //fab and fab button related
    public static String fabIdentifier = "identifierFab";
    public static String reverseFabIdentifier = "identifierReverseFab";
    public static String textFabIdentifier = "identifierTextFab";
    public static String clipFabIdentifier = "identifierClipFab";
    public static String musicFabIdentifier = "identifierMusicFab";

    //screen recorder related
    public static String filterFlavourIndicatorIdentifier = "identifierFilterFlavourIndicator";
    public static String musicButtonIdentifier = "identifierMusicButton";
    public static String startRecordingIdentifier = "identifierStartRecording";
    public static String screenResolutionIdentifier = "identifierScreenResolution";
    public static String stopRecordingIdentifier = "identifierStopRecording";
    /**
     * Boolean preference that SkipClickHandler sets to true; CoachMarkEligibility and
     * CoachMarkManager both read it.
     */
    public static String coachMarkOverlayIdentifier = "identifierCoachMarkOverlay";
}
