/*
 * Gson type token for ArrayList<RecommendedVideo>; subclassing keeps the generic type, and owner
 * is only stored.
 */
package com.fennezo.editor.videostar.services;

import com.google.gson.reflect.TypeToken;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;

import java.util.ArrayList;

class GenreTypeToken extends TypeToken<ArrayList<RecommendedVideo>> {
    final GenreLoadTask owner;

    GenreTypeToken(GenreLoadTask ownerService) {
        owner = ownerService;
    }

}
