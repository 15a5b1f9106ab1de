/*
 * Chains genre downloads: each completed body is saved in AppPreferences under the current genre
 * name, then StartupService.fetchGenre requests the next genre with this same callback. A failed
 * download does nothing, so later genres are not fetched.
 */
package com.fennezo.editor.videostar.services;

import com.fennezo.editor.videostar.download.DownloadListener;
import com.fennezo.editor.videostar.effects.AppPreferences;

class GenreDownloadCallback implements DownloadListener {
    final StartupService service;
    final String genres[];
    int index;

    GenreDownloadCallback(StartupService service, String genres[]) {
        this.service = service;
        this.genres = genres;
        this.index = 0;
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadComplete(String result) {
        AppPreferences.getInstance(service).setPreference(genres[index], result);
        index++;
        if (index < genres.length) {
            service.fetchGenre(genres[index], this);
        }

    }
}
