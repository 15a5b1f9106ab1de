/*
 * Runs the home screen. It plays a looping clip from raw resources and offers buttons that open
 * the library, camera and store screens, plus a navigation drawer whose items lead to sharing,
 * FAQs, feedback, purchase restore, rating and about screens. onCreate first checks expiry. If not
 * expired, it builds the views, starts a store product fetch and, when coach marks are eligible,
 * adds a full-screen layer over the drawer. onResume restarts the clip and schedules the first
 * coach mark. onPause suspends the clip, advances the application's shared clip index and posts a
 * self-reposting runnable that replays the next clip; the following onResume cancels it. The store
 * helper, drawer adapter, share pager and coach mark view report back into this activity through
 * the interfaces it implements.
 */
package com.fennezo.editor.videostar.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obnevex.multimedia.utils.Utils;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.MixpanelTracker;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.adapters.NavDrawerAdapter;
import com.fennezo.editor.videostar.adapters.NavItemListener;
import com.fennezo.editor.videostar.adapters.ShareTabPagerAdapter;
import com.fennezo.editor.videostar.adapters.OnShareTabSelectedListener;
import com.fennezo.editor.videostar.adapters.ShareIconAdapter;
import com.fennezo.editor.videostar.adapters.OnStringSelectedListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkEligibility;
import com.fennezo.editor.videostar.coachmark.CoachMarkSkipListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkView;
import com.fennezo.editor.videostar.device.DeviceInfo;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.effects.FeatureFlags;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.PlaceholderHelper;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import wid.pub.Val;

/**
 * The activity is its own listener for permission results, store events, drawer item taps, share
 * app picks and coach mark skips, so each helper it creates or registers with is handed this
 * instance.
 */
public class DZMainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        StoreHelper.IUIStoreCallback, NavItemListener, OnShareTabSelectedListener, OnStringSelectedListener, CoachMarkSkipListener
      {

    private static final String TAG = DZMainActivity.class.getSimpleName();
    /**
     * Guards the edit button against a second tap launching the library twice. The click clears it
     * and onResume sets it back to true.
     */
    boolean mEditButtonStatus = true;
    /**
     * Delay in milliseconds for initializeTimer. Restore Purchases sets it to 1000 before each
     * call, and the timer's run resets it to mMaxTimeDuration.
     */
    long mTimeDuration;
    /**
     * Assigned near the end of onCreate; onResume, coachMarkOverlay() and the eligibility checks
     * read it afterwards.
     */
    private SharedPreferences sharedPreferences;
    VideoView videoView;
    ImageView mDummyImage;
    DrawerLayout mDrawer;
    ImageButton mImageEdit, mImageRecord;
    TextView mCommunityText;
    FrameLayout mParentLayout;
    ImageView mPageIndicator1;
    ImageView mPageIndicator2;

    ImageView mYoutube,mtwitter,mfacebook,mInstagram,mTumbler;
    /**
     * Null while no coach mark is showing; coachMarkOverlay() only schedules a new one while this
     * is null.
     */
    CoachMarkView coachMarkOverlay;
    /**
     * Created in onCreate only when coach marks are eligible, and removed again by
     * skipCoachMarkOverlay.
     */
    FrameLayout coachMarkOverlaylayout;

    FrameLayout mListOverlay;
    private static final boolean VERBOSE = false;
    private static final String SERVEY_MONKEY = "serveymonkey";
    private static final String EMAIL = "email";
    /**
     * Holds the most recent coach mark runnable so onDestroy can remove it from the edit button's
     * queue.
     */
    private Runnable runnable;
    /**
     * Handler created in onPause; kept so onResume can clear every runnable it still holds.
     */
    private Handler mPauseVideoHandler;
    /**
     * The share dialog; the mail branch of onSelectingApp dismisses it after launching the mail
     * app.
     */
    private Dialog mDialog;

    /**
     * Order matters: onSelectingItem compares the tapped string against indexes 0 to 5, and
     * NavDrawerAdapter receives this same array, so reordering it changes which action each entry
     * runs.
     */
    private static final String[] mDrwerItems = {"Share Vizmato", "FAQs", "Feedback", "Restore Purchases", "Rate Vizmato", "About Vizmato"};
    /**
     * Raw resource names resolved at runtime with getIdentifier. The index comes from
     * DZDazzleApplication.getVideonum and must stay within 0..2. Index 0 is the clip shown while
     * coach marks are eligible.
     */
    private String[] mHomescreenVideos = {"home_screen_03", "home_screen_01", "home_screen_02"};
    /**
     * Drawables listed in the same order as mHomescreenVideos.
     */
    int[] mHomescreenImages = {R.drawable.home_screen_03, R.drawable.home_screen_01, R.drawable.home_screen_02};
    /**
     * Last value reported by the rating bar; showCustomChooser resets it to 5 each time the dialog
     * opens.
     */
    float rating = 5;
    ShareIconAdapter mAppadapter = null;
    /**
     * Source label passed to the store analytics event and to the coach mark manager.
     */
    String mSource = "HomePage";
    /**
     * Reported as the exit point when the tutorial is skipped.
     */
    private String exitPoint = "HomeScreen";
    long mMaxTimeDuration = 3000;
    /**
     * Starts false. It can also be true from the onCreate fetch, which then suppresses the Restore
     * Purchases dialog.
     */
    boolean mStoreFetchComplete = false;

    /**
     * Schedules the first coach mark. It does nothing while one is showing or when preferences say
     * coach marks are not eligible. Otherwise, after 1500 ms it locks the drawer and asks
     * CoachMarkManager to show mark A against the edit button and its label. onResume calls this
     * on every resume, and each call that passes the checks overwrites runnable.
     */
    private void coachMarkOverlay() {
        if (coachMarkOverlay == null) {
            if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Locking the drawer closed stops a swipe from opening it under the coach
                        // mark; skipCoachMarkOverlay unlocks it.
                        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        // coachMarkOverlaylayout exists only if the same eligibility check passed
                        // in onCreate.
                        coachMarkOverlay = CoachMarkManager.getInstance().showCoachmark_A(sharedPreferences, mImageEdit, findViewById(R.id.text_edit), coachMarkOverlaylayout, 1, mSource);
                        // The manager can return null; then no skip listener is set, and the next
                        // onResume may schedule the mark again.
                        if (coachMarkOverlay != null) {
                            coachMarkOverlay.setiCoachMarkOverlayInterface(DZMainActivity.this);
                        }
                    }
                };

                // Posted on mImageEdit's message queue, which is the same view onDestroy removes
                // it from.
                mImageEdit.postDelayed(runnable, 1500);
            }
        }
    }

    /**
     * Stores "hiphopstatus" as true in the app preferences; onCreate calls this when the feature
     * flag says no purchase is needed.
     */
    private void enableHiphop() {
        SharedPreferences sharedPreferences = AppUtils.getPreferences(this);
        sharedPreferences.edit().putBoolean("hiphopstatus", true).apply();
    }

    /**
     * Sets up the store helper and registers this activity as its callback before starting the
     * fetch, so the completion result can arrive at onStoreInfoFetchComplete.
     */
    private void fetchStoreInfo() {
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    /**
     * These four store events have empty bodies here; only fetch completion is acted on.
     */
    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int code) {

    }

    @Override
    public void onPurchase(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // Read by the Restore Purchases timer, which tells of a missing connection unless the fetch
        // succeeded.
        mStoreFetchComplete = success;
    }

    /**
     * Posts a one-shot check on the main looper after mTimeDuration ms. When it runs, it resets
     * the duration to 3000 and shows the no-connection dialog unless a fetch has reported success.
     * Example: Restore Purchases sets 1000, so one second after the tap the dialog appears unless
     * onStoreInfoFetchComplete(true) came first.
     */
    final void initializeTimer() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeDuration = mMaxTimeDuration;
                if (!mStoreFetchComplete) {
                    DialogUtils.showMessageDialog(DZMainActivity.this, getString(R.string.no_internet_connection), getString(R.string.no_internet_connection_des));
                }
            }
        }, mTimeDuration);
    }

    /**
     * True when the two values differ by at most 199. Example: 100 and 250 differ by 150, giving
     * true; 0 and 200 differ by 200, and 200 > 199 gives false.
     */
    private boolean isAClick(float x, float y) {
        return (!(Math.abs(x - y) > 199));
    }

    /**
     * Loads the clip at the shared index into the video view and sets it to loop once prepared; it
     * does not start playback itself.
     */
    private void playVizmatoThemeVideo() {

        int videonum = DZDazzleApplication.getVideonum();
        String video = mHomescreenVideos[videonum];
        // getIdentifier returns 0 when no raw resource has that name, and the URI then ends in /0.
        int resId = getResources().getIdentifier(video, "raw", getPackageName());
        try {
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resId));
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toggle gets a null toolbar, and the anonymous subclass overrides nothing, so it only
     * acts as the drawer listener.
     */
    private void setDrawerNavigationListener() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, null, R.string.drawer_open, R.string.drawer_close) {
        };
        mDrawer.setDrawerListener(toggle);
    }

    /**
     * Wires the five community icons. Each parses its URL from a string resource, opens it with
     * ACTION_VIEW and fades between screens. None of these launches catches
     * ActivityNotFoundException.
     */
    private void setUpCommunity() {
        mYoutube = (ImageView) findViewById(R.id.youtube);
        mtwitter = (ImageView) findViewById(R.id.twiter);
        mfacebook = (ImageView) findViewById(R.id.facebook);
        mInstagram = (ImageView) findViewById(R.id.instagram);
        mTumbler = (ImageView) findViewById(R.id.tumbler);
        mCommunityText = (TextView) findViewById(R.id.community_text);
        mCommunityText.setTypeface(DZDazzleApplication.getAppTypeface());

        mYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.community_youtube));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        mfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.community_facebook));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        mtwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.community_twitter));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        mInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.community_instagram));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        mTumbler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.community_tumbler));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });



    }

    /**
     * Finds and wires the home screen views after setContentView. It assigns mDrawer, mImageEdit,
     * mImageRecord and videoView, which onResume, onPause, onBackPressed and the launch methods
     * dereference later.
     */
    private void setupViews() {
        mDummyImage = (ImageView) findViewById(R.id.dummy_img);
        mDummyImage.setVisibility(View.GONE);
        TextView mEdit = (TextView) findViewById(R.id.text_edit);
        TextView mExplore = (TextView) findViewById(R.id.text_explore);
        TextView mRecord = (TextView) findViewById(R.id.text_record);
        TextView mLibrary = (TextView) findViewById(R.id.text_library);
        final Typeface appTypeface = DZDazzleApplication.getAppTypeface();
        mEdit.setTypeface(appTypeface);
        mExplore.setTypeface(appTypeface);
        mRecord.setTypeface(appTypeface);
        mLibrary.setTypeface(appTypeface);
        mDrawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        setDrawerNavigationListener();
        ListView mListView = (ListView) findViewById(R.id.nav_list);
        // The activity is passed twice, as context and as NavItemListener, so drawer taps arrive
        // in onSelectingItem.
        NavDrawerAdapter adapter = new NavDrawerAdapter(this, this, mDrwerItems);
        mListView.setAdapter(adapter);
        setUpCommunity();
        mDrawer.setLayoutTransition(null);
        ImageView drawerImage = (ImageView) findViewById(R.id.drawer_image);
        mImageEdit = (ImageButton) findViewById(R.id.img_edit);
        ImageButton mImageExplore = (ImageButton) findViewById(R.id.img_explore);
        mImageRecord = (ImageButton) findViewById(R.id.img_record);
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open check uses LEFT and START combined, while open and close target START.
                if (!mDrawer.isDrawerOpen(Gravity.LEFT | Gravity.START)) {
                    mDrawer.openDrawer(Gravity.START);
                } else {
                    mDrawer.closeDrawer(Gravity.START);
                }
            }
        });

        drawerImage.setVisibility(View.VISIBLE);


        mImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a double tap sees true, then false, so startLibraryActivity runs once
                // until onResume re-arms the flag.
                if (mEditButtonStatus) {
                    mEditButtonStatus = false;
                    // startLibraryActivity sets the count back to 0 just before launching.
                    DZDazzleApplication.setLibraryCount(1);
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                    startLibraryActivity();
                }

            }
        });
        // The My Videos button closes the drawer first and has no double-tap guard, unlike the
        // edit button.
        ImageButton myVideos = (ImageButton) findViewById(R.id.homescreen_my_videos);
        myVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(Gravity.START);
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                DZDazzleApplication.setLibraryCount(1);
                startLibraryActivity();
            }
        });

        mImageRecord.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    videoView.stopPlayback();
                }


                // Recording goes through the permission check; when something is asked, the result
                // comes back to this activity as the permission callback.
                if (PermissionUtils.requestPermissions(DZMainActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, getResources().getInteger(R.integer.HOME_ACTIVITY))) {
                    // On a true return the camera screen opens at once; otherwise
                    // onRequestPermissionsResult matches the HOME_ACTIVITY request code and
                    // decides.
                    startRecordingActivity();
                }


            }
        });

        // Also opens the store, but without the analytics event the store button sends.
        mImageExplore.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    videoView.stopPlayback();
                }

                Intent intent = new Intent(DZMainActivity.this, DZStoreActivity.class);
                startActivity(intent);

            }
        });

        // Only made visible here; onResume sets the source and starts playback.
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);

    }


    


    /**
     * Stops the home clip, computes the edit button's centre in window coordinates and passes it
     * as float extras for the reveal. Example: location (40, 900), width 120 and height 100 give
     * xvalue 100 and yvalue 950. It sets the animation flag and clears the library count before
     * launching.
     */
    final void startLibraryActivity()

    {
        videoView.pause();
        videoView.stopPlayback();
        int[] location = new int[2];
        mImageEdit.getLocationInWindow(location);
        // Width and height are halved in integer arithmetic before the float sum, so a width of
        // 121 adds 60.
        float xDelta = location[0] + (mImageEdit.getWidth() / 2);
        float yDelta = location[1] + (mImageEdit.getHeight() / 2);
        Intent libraryIntent = new Intent(this, LibraryActivity.class);
        libraryIntent.putExtra("update_movie", false);
        libraryIntent.putExtra("xvalue", xDelta);
        libraryIntent.putExtra("yvalue", yDelta);
        libraryIntent.putExtra("parent_context", "main_screen");
        DZDazzleApplication.setLibraryAnimationStatus(true);
        overridePendingTransition(0, 0);
        DZDazzleApplication.setLibraryCount(0);
        startActivity(libraryIntent);

    }

    /**
     * Opens the camera screen, revealed from the centre of the record button as the library is
     * from the edit button.
     */
    final void startRecordingActivity() {
        // Example: location (500, 900) with a 120 by 120 button gives xvalue 560 and yvalue 960.
        // The casts make both extras floats, matching the library extras.
        int[] location = new int[2];
        mImageRecord.getLocationInWindow(location);
        Intent recordIntent = new Intent(this, DZVideoEditingActivity.class);
        recordIntent.putExtra("parent_context", "main_screen");
        recordIntent.putExtra("xvalue", (float) (location[0] + (mImageRecord.getWidth() / 2)));
        recordIntent.putExtra("yvalue", (float) (location[1] + (mImageRecord.getHeight() / 2)));
        startActivity(recordIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * The record button's request: the camera screen opens once every permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing.
        if (requestCode == getResources().getInteger(R.integer.HOME_ACTIVITY) && grantResults.length > 0) {
            // A single denied permission returns without opening the camera screen.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startRecordingActivity();
        }
    }

    /**
     * Results from activities started here are ignored and the superclass is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        PrefsHelper.setEnabled(false);

        // When expired, the expiry screen opens and this activity finishes without building views
        // or assigning sharedPreferences. Because finish() is called in onCreate, the platform
        // goes straight to onDestroy, where the null checks on videoView and runnable keep
        // teardown from failing.
        if (new Utils().isExpired()) {

            startActivity(new Intent(this, DZExpiryActivity.class));
            finish();


        } else {


            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clears any movie the application was holding whenever the home screen is created.
            DZDazzleApplication.setMovie(null);

            // Phones are locked to portrait; tablets keep their default orientation.
            if (!AppUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_dzmain2);

            Val.init(this);



            // From KitKat on, the window may lay out beyond the screen decor, on top of the
            // fullscreen flag set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)

            {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            // Must come after setContentView and before the listeners below and the drawer
            // overlay, which use its views and mDrawer.
            setupViews();

            fetchStoreInfo();

            PlaceholderHelper.initialize(this);


            // Tracking is set up here and again in every onStart.
            MixpanelTracker.initTrackingForActivity(this);
            findViewById(R.id.mainscreen_store_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.getInstance(DZMainActivity.this).trackEnterStore(mSource);
                    Intent intent = new Intent(DZMainActivity.this, DZStoreActivity.class);
                    startActivity(intent);
                }
            });

            // Test control: consumes a purchase in the background and shows the pending count
            final View progress = findViewById(R.id.test_consume_progress_store);
            final TextView text = (TextView) findViewById(R.id.test_consume_store_count);
            findViewById(R.id.test_consume_store).setOnClickListener(new View.OnClickListener() {

                // Runs on the worker thread started in onClick. It consumes the "filter2" item,
                // reads the pending count, then switches to the UI thread to show the count and
                // hide the spinner, since views may only change on the main thread.
                private void performUpdate() {
                    List<String> list = new ArrayList<>();
                    list.add("filter2");
                    GateKeepClass.getInstance(DZMainActivity.this).consumePurchaseItems(list);
                    final int count = GateKeepClass.getInstance(DZMainActivity.this).fetchPurchaseItems();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            text.setText("Pendings : " + count);
                            text.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onClick(View view) {
                    // Each tap hides the old count, shows the spinner and starts a new thread, so
                    // repeated taps run several updates at once.
                    text.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            performUpdate();
                        }
                    }).start();
                }
            });
            DZDazzleApplication.setOnboardingVideoId(0);
            // Must be set before onResume, which passes it to the eligibility check.
            sharedPreferences = AppUtils.getPreferences(getApplicationContext());
            // When eligible, a clickable full-size layer is added as the drawer's top child. It
            // takes touches meant for the home screen until skipCoachMarkOverlay removes it.
            // mParentLayout is set only here, so skipping depends on eligibility at create time.
            if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
                mParentLayout = (FrameLayout) findViewById(R.id.home_screen_layout);
                coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
                coachMarkOverlaylayout.setClickable(true);
                coachMarkOverlaylayout.setVisibility(View.VISIBLE);
                mDrawer.addView(coachMarkOverlaylayout,new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The store button is hidden when the store flag is off, but the explore button still
            // opens the store screen.
            if (!FeatureFlags.hiphopPurchaseRequired) {
                enableHiphop();
            }
            if (!FeatureFlags.storeEnabled) {
                findViewById(R.id.mainscreen_store_button).setVisibility(View.GONE);
            }

        }
    }


    /**
     * Stops the clip, removes a pending coach mark runnable, drops view references, resets the
     * shared clip index and disposes the store helper before the superclass runs.
     */
    @Override
    public void onDestroy() {

        if (videoView != null)
            videoView.stopPlayback();
        // The runnable must be removed while mImageEdit is still set, because the next lines null
        // it.
        if (runnable != null) {
            mImageEdit.removeCallbacks(runnable);
        }
        mImageEdit = null;
        mDummyImage = null;
        mImageRecord = null;
        mDrawer = null;
        videoView = null;
        // Resets the application's clip index, so the next home screen starts its rotation afresh.
        DZDazzleApplication.clearVideonum();
        GateKeepClass.getInstance(this).disposeHelper();
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * With the drawer open, back closes it with animation; only a back press with the drawer
     * closed leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Makes both buttons clickable again and suspends the clip. It then advances the shared clip
     * index and, after 600 ms, restarts the newly selected clip hidden, repeating every
     * getOnscreenDuration() ms.
     */
    @Override
    protected void onPause() {

        mImageEdit.setClickable(true);
        mImageRecord.setClickable(true);
        videoView.suspend();
        // The advanced index is read once and captured, so every repeat of the runnable replays
        // that same clip until onResume.
        DZDazzleApplication.setVideonum();
        final int videonum = DZDazzleApplication.getVideonum();
        // The shared index must lie in 0..2 here or the array access throws.
        String video = mHomescreenVideos[videonum];
        final int resID = getResources().getIdentifier(video, "raw", getPackageName());
        // new Handler() binds to the main looper because onPause runs on the main thread. The
        // runnable below reposts itself every getOnscreenDuration() ms. It is cancelled in
        // onResume, or stops when it finds videoView null after onDestroy.
        final Handler handler = new Handler();
        mPauseVideoHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView == null) {
                    return;
                }
                // The clip plays invisibly while paused; onResume makes the view visible again.
                videoView.setVisibility(View.INVISIBLE);
                videoView.stopPlayback();
                // Records the chosen clip name in the application each time the runnable fires.
                DZDazzleApplication.setHomescreenvideo(mHomescreenVideos[videonum]);
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resID));
                videoView.requestFocus();
                videoView.start();
                handler.postDelayed(this, DZDazzleApplication.getOnscreenDuration());
            }
        }, 600);


        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on each start, so tracking is set up again whenever the activity comes back
        // into view, not only on creation.
        MixpanelTracker.initTrackingForActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Re-applies fullscreen and cancels the paused clip loop. It re-arms the edit guard, resets
     * the active flavour and clears the coach mark listener. It then chooses and starts a clip and
     * schedules the coach mark before calling the superclass.
     */
    @Override
    protected void onResume() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (mPauseVideoHandler != null) {
            // removeCallbacksAndMessages(null) drops every runnable posted on that handler,
            // including the self-reposting clip runnable.
            mPauseVideoHandler.removeCallbacksAndMessages(null);
            mPauseVideoHandler = null;
        }

        mEditButtonStatus = true;
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        CoachMarkManager.getInstance().setListener(null);
        int videonum = DZDazzleApplication.getVideonum();
        String video = mHomescreenVideos[videonum];
        // Example: shared index 2 would pick "home_screen_02", but while coach marks are eligible
        // "home_screen_03" at index 0 is played.
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            video = mHomescreenVideos[0];
        }

        int resId = getResources().getIdentifier(video, "raw", getPackageName());
        try {
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resId));
            videoView.requestFocus();
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    // The library animation flag is set again each time the clip is prepared.
                    DZDazzleApplication.setLibraryAnimationStatus(true);
                }
            });

            videoView.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

               // Called after the clip starts; it only schedules a mark when none is showing and
               // eligibility holds.
               coachMarkOverlay();
        super.onResume();
    }

    public void onConnected(@Nullable Bundle bundle) {

    }

    public void onConnectionSuspended(int i) {

    }

    /**
     * Each entry is tested with a separate if rather than else-if, so every comparison runs; since
     * the names are distinct, only one branch acts. A null item throws at the first equals.
     */
    @Override
    public void onSelectingItem(String item) {
        {
            if (item.equals(mDrwerItems[0])) // Share Vizmato
            {
                showShareChooser();
            }
            if (item.equals(mDrwerItems[1])) // FAQs
            {
                // FAQs open in CommunityActivity with the page address and a flag asking for an
                // action bar.
                Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
                intent.putExtra("key_url", "https://support.example/vizmato-android/");
                intent.putExtra("key_action_bar", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            if (item.equals(mDrwerItems[2])) // Feedback
            {
                // A stored service equal to "serveymonkey" opens the survey page. Any other value,
                // or null, falls through to email.
                String service = AppPreferences.getInstance(this).getFeedbackService();
                if (service != null && service.equals(SERVEY_MONKEY)) {
                    Intent intent = new Intent(DZMainActivity.this, CommunityActivity.class);
                    intent.putExtra("key_url", "https://www.survedasdasymonkey.com/r/3XHJWLJ");
                    startActivity(intent);
                } else {
                    // The intent starts as a bare ACTION_SEND. It is only given a target, type and
                    // extras when an installed handler's package contains "android.gm". When
                    // several match, the last one in the query wins. With no match, the bare
                    // intent is started, or a toast appears if nothing handles it.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    final PackageManager pm = getPackageManager();
                    Intent queryIntent = new Intent(Intent.ACTION_SEND);

                    queryIntent.setType("*/*");
                    List<ResolveInfo> matches = pm.queryIntentActivities(queryIntent, 0);
                    // The body is the one-liner, a separator, the device details and a closing
                    // separator with blank lines for the user to type below.
                    final StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.feedback_one_liner));
                    builder.append("\n\n---------------------------------");
                    builder.append(DeviceInfo.getDeviceInfo(this));
                    builder.append("\n---------------------------------\n\n\n");
                    for (int j = 0; j < matches.size(); j++) {
                        ResolveInfo info = matches.get(j);
                        if ((info.activityInfo.packageName).contains("android.gm")) {
                            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@app.example"});
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                        }
                    }

                    try {
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (item.equals(mDrwerItems[3])) // Restore Purchase
            {

                // The one-second timer starts before the fetch. mStoreFetchComplete is not reset,
                // so a success from the onCreate fetch means no dialog appears here.
                mTimeDuration = 1000;
                initializeTimer();
                DialogUtils.showToast(DZMainActivity.this,R.string.restore_purchase);
                GateKeepClass.getInstance(this).setUpStoreHelper(this);
                GateKeepClass.getInstance(this).setHelperCallback(this);
                GateKeepClass.getInstance(this).fetchProductInfo();
            }
            if (item.equals(mDrwerItems[4])) // Rate Vizmato
            {

                showCustomChooser();
            }
            if (item.equals(mDrwerItems[5])) // About Vizmato
            {
                Intent intent = new Intent(DZMainActivity.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Removes the touch-blocking layer and unlocks the drawer only when a coach mark exists and
     * mParentLayout was set in onCreate. It clears coachMarkOverlay in every case, so a later
     * onResume may schedule again if still eligible.
     */
    @Override
    public void skipCoachMarkOverlay() {
        if (coachMarkOverlay != null && mParentLayout != null) {
            // The overlay sits in the touch-blocking layer added over the drawer; both go.
            mDrawer.removeView(coachMarkOverlaylayout);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            AnalyticsManager.getInstance(this).trackTutorialSkip(exitPoint);
        }
        coachMarkOverlay = null;
    }

    /**
     * Shows a centred, transparent, cancellable dialog with a two-dot pager of share targets. The
     * pager adapter gets this activity as listener, so a pick arrives in onSelectingApp.
     */
    public void showShareChooser() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.appshare_screen);
        mDialog.setCancelable(true);
        ViewPager mPager = (ViewPager) mDialog.findViewById(R.id.list_pager);
        // Kept in fields because the page listener below updates them.
        mPageIndicator1 = (ImageView) mDialog.findViewById(R.id.pageindictor1);
        mPageIndicator2 = (ImageView) mDialog.findViewById(R.id.pageindictor2);
        ShareTabPagerAdapter pagerAdapter = new ShareTabPagerAdapter(this, this);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 lights the first dot; any other page lights the second.
                if (position == 0) {
                    mPageIndicator1.setImageResource(R.drawable.ic_ftue_selected_green_dot_4435);
                    mPageIndicator2.setImageResource(R.drawable.ic_ftue_unselected_dot);
                } else {
                    mPageIndicator1.setImageResource(R.drawable.ic_ftue_unselected_dot);
                    mPageIndicator2.setImageResource(R.drawable.ic_ftue_selected_green_dot_4435);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        EffectCatalog.getShareApps();
        TextView topText = (TextView) mDialog.findViewById(R.id.ratingtext);
        TextView dialogText = (TextView) mDialog.findViewById(R.id.topbar_text);
        dialogText.setTypeface(DZDazzleApplication.getAppTypeface());
        topText.setTypeface(DZDazzleApplication.getAppTypeface());
        mDialog.show();
    }

    /**
     * Matches the key from the share pager, ignoring case. Four messaging keys each send the
     * description plus store link as plain text to one app package, with a toast if that app is
     * missing. The "mail" key builds an email to the matching mail handler. Any other key does
     * nothing.
     */
    @Override
    public void onSelectingApp(String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String shareLink = getResources().getString(R.string.share_others_description)
                + " " + getResources().getString(R.string.vizmato_store_link);
        // Example: "LINE" and "line" both match, since equalsIgnoreCase ignores case.
        if (packageName.equalsIgnoreCase("line")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("jp.naver.line.android");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (packageName.equalsIgnoreCase("whatsapp")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (packageName.equalsIgnoreCase("wechat")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.tencent.mm");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (packageName.equalsIgnoreCase("messenger")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.facebook.orca");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (packageName.equalsIgnoreCase("mail")) {

            // Built the same way as the feedback email: targeted only when a handler's package
            // contains "android.gm", with the last match winning.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            final PackageManager pm = DZMainActivity.this.getPackageManager();
            Intent queryIntent = new Intent(Intent.ACTION_SEND);
            queryIntent.setType("*/*");
            String share_email_description_text = getResources().getString(R.string.share_email_description)
                    + " " + getResources().getString(R.string.vizmato_store_link);
            List<ResolveInfo> matches = pm.queryIntentActivities(queryIntent, 0);
            for (int j = 0; j < matches.size(); j++) {
                ResolveInfo info = matches.get(j);
                if ((info.activityInfo.packageName).contains("android.gm")) {
                    emailIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, share_email_description_text);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_email_subject));
                }
            }


            // Any exception from the launch shows the toast. The share dialog is dismissed only
            // after a successful start.
            try {
                startActivity(emailIntent);
                DZMainActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                mDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(DZMainActivity.this, R.string.share_app_not_installed,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a centred, cancellable rating dialog with rating reset to 5. OK opens the rate link
     * whatever the chosen rating; cancel only dismisses.
     */
    public void showCustomChooser() {
        rating=5;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.rate_screen);
        dialog.setCancelable(true);
        RatingBar mRatingBar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        final Button okButton = (Button) dialog.findViewById(R.id.btnok);
        okButton.setEnabled(true);
        Button cancelButton = (Button) dialog.findViewById(R.id.btncncel);
        final TextView topText = (TextView) dialog.findViewById(R.id.ratingtext);
        TextView dialogText = (TextView) dialog.findViewById(R.id.topbar_text);
        dialogText.setTypeface(DZDazzleApplication.getAppTypeface());
        topText.setTypeface(DZDazzleApplication.getAppTypeface());
        // The buttons use the library typeface, while the two labels use the app typeface.
        cancelButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        okButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                rating = ratingValue;
                // Example: clearing the bar to 0 disables OK; 3.5 enables it again.
                okButton.setEnabled(ratingValue > 0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = getResources().getString(R.string.rate_link);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
