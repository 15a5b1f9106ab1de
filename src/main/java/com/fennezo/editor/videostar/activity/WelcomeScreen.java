/*
 * Runs a four-page welcome flow in a full-screen ViewPager and coordinates the fragments, page
 * indicator dots, audio button and a background camera thread. While the user drags,
 * onPageScrolled cross-fades and moves the current page and the page to its right. onPageSelected
 * shuts down the page being left and starts the new one, and the idle scroll state finishes
 * cleanup of the page that was left. Camera open and close requests from the camera page are
 * posted to a Looper thread that onCreate starts and waits on, and onDestroy tells that thread to
 * quit. The audio button mutes or unmutes the music stream, and a receiver swaps its icon when the
 * volume changes.
 */
package com.fennezo.editor.videostar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.fragments.WelcomeScreenCameraFragment;
import com.fennezo.editor.videostar.fragments.WelcomeScreenCameraFragment.LayoutType;
import com.fennezo.editor.videostar.fragments.WelcomeScreenCameraFragment.WelcomeScreenCameraCallback;
import com.fennezo.editor.videostar.fragments.WelcomeScreenFragmentLast;
import com.fennezo.editor.videostar.fragments.WelcomeScreenFragmentOne;
import com.fennezo.editor.videostar.fragments.WelcomeScreenPlayerFragment;
import com.fennezo.editor.videostar.fragments.WelcomeScreenTransitionHelper;
import com.fennezo.editor.videostar_framework.player.RecorderFragment;

public class WelcomeScreen extends AppCompatActivity implements WelcomeScreenCameraCallback, Runnable {
    private static final boolean EXTREME_VERBOSE = false;

    private static final boolean VERBOSE = false;

    private static final String TAG = WelcomeScreen.class.getSimpleName();


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;


    /**
     * Set on the background thread inside run() and read by the UI thread after onCreate's wait
     * returns. The mReadyLock handshake is what makes the handler visible before openCamera or
     * closeCamera can use it.
     */
    private WelcomeScreenCameraHandler mCameraHandler = null;


    /**
     * Monitor for the startup handshake between onCreate and run(), so that onCreate does not
     * return until mCameraHandler exists.
     */
    private final Object mReadyLock = new Object();

    private int mRequestCount = 0;

    /**
     * Passed to the camera page each time it is selected. It starts as NONE and is updated from
     * the last permission result: CAMERA when granted, PLAYER when denied.
     */
    LayoutType cameraFragmentLayoutType = LayoutType.NONE;

    View oneDot, twoDot, threeDot, fourDot;

    LinearLayout mPageIndicatorLayout;

    AudioManager am;

    /**
     * Tracks the button's own mute toggle, starting from whether the music volume was zero when
     * the activity was created.
     */
    boolean audioOn;

    ImageButton imageButton;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        //Request full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature and full-screen flags are requested before super.onCreate and
        // setContentView, because window features must be set before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        // Create the adapter that will return a fragment for each of the four
        // pages of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        oneDot = findViewById(R.id.page1);
        twoDot = findViewById(R.id.page2);
        threeDot = findViewById(R.id.page3);
        fourDot = findViewById(R.id.page4);

        mPageIndicatorLayout = (LinearLayout) findViewById(R.id.page_indicator_layout);

        // Page 0 is shown first, so its dot starts at full opacity.
        changeDimen(oneDot, twoDot, threeDot, fourDot);

       am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
       imageButton = (ImageButton) findViewById(R.id.audio_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between muting and unmuting STREAM_MUSIC and swaps the icon to
                // match. The decision comes from audioOn, not from the current volume.
                if(audioOn){
                    am.setStreamMute(AudioManager.STREAM_MUSIC,true);
                    imageButton.setImageResource(R.drawable.audio_off);
                    audioOn = false;
                }else{

                    am.setStreamMute(AudioManager.STREAM_MUSIC,false);
                    imageButton.setImageResource(R.drawable.audio_on);
                    audioOn = true;
                }
            }
        });
        // A music volume of zero at startup counts as audio off, so the first tap unmutes instead
        // of muting.
        if(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
            imageButton.setImageResource(R.drawable.audio_off);
            audioOn = false;
        }else{
            imageButton.setImageResource(R.drawable.audio_on);
            audioOn = true;
        }
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // One page on each side of the current one is kept alive. Neighbours are therefore usually
        // registered when updateAnim or onPageSelected look them up, but a lookup can still return
        // null, which is why each neighbour is null-checked.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int currentPosition = 0;
            private boolean mDragging = false;
            public int state;

            Fragment mPreviousFragment;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //update Animation
                updateAnim(position, positionOffset);
            }

            // positionOffset runs from 0 to 1 as the page at position slides out toward position +
            // 1. For example, at an offset of 0.25 the current fragment is given 0.25 and the next
            // one 1 - 0.25 = 0.75. The casts of position + 1 hold only because getItem fixes the
            // order FragmentOne, Player, Camera, Last; reordering the pages would throw
            // ClassCastException here.
            private void updateAnim(int position, float positionOffset) {
                Fragment currentFragment = mSectionsPagerAdapter.getRegisteredFragment(position);

                if (currentFragment instanceof WelcomeScreenFragmentOne) {
                    WelcomeScreenFragmentOne firstFragment = (WelcomeScreenFragmentOne) currentFragment;
                    firstFragment.updateAlpha(positionOffset);
                    firstFragment.updatePositioning(positionOffset);

                    //update the Player Fragment
                    WelcomeScreenPlayerFragment playerFragment = (WelcomeScreenPlayerFragment) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                    if (playerFragment != null) {
                        playerFragment.updateAlpha(1.0f - positionOffset, false);
                        playerFragment.updatePositioning(positionOffset, false);
                    }
                } else if (currentFragment instanceof WelcomeScreenPlayerFragment) {
                    WelcomeScreenPlayerFragment playerFragment = (WelcomeScreenPlayerFragment) currentFragment;
                    playerFragment.updateAlpha(positionOffset, true);
                    playerFragment.updatePositioning(positionOffset, true);

                    //update the CameraFragment
                    WelcomeScreenCameraFragment cameraFragment = (WelcomeScreenCameraFragment) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                    if (cameraFragment != null) {
                        cameraFragment.updateAlpha(1.0f - positionOffset, false);
                        cameraFragment.updatePositioning(positionOffset, false);
                    }
                } else if (currentFragment instanceof WelcomeScreenCameraFragment) {
                    WelcomeScreenCameraFragment cameraFragment = (WelcomeScreenCameraFragment) currentFragment;
                    cameraFragment.updateAlpha(positionOffset, true);
                    cameraFragment.updatePositioning(positionOffset, true);

                    //update the LastFragment
                    WelcomeScreenFragmentLast lastFragment = (WelcomeScreenFragmentLast) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                    if (lastFragment != null) {
                        lastFragment.updateAlpha(1.0f - positionOffset);
                        lastFragment.updatePositioning(1.0f - positionOffset);
                    }

                    // Fades out the dot row as the last page comes in. At an offset of 0.25 the
                    // row's alpha is 0.75, and it reaches 0 when the last page fills the screen.
                    mPageIndicatorLayout.setAlpha(1.0f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // On entry, currentPosition still holds the page being left. It is deactivated
                // first, then kept in mPreviousFragment so the idle state can finish releasing it.
                Fragment currentFragment = mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
                mPreviousFragment = currentFragment;
                if (currentFragment instanceof WelcomeScreenPlayerFragment) {
                    WelcomeScreenPlayerFragment playerFragment = (WelcomeScreenPlayerFragment) currentFragment;
                    playerFragment.setIsFragmentActive(false);
                    playerFragment.pauseVideo();
                    playerFragment.clearBackground();
                    playerFragment.animateIAs(false);

                } else if (currentFragment instanceof WelcomeScreenCameraFragment) {
                    WelcomeScreenCameraFragment cameraFragment = (WelcomeScreenCameraFragment) currentFragment;
                    cameraFragment.closeCamera();
                    cameraFragment.animateThemes(false);
                } else if (currentFragment instanceof WelcomeScreenFragmentOne) {
                    ((WelcomeScreenFragmentOne) currentFragment).pauseVideo();
                }


                // The newly selected page is then activated. Its dot goes to full opacity and the
                // audio button is shown only on the camera page.
                Fragment currentFragmentPostScroll = mSectionsPagerAdapter.getRegisteredFragment(position);

                if (currentFragmentPostScroll instanceof WelcomeScreenPlayerFragment) {

                    changeDimen(twoDot, oneDot, threeDot, fourDot);

                    WelcomeScreenPlayerFragment playerFragment = (WelcomeScreenPlayerFragment) currentFragmentPostScroll;
                    playerFragment.setIsFragmentActive(true);
                    playerFragment.playVideo();
                    playerFragment.animateIAs(true);
                    imageButton.setVisibility(View.GONE);

                } else if (currentFragmentPostScroll instanceof WelcomeScreenCameraFragment) {
                    WelcomeScreenCameraFragment cameraFragment = (WelcomeScreenCameraFragment) currentFragmentPostScroll;
                    // The callback is set before requesting permission so that the fragment's
                    // camera open and close calls reach this activity's handler thread.
                    cameraFragment.setCameraCallback(WelcomeScreen.this);
                    changeDimen(threeDot, oneDot, twoDot, fourDot);
                    cameraFragment.requestCameraPermission(cameraFragmentLayoutType);
                    cameraFragment.animateThemes(true);
                    imageButton.setVisibility(View.VISIBLE);
                } else if (currentFragmentPostScroll instanceof WelcomeScreenFragmentOne) {
                    changeDimen(oneDot, twoDot, threeDot, fourDot);
                    ((WelcomeScreenFragmentOne) currentFragmentPostScroll).resumeVideo();
                    imageButton.setVisibility(View.GONE);
                } else if (currentFragmentPostScroll instanceof WelcomeScreenFragmentLast) {
                    changeDimen(fourDot, oneDot, twoDot, threeDot);
                    imageButton.setVisibility(View.GONE);
                }
                // Saved only after both lookups, so the next selection still sees this page as the
                // one being left.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Only when scrolling has fully stopped is the page that was left released (camera
                // closed, media player released, effects cleared). The new page is marked active
                // and the previous one inactive. The last page's alpha is reset to 0 once it is
                // settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mDragging = false;
                    if (mPreviousFragment instanceof WelcomeScreenCameraFragment){
                        WelcomeScreenCameraFragment fragment = (WelcomeScreenCameraFragment) mPreviousFragment;
                        fragment.closeCamera();
                        fragment.releaseMediaPlayer();
                        fragment.clearBackground();
                    }
                    else if (mPreviousFragment instanceof WelcomeScreenPlayerFragment){
                       ((WelcomeScreenPlayerFragment) mPreviousFragment).clearEffects();
                    }
                    Fragment currentFragment = mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
                    if (currentFragment instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) currentFragment).setActiveScreen(true);
                    }
                    if (mPreviousFragment instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) mPreviousFragment).setActiveScreen(false);
                    }
                    if (currentFragment instanceof WelcomeScreenFragmentLast){
                        ((WelcomeScreenFragmentLast) currentFragment).updateAlpha(0);
                    }

                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mDragging = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    mDragging = true;
                }

            }

        });

        // Listens for volume changes by their action string and refreshes the icon from the
        // current music volume: volume 0 shows audio off, anything else shows audio on.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
                    if(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        imageButton.setImageResource(R.drawable.audio_off);
                    }else{
                        imageButton.setImageResource(R.drawable.audio_on);
                    }
                }
            }
        };
        this.registerReceiver(broadcastReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));


        // The Runnable is this activity itself; its run() method becomes the camera Looper thread.
        Thread androidRecorderThread = new Thread(WelcomeScreen.this, TAG);
        // wait for thread to be ready.
        synchronized (mReadyLock) {
            // The thread is started while this thread holds mReadyLock. run() cannot enter its
            // synchronized block until wait() releases the lock, so its notify() cannot fire
            // before this wait begins.
            try {
                androidRecorderThread.start();
                mReadyLock.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. In that case onCreate may continue before
                // mCameraHandler has been assigned.
                Thread.currentThread().interrupt();
            }
        }

    }


    private BroadcastReceiver broadcastReceiver;
    @Override
    protected void onDestroy() {
        // Posting MSG_QUIT ends Looper.loop() on the camera thread and lets run() return. It is
        // skipped if the handler was never created.
        if (mCameraHandler != null) {
            mCameraHandler.sendMessage(
                    mCameraHandler.obtainMessage(WelcomeScreenCameraHandler.MSG_QUIT));
        }
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
        // 3 is the value of AudioManager.STREAM_MUSIC, so this clears any mute set by the audio
        // button when the activity goes away.
        am.setStreamMute(3,false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The visible camera page is told it was granted only when the request code is 12 and
        // there is exactly one result, which is PERMISSION_GRANTED.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment currentFragment = mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
        if (currentFragment instanceof WelcomeScreenCameraFragment){
            ((WelcomeScreenCameraFragment) currentFragment).permissionGranted(requestCode == 12 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        // An empty result array, as when the request is interrupted, leaves
        // cameraFragmentLayoutType unchanged and records no analytics event.
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                cameraFragmentLayoutType = LayoutType.PLAYER;
                AnalyticsManager.getInstance(WelcomeScreen.this).trackCameraPermissionDenied();
            } else {
                cameraFragmentLayoutType = LayoutType.CAMERA;
                AnalyticsManager.getInstance(WelcomeScreen.this).trackCameraPermissionGranted();
            }
        }
    }

    @Override
    public void openCamera(RecorderFragment call) {
        // Hands the recorder to the camera thread; the open itself runs in
        // WelcomeScreenCameraHandler.handleMessage. This must not be called before onCreate's
        // handshake has set mCameraHandler.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(WelcomeScreenCameraHandler.MSG_OPEN_CAMERA, call));
    }

    @Override
    public void closeCamera(RecorderFragment call) {
        // Queued after any earlier open on the same thread, so opens and closes run in the order
        // they were requested.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(WelcomeScreenCameraHandler.MSG_CLOSE_CAMERA, call));
    }

    @Override
    public void run() {
        // The Looper must exist before the Handler is built, because a Handler created without
        // arguments binds to the calling thread's Looper.
        Looper.prepare();
        synchronized (mReadyLock) {
            mCameraHandler = new WelcomeScreenCameraHandler();
            mReadyLock.notify(); // signal onCreate() that the handler is ready
        }
        // Blocks here processing camera messages until MSG_QUIT calls quit().
        Looper.loop();

        synchronized (mReadyLock) {
            // Wakes any thread still waiting on mReadyLock once the loop has ended.
            mReadyLock.notify();
        }
    }

    /**
     * Gives the first view full opacity and the other three half opacity. The caller passes the
     * selected page's dot first, for example threeDot first when page 2 is selected.
     */
    final void changeDimen(View firstView, View secondView, View thirdView, View fourthView){
        firstView.setAlpha(1.0f);
        secondView.setAlpha(0.5f);
        thirdView.setAlpha(0.5f);
        fourthView.setAlpha(0.5f);
    }

    private void updatePage(int page) {
        // Does nothing if called before onCreate has set up the pager; otherwise it scrolls to the
        // page with animation.
        if (mViewPager != null)
            mViewPager.setCurrentItem(page, true);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private static final String TAG = "SectionsPagerAdapter";

        /**
         * Maps each page position to its live fragment. Entries are added in instantiateItem and
         * removed in destroyItem, so a lookup returns null for a page that is not currently
         * instantiated.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 are fixed, and any other position yields the last page. updateAnim
            // and onPageSelected depend on this order for their casts and dot choices.
            if (position == 0) {
                return WelcomeScreenFragmentOne.newInstance();
            } else if (position == 1) {
                return WelcomeScreenPlayerFragment.newInstance();
            } else if (position == 2) {
                return WelcomeScreenCameraFragment.newInstance();
            }else
                 return WelcomeScreenFragmentLast.newInstance();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment returned by super may be one the FragmentManager restored rather than a
            // new one from getItem. Recording whatever it returns keeps the lookups pointing at
            // the fragment actually shown.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four branches of getItem and the four indicator dots.
            return 4;
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        public SparseArray<Fragment> getRegisteredFragments() {
            return registeredFragments;
        }

    }

    /**
     * Runs on the thread created in run(), so messages are handled one at a time and mOpened needs
     * no locking.
     */
    static class WelcomeScreenCameraHandler extends Handler {
        private static final int MSG_OPEN_CAMERA = 0;
        private static final int MSG_CLOSE_CAMERA = 1;
        private static final int MSG_QUIT = 2;


        /**
         * Guards against duplicate requests: a second open without a close in between, or a close
         * without an open, is ignored.
         */
        private boolean mOpened = false;

        int count = 0;

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            // The cast is also applied to MSG_QUIT, whose obj is null; casting null is allowed,
            // and that branch does not use call.
            RecorderFragment call = (RecorderFragment) inputMessage.obj;
            switch (what) {
                case MSG_OPEN_CAMERA:
                    if (!mOpened) {
                        mOpened = true;
                        call.onResumeInternal();
                    }
                    break;
                case MSG_CLOSE_CAMERA:
                    if (mOpened) {
                        mOpened = false;
                        call.stopCamera();
                    }
                    break;
                case MSG_QUIT:
                    // Ending the loop lets run() return and the camera thread finish.
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

}
