/*
 * Wraps one private SharedPreferences file as a process-wide object that keeps launch flags and
 * dates, store listing data, cloud paths, keys and the recommended-video configuration. Each
 * setter writes through the one shared editor and commits synchronously before returning, so the
 * value is on disk once the call ends. Getters read the file directly and return null, -1, true,
 * false or a built-in cloud path when a key was never written. Store product, store category and
 * recommended video data are encoded with StringCodec and then Base64 on write, and decoded in the
 * reverse order on read.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obnevex.multimedia.utils.StringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
    /**
     * Created on the first getInstance call and kept for the life of the process; the Context
     * passed in later calls is ignored.
     */
    private static AppPreferences instance;
    private SharedPreferences preferences;
    /**
     * One editor, taken in the constructor, is reused by every setter; commit writes its pending
     * changes to disk and returns only when the write is done.
     */
    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("Dazzle_Sh_Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

    }

    public static AppPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setFirstLaunchDate(long timestamp) {
        editor.putLong("first_lauch_date", timestamp).commit();
    }

    public void setStoreProduct(String storeProduct) {
        // The value goes through StringCodec first and Base64 second, with flag 0
        // (Base64.DEFAULT); getStoreProduct undoes the steps in reverse order, so the two methods
        // must change together.
        byte[] bytes = StringCodec.getInstance().encode(storeProduct);
        String b64 = Base64.encodeToString(bytes, 0);
        editor.putString("store_product", b64).commit();
    }

    public void setPreference(String key, String value) {
        // The key is converted by AppUtils.toJsonKey before use, and getPreference converts it the
        // same way, so callers pass the same raw key to both.
        key = AppUtils.toJsonKey(key);
        editor.putString(key, value).commit();
    }

    public void saveRecommendedConfig(JSONObject obj) {
        try {
            if (obj != null){
                // All values are read before any is stored, then committed together. If a field
                // is missing, JSONException stops the save with nothing stored. A null object is
                // ignored.
                String accessKey = obj.getString("access_key");
                String secretAccessKey = obj.getString("secret_access_key");
                String thumbnailPath = obj.getString("thumbnail_path");
                String videoPathLowres = obj.getString("video_path-lowres");
                String videoPathHighres = obj.getString("video_path_highres");
                String bucket = obj.getString("bucket");
                String cloudfront = obj.getString("cloudfront");
                // Only the first three keys get the _recommended suffix; the video paths, bucket
                // and cloudfront are stored under their JSON field names, and the getters at the
                // end of the class read those exact names.
                editor.putString("access_key_recommended", accessKey);
                editor.putString("secret_access_key_recommended", secretAccessKey);
                editor.putString("thumbnail_path_recommended", thumbnailPath);
                editor.putString("video_path-lowres", videoPathLowres);
                editor.putString("video_path_highres", videoPathHighres);
                editor.putString("bucket", bucket);
                editor.putString("cloudfront", cloudfront).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFirstLaunch(boolean firstLaunch) {
        editor.putBoolean("first_lauch", firstLaunch);
        editor.commit();
    }

    public boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been committed.
        return preferences.getBoolean("first_lauch", true);
    }

    public String getStoreProduct() {
        String storeProduct = null;
        storeProduct = preferences.getString("store_product", null);
        if (storeProduct != null) {
            byte[] bytes = Base64.decode(storeProduct, 0);
            storeProduct = StringCodec.getInstance().decode(bytes);
        }
        return storeProduct;
    }

    public long getLastVisitDate() {
        // Returns -1 until setLastVisitDate has been called.
        return preferences.getLong("last_visit_date", -1);
    }

    public void setLastVisitDate(long timestamp) {
        editor.putLong("last_visit_date", timestamp).commit();
    }

    public void setRecommendedVideoData(String videoData) {

        byte[] bytes = StringCodec.getInstance().encode(videoData);
        String b64 = Base64.encodeToString(bytes, 0);
        editor.putString("recommneded_video_data", b64).commit();
    }

    public void setRecommendedApiVersion(String apiversion) {
        editor.putString("api_version_recommended_video", apiversion).commit();
    }

    public void saveAccessKeys(String access_key, String secret_access_key) {
        // Each key is committed on its own, so the two values take two synchronous disk writes.
        editor.putString("access_key", access_key).commit();
        editor.putString("secret_access_key", secret_access_key).commit();
    }

    public void setDrawerPreference(boolean isEnabled){
        // getDrawerPreference reads this same key and returns false until it is set.
        editor.putBoolean("drawer_preference_V1.0", isEnabled).commit();
    }

    public String getStoreCategory() {
        String storeCategory = null;
        storeCategory = preferences.getString("store_category", null);
        if (storeCategory != null) {
            byte[] bytes = Base64.decode(storeCategory, 0);
            storeCategory = StringCodec.getInstance().decode(bytes);
        }
        return storeCategory;
    }

    public void setVersion(String version) {
        editor.putString("version", version).commit();
    }

    public String getVersion() {
        return preferences.getString("version", null);
    }

    public String getRecommendedApiVersion() {
        return preferences.getString("api_version_recommended_video", null);
    }

    public void setStoreCategory(String storeCategory) {
        byte[] bytes = StringCodec.getInstance().encode(storeCategory);
        String b64 = Base64.encodeToString(bytes, 0);
        editor.putString("store_category", b64).commit();
    }

    public void setCloudPath(String path) {
        editor.putString("cloud_path", path).commit();
    }

    public String getCloudPath() {

        // The built-in default path is returned while setCloudPath has never stored a value.
        return preferences.getString("cloud_path", "http://assets.example/store_graphics/");
    }


    /**
     * returns the preference for the given key. The key would be converted to it's
     * json equivalent.
     * @param jsonKey the key to which app preference has to be retrieved.
     * @return the preference set.
     */
    public String getPreference(String jsonKey) {
        jsonKey = AppUtils.toJsonKey(jsonKey);
        return preferences.getString(jsonKey, null);
    }

    /**
     * Fetches video JSON object from app preference.
     * @return the video json config. null, if not available.
     */
    public String getRecommendedVideoData() {
        String storeProduct = null;
        storeProduct = preferences.getString("recommneded_video_data", null);
        if (storeProduct != null) {
            // Base64 is undone first and StringCodec second, the reverse of
            // setRecommendedVideoData; nothing is decoded when the key is absent.
            byte[] bytes = Base64.decode(storeProduct, 0);
            storeProduct = StringCodec.getInstance().decode(bytes);
        }
        return storeProduct;
    }

    public void setFeedbackService(String service) {
        editor.putString("feedback_service", service).commit();
    }

    public boolean getDrawerPreference(){
     return preferences.getBoolean("drawer_preference_V1.0", false);
    }

    public String getBucket(){
        // This getter and the four after it return null until saveRecommendedConfig has stored a
        // complete object.
        return preferences.getString("bucket", null);
    }

    public String getCloudfront(){
        return preferences.getString("cloudfront", null);
    }

    public String getThumbnailPathRecommended(){
        return preferences.getString("thumbnail_path_recommended", null);
    }

    public String getVideoPathHighres(){
        return preferences.getString("video_path_highres", null);
    }

    public String getVideoPathLowres(){
        return preferences.getString("video_path-lowres", null);
    }

    public String getFeedbackService() {
        return preferences.getString("feedback_service", null);
    }
}
