/*
 * Gson type token for ArrayList<RecommendedVideo> used by StartupService.loadCachedGenres; service
 * is only stored.
 */
package com.fennezo.editor.videostar.services;

import com.google.gson.reflect.TypeToken;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;

import java.util.ArrayList;

class LatestListTypeToken extends TypeToken<ArrayList<RecommendedVideo>> {
    final StartupService service;

    LatestListTypeToken(StartupService ownerService) {
        service = ownerService;
    }

}
