/*
 * Handles the key-configuration download. It parses the JSON body, saves its access_key and
 * secret_access_key values through AppPreferences.saveAccessKeys, then starts the genre chain via
 * StartupService.fetchGenres. A failed download or malformed JSON prints at most a stack trace and
 * skips the genre fetch.
 */
package com.fennezo.editor.videostar.services;

import com.fennezo.editor.videostar.download.DownloadListener;
import com.fennezo.editor.videostar.effects.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class KeysFetchCallback implements DownloadListener {
    final StartupService service;
    final String genres[];

    KeysFetchCallback(StartupService service, String genres[]) {
        this.service = service;
        this.genres = genres;
    }

    @Override
    public void onDownloadFailed() {

    }

    @Override
    public void onDownloadComplete(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String id = json.getString("access_key");
            String key = json.getString("secret_access_key");
            AppPreferences.getInstance(service).saveAccessKeys(id, key);
            service.fetchGenres(genres);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
