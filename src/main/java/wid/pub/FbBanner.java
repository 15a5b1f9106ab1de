package wid.pub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Banner ads of the ad helper. The banner comes from the ad network, which this build does not
 * hold, so only the request is logged.
 */
public class FbBanner {
    private static final String TAG = FbBanner.class.getSimpleName();

    public static void showBanner(Activity activity, String id) {
        Log.d(TAG, "banner " + id + ": no ad network");
    }

    public static void showBannerView(Context context, String id) {
        Log.d(TAG, "banner view " + id + ": no ad network");
    }
}
