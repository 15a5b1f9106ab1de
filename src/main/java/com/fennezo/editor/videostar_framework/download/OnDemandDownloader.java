package com.fennezo.editor.videostar_framework.download;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.ThemeType;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import java.io.File;

/**
 * Fetches the files of themes and sound clips that are not built in: a theme's track into the
 * themes folder, a sound clip into the audio clips folder, each from the base url plus its file
 * name. An item whose file is built in (raw resources in use) or that has no file counts as
 * downloaded.
 */
public class OnDemandDownloader {
    private final EffectCodeMapper codes = new EffectCodeMapper();
    private String baseUrl = "";

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isDownloaded(ThemeType theme) {
        return isPresent(EffectCodeMapper.toThemeAudio(codes.toThemeCode(theme)), ResourceFiles.getThemesPath());
    }

    public boolean isDownloaded(AudioClip clip) {
        return isPresent(EffectCodeMapper.toSoundEffect(codes.toAudioClipCode(clip)), ResourceFiles.getAudioClipsPath());
    }

    /** The download of the theme's file; its id is the theme code. */
    public DownloadRequest createDownloadRequest(ThemeType theme) {
        int code = codes.toThemeCode(theme);
        return request(EffectCodeMapper.toThemeAudio(code), ResourceFiles.getThemesPath(), code);
    }

    /** The download of the sound clip's file; its id is the clip code. */
    public DownloadRequest createDownloadRequest(AudioClip clip) {
        int code = codes.toAudioClipCode(clip);
        return request(EffectCodeMapper.toSoundEffect(code), ResourceFiles.getAudioClipsPath(), code);
    }

    private static boolean isPresent(MediaResource resource, String folder) {
        return resource == null || PrefsHelper.isEnabled() || new File(folder, resource.getFileName()).exists();
    }

    private DownloadRequest request(MediaResource resource, String folder, int code) {
        String name = resource == null ? String.valueOf(code) : resource.getFileName();
        return new DownloadRequest(baseUrl + name, new File(folder, name), code);
    }
}
