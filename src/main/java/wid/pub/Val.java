/*
 * A static front for ad setup and display. init adds test device ids and starts GReceiver if
 * Utils.is_public is set. It then registers the shared adsListener with AdConfig and starts App
 * with Utils.team. The other methods pass their arguments straight to AdConfig or FbBanner.
 * loadAndShow shows a Loading indicator, which adsListener dismisses when an ad loads or fails.
 */
package wid.pub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AdConfig;
import com.facebook.AdsListener;
import com.facebook.App;
import com.facebook.RequestListener;
import com.facebook.ads.AdSettings;
import com.google.GReceiver;

public class Val {

    public static void init(Activity ctx) {
        addTest(ctx);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        startReciver(ctx);
        AdConfig.setAdListener(adsListener);

        App.start(ctx, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int i, String s) {
                // Only the message string is logged; the int argument is ignored.
                Log.d("onFinish", s);
            }
        });
    }

    public static void loadAds(String idName, Activity ctx) {
        AdConfig.loadAds(idName, ctx);
    }

    public static void showAds(String idName, Activity ctx) {
        AdConfig.showAds(idName, ctx);
    }

    public static void loadAndShow(String idName, Activity ctx) {
        // Loading is dismissed only by adsListener, which is registered with AdConfig only in
        // init.
        Loading.show(ctx);
        AdConfig.loadAndShowAds(idName, ctx);
    }

    public static void showBanner(Activity ctx, int idBanner) {
        AdConfig.showBanner(ctx, idBanner);
    }

    public static void loadExitAds(Activity ctx) {
        AdConfig.loadExitAds(ctx);
    }

    public static void showExitAds(Activity ctx) {
        AdConfig.showExitAds(ctx);
    }

    public static void showBannerMeMe(Activity ctx) {
        // The banner id is read from the ad entry stored under the key "banner".
        String idMe = Utils.getAds(ctx, "banner").getAdsId();
        Log.d("IDDD", idMe);
        FbBanner.showBanner(ctx, idMe);
    }

    public static void showBannerViewMeMe(Context ctx, String idBanner) {
        FbBanner.showBannerView(ctx, idBanner);
    }

    public static void startReciver(Activity ctx) {
        if (Utils.is_public) {
            GReceiver.start(ctx);
        }
    }

    public static void addTest(Activity ctx) {
        // The test device id comes from the ad entry stored under the key "test_id".
        AdSettings.addTestDevice(Utils.getAds(ctx, "test_id").getAdsId());
    }

    public static AdsListener adsListener = new AdsListener() {
        @Override
        public void onLoaded(String string) {
            Loading.dismiss();
            Log.d("onLoaded", string);
        }
        @Override
        public void onError(String string, String string1) {
            Loading.dismiss();
            Log.d("onError", string1);
        }
        @Override
        public void onDismissed(String string) {

        }
    };
}
