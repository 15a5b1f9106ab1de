package wid.pub;

import android.content.Context;

/**
 * Settings of the ad helper: the team it signs in with, whether the public receiver starts, and
 * the ad ids, each kept as a string resource named after its entry ("banner", "test_id"...).
 */
public class Utils {
    /** The ad team; none is set. */
    public static String team = "";
    /** Whether the ad receiver starts; off. */
    public static boolean is_public = false;

    /** The ad entry of the key; its id is empty when the app names none. */
    public static Ads getAds(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return new Ads(id == 0 ? "" : context.getString(id));
    }

    /** One ad entry. */
    public static class Ads {
        private final String adsId;

        Ads(String adsId) {
            this.adsId = adsId;
        }

        public String getAdsId() {
            return adsId;
        }
    }
}
