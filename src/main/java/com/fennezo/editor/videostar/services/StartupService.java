/*
 * IntentService that, depending on intent flags, refreshes cached server data in AppPreferences.
 * That data covers the recommended-video config and list, thumbnails of the first cached videos,
 * the server config with store products and categories, and music genre lists. onHandleIntent
 * reads the flags on the worker thread and uses blocking httpGet calls for configs and lists. Key
 * and genre downloads go through HttpDownloadTask, whose callbacks (KeysFetchCallback,
 * GenreDownloadCallback) call back into fetchGenres and fetchGenre. A ResultReceiver passed in an
 * intent is kept and notified when a new video list is stored.
 */
package com.fennezo.editor.videostar.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.download.CloudConfig;
import com.fennezo.editor.videostar.download.DownloadListener;
import com.fennezo.editor.videostar.download.HttpDownloadTask;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupService extends IntentService {

    private static final String TAG = StartupService.class.getSimpleName();
    /**
     * Set only from an intent carrying receiverTag and kept for later intents; while it is null,
     * storeVideoList notifies nobody.
     */
    private ResultReceiver receiver;

    public StartupService() {
        super("Startup service");
    }


    /**
     * Appends '\n' after every line, so non-empty output ends in a newline. An IOException returns
     * what was read so far, and the stream is closed either way.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder data = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                data.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }

    private void setReceiver(Intent intent) {
        if (intent.getParcelableExtra("receiverTag") != null) {
            receiver = intent.getParcelableExtra("receiverTag");
        }
    }

    /**
     * With key_init_keys_update, the key download runs first and KeysFetchCallback starts the
     * genre chain on success; otherwise genres are fetched at once. A missing genre array is
     * passed on as null, which fetchGenres ignores.
     */
    private void processGenreUpdate(Bundle bundle) {
        String[] genres = bundle.getStringArray("key_init_genre_list_update");
        if (bundle.getBoolean("key_init_keys_update", false)) {
            HttpDownloadTask dl = new HttpDownloadTask();
            dl.setStoreInMemory(true);
            dl.setExpectedContentType("application/json");
            dl.setListener(new KeysFetchCallback(this, genres));
            dl.execute("https://api.example/api.php?query=s3config");
        } else {
            fetchGenres(genres);
        }
    }

    /**
     * Downloads the thumbnail into the thumbnails folder unless it is there already; the image
     * loaders then find it. A failed download leaves no file.
     */
    private void ensureCacheFile(String fileName) {
        File dir = new File(AppUtils.THUMBS_SD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A file already present under that name is kept, so each thumbnail is downloaded at most
        // once while it stays on disk.
        File file = new File(dir.getPath() + File.separator + fileName);
        if (!file.exists()) {
            AppUtils.downloadToFile(AppUtils.getLocalFilePath(this, fileName), file);
        }
    }

    /**
     * Uppercases the genre with Locale.ROOT so the query does not depend on the device locale;
     * "pop" becomes POP. Exceptions while starting the download are swallowed, so the listener
     * gets no call and a GenreDownloadCallback chain stops.
     */
    void fetchGenre(String genre, DownloadListener listener) {
        try {
            HttpDownloadTask dl = new HttpDownloadTask();
            dl.setExpectedContentType("application/json");
            dl.setStoreInMemory(true);
            dl.setListener(listener);
            dl.execute("https://api.example/api.php?query=viztunes&genre=" + genre.toUpperCase(Locale.ROOT));
        } catch (Exception igg) {//no need for a msg
        }
    }

    /**
     * Blocking fetch. The version is saved even if the body is null, and the receiver gets result
     * code 105 with serverupdate_videos set to true.
     */
    private void storeVideoList(String url, String version) {

        String json = httpGet(url);

        AppPreferences.getInstance(this).setRecommendedApiVersion(version);
        AppPreferences.getInstance(this).setRecommendedVideoData(json);

        if (receiver != null) {
            Bundle bn = new Bundle();
            bn.putBoolean("serverupdate_videos", true);
            receiver.send(105, bn);
        }


    }

    /**
     * Starts only the first genre; GenreDownloadCallback requests each later genre after the
     * previous one completes. A null or empty array does nothing.
     */
    void fetchGenres(String[] genres) {
        if (genres != null && genres.length != 0) {
            GenreDownloadCallback callback = new GenreDownloadCallback(this, genres);
            fetchGenre(genres[0], callback);
        }
    }

    /**
     * Stores the version, and the body unless the request failed (then null is returned).
     */
    private String fetchAndStoreConfig(String configUrl, String apiVersion) {
        String json = httpGet(configUrl);
        AppPreferences.getInstance(this).setVersion(apiVersion);
        if (json != null)
            AppPreferences.getInstance(this).setStoreProduct(json);
        return json;
    }

    /**
     * Fetches the thumbnails of at most the first four cached videos.
     */
    private void refreshThumbnails() {
        CloudConfig.configure(this, true);

        // The cached list is null when nothing is stored or decoding fails; each item's thumbnail
        // URL is passed as the file name to ensureCacheFile.
        ArrayList<RecommendedVideo> mItems = loadCachedGenres();
        if( mItems != null && mItems.size() >0){
            for (int i = 0; i < 4 && i < mItems.size(); i++) {
                RecommendedVideo item = mItems.get(i);

                ensureCacheFile(item.getThumbnailUrl());

            }
        }

    }

    /**
     * A body that is null or fails to parse leaves config null, and that null is still saved. The
     * video list is downloaded when no version is stored, the server version differs, or no list
     * is stored. Stored 3 with server 4 downloads; stored 4 with server 4 and a list present
     * skips. A missing version key throws JSONException and skips the download.
     */
    private void parseRecommendedConfig(String configJson) {
        JSONObject config;
        try {
            config = new JSONObject(configJson);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            config = null;
        }

        AppPreferences instance = AppPreferences.getInstance(this);
        String currentAPIVersion = instance.getRecommendedApiVersion();
        instance.saveRecommendedConfig(config);

        if (config != null) {
            try {
                if (currentAPIVersion == null || !config.getString("version").equals(currentAPIVersion) ||
                        AppPreferences.getInstance(this).getRecommendedVideoData() == null) {
                    storeVideoList("https://dev.example/android/api.php?query=recommended_list", config.getString("version"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void updateSharedPreferences() {
        String json = httpGet(AppUtils.API_URL);
        Log.e(TAG, "updateSharedPreferenceFile: "+json );
        applyServerConfig(json);
    }

    /**
     * feedback_service is saved whenever the config parses. Products, categories and cloud_path
     * are refreshed only when api_version changed or no product data is stored. A missing key
     * throws JSONException, which also skips the GateKeepClass calls that otherwise run for every
     * parsed config.
     */
    private void applyServerConfig(String configJson) {
        JSONObject config;
        try {
            config = new JSONObject(configJson);

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            config = null;
        }

        AppPreferences instance = AppPreferences.getInstance(this);
        String currentAPIVersion = instance.getVersion();
        try {
            if (config != null) {
                instance.setFeedbackService(config.getString("feedback_service"));
                if (currentAPIVersion == null || !config.getString("api_version").equals(currentAPIVersion) ||
                        AppPreferences.getInstance(this).getStoreProduct() == null) {

                    //download store products
                    fetchAndStoreConfig(AppUtils.getSearchUrl(AppUtils.INAPPS_PATH), config.getString("api_version"));

                    //download store categories
                    fetchAndStoreValue(AppUtils.getSearchUrl(AppUtils.INAPPS_GROUP));

                    //store cloud path
                    AppPreferences.getInstance(this).setCloudPath(config.getString("cloud_path"));


                }

                GateKeepClass.getInstance(this).fetchStoreInfo();
                GateKeepClass.getInstance(this).updateStoreInfor();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String fetchAndStoreValue(String url) {
        String json = httpGet(url);
        if (json != null)
            AppPreferences.getInstance(this).setStoreCategory(json);
        return json;
    }

    private void fetchRecommendedConfig() {
        String json = httpGet("https://dev.example/android/api.php?query=recommended_config");
        parseRecommendedConfig(json);
    }

    /**
     * Blocking GET on the calling thread after the address is mapped through AppUtils.serverUrl;
     * any failure is logged and null is returned.
     */
    private String httpGet(String serviceURL) {
        String output = null;
        try {
            URL url = new URL(AppUtils.serverUrl(serviceURL));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            output = readStream(in);

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return output;
    }

    /**
     * Synchronous counterpart of GenreLoadTask's decoding: returns null when nothing is stored or
     * decoding fails.
     */
    public ArrayList<RecommendedVideo> loadCachedGenres() {

        ArrayList<RecommendedVideo> mItems = null;
        try {
            final String saved = AppPreferences.getInstance(this).getRecommendedVideoData();


            Gson gson = new Gson();


            mItems = gson.fromJson(saved, new LatestListTypeToken(this).getType());

        } catch (Exception e) {
            e.printStackTrace();
        }


        return mItems;
    }

    /**
     * Runs on the IntentService worker thread. The receiver is taken before fetchRecommendedConfig
     * so that storeVideoList can notify it. Server update and music update exclude each other,
     * with server update taking priority, and both are skipped when key_init_fabric is true. Any
     * exception is printed and ends the intent.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
        if (intent == null) {
            Log.w(TAG, "onHandleIntent: no intent found");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.w(TAG, "onHandleIntent: no bundle found");
            return;
        }

        if (bundle.getBoolean("key_init_recomdded_video_update", false)) {
            setReceiver(intent);
            fetchRecommendedConfig();
        }
        if (bundle.getBoolean("key_thumbnail_download", false)) {
            refreshThumbnails();

        }


        if (!bundle.getBoolean("key_init_fabric", false)) {
            if (bundle.getBoolean("key_init_server_update", false)) {
                updateSharedPreferences();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
            }else if(bundle.getBoolean("key_init_music_update", false)) {
                updateSharedPreferences();
                processGenreUpdate(bundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
