package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.OnAppSelectedListener;
import com.fennezo.editor.videostar.adapters.ShareAppAdapter;
import com.fennezo.editor.videostar.coachmark.CloseMarkListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.SaveToGalleryResolveInfo;
import com.fennezo.editor.videostar.effects.ShareTargetComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Export mode: the movie plays above a share list whose first entry saves to the gallery and
 * whose others save and then share to that app, a button that opens the store to remove the
 * watermark, and back (to editing) and close (leave the editor) buttons. What each choice does is
 * up to the host, through its IExportListener.
 */
public class DZExportFragment extends Fragment implements DZExportModeHelper, View.OnClickListener,
        OnAppSelectedListener, ConfirmCallback {

    /**
     * The host's side of export mode, set before the fragment is shown.
     */
    public interface IExportListener {
        /**
         * The user leaves the editor without exporting.
         */
        void onClosePlayer();

        /**
         * Saves the movie; info is the app to share it with afterwards, or null to only save.
         * fromHomeScreen is true when the saving screen should hand the video on to that app.
         */
        void onExport(ActivityInfo info, boolean fromHomeScreen);

        void onRemoveWaterMark();
    }

    private DZPlayerCallback mPlayerCallback;
    private IExportListener mExportListener;
    private CloseMarkListener mCoachMarkClose;
    private GestureDetector mGestureDetector;
    private final ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private final ArrayList<Animator> mEndAnimators = new ArrayList<>();

    private View mRemoveWaterMark;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;

    public void setExportListener(IExportListener listener) {
        mExportListener = listener;
    }

    /**
     * An onboarding coach mark still showing when export mode opens is closed through this.
     */
    public void setCoachMarkClose(CloseMarkListener closeMarkListener) {
        mCoachMarkClose = closeMarkListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_export, container, false);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        root.findViewById(R.id.export_back_button).setOnClickListener(this);
        root.findViewById(R.id.export_close_button).setOnClickListener(this);
        mRemoveWaterMark = root.findViewById(R.id.export_remove_watermark);
        mRemoveWaterMark.setOnClickListener(this);
        onRefreshStoreItems();

        mCurrentTime = (TextView) root.findViewById(R.id.export_current_time);
        mTotalTime = (TextView) root.findViewById(R.id.export_total_time);
        mSeekBar = (SeekBar) root.findViewById(R.id.export_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in ms, the player's time in us.
                if (fromUser && mPlayerCallback != null) {
                    mPlayerCallback.seekTo(progress * 1000L);
                    mCurrentTime.setText(AppUtils.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setupShareList((RecyclerView) root.findViewById(R.id.export_share_list));

        View panel = root.findViewById(R.id.export_panel);
        panel.setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "alpha", 1f);
        animator.setDuration(CLIP_ANIMATION);
        mStartAnimators.add(animator);
        animator = ObjectAnimator.ofFloat(panel, "alpha", 0f);
        animator.setDuration(CLIP_ANIMATION);
        mEndAnimators.add(animator);

        if (mCoachMarkClose != null) {
            mCoachMarkClose.closeMark();
        }
        if (mPlayerCallback != null) {
            onPermissionsGranted();
            mPlayerCallback.onFragmentCreated();
        }
        return root;
    }

    /**
     * The apps that take a video, after the "Save to Gallery" entry.
     */
    private void setupShareList(RecyclerView recyclerView) {
        PackageManager pm = getContext().getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("video/*");
        List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
        Collections.sort(apps, new ShareTargetComparator(pm));
        apps.add(0, new SaveToGalleryResolveInfo(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_save)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ShareAppAdapter(pm, apps, null, this));
    }

    @Override
    public void onSelectingApp(ResolveInfo info, String shareText) {
        if (mExportListener == null) {
            return;
        }
        if (info.activityInfo == null) {
            mExportListener.onExport(null, false);
        } else {
            mExportListener.onExport(info.activityInfo, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.export_back_button:
                onBackPressed();
                break;
            case R.id.export_close_button:
                showCloseDialog();
                break;
            case R.id.export_remove_watermark:
                if (mExportListener != null) {
                    mExportListener.onRemoveWaterMark();
                }
                break;
        }
    }

    /**
     * Back returns to editing.
     */
    @Override
    public void onBackPressed() {
        mPlayerCallback.finishCurrentMode();
    }

    @Override
    public void showCloseDialog() {
        mPlayerCallback.pausePlayer();
        DialogUtils.showOkCancelDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void onPositiveClicked() {
        if (mExportListener != null) {
            mExportListener.onClosePlayer();
        }
    }

    /**
     * The watermark button shows only while the watermark has not been bought.
     */
    @Override
    public void onRefreshStoreItems() {
        if (mRemoveWaterMark != null && getActivity() != null) {
            boolean purchased = GateKeepClass.getInstance(getActivity()).isWaterMarkPurchased();
            mRemoveWaterMark.setVisibility(purchased ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * millis is the play position in ms.
     */
    @Override
    public void onSeekVideo(long millis) {
        if (mSeekBar != null) {
            mSeekBar.setProgress((int) millis);
            mCurrentTime.setText(AppUtils.formatTime(millis));
        }
    }

    @Override
    public void onMediaSeek() {
        onSeekVideo(mPlayerCallback.getCurrentTimestamp() / 1000);
    }

    @Override
    public void onEosReached() {
        onSeekVideo(0);
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    @Override
    public boolean onTouchPreview(MotionEvent event) {
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            mPlayerCallback.togglePlayer();
        }
        return true;
    }

    /**
     * The movie is readable once storage may be read: the seek bar gets its length.
     */
    @Override
    public void onPermissionsGranted() {
        if (mSeekBar != null && mPlayerCallback.getMovie() != null) {
            long durationMs = mPlayerCallback.getMovie().getDuration() / 1000;
            mSeekBar.setMax((int) durationMs);
            mTotalTime.setText(AppUtils.formatTime(durationMs));
        }
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    @Override
    public void setPausing(boolean pausing) {
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void release() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }
}
