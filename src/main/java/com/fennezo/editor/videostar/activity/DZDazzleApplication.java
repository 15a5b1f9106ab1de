/*
 * Process-wide shared state for the editor, kept in static fields so any screen can read and
 * change it through static getters and setters. onCreate must run first, because it sets the
 * static context, creates the selected-video list and builds the orientation listener that other
 * static methods use. A lifecycle callback counts started activities and destructive screens. It
 * stores the last visit time when that count drops to zero. On the first start, or on a
 * notification launch, it decides whether to report a new analytics session from the gap since
 * that stored time.
 */
package com.fennezo.editor.videostar.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.OrientationEventListener;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.analytics.MixpanelTracker;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.CapabilityStore;
import com.fennezo.editor.videostar.features.FeatureQuery;
import com.fennezo.editor.videostar_framework.utils.FrameworkContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class DZDazzleApplication extends MultiDexApplication {

    private static final boolean VERBOSE = false;
    private static final int THRESHOLD = 15;
    static final String TAG = DZDazzleApplication.class.getSimpleName();
    /**
     * Null until onCreate creates it, and every selected-video method below dereferences it.
     */
    private static ArrayList<String> mSelectedVideos;
    private static ArrayList<String> mVideoUrl;
    public static HashMap<String, Object> mActiveFilter;
    public static HashMap<String, Object> mActiveAudioFilter;
    /**
     * Count of started destructive activities (edit, saving and reverse video)
     */
    static int sDestructiveActivityCounts = 0;

    /**
     * For checking if user come from notification launcher or not
     */
    static String sLaunchSource = "regular";
    /**
     * Holds "push notification" from the moment an activity is created with a "Launch Source"
     * extra until setAnalyticsInfo reports a new session and resets it to "regular".
     */
    public static String getLaunchSource() {
        return sLaunchSource;
    }
    public static void setLaunchSource(String launchSource) {
        sLaunchSource = launchSource;
    }

    /**
     * Number of currently started activities
     */
    static int mActivityResumeCount = 0;
    /**
     * The count goes up in onActivityStarted and down in onActivityStopped, so it reports started
     * activities. Resume and pause do not change it.
     */
    public static int getActivityCount() {
        return mActivityResumeCount;
    }


    /**
     * Counts home screen visits, cycling from 0 to 2
     */
    private static int mHomeVideoNum = 0;
    /**
     * Steps 0, 1, 2, then back to 0: from 2 the increment gives 3, which wraps to 0.
     */
    public static void setVideonum() {
        mHomeVideoNum++;
        if (mHomeVideoNum > 2) {
            mHomeVideoNum = 0;
        }
    }

    public static int getVideonum() {
        return mHomeVideoNum;
    }
    public static void clearVideonum() {
        mHomeVideoNum = 0;
    }

    /**
     * Raw name of the clip the home screen shows now, and how long it stays when its length
     * can't be read.
     */
    private static String sHomescreenVideo;
    private static final long DEFAULT_ONSCREEN_DURATION = 10000;

    public static void setHomescreenvideo(String videoName) {
        sHomescreenVideo = videoName;
    }

    /**
     * How long the home screen's clip stays on screen before the next one: its length in ms, read
     * from the raw resource.
     */
    public static long getOnscreenDuration() {
        // Resolves the name from setHomescreenvideo to a raw resource id and opens it through an
        // android.resource URI. A positive duration is returned as is, so "12500" gives 12500 ms.
        // A missing, zero or negative duration, or any RuntimeException from lookup, opening or
        // parsing, gives DEFAULT_ONSCREEN_DURATION (10000 ms).
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Needs mContext, which is set in onCreate.
            int resId = mContext.getResources().getIdentifier(sHomescreenVideo, "raw", mContext.getPackageName());
            retriever.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null && Long.parseLong(duration) > 0) {
                return Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs on every path, and its own failure is only logged, so it cannot replace
            // the value being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_ONSCREEN_DURATION;
    }


    private static int mLibraryCount = 0;
    public static void setLibraryCount(int mLibraryCount) {
        DZDazzleApplication.mLibraryCount = mLibraryCount;
    }
    public static int getLibraryCount() {
        return mLibraryCount;
    }


    private static boolean mRecommended = false;
    public static boolean getmRecommended() {
        return mRecommended;
    }
    public static void setmRecommended(boolean mRecommended) {
        DZDazzleApplication.mRecommended = mRecommended;
    }


    private static boolean mLibraryAnimationStatus = false;
    public static boolean getLibraryAnimationStatus() {
        return mLibraryAnimationStatus;
    }
    public static void setLibraryAnimationStatus(boolean mLibraryAnimationStatus) {
        DZDazzleApplication.mLibraryAnimationStatus = mLibraryAnimationStatus;
    }
    private static boolean mExploreAinmationStatus = false;
    public static boolean getExploreAnimationStatus() {
        return mExploreAinmationStatus;
    }
    public static void setExploreAnimationStatus(boolean mExploreAinmationStatus) {
        DZDazzleApplication.mExploreAinmationStatus = mExploreAinmationStatus;
    }

    /**
     * Orientation code written by DeviceOrientationListener: 2 portrait, 0 landscape, 3 reverse
     * portrait, 1 reverse landscape. sDeviceAngleInDegree holds the matching 0, 270, 180 or 90,
     * and both start as portrait.
     */
    static int sDeviceAngle = 2;
    static int sDeviceAngleInDegree = 0;
    /**
     * Created in onCreate, and the register and unregister methods call enable and disable on it,
     * so both need onCreate to have run.
     */
    private static OrientationEventListener sOrientationListener;

    /**
     * Application wide typeface.
     */
    private static Typeface sApplicationTypeface = null;
    /**
     * Typeface for Library screen
     */
    private static Typeface sLibraryTypeface = null;

    private static boolean mLibrarystatus = false;


    private static int onboardingVideoId = 0; //id of the onboarding video

    /**
     * Positions in the random color cycle, wrapping after 9 entries
     */
    private static int mRandomColor = -1;
    private static int mRandomAudioColor = -1;

    /**
     * Returns -1 until incrementRandomColorPosition has been called once, and a value from 0 to 8
     * afterwards.
     */
    public static int getRandomColor() {
        return mRandomColor;
    }

    /**
     * Same range as the video position: -1 before the first increment, then 0 to 8.
     */
    public static int getRandomAudioColor() {
        return mRandomAudioColor;
    }

    /**
     * From -1 the first call gives 0. From 8 the next call gives 9, which wraps to 0, so positions
     * cycle through 0..8.
     */
    public static void incrementRandomColorPosition() {
        mRandomColor++;
        if (mRandomColor >= 9) {
            mRandomColor = 0;
        }
    }

    public static void incrementAudioRandomColorPosition() {
        mRandomAudioColor++;
        if (mRandomAudioColor >= 9) {
            mRandomAudioColor = 0;
        }
    }

    /**
     * Loaded from assets on the first call and cached after that. It needs the context from
     * onCreate.
     */
    public static Typeface getAppTypeface() {
        if (sApplicationTypeface == null) {
            sApplicationTypeface = AppUtils.loadTypeface(getAppContext(), "MuseoSans300.otf");
        }
        return sApplicationTypeface;
    }


    public static boolean getLibraryStatus() {
        return mLibrarystatus;
    }

    public static void setLibraryStatus(boolean status) {
        mLibrarystatus = status;
    }


    public static ArrayList<String> getmVideoUrl() {
        return mVideoUrl;
    }

    public static void setmVideoUrl(ArrayList<String> VideoUrl) {
        mVideoUrl = VideoUrl;
    }

    private static ArrayList<String> mVideoThumbnailUrl;

    public static ArrayList<String> getmVideoThumbnailUrl() {
        return mVideoThumbnailUrl;
    }

    public static void setmVideoThumbnailUrl(ArrayList<String> mVideoThumbnailUrl) {
        DZDazzleApplication.mVideoThumbnailUrl = mVideoThumbnailUrl;
    }


    public static int getOnboardingVideoId() {
        return onboardingVideoId;
    }

    public static void setOnboardingVideoId(int id) {
        DZDazzleApplication.onboardingVideoId = id;
    }

    /**
     * Same load-once-and-cache pattern as getAppTypeface, using a separate font file.
     */
    public static Typeface getLibraryTypeface() {
        if (sLibraryTypeface == null) {
            sLibraryTypeface = AppUtils.loadTypeface(getAppContext(), "MuseoSans_500.otf");
        }
        return sLibraryTypeface;
    }

    static Movie sMovie;

    /**
     * Never returns null: a null field, whether initial or left by setMovie(null), is replaced by
     * a new empty Movie.
     */
    public static Movie getMovie() {
        if (sMovie == null) {
            sMovie = new Movie();
        }
        return sMovie;
    }

    public static void setMovie(Movie movie) {
        sMovie = movie;
    }

    static Context mContext;

    static double timeForSamples;

    private static HashMap<String, Object> mActiveFlavourInfo;

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> mActiveFlavourInfo) {
        DZDazzleApplication.mActiveFlavourInfo = mActiveFlavourInfo;
    }

    public static HashMap<String, Object> getActiveAudioFilter() {
        return mActiveAudioFilter;
    }

    public static HashMap<String, Object> getActiveVideoFilter() {
        return mActiveFilter;
    }


    public static void setActiveAudioFilter(HashMap<String, Object> filter) {
        mActiveAudioFilter = filter;
    }

    public static void setActiveVideoFilter(HashMap<String, Object> filter) {
        mActiveFilter = filter;
    }

    public static ArrayList<String> getSelectedVideos() {
        return mSelectedVideos;
    }

    /**
     * Throws IndexOutOfBoundsException when no video is selected.
     */
    public static String getFirstSelectedVideo() {
        return mSelectedVideos.get(0);
    }

    public static void addSelectedVideo(String path) {
        mSelectedVideos.add(path);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a path added twice remains
     * once after one call.
     */
    public static void removeSelectedVideo(String path) {
        if (mSelectedVideos.contains(path))
            mSelectedVideos.remove(path);
    }

    public static void clearSelectedVideo() {
        mSelectedVideos.clear();
    }

    /**
     * API to get screen status bar height
     * @param context Context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension. getIdentifier gives 0 when it
        // is absent, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * API to send registered listener for Device Orientation.
     */
    public static void registerOrientationListener() {
        sOrientationListener.enable();
    }

    /**
     * API to unregister listener for Device Orientation.
     */
    public static void unregisterOrientationListener() {
        sOrientationListener.disable();
    }

    public static int getDeviceAngle() {
        return sDeviceAngle;
    }

    public static int getDeviceAngleIndegree() {
        return sDeviceAngleInDegree;
    }

    /**
     * API to initialise a listener for Device Orientation.
     */
    private void setOrientationListener() {
        // The application serves both as the owner and as the Context for the sensor listener. No
        // angles arrive until registerOrientationListener enables it.
        sOrientationListener = new DeviceOrientationListener(this, this, SensorManager.SENSOR_DELAY_UI);
    }


    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        FrameworkContext.init(getApplicationContext());

        setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        // Static context read by getAppContext, getOnscreenDuration, the capability store helpers
        // and the lifecycle callbacks.
        mContext = this;
        timeForSamples = 23219.954648526076;
        // A fresh empty list on each process start, so selections exist only in memory.
        mSelectedVideos = new ArrayList<>();

        setOrientationListener();

        // Registered after mContext is set, since the callbacks read mContext through
        // AppPreferences and AnalyticsManager.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        MixpanelTracker.initTracking(this);
    }


    public static int getDestructiveActivityCount() {
        return sDestructiveActivityCounts;
    }

    public static void setUnSupportedFeatures() {
        // Runs FeatureQuery only while the store holds no saved ids. Once they are saved, later
        // calls only log.
        boolean isStored = CapabilityStore.getInstance(mContext).hasFeatureIds();
        if (!isStored) {
            FeatureQuery featureQuery = new FeatureQuery();
            ArrayList<Integer> aL = featureQuery.getUnsupportedFeatureIds();
            CapabilityStore.getInstance(mContext).saveFeatureIds(aL);
        } else {
            Log.d(TAG, "setUnSupportedFeatures: already updated");
        }

    }

    public static ArrayList<Integer> getUnSupportedFeatures() {
        return CapabilityStore.getInstance(mContext).getFeatureIds();
    }


    /**
     * Life Cycle tracking of Activities
     */
    static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only intents that carry extras change sLaunchSource. An activity started without
            // extras keeps the previous value.
            Bundle bundle = activity.getIntent().getExtras();
            if(bundle != null) {
                Log.i(TAG, "onActivityCreated: " + mActivityResumeCount);
                if(bundle.containsKey("Launch Source")) {
                    Log.e(TAG, "onActivityCreated: push notification");
                    sLaunchSource = "push notification";
                } else {
                    sLaunchSource = "regular";
                }
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e(TAG, "onActivityStarted: " + mActivityResumeCount);
            // Edit, saving and reverse screens are counted separately, so
            // getDestructiveActivityCount reports how many of them are started right now.
            if(activity instanceof DZEditActivity || activity instanceof DZSavingVideoActivity || activity instanceof DZReverseVideoActivity) {
                ++sDestructiveActivityCounts;
            }
            ++mActivityResumeCount;

            // Track analytics on the first start or when launched from a notification
            Bundle bundle = activity.getIntent().getExtras();
            // && binds tighter than ||, so this reads as (the extras contain "Launch Source") or
            // (this is the only started activity). Coming back from the background takes the count
            // from 0 to 1 and triggers it. Moving between screens does not: the new screen starts
            // (count 2) before the old one stops.
            if(bundle != null && bundle.containsKey("Launch Source") || mActivityResumeCount == 1){
                setAnalyticsInfo();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Mirrors onActivityStarted, so each started screen is counted off once when it stops.
            if(activity instanceof DZEditActivity || activity instanceof DZSavingVideoActivity || activity instanceof DZReverseVideoActivity) {
                --sDestructiveActivityCounts;
            }
            --mActivityResumeCount;
            Log.e(TAG, "onActivityStopped: " + mActivityResumeCount);
            // Zero started activities means no screen is visible. That moment is stored as the
            // last visit, and setAnalyticsInfo measures the session gap from it.
            if(mActivityResumeCount == 0) {
                AppPreferences.getInstance(mContext).setLastVisitDate(Calendar.getInstance().getTimeInMillis());
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * On the first launch it clears the flag, stores the first-launch date, sends the device
         * id and records first-launch events. After that, a visit counts as a new session when
         * more than 10 minutes have passed since the stored last visit, or when the launch source
         * is a push notification. For example, 12 minutes gives 720000 / 60000 = 12, a new
         * session. A gap of 10 minutes 59 seconds gives 10 by integer division, so it is not new.
         */
        private void setAnalyticsInfo() {
            AppPreferences appPreferences = AppPreferences.getInstance(mContext);
            Calendar calendar = Calendar.getInstance();
            long millisec = calendar.getTimeInMillis();
            // Timestamps sent to AnalyticsManager use this pattern in the zone named IST, not the
            // device's zone.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("IST"));
            if(appPreferences.isFirstLaunch()) {
                appPreferences.setFirstLaunch(false);
                setFirstLaunchDate();
                sendPhoneUniqueId();
                AnalyticsManager.getInstance(mContext).trackNamedAlt(format.format(new Date()));
                AnalyticsManager.getInstance(mContext).trackFirstLaunch();
            }
            long lastVisitMillisec = appPreferences.getLastVisitDate();
            boolean isNewSession = false;
            // A stored -1, treated here as a first install, counts one visit at once and takes the
            // gap as zero. A second count in the same call then follows only for a push launch.
            if (lastVisitMillisec == -1) {
                //app installed for first time.
                Log.e(TAG, "setAnalyticsInfo: send app launch event");
                AnalyticsManager.getInstance(mContext).countVisit(sLaunchSource);
                lastVisitMillisec = millisec;
            }
            long timeDiff = millisec - lastVisitMillisec;
            long mins = timeDiff / (60 * 1000);
            long days = timeDiff / (24 * 60 * 60 * 1000);
            AnalyticsManager.getInstance(mContext).trackNamed(format.format(new Date()));
            if (mins > 10 || sLaunchSource.equals("push notification")) {
                isNewSession = true;
            }
            if (isNewSession) {
                Log.d(TAG, "setAnalyticsInfo() returned: " + mActivityResumeCount);
                AnalyticsManager.getInstance(mContext).countVisit(sLaunchSource);
                sLaunchSource = "regular"; //Reset so that further sessions are not reported as coming from a notification
            }
        }

        private void setFirstLaunchDate() {
            long millisec = Calendar.getInstance().getTimeInMillis();
            AppPreferences.getInstance(mContext).setFirstLaunchDate(millisec);
        }
        private void sendPhoneUniqueId() {
            // Reads ANDROID_ID from Settings.Secure and passes it on as the analytics device id.
            String phoneID = Settings.Secure.getString (mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            AnalyticsManager.getInstance(mContext).setDeviceId(phoneID);
        }
    }
}
