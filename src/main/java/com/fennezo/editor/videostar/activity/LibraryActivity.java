/*
 * Shows the user's videos in a three-page pager (My Videos at index 0, Gallery at 1, Recommended
 * at 2), lets clips be picked through an action mode, and passes the picks on to the editor. If
 * the pick is a recommended video, that video is downloaded first. onCreate reads the intent
 * extras and builds the views and video lists in one of three ways: at once, after a circular
 * reveal, or once storage permissions are granted. onResume checks permissions again and refreshes
 * the lists. Selection state lives in DZDazzleApplication's static getters and setters (library
 * count, selected paths, the movie), so the fragments and the editor share it. Picked clips are
 * checked by a MovieValidation task, and unsupported clips go through MediaConverterFragment,
 * whose onCompletion either opens the editor or returns result 14 when the intent asks for
 * "update_movie".
 */
package com.fennezo.editor.videostar.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.SelectionListener;
import com.fennezo.editor.videostar.adapters.VideoSelectionListener;
import com.fennezo.editor.videostar.adapters.ShareAppAdapter;
import com.fennezo.editor.videostar.adapters.OnAppSelectedListener;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkEligibility;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkSkipListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;
import com.fennezo.editor.videostar.coachmark.CoachMarkPopup;
import com.fennezo.editor.videostar.customui.CustomViewPager;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.download.NetworkMonitor;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.DownloadListener;
import com.fennezo.editor.videostar.effects.FileDownloadTask;
import com.fennezo.editor.videostar.effects.NoNetListener;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.effects.ShareTargetComparator;
import com.fennezo.editor.videostar.fragments.DZLibraryVideoFragment;
import com.fennezo.editor.videostar.fragments.DZPermissionDenyFragment;
import com.fennezo.editor.videostar.fragments.DZRecommendedFragment;
import com.fennezo.editor.videostar.fragments.DZVideoDownloadFragment;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment;
import com.fennezo.editor.videostar.fragments.MediaConverterFragment.CompletionCallback;
import com.fennezo.editor.videostar.fragments.ProgressbarFragment;
import com.fennezo.editor.videostar.fragments.ProgressbarFragment.DZProgressbarCallback;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;
import com.fennezo.editor.videostar.gallery.VideoFileScanner;
import com.fennezo.editor.videostar.services.CallbackReceiver;
import com.fennezo.editor.videostar.services.ResultListener;
import com.fennezo.editor.videostar.services.StartupService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The pager fragments, the download task, the converter, the progress bar, the share adapter and
 * the startup service all report back through these listener interfaces. Each callback below
 * carries on its own step of the select, validate, convert and edit flow, or of the download and
 * share flows.
 */
public class LibraryActivity extends AppCompatActivity implements ActionMode.Callback, View.OnClickListener, SelectionListener,
        VideoSelectionListener, OnAppSelectedListener, CoachMarkSkipListener, MediaConverterFragment.CompletionCallback,
        ProgressbarFragment.DZProgressbarCallback, ThumbnailListener, DownloadListener, NoNetListener, ResultListener {

    private static final String TAG = "LibraryActivity";
    /**
     * The My Videos and Gallery pages. They are refreshed with LIBRARY_TYPE_VIZMATO and
     * LIBRARY_TYPE_GALLERY after each rebuild of the lists, because InitAdapters replaces the list
     * objects that getVideoInfo hands out.
     */
    DZLibraryVideoFragment mMyVideosFragment;
    DZLibraryVideoFragment mGalleryFragment;
    DZRecommendedFragment mRecommendedFragment;
    private DZLibraryVideoFragment dzLibraryVideoFragment;
    DZVideoDownloadFragment mVideoDOwnloadFragment;
    TextView mMyVideos, mGallery;
    Button mRecommended;
    View mLine1, mLine2, mLine3;
    Animator circularReveal;
    Intent mShare = null;
    LinearLayout mPlaceHolderImage, mToolbarLibrary;
    TextView mplaceholderText;
    ShareAppAdapter mShareadapter = null;
    ActionMode mActionMode;
    private AppBarLayout mToolbarLayout;
    private ImageView mMyvideoImg, mMyGalleryImg;
    private FrameLayout mVideoSelection, mGallerySelection;
    private Button mMyvideosNotification, mMyGalleryNotification;
    private TextView mGalleryTitle, mToolbarSelectVideoText;
    private LinearLayout mSliderLayout;
    private ImageButton mGalleryinfoOverlay, mGalleryshareOverlay, mGalleryShare, mGalleryinfobutton;
    private int mDisplayWidth;
    private Handler mHandler;
    private Toolbar mToolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Typeface mTypeface;
    CustomViewPager mViewPager;
    /**
     * Set by deleteSelectedItems. While it is true, an onPause/onResume pair around the delete
     * confirmation keeps the action mode open and the selected videos intact. onResume sets it
     * back to false at its end.
     */
    private boolean mPlayerstatus = false;
    private boolean mToRight = true;
    private boolean mSwipeStat = true;
    /**
     * Set when the editor is started from here. On the next resume it sends the pager back to page
     * 0, then it is reset.
     */
    boolean mLiveVideoEditing = false;
    private ArrayList<String> mList;
    CoachMarkPopup coachMarkOverlay;
    CoordinatorLayout mRootLayout;
    FrameLayout mParentLayout;
    private int mAnimaonCount;
    private float mXValue, mYValue;
    boolean mAnimationStatus = true;
    private Dialog dialog;
    /**
     * Pager index recorded once setViewPager has chosen the starting page.
     */
    int mViewPagerPreviousPage;
    /**
     * loadMovies sends these as three separate arrays under INVALID_CLIPS, INVALID_AUDIO and
     * INVALID_VIDEO and clears all three afterwards. cleanUpActivity sets them to null, so nothing
     * may touch them after onDestroy.
     */
    ArrayList<String> invalidClips = new ArrayList<>();
    ArrayList<Boolean> invalidAudio = new ArrayList<>();
    ArrayList<Boolean> invalidVideo = new ArrayList<>();
    private MovieValidation mMovieValidation = null;
    View mValidationProgressLayout;
    TextView mGalleryEditText;
    private static final boolean VERBOSE = false;
    ImageButton mGalleryEdit;
    /**
     * Static, so the chosen library type outlives a single activity instance. setupGallerySlider
     * and setupVideoSlider write it, and setupView reads it to decide which selection frame is
     * visible.
     */
    public static int LIBRARY_TYPE_VIZMATO = 1;
    public static int LIBRARY_TYPE_GALLERY = 0;
    public static int mGalleryType = 0;
    private static final String MY_VIDEOS = "My Videos";
    private static final String GALLERY = "Gallery";
    /**
     * Each entry is a map holding at least a "video_path" key. addMissingVideos matches entries on
     * it, and onThumbnailReceived matches thumbnails on it.
     */
    private ArrayList<HashMap<String, Object>> mMyvideoInfo, mGalleryInfo, mFirstVideoInfo, mVizmatovideoInfo;
    private int totalGrid = 0, mDefaultTabId;
    private ThumbnailManager mManager;
    Boolean mSliderstatus = false;
    private boolean mPermissionDenied = false;
    boolean isCoachMarkActive = false;

    private FrameLayout mRecommendedView;
    private boolean isRecommendedActive = false;
    LinearLayout mLibraryToolbar;
    SharedPreferences sharedPreferences;
    FloatingActionButton mFab;
    String defaultVideoUrl;
    private RecommendedVideo mRecommendedVideo;
    private boolean isEditClicked = false;
    private FrameLayout mVideoDownloadFrameLayout, mPermissionDenyView;
    private ProgressbarFragment mProgressFragment;
    FileDownloadTask mAsyncTask;
    private String mParentContext;

    int[] color;
    int[][] states;
    boolean mIsDownloadCancel = false;
    boolean mIsRecommendedVideos = false;
    private String mVideoPath;
    String mRecommndedVideoUrl;
    private MediaConverterFragment mMediaConverterFragment;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private String exitPoint = "Library";

    /**
     * Registered with NetworkMonitor in onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver receiver = new LibraryActivity$18(this);

    /**
     * Created by createRecommendedVideosObjects and passed to StartupService under "receiverTag".
     * Results from the service arrive in onReceiveResult.
     */
    public CallbackReceiver mReceiver;

    /**
     * Rebuilds both lists from the media store, with argument 0 for My Videos and 1 for the
     * gallery. It assigns new list objects, so every caller refreshes the fragments afterwards.
     * When the scanner counts more stored videos than the query returned, addMissingVideos fills
     * the gap. For example, if the query gives 3 and storage holds 5, up to 2 playable extras are
     * merged in.
     */
    private void InitAdapters() {
        VideoFileScanner videoFileScanner = new VideoFileScanner();
        mMyvideoInfo = videoFileScanner.queryMediaStore(this, 0);
        if (videoFileScanner.countStoredVideos() > mMyvideoInfo.size()) {
            addMissingVideos();
        }
        // The onboarding clip goes to index 0 only while the coach-mark overlay flag is still
        // false. The scanner's list is cleared either way, so the clip is never inserted twice
        // from one result.
        mFirstVideoInfo = videoFileScanner.fetchFirstVideo();
        if (mFirstVideoInfo != null && mFirstVideoInfo.size() > 0) {
            if (!sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                mMyvideoInfo.add(0, mFirstVideoInfo.get(0));
            }
            mFirstVideoInfo.clear();
        }

        // The gallery list is queried after My Videos has been patched, and it never gets the
        // onboarding clip.
        mGalleryInfo = videoFileScanner.queryMediaStore(this, 1);
    }

    /**
     * The list a library page shows: My Videos (LIBRARY_TYPE_VIZMATO) or the gallery.
     */
    public ArrayList<HashMap<String, Object>> getVideoInfo(int libraryType) {
        // Hands out the field itself, not a copy. The result is null before the first InitAdapters
        // call and after cleanUpActivity.
        return libraryType == LIBRARY_TYPE_VIZMATO ? mMyvideoInfo : mGalleryInfo;
    }

    /**
     * The reveal is centred on the xvalue/yvalue extras read by validateIntent. The radius is 1.15
     * times the root's longer side. For a 1080×1920 root that is 2208 px, just past the 2203 px
     * diagonal, so a reveal from any point inside reaches every corner. Entering grows the circle
     * from 0 to that radius and leaving shrinks it back. Callers only use this on Lollipop and
     * later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void circularRevealActivity(boolean is_enter) {
        int cx = (int) mXValue;
        int cy = (int) mYValue;

        float radius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.15F;

        if (is_enter)
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, cx, cy, 0, radius);
        else
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, cx, cy, radius, 0);

        // onCreate hides the root before the reveal, so it has to be made visible here or the
        // animation would play on an invisible view.
        mRootLayout.setVisibility(View.VISIBLE);
        circularReveal.setDuration(200);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.start();
        circularReveal.addListener(new LibraryActivity$16(this, is_enter));
    }

    /**
     * Runs from onDestroy. It cancels the validation task, drops the three invalid-clip lists and
     * both video lists, removes the reveal listeners, clears the thumbnail manager, blanks the two
     * cover images and empties the handler. Many fields are null afterwards, so any code that runs
     * later must check them before use.
     */
    private void cleanUpActivity() {
        CoachMarkManager.getInstance().dismissCoachMark("identfierLeftSwipe");

        if (mRecommendedFragment != null)
            mRecommendedFragment = null;

        if (mMovieValidation != null) {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }

        if (invalidVideo != null) {
            invalidVideo.clear();
            invalidVideo = null;
        }

        if (invalidAudio != null) {
            invalidAudio.clear();
            invalidAudio = null;
        }

        if (invalidClips != null) {
            invalidClips.clear();
            invalidClips = null;
        }

        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (mManager != null) {
            mManager.clear();
            mManager = null;
        }

        if (mMyvideoInfo != null)
            mMyvideoInfo = null;
        if (mGalleryInfo != null)
            mGalleryInfo = null;
        if (mMyvideoImg != null) {
            mMyvideoImg.setImageResource(android.R.color.transparent);
            mMyvideoImg = null;
        }
        if (mMyGalleryImg != null) {
            mMyGalleryImg.setImageResource(android.R.color.transparent);
            mMyGalleryImg = null;
        }
        if (mGalleryinfoOverlay != null)
            mGalleryinfoOverlay = null;
        if (mGalleryshareOverlay != null)
            mGalleryshareOverlay = null;
        if (mMyvideosNotification != null)
            mMyvideosNotification = null;
        if (mMyGalleryNotification != null)
            mMyGalleryNotification = null;
        if (mGalleryShare != null)
            mGalleryShare = null;
        if (mGalleryinfobutton != null)
            mGalleryinfobutton = null;
        if (mSliderLayout != null)
            mSliderLayout = null;
        if (mGalleryTitle != null)
            mGalleryTitle = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * The action-mode work is posted through runOnUiThread with a LibraryActivity$13 object, so
     * this method may be called from any thread. The edit button is shown again either way.
     */
    final void clearSelection() {
        if (mActionMode != null) {
            runOnUiThread(new LibraryActivity$13(this));
        }
        updateActionModeButtons(true);
    }

    /**
     * Detaches rather than removes the progress fragment, and sets the field to null so
     * onBackPressed takes its normal path next time.
     */
    final void closeProgressFragment() {
        if (mProgressFragment != null) {
            mVideoDownloadFrameLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().detach(mProgressFragment).commit();
            mProgressFragment = null;
        }
    }

    /**
     * The onboarding clip is only needed while the coach-mark overlay flag is still false.
     */
    private void copyCoachMarkOverlayFirstVideo() {
        if (!sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
            copyFirstVideo();
        }
    }

    // Copies the bundled onboarding clip to the app directory so it can be listed in the library.
    private void copyFirstVideo() {
        // The destination is "On-boarding/demo.mp4" under the app directory. An existing file is
        // kept, so the copy happens once unless the file is deleted. Onboarding ids 0, 1 and 2 all
        // copy the same raw resource, and any other id copies nothing.
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            File dir = new File(AppUtils.getAppDirectory() + File.separator + "On-boarding");
            if (!dir.exists())
                dir.mkdirs();
            File archive = new File(dir.getAbsolutePath() + File.separator + "demo.mp4");
            if (!archive.exists()) {
                try {
                    if (DZDazzleApplication.getOnboardingVideoId() == 0) {
                        copyRAWtoSDCard(R.raw.skate_board, dir.getAbsolutePath() + File.separator + "demo.mp4");
                    } else if (DZDazzleApplication.getOnboardingVideoId() == 1) {
                        copyRAWtoSDCard(R.raw.skate_board, dir.getAbsolutePath() + File.separator + "demo.mp4");
                    } else if (DZDazzleApplication.getOnboardingVideoId() == 2) {
                        copyRAWtoSDCard(R.raw.skate_board, dir.getAbsolutePath() + File.separator + "demo.mp4");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a half-written file so the exists() check lets the next launch try
                    // the copy again.
                    archive.delete();
                }
            }
        }
    }

    /**
     * Streams a raw resource to a file in 1 KB chunks until read returns 0 or -1. If the output
     * file cannot be opened, the input is closed and the IOException is rethrown. Otherwise the
     * finally block closes both streams even when a write fails.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Creates a fresh result receiver on the calling thread's looper and starts StartupService
     * with the recommended-video update flag and the receiver. The service answers through
     * onReceiveResult. Each call replaces mReceiver.
     */
    private void createRecommendedVideosObjects() {
        mReceiver = new CallbackReceiver(new Handler());
        mReceiver.setListener(this);
        Intent notification = new Intent(LibraryActivity.this, StartupService.class);
        notification.putExtra("key_init_recomdded_video_update", true);
        notification.putExtra("receiverTag", mReceiver);
        startService(notification);
    }

    /**
     * Logs the selection size, then deletes each selected path from the media store, working from
     * the last selection to the first. Each path is mapped to its store id and that id to a
     * content URI. Afterwards the shared selection is cleared, the action mode is ended (so
     * mActionMode must be non-null here), and both lists are rebuilt and both pages refreshed.
     */
    final void deleteItems() {
        List<String> selectedVideos = DZDazzleApplication.getSelectedVideos();
        AnalyticsManager.getInstance(getBaseContext()).trackEventIdString(selectedVideos.size(), "Library");
        if (selectedVideos.size() > 0) {
            int videoId = 0;
            for (int i = selectedVideos.size() - 1; i >= 0; i--) {
                videoId = getVideoIdFromMediaStore(selectedVideos.get(i), this);
                Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);

                getContentResolver().delete(videoUri, null, null);
            }
        }
        DZDazzleApplication.clearSelectedVideo();
        mActionMode.finish();
        InitAdapters();
        mMyVideosFragment.refreshAdapter(LIBRARY_TYPE_VIZMATO);
        mGalleryFragment.refreshAdapter(LIBRARY_TYPE_GALLERY);
    }

    public static Uri getContentUri(Context context, String androidRefPath) {
        Uri tempUri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{androidRefPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            tempUri = Uri.withAppendedPath(baseUri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }

        return tempUri;
    }

    // Returns a fixed 25dp status bar height.
    final int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // With a density of 3.0 this gives ceil(75) = 75 px, and with 2.625 it gives ceil(65.625)
        // = 66 px.
        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps the id from the last matching row in title order, so if several rows share a path, the
     * last one by title wins. Returns 0 when nothing matches. The cursor is closed in both cases.
     */
    public static int getVideoIdFromMediaStore(String _data, Context context) {
        String _id = "0";
        int id = 0;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = {_data};
        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID},
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idindex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                _id = cursor.getString(idindex);
                id = Integer.parseInt(_id);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Order matters. setupView creates the ThumbnailManager and wires the views, InitAdapters
     * fills the lists the pages read, setViewPager needs those lists, and setUpCoachMark needs
     * mViewPager.
     */
    final void initViews() {
        setupView();
        InitAdapters();
        setViewPager();
        setUpCoachMark();
    }

    // Adds stored videos that the media store query did not return.
    private void addMissingVideos() {
        ArrayList<HashMap<String, Object>> storedVideos;
        ArrayList<HashMap<String, Object>> recoveredVideos = new ArrayList<>();
        ArrayList<HashMap<String, Object>> missingVideos = new ArrayList<>();
        boolean isFileExisits = false;
        VideoFileScanner videoFileScanner = new VideoFileScanner();
        // Each stored path is compared against every My Videos path, so the cost grows as stored
        // count times list size.
        storedVideos = videoFileScanner.listStoredVideos();
        if (storedVideos != null) {
            for (int i = 0; i < storedVideos.size(); i++) {
                isFileExisits = false;
                String path = storedVideos.get(i).get("video_path").toString();
                for (int j = 0; j < mMyvideoInfo.size(); j++) {
                    if (mMyvideoInfo.get(j).get("video_path").toString().equals(path)) {
                        isFileExisits = true;
                        break;
                    }
                }
                if (!isFileExisits) {
                    missingVideos.add(storedVideos.get(i));
                }
            }
        }
        if (missingVideos.size() > 0) {
            // Only playable files are kept. A single recovered video goes to the front of the
            // list, while two or more are appended at the end. For example, 1 recovered video
            // lands at index 0, but 3 land after the existing entries.
            recoveredVideos = videoFileScanner.filterPlayableVideos(missingVideos);
            if (recoveredVideos != null && recoveredVideos.size() > 0) {
                if (recoveredVideos.size() == 1)
                    mMyvideoInfo.add(0, recoveredVideos.get(0));
                else
                    mMyvideoInfo.addAll(recoveredVideos);
            }
        }
        if (storedVideos.size() > 0)
            storedVideos.clear();
        if (recoveredVideos.size() > 0)
            recoveredVideos.clear();
        if (missingVideos.size() > 0)
            missingVideos.clear();
    }

    /**
     * Decided by EffectsPlayer against the feature set the application reports as unsupported.
     */
    private boolean isValidMediaFile(String path) {
        return EffectsPlayer.isFormatSupported(path, DZDazzleApplication.getUnSupportedFeatures());
    }

    /**
     * Runs once validation has sorted the picks. If any clip needs conversion, the converter
     * fragment receives the clip paths and their audio and video flags, the three lists are
     * cleared, and the converter layout is shown. If no clip needs conversion, the lists are still
     * cleared, and then either result 14 is returned (for "update_movie") or the editor is opened
     * with library status and count reset.
     */
    final void loadMovies() {
        if (invalidClips.size() > 0) {
            clearSelection();
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(AppUtils.resolveColor(LibraryActivity.this, R.color.converter_overlay_color));

            mMediaConverterFragment.setOnCompletionCallback(LibraryActivity.this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.importer_loading_videos));
            String[] list = invalidClips.toArray(new String[invalidClips.size()]);
            args.putStringArray("INVALID_CLIPS", list);
            // The Boolean lists are unboxed into primitive arrays because Bundle only stores
            // boolean[].
            boolean[] audiolist = new boolean[invalidAudio.size()];

            for (int i = 0; i < invalidAudio.size(); i++)
                audiolist[i] = invalidAudio.get(i);
            args.putBooleanArray("INVALID_AUDIO", audiolist);
            boolean[] videolist = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++)
                videolist[i] = invalidVideo.get(i);
            args.putBooleanArray("INVALID_VIDEO", videolist);
            mMediaConverterFragment.setArguments(args);
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();

            fragmentTransaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            fragmentTransaction.commit();

            View progress = findViewById(R.id.converter_progress_layout);
            // onCreate always sets FLAG_FULLSCREEN, so the status-bar padding only applies if that
            // flag has since been cleared.
            boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!isFullScreen) {
                progress.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            progress.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null)
                mValidationProgressLayout.setVisibility(View.GONE);

        } else {
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();

            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            } else {
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());

                Intent intent = new Intent(LibraryActivity.this, DZEditActivity.class);
                mLiveVideoEditing = true;
                DZDazzleApplication.setLibraryStatus(false);
                DZDazzleApplication.setLibraryCount(0);
                startActivity(intent);
                overridePendingTransition(0, R.anim.fade_out);

                Handler handler = new Handler(Looper.getMainLooper());
                // Runs a LibraryActivity$14 object on the main looper half a second after the
                // editor launch.
                handler.postDelayed(new LibraryActivity$14(this), 500);

            }
        }
    }


    /**
     * Dims all three tab labels to 0.7 alpha, gives them the plain typeface and hides all three
     * underlines. Each setUp* method then highlights exactly one tab.
     */
    final void resetLayout() {
        mMyVideos.setTypeface(DZDazzleApplication.getAppTypeface());
        mGallery.setTypeface(DZDazzleApplication.getAppTypeface());
        mRecommended.setTypeface(DZDazzleApplication.getAppTypeface());
        mMyVideos.setAlpha(0.7f);
        mGallery.setAlpha(0.7f);
        mRecommended.setAlpha(0.7f);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mLine3.setVisibility(View.GONE);

    }

    /**
     * Called from onResume when the activity is being returned to. It rebuilds the lists,
     * refreshes both pages, and moves to page 2 once if the application asked for the Recommended
     * tab, clearing that request. Otherwise it moves to page 0 after a return from the editor.
     */
    private void resumeLibraryActivity() {
        mSwipeStat = true;
        InitAdapters();
        if (mMyVideosFragment != null) {
            mMyVideosFragment.refreshAdapter(LIBRARY_TYPE_VIZMATO);
        }
        if (mGalleryFragment != null) {
            mGalleryFragment.refreshAdapter(LIBRARY_TYPE_GALLERY);
        }

        if (mViewPager != null) {
            if (DZDazzleApplication.getmRecommended()) {
                mViewPager.setCurrentItem(2);
                DZDazzleApplication.setmRecommended(false);
            } else if (mLiveVideoEditing)
                mViewPager.setCurrentItem(0);
        }
        mLiveVideoEditing = false;
    }

    /**
     * Same page choice as resumeLibraryActivity, but without rebuilding the lists and refreshing
     * only the My Videos page.
     */
    final void resumeVideoTabs() {
        mSwipeStat = true;

        if (mMyVideosFragment != null) {
            mMyVideosFragment.refreshAdapter(LIBRARY_TYPE_VIZMATO);
        }
        if (mViewPager != null) {

            if (DZDazzleApplication.getmRecommended()) {
                mViewPager.setCurrentItem(2);
                DZDazzleApplication.setmRecommended(false);
            } else if (mLiveVideoEditing)
                mViewPager.setCurrentItem(0);
        }
        mLiveVideoEditing = false;
    }

    /**
     * While coach marks are due, the pager is forced to page 0. The overlay set-up is posted to
     * the pager so it runs after layout, and only when no overlay exists yet, so it is not stacked
     * twice.
     */
    final void setUpCoachMark() {

        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            mViewPager.setCurrentItem(0);

            if (coachMarkOverlay == null)
                mViewPager.post(new LibraryActivity$5(this));

        }
    }

    /**
     * Picks the slider type by name, shows the camera button and highlights the Gallery tab with
     * underline 2.
     */
    final void setUpGallery() {
        updateGallery(GALLERY);
        if (mFab != null) {
            mFab.show();
        }
        isRecommendedActive = false;
        resetLayout();
        mLine2.setVisibility(View.VISIBLE);
        mGallery.setAlpha(1.0f);
        mGallery.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mRecommendedView.setVisibility(View.GONE);
    }

    final void setUpMyVideos() {
        updateGallery(MY_VIDEOS);
        if (mFab != null) {
            mFab.show();
        }
        isRecommendedActive = false;
        resetLayout();
        mLine1.setVisibility(View.VISIBLE);
        mMyVideos.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMyVideos.setAlpha(1.0f);
        mRecommendedView.setVisibility(View.GONE);
    }

    /**
     * Unlike the other two tabs, this one hides the camera button and leaves mRecommendedView as
     * it is.
     */
    final void setUpRecommendedVideo() {
        isRecommendedActive = true;
        resetLayout();
        mLine3.setVisibility(View.VISIBLE);
        mRecommended.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mRecommended.setAlpha(1.0f);
        if (mFab != null) {
            mFab.hide();
        }
    }

    /**
     * An offscreen limit of 2 keeps all three pages alive from any position. With no recommended
     * URL, the start page is 2 when key_library_tab_id is 2 and 1 (Gallery) otherwise, including
     * the default -1. With a URL, the start page is 2 and playback starts if that page already
     * exists.
     */
    final void setViewPager() {

        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.addOnPageChangeListener(new LibraryActivity$2(this));
        if (defaultVideoUrl == null) {

            if (mDefaultTabId == 2)
                mViewPager.setCurrentItem(2);
            else
                mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(2);
            if (mRecommendedFragment != null) {
                mRecommendedFragment.startMediaPlayer(defaultVideoUrl);
            }
        }
        mViewPagerPreviousPage = mViewPager.getCurrentItem();

    }

    /**
     * Wires the custom action-mode bar. The toolbar's back icon is made fully transparent, and
     * onDestroyActionMode and onResume set its alpha back to 255. In "update_movie" mode, share
     * and delete are hidden and the button reads "Add". Otherwise it reads "Continue".
     */
    private void setupContextualView(View rootlayout) {
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAlpha(0);
        ImageButton gallerydelete = (ImageButton) rootlayout.findViewById(R.id.gallery_delete);
        mGalleryEdit = (ImageButton) rootlayout.findViewById(R.id.gallery_edit);
        mGalleryEdit.setImageResource(0);
        mGalleryEditText = (TextView) rootlayout.findViewById(R.id.edit_text);
        mGalleryEditText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mGalleryinfoOverlay = (ImageButton) rootlayout.findViewById(R.id.info_overlay);
        mGalleryshareOverlay = (ImageButton) rootlayout.findViewById(R.id.share_overlay);
        mGalleryShare = (ImageButton) rootlayout.findViewById(R.id.gallery_share);
        mGalleryinfobutton = (ImageButton) rootlayout.findViewById(R.id.gallery_info);
        mGalleryTitle = (TextView) rootlayout.findViewById(R.id.gallery_title);

        if (getIntent().getExtras().getBoolean("update_movie")) {
            mGalleryShare.setVisibility(View.INVISIBLE);
            gallerydelete.setVisibility(View.INVISIBLE);
            mGalleryEditText.setText("Add");
        } else {
            mGalleryEditText.setText("Continue");
            mGalleryEdit.setImageResource(0);
        }
        mGalleryTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());

        gallerydelete.setOnClickListener(this);
        mGalleryShare.setOnClickListener(this);
        mGalleryEdit.setOnClickListener(this);
        mGalleryinfobutton.setOnClickListener(this);


        if (coachMarkOverlay != null) {
            // A coach-mark overlay is showing, so its next step is posted to the edit button so
            // that it runs after that button is laid out.
            mGalleryEdit.post(new LibraryActivity$6(this));
        }
    }

    /**
     * Builds views and lists without the pager or coach marks. Every caller then calls
     * setViewPager and setUpCoachMark itself.
     */
    private void setupLibrary() {

        setupView();
        InitAdapters();
    }

    /**
     * initToolBar must run first, because the three tab views and mToolbar used here come from
     * there. The slider is moved left by its own width so it starts off-screen. Only the selection
     * frame that matches the static mGalleryType is visible.
     */
    final void setupView() {
        mManager = new ThumbnailManager(this);
        mSliderLayout = (LinearLayout) findViewById(R.id.slider_layout);
        mPlaceHolderImage = (LinearLayout) findViewById(R.id.lib_placeholder_layout);
        mplaceholderText = (TextView) findViewById(R.id.placeholder_text);
        mPlaceHolderImage.setVisibility(View.INVISIBLE);
        mDisplayWidth = (int) (getResources().getDimension(R.dimen.gallery_slider_width));
        mSliderLayout.setTranslationX(-(mDisplayWidth));
        mToolbarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        mVideoDownloadFrameLayout = (FrameLayout) findViewById(R.id.libraryFrameLayout);
        DisplayMetrics dMetrics = AppUtils.getDisplayMetrics(this);

        mFab = (FloatingActionButton) findViewById(R.id.camera_fab);
        mRecommendedView = (FrameLayout) findViewById(R.id.recommended_view);
        mLibraryToolbar = (LinearLayout) findViewById(R.id.library_toolbar);
        mLibraryToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_accent_pink));
        mMyVideos.setOnClickListener(this);
        mGallery.setOnClickListener(this);
        mRecommended.setOnClickListener(this);

        mToolbarLibrary = (LinearLayout) findViewById(R.id.toolbar_library);
        // state and colors are built here, but the button's tint comes only from myList below.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_pressed}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink)
        };
        ColorStateList myList = new ColorStateList(new int[][]{new int[]{AppUtils.resolveColor(LibraryActivity.this, R.color.app_accent_pink)}}, new int[]{AppUtils.resolveColor(LibraryActivity.this, R.color.app_accent_pink)});
        mFab.setBackgroundTintList(myList);
        mFab.setSelected(true);
        mFab.setRippleColor(AppUtils.resolveColor(LibraryActivity.this, R.color.app_accent_pink));
        if (mFab != null) {
            mFab.show();
        }
        // The screen width in pixels is stored into AppUtils.screenWidthPx.
        AppUtils.screenWidthPx = dMetrics.widthPixels;

        FrameLayout myvideo_overlay = (FrameLayout) findViewById(R.id.overlay_myvideo);
        FrameLayout mygallery_overlay = (FrameLayout) findViewById(R.id.overlay_mygallery);

        mplaceholderText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMyvideoImg = (ImageView) findViewById(R.id.myvideo_img);
        mMyGalleryImg = (ImageView) findViewById(R.id.mygallery_img);
        mVideoSelection = (FrameLayout) findViewById(R.id.myvideo_selection);
        mGallerySelection = (FrameLayout) findViewById(R.id.mygallery_selection);
        mMyvideosNotification = (Button) findViewById(R.id.myvideo_notifcation);
        mMyGalleryNotification = (Button) findViewById(R.id.mygallery_nofification);
        TextView myvideo_text = (TextView) findViewById(R.id.myvideo_text);
        TextView mygallery_text = (TextView) findViewById(R.id.mygallery_text);

        mToolbar.setNavigationOnClickListener(new LibraryActivity$3(this));
        mFab.setOnClickListener(new LibraryActivity$4(this));
        myvideo_text.setTypeface(mTypeface);
        mygallery_text.setTypeface(mTypeface);
        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
            mVideoSelection.setVisibility(View.VISIBLE);
            mGallerySelection.setVisibility(View.INVISIBLE);
        } else {
            mVideoSelection.setVisibility(View.INVISIBLE);
            mGallerySelection.setVisibility(View.VISIBLE);
        }

        myvideo_overlay.setOnClickListener(this);
        mygallery_overlay.setOnClickListener(this);

        CoachMarkManager.getInstance().showForIdentifier("identfierLeftSwipe", LibraryActivity.this);

    }

    private void showVideoResolutionError() {
        Toast.makeText(this, "Can't play this file", Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress overlay is shown with a maximum of 100, and onProgressUpdate forwards values
     * into it. The file goes to RECOMMENDED_VIDEOS_DIR joined with mRecommndedVideoUrl, and the
     * task is run with mRecommndedVideoUrl. onVideoDownlaodComplete later adds mVideoPath to the
     * selection.
     */
    private void startDownloadingRecommendedVideo(String remoteUrl) {
        AnalyticsManager.getInstance(this).trackDownloadingVideo(mRecommendedVideo.getId(), mRecommendedVideo.getUrl(), "Library");
        mProgressFragment = new ProgressbarFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", "Downloading Video");
        args.putString("OWNER_ACTIVITY", "library_screen");
        mProgressFragment.setArguments(args);
        fragmentTransaction.replace(R.id.libraryFrameLayout, mProgressFragment);
        fragmentTransaction.commit();
        mVideoDownloadFrameLayout.setVisibility(View.VISIBLE);
        mProgressFragment.setMaxProgress(100);
        mAsyncTask = new FileDownloadTask(this);
        String videoName = mRecommndedVideoUrl;
        mVideoPath = AppUtils.RECOMMENDED_VIDEOS_DIR + File.separator + videoName;
        mAsyncTask.execute(mRecommndedVideoUrl);
    }

    private void updateActionModeButtons(boolean enabled) {
        if (mGalleryEdit != null) {
            if (enabled) {
                mGalleryEdit.setVisibility(View.VISIBLE);
            } else {
                mGalleryEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The My Videos slider is chosen only if the string equals the entry at index 1 of the
     * gallery_category array. Any other string selects the gallery slider, so the array order must
     * match LIBRARY_TYPE_VIZMATO.
     */
    private void updateGallery(String gallerytype) {
        if (gallerytype.equals(mList.get(LIBRARY_TYPE_VIZMATO))) {
            setupVideoSlider();
        } else
            setupGallerySlider();

    }

    final void updateRecommendedVideos() {
        Log.e(TAG, "updateRecommendedVideos: ");
        createRecommendedVideosObjects();
    }

    /**
     * A missing xvalue or yvalue reads as 0, which later means "no reveal". Intent.getExtras
     * returns a copy, so clearing it here does not remove "update_movie" or other extras that
     * later getIntent().getExtras() calls read.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d("mVideoSelection", "validateIntent: ");
            mXValue = bundle.getFloat("xvalue");
            mYValue = bundle.getFloat("yvalue");
            mParentContext = bundle.getString("parent_context");
            bundle.clear();
        }
    }

    /**
     * A reveal centre of 0 on either axis counts as absent. In that case, or below Lollipop, the
     * activity finishes with no transition. Otherwise the reveal runs in reverse.
     */
    public void backToHome() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mXValue == 0 || mYValue == 0) {
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
            finish();
            overridePendingTransition(0, 0);
        } else
            circularRevealActivity(false);
    }

    /**
     * The confirmation dialog's answer is handled by a LibraryActivity$15 object. The flag keeps
     * the selection alive while the dialog is up.
     */
    public void deleteSelectedItems() {
        mPlayerstatus = true;

        DialogUtils.showConfirmDialog(this, R.string.delete_confirm_text, R.string.yes, R.string.no, new LibraryActivity$15(this));

    }

    public void displayItemInfo() {

        Toast.makeText(LibraryActivity.this, "Info", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void downloadError(String message) {
        closeProgressFragment();
        Toast.makeText(this, getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * A new movie is started unless the intent asks to update an existing one. The limit counts
     * clips already in the movie plus the current picks. For example, 7 clips plus 3 picks is 10
     * and passes, while 7 plus 4 is 11 and is refused, which re-enables the edit button.
     */
    public void editSelectedItems() {
        try {
            if (!getIntent().getExtras().getBoolean("update_movie")) {
                DZDazzleApplication.setMovie(null);
            }

            // At most 10 clips per movie.
            if (DZDazzleApplication.getMovie().getClipCount() + DZDazzleApplication.getLibraryCount() <= 10) {
                mMovieValidation = new MovieValidation(LibraryActivity.this);

                // Runs on the thread-pool executor, so validation does not wait behind other
                // AsyncTasks on the default serial executor.
                mMovieValidation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                Toast.makeText(this, "Sorry! You can select a maximum of 10 videos", Toast.LENGTH_SHORT).show();
                mGalleryEdit.setEnabled(true);
            }


        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

    }

    /**
     * Must run before setupView. Besides binding the toolbar, tabs and underlines, it loads
     * sharedPreferences, which onCreate then reloads from the application context. While coach
     * marks are due, My Videos starts highlighted. Otherwise Gallery does.
     */
    public void initToolBar() {
        System.currentTimeMillis();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_accent_pink));
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbarSelectVideoText = (TextView) findViewById(R.id.select_video);
        mToolbarSelectVideoText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMyVideos = (TextView) findViewById(R.id.my_videos_button);
        mGallery = (TextView) findViewById(R.id.gallery_button);
        mRecommended = (Button) findViewById(R.id.recommended_button);
        mLine1 = findViewById(R.id.view1);
        mLine2 = findViewById(R.id.view2);
        mLine3 = findViewById(R.id.view3);
        mRecommended.setTypeface(DZDazzleApplication.getAppTypeface());
        mRecommended.setAlpha(0.7f);

        sharedPreferences = AppUtils.getPreferences(this);
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            mLine1.setVisibility(View.VISIBLE);
            mMyVideos.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mGallery.setTypeface(DZDazzleApplication.getAppTypeface());
            mMyVideos.setAlpha(1.0f);
            mGallery.setAlpha(0.7f);
        } else {
            mLine2.setVisibility(View.VISIBLE);
            mMyVideos.setTypeface(DZDazzleApplication.getAppTypeface());
            mGallery.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mMyVideos.setAlpha(0.7f);
            mGallery.setAlpha(1.0f);
        }
    }

    /**
     * Returning false leaves menu items unhandled. All actions come from the custom view set up in
     * setupContextualView.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Wires the click listener each time a permission-deny fragment attaches, including one the
     * fragment manager restores after recreation.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DZPermissionDenyFragment) {
            DZPermissionDenyFragment permissionsFragment = (DZPermissionDenyFragment) fragment;
            permissionsFragment.setOnClickListener(new LibraryActivity$8(this));
        }
    }

    /**
     * While a download is showing, back detaches the task's listener so progress stops arriving
     * and closes the overlay. Otherwise back only acts once the coach-mark overlay flag is true:
     * it stops a running conversion, or else dismisses the swipe coach mark and leaves through
     * backToHome. While the flag is false, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mProgressFragment != null) {
            if (mAsyncTask != null) {
                mAsyncTask.detachListener();
                mAsyncTask = null;
            }
            mVideoDownloadFrameLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().detach(mProgressFragment).commit();
            mProgressFragment = null;
        } else {
            if (sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
                    mMediaConverterFragment.stop();
                } else {
                    CoachMarkManager.getInstance().dismissCoachMark("identfierLeftSwipe");
                    backToHome();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommended_button:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.my_videos_button:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.gallery_button:
                mViewPager.setCurrentItem(1);
                break;

            // Delete, share and info come from the custom action-mode view wired in
            // setupContextualView.
            case R.id.gallery_delete:
                deleteSelectedItems();
                break;
            case R.id.gallery_edit:
                isCoachMarkActive = false;
                isEditClicked = true;
                // No library clips selected: the selection is a recommended video that must be downloaded first.
                if (DZDazzleApplication.getLibraryCount() <= 0) {
                    Log.e(TAG, "onClick: " + mRecommndedVideoUrl);
                    startDownloadingRecommendedVideo(mRecommndedVideoUrl);
                    if (mActionMode != null)
                        mActionMode.finish();
                    mRecommendedFragment.pauseVideo();
                    // Breaking here skips the coach-mark dismissal below. It only happens once a
                    // converted edit or a later step finishes.
                    break;
                } else if (DZDazzleApplication.getLibraryCount() > 10) {
                    Toast.makeText(this, "Sorry! You can select a maximum of 10 videos", Toast.LENGTH_SHORT).show();
                } else
                    editSelectedItems();

                if (coachMarkOverlay != null) {
                    coachMarkOverlay.dismiss();
                }

                break;
            case R.id.gallery_share:
                shareVideo();
                break;
            case R.id.gallery_info:
                displayItemInfo();
                break;
            // The two slider overlays only switch the static library type.
            case R.id.overlay_myvideo:
                setupVideoSlider();
                break;
            case R.id.overlay_mygallery:
                setupGallerySlider();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the converter fragment and posts view clean-up with a LibraryActivity$9 object to
     * the converter layout. On success, it opens the editor, or returns result 14 when the intent
     * asks for "update_movie". Conversion failure and a full disk both clear the selection and
     * post a LibraryActivity$11 or LibraryActivity$12 object. Every result other than success
     * resets the library count.
     */
    @Override
    public void onCompletion(int result) {
        if (mMediaConverterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        final View progress = findViewById(R.id.converter_progress_layout);

        progress.post(new LibraryActivity$9(this, progress));


        switch (result) {
            case MediaConverterFragment.ERROR_OK:
                Movie movie = DZDazzleApplication.getMovie();
                for (int i = 0; i < movie.getClipCount(); i++) {
                }
                if (!getIntent().getExtras().getBoolean("update_movie")) {
                    DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
                    Intent intent = new Intent(LibraryActivity.this, DZEditActivity.class);
                    mLiveVideoEditing = true;
                    DZDazzleApplication.setLibraryStatus(false);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new LibraryActivity$10(this), 500);

                } else {

                    setResult(14, getIntent());
                    finish();
                }


                break;
            case MediaConverterFragment.ERROR_CONVERSION_FAILED:
                clearSelection();
                runOnUiThread(new LibraryActivity$11(this));
                DZDazzleApplication.setLibraryCount(0);
                break;
            case MediaConverterFragment.ERROR_DISK_FULL:
                clearSelection();
                runOnUiThread(new LibraryActivity$12(this));
                DZDazzleApplication.setLibraryCount(0);
                break;
            default:
                DZDazzleApplication.setLibraryCount(0);
                break;
        }

        mAnimationStatus = true;

    }

    /**
     * Locks portrait and fullscreen before the layout is set. It reads the library type (from the
     * intent, or by coach-mark eligibility), the default tab (-1 if absent) and an optional
     * recommended URL, then calls validateIntent. If the library animation flag is set, it builds
     * at once, or after a reveal when a centre was given on Lollipop and later. Otherwise it
     * builds only when storage permissions are already held. It always starts the
     * recommended-video update.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(0, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.library_activity);

        mPermissionDenyView = (FrameLayout) findViewById(R.id.library_permission_view);

        mList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gallery_category)));
        mSliderstatus = true;

        initToolBar();

        sharedPreferences = AppUtils.getPreferences(getApplicationContext());
        mTypeface = DZDazzleApplication.getAppTypeface();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("LIBRARY_TYPE")) {
            mGalleryType = bundle.getInt("LIBRARY_TYPE");
        } else {
            if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
                mGalleryType = LIBRARY_TYPE_VIZMATO;
            } else {
                mGalleryType = LIBRARY_TYPE_GALLERY;

            }

        }
        // getExtras is assumed to be non-null from here on. An intent without extras would throw.
        mDefaultTabId = getIntent().getExtras().getInt("key_library_tab_id", -1);
        if (getIntent().getExtras().getString("recommended_video_url", null) != null) {
            defaultVideoUrl = getIntent().getExtras().getString("recommended_video_url");
        }
        validateIntent();

        DrawerLayout myView = (DrawerLayout) findViewById(R.id.drawer_layout);
        myView.setLayoutTransition(null);
        mRootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);
        if (DZDazzleApplication.getLibraryAnimationStatus()) {
            copyCoachMarkOverlayFirstVideo();
            if (mXValue == 0 || mYValue == 0) {
                initViews();
                mRootLayout.setBackgroundColor(AppUtils.resolveColor(this, R.color.white));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // On a fresh start, the root is hidden and a LibraryActivity$1 layout listener
                    // is attached, so that the build and reveal wait for the root to have a size.
                    // Restored instances skip this branch.
                    if (savedInstanceState == null) {
                        mRootLayout.setVisibility(View.INVISIBLE);
                        ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnGlobalLayoutListener(new LibraryActivity$1(this));
                        }
                    }
                } else {
                    initViews();
                    mRootLayout.setBackgroundColor(AppUtils.resolveColor(this, R.color.white));
                }
            }

        } else {
            if (PermissionUtils.hasPermissions(getApplicationContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                if (mPermissionDenyFragment != null)
                    mPermissionDenyFragment.release();
                mPermissionDenyView.setVisibility(View.GONE);
                copyCoachMarkOverlayFirstVideo();
                setupLibrary();
                setViewPager();
                setUpCoachMark();
            }

        }
        createRecommendedVideosObjects();
    }

    /**
     * Keeps the mode so later callbacks can finish it. Both toolbars take the action-mode colour,
     * and the "select video" label is hidden except on the Recommended page. Returning true keeps
     * the mode open.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode = actionMode;
        mToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_color_actionmode));
        mLibraryToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_color_actionmode));
        if (mViewPager.getCurrentItem() != 2)
            mToolbarSelectVideoText.setVisibility(View.GONE);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootlayout = inflater.inflate(R.layout.contextual_itemlayout, null);
        actionMode.setCustomView(rootlayout);
        setupContextualView(rootlayout);
        return true;
    }


    /**
     * The library status is set to false before clean-up, so onResume of a later instance does not
     * treat itself as a return to this one.
     */
    @Override
    protected void onDestroy() {
        DZDazzleApplication.setLibraryStatus(false);
        Log.i("libraryStatus", " on destroy" + DZDazzleApplication.getLibraryStatus());
        cleanUpActivity();

        super.onDestroy();
    }

    /**
     * Undoes the selection state everywhere: the fragments' selections, the shared count and
     * paths, and pending handler work. The gallery title ends up GONE. The camera button comes
     * back except on the Recommended page, and both toolbars return to the accent colour with the
     * back icon fully opaque.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

        if (mRecommendedFragment != null) {
            mRecommendedFragment.clearSelection();

        }

        if (mViewPager != null)
            mViewPager.setLeftScrolling(true);
        if (mGalleryTitle != null) {
            mGalleryTitle.setVisibility(View.VISIBLE);
        }

        DZDazzleApplication.setLibraryCount(0);
        if (mMyVideosFragment != null) {
            mMyVideosFragment.clearSelection();
        }
        if (mGalleryFragment != null)
            mGalleryFragment.clearSelection();
        if (mGalleryEdit != null) {

            mGalleryEdit.setEnabled(true);

        }
        if (mGalleryTitle != null)
            mGalleryTitle.setVisibility(View.GONE);

        DZDazzleApplication.clearSelectedVideo();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mViewPager.getCurrentItem() != 2)
            mFab.show();

        mMyGalleryNotification.setVisibility(View.INVISIBLE);
        mMyvideosNotification.setVisibility(View.INVISIBLE);
        mActionMode = null;
        mRecommended.setVisibility(View.VISIBLE);
        isEditClicked = false;
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAlpha(255);
        mLibraryToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_accent_pink));
        mToolbar.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_accent_pink));
        mLibraryToolbar.setVisibility(View.VISIBLE);
        mToolbarSelectVideoText.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the user closes the download overlay. The task's listener is detached and the
     * cancel flag is set. The fragment is detached but mProgressFragment keeps its reference.
     */
    @Override
    public void onFragmentClosed() {
        if (mAsyncTask != null) {
            mAsyncTask.detachListener();
            mAsyncTask = null;
        }
        mIsDownloadCancel = true;
        mVideoDownloadFrameLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().detach(mProgressFragment).commit();
    }

    /**
     * Only acts while a download overlay exists.
     */
    @Override
    public void onNoNetAvailable() {
        if (mProgressFragment != null) {
            closeProgressFragment();
        }
    }

    /**
     * Clears the application flag that onCreate reads to choose its set-up branch. Unless a delete
     * dialog is pending, an open action mode is ended, except when edit was just pressed. The
     * reveal listeners and handler work are dropped so neither fires while the activity is paused.
     */
    @Override
    protected void onPause() {
        DZDazzleApplication.setLibraryAnimationStatus(false);
        if (!mPlayerstatus) {
            if (mActionMode != null && !isEditClicked) {
                mActionMode.finish();
            }
            isEditClicked = false;
        }
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        NetworkMonitor.getInstance().unregister(this, receiver);
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    /**
     * mProgressFragment must be non-null here. onBackPressed and onFragmentClosed detach the
     * task's listener, which stops these calls.
     */
    @Override
    public void onProgressUpdate(int progress) {
        mProgressFragment.setProgress(progress);

    }

    /**
     * Only result code 105 with "serverupdate_videos" set refreshes the Recommended page. Any
     * other code is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: ");
        switch (resultCode) {
            case 105:
                if (resultData.getBoolean("serverupdate_videos")) {
                    if (mRecommendedFragment != null) {
                        Log.e("notification", "onReceiveResult: result code is rewuest code ");
                        mRecommendedFragment.refreshAdapter();
                    }
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts the granted entries. For example, with 2 requested and 1 granted, the count is 1
        // of 2 and the denied path runs.
        int permissionCount = 0;
        for (int of : grantResults) {
            if (of == PackageManager.PERMISSION_GRANTED)
                permissionCount++;

        }
        // An empty grantResults array, from an interrupted request, takes the denied path.
        if (grantResults.length > 0 && permissionCount == grantResults.length) {
            AnalyticsManager.getInstance(getBaseContext()).trackPhotosPermissionGranted();
            copyCoachMarkOverlayFirstVideo();
            setupLibrary();
            setViewPager();
            setUpCoachMark();
        } else {
            // The deny fragment is created once. commitAllowingStateLoss lets the transaction go
            // through even after the activity's state has been saved, where commit would throw.
            if (mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle args = new Bundle();
                args.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.library_permission_view, mPermissionDenyFragment);
                ft.commitAllowingStateLoss();
            }
            AnalyticsManager.getInstance(getBaseContext()).trackPhotosPermissionDenied();
            mPermissionDenyView.setVisibility(View.VISIBLE);
            // Stops onResume from asking for permissions again.
            mPermissionDenied = true;
        }
    }

    /**
     * Clears the edit flag and restores the back icon, then registers the network receiver. It
     * hides the system bar, dismisses or replays the coach-mark overlay, and enables left
     * scrolling. With permissions held, a still-visible deny view means permission was granted
     * outside the app, so the library is built now. A return to an existing library rebuilds its
     * lists. Without permissions, and if not already denied, they are requested with code 10.
     */
    @Override
    protected void onResume() {
        isEditClicked = false;
        if (mToolbar != null && mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAlpha(255);
        if (mRecommendedFragment != null)
            mRecommendedFragment.enableExplanatoryText();

        NetworkMonitor.getInstance().register(this, receiver);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


        if (coachMarkOverlay != null) {
            if (!sharedPreferences.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                // The overlay flag is still false, so the next coach-mark step is posted to the My
                // Videos list's RecyclerView to run after that list is laid out.
                mMyVideosFragment.mRecyclerView.post(new LibraryActivity$7(this));

            } else {
                coachMarkOverlay.dismiss();
            }
        }

        if (mValidationProgressLayout != null)
            mValidationProgressLayout.setVisibility(View.GONE);

        if (mViewPager != null)
            mViewPager.setLeftScrolling(true);
        if (!getIntent().getExtras().getBoolean("update_movie")) {
            mRecommended.setVisibility(View.VISIBLE);
        }
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if (mPermissionDenyFragment != null)
                    mPermissionDenyFragment.release();
                mPermissionDenyView.setVisibility(View.GONE);
                setupLibrary();
                setViewPager();
                setUpCoachMark();
            }

            if (!mPlayerstatus)
                DZDazzleApplication.clearSelectedVideo();
            mAnimationStatus = true;
            if (DZDazzleApplication.getLibraryStatus()) {
                resumeLibraryActivity();
            }
            // Set after the check above, so the first resume of a new instance does not rebuild
            // what onCreate just built. Later resumes do rebuild.
            DZDazzleApplication.setLibraryStatus(true);
            DZDazzleApplication.setLibraryCount(0);


        } else if (mPermissionDenied == false) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
        clearSelection();
        mPlayerstatus = false;
        super.onResume();

    }


    @Override
    public void onSelectingApp(ResolveInfo app, String title) {
        // The dialog is dismissed. mShare must have been built by showCustomChooser
        // before any app is picked.
        dialog.dismiss();
        // An explicit component built from the picked activity sends the share straight to that
        // app instead of the system chooser.
        ActivityInfo activity = app.activityInfo;
        PackageManager packageManager = getPackageManager();

        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

        mShare.setComponent(name);

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(name.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

        startActivity(mShare);

    }


    /**
     * Re-enables the edit button while the shared count is 10 or fewer. Above 10, only a toast is
     * shown.
     */
    @Override
    public void onSelectingDeselectingVideo() {
        if (mGalleryEdit != null) {
            if (DZDazzleApplication.getLibraryCount() > 10) {
                Toast.makeText(this, "Sorry! You can select a maximum of 10 videos", Toast.LENGTH_SHORT).show();
            } else {
                mGalleryEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onSelectingVideo(String value, String type, String wno, ImageView view, Bitmap mVideoBitmap) {


    }

    /**
     * The first selection starts the action mode and hides the camera button. A count of 0 ends
     * the mode. Otherwise the title shows "N  selected", and on the Gallery page left swipes are
     * blocked while items are selected, so the selection stays on one page.
     */
    @Override
    public void onSingleClick(int type) {
        int itemcount = 0;
        if (mActionMode == null) {
            mActionMode = LibraryActivity.this.startActionMode(this);
            if (mFab != null) {
                mFab.hide();
            }
        }

        itemcount = DZDazzleApplication.getLibraryCount();

        if (itemcount == 0) {
            mActionMode.finish();
            if (mViewPager.getCurrentItem() == 1)
                mViewPager.setLeftScrolling(true);
        } else {
            String title = DZDazzleApplication.getLibraryCount() + "  " + LibraryActivity.this.getString(R.string.selected);
            mGalleryTitle.setText(title);
            if (mViewPager.getCurrentItem() == 1)
                mViewPager.setLeftScrolling(false);

        }

        // Share and info only apply to a single selected video.
        if (itemcount > 1) {
            mGalleryShare.setEnabled(false);
            // Darkens the share and info overlays with a fixed colour while they are disabled.
            mGalleryshareOverlay.setBackgroundColor(0x972D2D2D);

            mGalleryinfobutton.setEnabled(false);
            mGalleryinfoOverlay.setBackgroundColor(0x972D2D2D);

        } else {
            mGalleryShare.setEnabled(true);
            mGalleryinfobutton.setEnabled(true);
            mGalleryshareOverlay.setBackgroundColor(0x24195D);
            mGalleryinfoOverlay.setBackgroundColor(0x24195D);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Synchronized on the activity. Only a thumbnail whose path matches the first entry of a list
     * updates that list's cover image. If both lists start with the same path, both images are
     * set.
     */
    @Override
    public synchronized void onThumbnailReceived(Bitmap bitmap, String path) {
        if (mMyvideoInfo.size() > 0 && mMyvideoInfo.get(0).get("video_path").toString().equals(path)) {
            mMyvideoImg.setImageBitmap(bitmap);
        }
        if (mGalleryInfo.size() > 0 && mGalleryInfo.get(0).get("video_path").toString().equals(path)) {
            mMyGalleryImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Puts the library toolbar back to the accent colour and ends any open action mode.
     */
    @Override
    public void onVideoDeselection() {
        mToolbarLibrary.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_accent_pink));
        if (mActionMode != null)
            mActionMode.finish();
    }

    /**
     * Adds the downloaded file, at the path set in startDownloadingRecommendedVideo, to the shared
     * selection, then goes through the same limit check and validation as library picks.
     */
    @Override
    public void onVideoDownlaodComplete() {

        mIsRecommendedVideos = true;
        DZDazzleApplication.addSelectedVideo(mVideoPath);
        editSelectedItems();
    }

    /**
     * Remembers the picked video and its URL for the edit button's download path. The action mode
     * is only started if none is open.
     */
    @Override
    public void onVideoSelection(RecommendedVideo recommendedVideo, Bitmap bitmap, int count) {
        mRecommendedVideo = recommendedVideo;
        mToolbarLibrary.setBackgroundColor(AppUtils.resolveColor(this, R.color.app_color_actionmode));
        mRecommndedVideoUrl = mRecommendedVideo.getUrl();
        if (mActionMode == null) {
            mActionMode = LibraryActivity.this.startActionMode(this);
            Log.e(TAG, "onVideoSelection: " + mRecommndedVideoUrl);
        }

    }

    /**
     * Writes the static type, which setupView reads the next time it runs.
     */
    public void setupGallerySlider() {
        if (mGalleryType != LIBRARY_TYPE_GALLERY) {
            mGalleryType = LIBRARY_TYPE_GALLERY;
        }
    }

    public void setupVideoSlider() {
        if (mGalleryType != LIBRARY_TYPE_VIZMATO) {

            mGalleryType = LIBRARY_TYPE_VIZMATO;
        }
    }

    /**
     * Does nothing without a selection. The label is "My Videos" when the path contains "Vizmato"
     * and "Gallery" otherwise. The duration is divided by 1,000,000 and truncated, so 12,500,000
     * becomes 12.
     */
    public void shareVideo() {
        String videoPath = DZDazzleApplication.getFirstSelectedVideo();
        if (videoPath == null) {
            return;
        }
        String containens = videoPath.contains("Vizmato") ? "My Videos" : "Gallery";
        int lduration = (int) (EffectsPlayer.getDuration(videoPath) / 1000000);
        AnalyticsManager.getInstance(this).trackTimedEvent(lduration, containens, "Library");
        showCustomChooser(videoPath);
    }

    public void showCustomChooser(String path) {
        // Null when the path has no media store row, in which case the share intent carries a null
        // stream.
        Uri mainurl = getContentUri(this, path);
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.library_share);
        dialog.setCancelable(true);
        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.listView1);
        final PackageManager packageManager = getPackageManager();

        mShare = new Intent(Intent.ACTION_SEND);
        mShare.setType("video/*");

        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");
        mShare.putExtra(Intent.EXTRA_STREAM, mainurl);
        mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(mShare, 0);
        Log.d("customshare", "showCustomShareChooser: " + resInfo.size());

        Collections.sort(resInfo, new ShareTargetComparator(packageManager));

        mShareadapter = new ShareAppAdapter(packageManager, resInfo, path, this);

        mRecyclerView.setAdapter(mShareadapter);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new LibraryActivity$17(this));

        dialog.show();

    }

    /**
     * Only reports the skip with the "Library" exit point.
     */
    @Override
    public void skipCoachMarkOverlay() {
        AnalyticsManager.getInstance(this).trackTutorialSkip(exitPoint);

    }


}
