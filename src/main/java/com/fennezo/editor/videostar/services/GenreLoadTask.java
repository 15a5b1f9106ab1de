/*
 * Background task that reads the saved recommended-video JSON from AppPreferences and decodes it
 * with Gson into a RecommendedVideo list. onPostExecute passes the list to the CompletionListener
 * on the main thread. Any failure while reading or decoding is printed and yields null, which the
 * listener then receives.
 */
package com.fennezo.editor.videostar.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.fennezo.editor.videostar.effects.AppPreferences;

import java.util.ArrayList;

public class GenreLoadTask extends AsyncTask<Object, Void, ArrayList<RecommendedVideo>> {
    private CompletionListener listener;
    private ArrayList<String> genreNames = new ArrayList<>(), genreUrls = new ArrayList<>();
    private Context context;

    public GenreLoadTask(Context context, CompletionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected ArrayList<RecommendedVideo> loadGenreList(Object... params) {
        ArrayList<RecommendedVideo> mItems = null;
        try {
            final String saved = AppPreferences.getInstance(context).getRecommendedVideoData();
            Log.e("notification", "doInBackground: "+saved );

            Gson gson = new Gson();


            // GenreTypeToken carries the full generic type, so Gson builds RecommendedVideo
            // objects; a null saved string makes Gson return null.
            mItems = gson.fromJson(saved, new GenreTypeToken(this).getType());

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return mItems;
    }

    protected void deliverResult(ArrayList<RecommendedVideo> mItems) {
        // The listener must be non-null; the constructor stores it without checking.
        listener.onCompletion(mItems);
    }

    @Override
    protected ArrayList<RecommendedVideo> doInBackground(Object... params) {
        return loadGenreList(params);
    }

    @Override
    protected void onPostExecute(ArrayList<RecommendedVideo> recommendedVideos) {
        deliverResult(recommendedVideos);
    }
}
