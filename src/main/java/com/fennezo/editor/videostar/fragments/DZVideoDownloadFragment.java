/*
 * Downloads one video from the URL passed in the arguments under "videopath", shows its progress,
 * and reports the outcome to the host activity. onCreateView derives the local path from the URL's
 * last segment inside RECOMMENDED_VIDEOS_DIR and starts a FileDownloadTask with this fragment as
 * its listener. Progress, errors and completion come back through the DownloadListener methods and
 * are forwarded to the host callback. A cancel tap or onDestroyView detaches the task's listener.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.customui.DeterminateCircularProgressBar;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.FileDownloadTask;
import com.fennezo.editor.videostar.effects.DownloadListener;

import java.io.File;

public class DZVideoDownloadFragment extends Fragment implements View.OnClickListener,
   DownloadListener {
    String mVideoUrl;
    String mVideoPath;
    private DeterminateCircularProgressBar mProgressBar;

    /**
     * Assigned by casting the host context in onAttach, so the host must implement
     * IVideoDownloadStatusCallback or the cast throws ClassCastException.
     */
    private IVideoDownloadStatusCallback mCallback;
    FileDownloadTask mAsyncTask;
    private ImageView mCancel;

    @Override
    public void downloadError(String error) {
        mCallback.onDownloadError();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (IVideoDownloadStatusCallback) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (mAsyncTask != null) {
                    // Detaches the listener before telling the host; the task reference itself is
                    // kept until onDestroyView.
                    mAsyncTask.detachListener();
                }

                mCallback.onVideoDownloadCancel();
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recommended_fragment, container, false);
        mProgressBar = (DeterminateCircularProgressBar) view.findViewById(R.id.recommended_video_progress_determinate);
        mCancel = (ImageView) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        Bundle bundle = getArguments();
        // getArguments must hold a "videopath" string; without arguments this line throws
        // NullPointerException.
        mVideoUrl = bundle.getString("videopath");
        mAsyncTask = new FileDownloadTask(this);

        // Takes everything after the last slash, so a URL ending in /clips/intro.mp4 gives
        // intro.mp4. A URL with no slash is used whole, because lastIndexOf returns -1.
        String filename = mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1);
        mVideoPath = AppUtils.RECOMMENDED_VIDEOS_DIR + File.separator + filename;
        mAsyncTask.execute(mVideoUrl);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAsyncTask != null) {
            mAsyncTask.detachListener();
            // Clearing the reference lets a later cancel tap skip detaching.
            mAsyncTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onProgressUpdate(int percentage) {
        mProgressBar.setProgress(percentage);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onVideoDownlaodComplete() {
        // Reports the path computed in onCreateView, not a path supplied by the task.
        mCallback.onVideoDownloadComplete(mVideoPath);

    }

    public interface IVideoDownloadStatusCallback {

        void onVideoDownloadComplete(String videoPath);
        void onVideoDownloadCancel();

        void onDownloadError();
    }
}
