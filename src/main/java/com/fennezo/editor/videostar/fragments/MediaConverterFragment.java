/*
 * Converts the clips named in the "INVALID_CLIPS" argument into new temporary video files, then
 * puts the converted files in place of the originals in the shared Movie, and reports one of the
 * ERROR_* codes through CompletionCallback. onCreateView checks free space, starts a
 * MemoryMonitor, works out a target size for each clip and starts a VideoTranscoder. The
 * transcoder's listener sends progress to setProgressDirect, which posts text updates to the
 * view's thread. When conversion finishes, the listener edits the Movie. Cancelling comes from the
 * close button, from stop() or from onMemoryError. Each of these writes mErrorCode, which the
 * finish handler and stopConversion later pass to the callback.
 */
package com.fennezo.editor.videostar.fragments;

import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar_framework.decoder.MediaSupportChecker;
import com.fennezo.editor.videostar.transcode.ConversionListener;
import com.fennezo.editor.videostar.transcode.VideoTranscoder;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.MemoryErrorListener;
import com.fennezo.editor.videostar.effects.MemoryMonitor;

import java.io.IOException;
import java.util.Locale;

public class MediaConverterFragment extends Fragment implements MemoryErrorListener {
    private final static String TAG = MediaConverterFragment.class.getSimpleName();
    private final static boolean VERBOSE = false;
    /**
     * Codes handed to CompletionCallback.onCompletion: success is zero, every failure is negative.
     */
    public  static final int ERROR_OK = 0;
    public  static final int ERROR_CONVERSION_FAILED = -1;
    public  static final int ERROR_DISK_FULL = -2;
    public  static final int ERROR_CANCELED = -3;

    private VideoTranscoder mMediaConverter;
    private MemoryMonitor mMemoryMonitor;


    /**
     * Reset to ERROR_OK in onCreateView and overwritten by the cancel and disk-full paths. The
     * finish handler only turns ERROR_OK into ERROR_CONVERSION_FAILED, so an earlier reason is
     * kept.
     */
    int mErrorCode;
    private int mBackgroundColor = 0;
    private ImageButton mCloseButton;
    /**
     * Stays -1 until onCreateView sets it to 0 just before setupViews formats it.
     */
    private long mCurrentProgress = -1;
    TextView mProgressText;
    private TextView mMessage;
    private View mProgressParentLayout;
    /**
     * Parallel to mDestinationClips: index i of that array holds the temporary output path for
     * source i.
     */
    String[] mInvalidClips;
    String[] mDestinationClips;
    CompletionCallback mCompletionCallback;
    /**
     * Makes stop() act only on its first call.
     */
    private boolean mStopCalled = false;

    public MediaConverterFragment() {
        // Required empty public constructor
    }

    /**
     * Dereferences views that setupViews assigns, so it must not run before the layout has been
     * inflated.
     */
    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);
    }

    /**
     * Rounds each side up to the next multiple of 16, for example 1080 % 16 = 8, so 1080 becomes
     * 1088, while 720 stays 720.
     */
    private int[] getClosest16MultipleResolution(int w, int h){
        int res[] = new int[]{w, h};
        if (res[0] % 16 != 0){
            res[0] = res[0] + (16 - res[0] % 16);
        }
        if (res[1] % 16 != 0){
            res[1] = res[1] + (16 - res[1] % 16);
        }

        return res;
    }

    /**
     * Gives the rotation in degrees, or 0 when the source can't be opened or the rotation entry is
     * absent or not numeric. The finally block releases the retriever whether or not parsing
     * succeeds.
     */
    private int getMediaRotation(String uri) {
        int mRotation = 0;

        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            mediaRetriever.setDataSource(uri);
            try {
                mRotation = Integer.parseInt(mediaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException err) {
                // leave mRotation as 0, by default
                err.printStackTrace();
            } finally {
                mediaRetriever.release();
            }
        } catch (IllegalArgumentException | IOException ex) {
            ex.printStackTrace();
        }

        return mRotation;
    }

    /**
     * Returns {width, height}. A side that can't be parsed stays 0, and both stay 0 if the data
     * source can't be set.
     */
    private int[] getResolution(String uri) {
        int[] drh = new int[2];

        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            mediaRetriever.setDataSource(uri);
            try {
                drh[0] = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (NumberFormatException err) {
                err.printStackTrace();
            }

            try {
                drh[1] = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (NumberFormatException err) {
                err.printStackTrace();
            }
            mediaRetriever.release();

        } catch (IllegalArgumentException | IOException ex) {
            ex.printStackTrace();
        }

        return drh;
    }

    private void setupViews(View view) {
        mCloseButton = (ImageButton) view.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from cancelling twice; reset() enables
                // it again.
                v.setEnabled(false);
                closeFragment();
            }
        });
        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);
        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(getArguments().getString("message"));
        mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));
        mProgressParentLayout = view.findViewById(R.id.progress_parent_layout);
        // Applies a colour that setBackgroundColor stored before the view existed.
        mProgressParentLayout.setBackgroundColor(mBackgroundColor);
        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.save_progress_bar);
        int colorAccent = AppUtils.resolveColor(getActivity(), R.color.app_accent_pink);
        mProgressBar.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With a converter running, it is only told to cancel. Without one, no listener will report,
     * so mErrorCode goes straight to the callback.
     */
    private void stopConversion() {
        if (mMemoryMonitor != null)
            mMemoryMonitor.stop();

        if (mMediaConverter != null)
            mMediaConverter.cancel();
        else if(mCompletionCallback != null)
            mCompletionCallback.onCompletion(mErrorCode);
    }

    /***
     * Cancel the conversion
     */
    public void closeFragment() {
        cancelNotification();
        mErrorCode = MediaConverterFragment.ERROR_CANCELED;
        stopConversion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        mErrorCode = ERROR_OK;

        /* check for free space */
        if (!(new MemoryMonitor().hasEnoughMemory())) {
            // A separate, throwaway monitor only checks space. mMemoryMonitor is still null here,
            // so stopConversion reports ERROR_DISK_FULL directly.
            Log.e(TAG, "onCreateView: no space available");

            /* There is not enough free space to save the video*/
            mErrorCode = ERROR_DISK_FULL;
            stopConversion();

            // Fragment's default onCreateView returns null, so no progress UI is shown on this
            // path.
            view = super.onCreateView(inflater, container, savedInstanceState);

            return view;
        }

        /* start memory monitoring */
        mMemoryMonitor = new MemoryMonitor();
        // Low space found while converting arrives as onMemoryError on this fragment.
        mMemoryMonitor.start(new Handler(), this);

        mInvalidClips = getArguments().getStringArray("INVALID_CLIPS");
        final boolean[] mInvalidVideo = getArguments().getBooleanArray("INVALID_VIDEO");

        // With nothing to convert, no callback is made and mMediaConverter stays null, so a later
        // stop() reports ERROR_CANCELED directly.
        if (mInvalidClips == null || mInvalidVideo == null || mInvalidClips.length <= 0) {
            mMemoryMonitor.stop();
            view = super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }

        mDestinationClips = new String[mInvalidClips.length];

        int mInvalidVideoHeights[] = new int[mInvalidClips.length];
        int mInvalidVideoWidths[] = new int[mInvalidClips.length];
        // Sized from INVALID_VIDEO but indexed up to the length of INVALID_CLIPS, so INVALID_VIDEO
        // must be at least as long. Every entry is passed as false.
        boolean mInvalidVideoRotation[] = new boolean[mInvalidVideo.length];

        for (int i = 0; i < mInvalidClips.length; ++i) {
            mInvalidVideoRotation[i] = false;

            int res[] = getResolution(mInvalidClips[i]);
            int w = res[0], h = res[1];
            int rotation = getMediaRotation(mInvalidClips[i]);

            // Swaps the sides so w and h describe the displayed frame; a 1920x1080 source with
            // rotation 90 gives w=1080, h=1920.
            if(rotation == 90 || rotation == 270) {
                w = res[1];
                h = res[0];
            }

            // Clips not flagged in INVALID_VIDEO keep their displayed size. Flagged ones are
            // scaled, with the aspect ratio kept, so their longer side equals the first value from
            // getResolutionForFormats, then rounded up to multiples of 16.
            if(!mInvalidVideo[i]) {
                mInvalidVideoWidths[i] = w;
                mInvalidVideoHeights[i] = h;
            } else {
                if(w > h) {
                    res = MediaSupportChecker.getResolutionForFormats(DZDazzleApplication.getUnSupportedFeatures());
                    mInvalidVideoWidths[i] = res[0];
                    // Example with res[0]=1280 and a 1920x1080 frame: 1920/1280 = 1.5 and 1080/1.5
                    // = 720, giving 1280x720. A 1080x1920 frame gives 720x1280 in the other
                    // branch.
                    mInvalidVideoHeights[i] = (int)(h/((float)w/res[0]));
                } else {
                    res = MediaSupportChecker.getResolutionForFormats(DZDazzleApplication.getUnSupportedFeatures());
                    mInvalidVideoHeights[i] = res[0];
                    mInvalidVideoWidths[i] = (int)(w/((float)h/res[0]));
                }

                res = getClosest16MultipleResolution(mInvalidVideoWidths[i], mInvalidVideoHeights[i]);
                mInvalidVideoWidths[i] = res[0];
                mInvalidVideoHeights[i] = res[1];
            }

            // Each source gets its own temporary output file, at the same index.
            mDestinationClips[i] = AppUtils.createTempVideoFile().getPath();
        }

        mMediaConverter = new VideoTranscoder(mInvalidClips, mDestinationClips,
                mInvalidVideoWidths, mInvalidVideoHeights,
                mInvalidVideoRotation, new ConversionListener() {
            int progress = 0;
            @Override
            public void onProgress(int p) {
                progress = p;
                MediaConverterFragment.this.setProgressDirect(progress);
            }

            @Override
            public void onConversionFinished(boolean isSuccess, int errInd) {
                // The monitor is stopped first, so a disk-full report can't arrive while the Movie
                // is being edited.
                mMemoryMonitor.stop();
                if (isSuccess) {
                    Movie mMovie = DZDazzleApplication.getMovie();
                    // For each source, only the first Movie clip with that path is replaced, at
                    // the same index, by the converted file and its measured duration.
                    for (int i = 0; i < mInvalidClips.length; ++i) {
                        for (int i1 = 0; i1 < mMovie.getClipCount(); i1++) {
                            if(mInvalidClips[i].equals(mMovie.getClip(i1).getPath())) {
                                long duration = EffectsPlayer.getDuration(mDestinationClips[i]);
                                mMovie.removeClip(i1);
                                mMovie.addClip(new Clip(mDestinationClips[i], duration) , i1);
                                break;
                            }
                        }
                    }

                } else {
                    // Keeps a user cancel or a full disk from being reported as a conversion failure.
                    if(mErrorCode == ERROR_OK)
                        mErrorCode = ERROR_CONVERSION_FAILED;

                    Movie mMovie = DZDazzleApplication.getMovie();
                    // errInd indexes mInvalidClips and marks the source that failed.
                    String invalidPath = mInvalidClips[errInd];
                    // Sources listed before the failing one are swapped in as on success. At the
                    // failing source's first matching clip, that clip and every clip after it are
                    // removed, and the outer loop ends, so sources listed later are left
                    // unchanged.
                    outer:
                    for (int i = 0; i < mInvalidClips.length; ++i) {
                        for (int i1 = 0; i1 < mMovie.getClipCount(); i1++) {
                            if(mInvalidClips[i].equals(mMovie.getClip(i1).getPath())
                                    && mInvalidClips[i].equals(invalidPath)) {
                                // remove all the clips after this clip if this is corrupted.
                                while (i1 < mMovie.getClipCount())
                                    mMovie.removeClip(i1);

                                break outer;
                            }

                            if(mInvalidClips[i].equals(mMovie.getClip(i1).getPath())) {
                                long duration = EffectsPlayer.getDuration(mDestinationClips[i]);
                                mMovie.removeClip(i1);
                                mMovie.addClip(new Clip(mDestinationClips[i], duration) , i1);
                                break;
                            }
                        }
                    }
                }

                // Success leaves mErrorCode as ERROR_OK, so the callback receives 0.
                if (mCompletionCallback != null)
                    mCompletionCallback.onCompletion(mErrorCode);

            }
        });
        // Started before the layout is inflated. Until setupViews assigns mProgressText,
        // setProgressDirect ignores progress reports.
        mMediaConverter.start();

        view = inflater.inflate(R.layout.fragment_converter, container, false);
        // Keeps the screen on while converting; onDestroy clears the flag.
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentProgress = 0;
        setupViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Once this field is null, pending and later progress posts no longer touch the view.
        mProgressText = null;
        super.onDestroy();
    }


    @Override
    public void onMemoryError() {
        // Recorded before stopping, so the finish handler keeps ERROR_DISK_FULL rather than
        // reporting a failed conversion.
        mErrorCode = ERROR_DISK_FULL;
        stopConversion();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
        if (mCloseButton != null)
            mCloseButton.setEnabled(true);
    }

    /**
     * May be called before or after the view exists; setupViews applies the stored value later.
     */
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        if (mProgressParentLayout != null)
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);
    }


    /**
     * set the Completion callback listener
     *
     * @param listener Completion callback listener.
     */
    public void setOnCompletionCallback(CompletionCallback listener) {
        mCompletionCallback = listener;
    }


    /**
     * Shows the value unscaled. The null check inside run covers onDestroy running between post
     * and run.
     */
    public void setProgressDirect(final long progress) {
        if (mProgressText != null) {
            mProgressText.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressText != null)
                        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), progress));
                }
            });
        }
    }

    /**
     * Unlike closeFragment, it neither stops the monitor nor changes the message. Without a
     * converter it reports ERROR_CANCELED regardless of mErrorCode.
     */
    public void stop() {
        if(!mStopCalled) {
            mStopCalled = true;

            if (mMediaConverter != null) {
                mMediaConverter.cancel();
                mErrorCode = ERROR_CANCELED;
            } else if (mCompletionCallback != null) {
                mCompletionCallback.onCompletion(ERROR_CANCELED);
            }
        }
    }

    /**
     * Notified with one of the ERROR_* codes when the conversion ends.
     */
    public interface CompletionCallback {
        void onCompletion(int errorCode);
    }


}
