/*
 * Hosts a WebView that loads a URL with a progress overlay, a load timeout and a one-time network
 * error dialog. The URL from setUrl is loaded once both it and the view exist, and each load arms
 * a 35 second Timer that TimeoutTask turns into an error unless CustomWebClient reports the page
 * finished first. enableActionBar must be called before the view is created for the back bar to
 * appear, and that bar is hidden once the first page loads. The error dialog's button finishes the
 * host activity with a fade.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.device.DeviceInfo;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar.effects.DialogUtils;

import java.util.List;
import java.util.Timer;

public class WebViewFragment extends Fragment
{
    private static final String TAG = WebViewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    RelativeLayout mActionBar;
    /**
     * Read in onCreateView and onPageLoaded; set through enableActionBar.
     */
    boolean mHasActionBar;
    WebView mWebView;
    private CustomWebClient mCustomWebClient;
    private Timer mTimeOutMonitor;
    private String mUrl;
    /**
     * Milliseconds a load may take before TimeoutTask reports a network error.
     */
    private static final int PAGE_LOAD_TIMEOUT = 35000;
    /**
     * Set before the dialog is shown and never cleared here, so the dialog appears at most once
     * per fragment instance, even when showing it throws.
     */
    private boolean isNoNetworkAlertShown;

    public WebViewFragment()
    {
    }

    /**
     * Closes the host activity with a fade transition; used by the back button and the error
     * dialog.
     */
    final void finishActivity()
    {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void handleWriteToUs(String category, String faqId)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        PackageManager pm = getActivity().getPackageManager();
        Intent openInChooser = new Intent(Intent.ACTION_SEND);
        openInChooser.setType("*/*");
        // Lists activities that accept a send of any type; each one whose package name contains
        // the checked text gets the explicit component and mail extras, so with several matches
        // the last one wins.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(openInChooser, 0);
        StringBuilder body = new StringBuilder();
        body.append(getResources().getString(R.string.feedback_one_liner))
                .append("\n\n---------------------------------")
                .append(DeviceInfo.getDeviceInfo(getActivity()))
                .append("\n\nCategory : ").append(category)
                .append("\nFAQ Id : ").append(faqId)
                .append("\n---------------------------------\n\n\n");
        for (int i = 0; i < resInfo.size(); i++)
        {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.gm"))
            {
                sharingIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@support.example"});
                sharingIntent.setType("message/rfc822");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                        .getString(R.string.write_to_us_subject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        body.toString());
            }
        }
        startActivity(sharingIntent);
    }

    /**
     * Does nothing until both the URL and the view exist, so whichever of setUrl and onCreateView
     * comes second starts the load.
     */
    private void reloadWebView()
    {
        if (mUrl != null && mWebView != null)
        {
            mWebView.loadUrl(mUrl);
            mCustomWebClient.showProgressBar();
            setupTimeout();
        }
    }

    /**
     * Schedules a task that reports a network error if the page does not load in time.
     */
    private void setupTimeout()
    {
        Log.i(TAG, "setupTimeout: ");
        // Cancels any earlier timer first, so at most one timeout is pending per fragment.
        stopTimeoutMonitor();
        mTimeOutMonitor = new Timer();
        // The Timer runs the task once on its own thread after 35000 ms, which is why TimeoutTask
        // moves its work to the UI thread.
        mTimeOutMonitor.schedule(new TimeoutTask(this), PAGE_LOAD_TIMEOUT);
    }

    final void stopTimeoutMonitor()
    {
        if (mTimeOutMonitor != null)
        {
            Log.d(TAG, "stopTimeoutMonitor: ");
            mTimeOutMonitor.cancel();
            mTimeOutMonitor = null;
        }
    }

    public void enableActionBar(boolean show)
    {
        mHasActionBar = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        if (mHasActionBar)
        {
            mActionBar = (RelativeLayout) root.findViewById(R.id.web_view_action_bar);
            root.findViewById(R.id.back_button_web_view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finishActivity();
                }
            });
            mActionBar.setVisibility(View.VISIBLE);
        }

        mWebView = (WebView) root.findViewById(R.id.web_view);
        RelativeLayout progressLayout = (RelativeLayout) root.findViewById(R.id.webview_progress_layout);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.webview_progress_bar);
        // onNativeMethodInvoked always returns false here, so every navigation is loaded by the
        // WebView itself.
        mCustomWebClient = new CustomWebClient(new INativeInterface()
        {
            @Override
            public boolean onNativeMethodInvoked(String url)
            {
                return false;
            }

            @Override
            public void onNetworkError()
            {
                showNetworkError();
            }

            @Override
            public void onPageLoaded()
            {
                if (mHasActionBar)
                {
                    mActionBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStopTimeoutMonitor()
            {
                stopTimeoutMonitor();
            }
        }, progressLayout, progressBar);
        mWebView.setWebViewClient(mCustomWebClient);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // LOAD_NO_CACHE makes each load fetch from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Overview mode with a wide viewport lays the page out at its declared width and zooms out
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Without a network the error dialog is shown and nothing is loaded or timed.
        if (!AppUtils.isNetworkAvailable(getActivity()))
        {
            showNetworkError();
        }
        else
        {
            reloadWebView();
        }
        return root;
    }

    /**
     * Not a framework callback, so it runs only when called; returns true when the back key
     * stepped back in the page history, otherwise false so the caller handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onStop()
    {
        // Cancels the pending timeout so TimeoutTask cannot fire after the fragment stops.
        stopTimeoutMonitor();
        super.onStop();
    }

    /*Setters*/
    public void setUrl(String urlString)
    {
        // Before onCreateView the view is null, so the URL is only stored and loaded later;
        // afterwards it loads at once.
        this.mUrl = urlString;
        reloadWebView();
    }

    void showNetworkError()
    {
        if (!isNoNetworkAlertShown)
        {
            // BadTokenException and IllegalStateException from showing the dialog are printed and
            // dropped, and the flag stays set.
            try
            {
                isNoNetworkAlertShown = true;
                DialogUtils.showColoredConfirmDialog(getActivity(),
                        getResources().getString(R.string.no_internet_connection),
                        getResources().getString(R.string.no_internet_connection_des),
                        -1,
                        new ConfirmCallback()
                        {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onPositiveClicked()
                            {
                                finishActivity();
                            }
                        });
            }
            catch (WindowManager.BadTokenException e)
            {
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

}
