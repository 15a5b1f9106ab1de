/*
 * Bridges WebView load events to an INativeInterface and drives a progress overlay and bar. Each
 * navigation is first offered to the interface, and a true answer stops the WebView from loading
 * it. When a page finishes, the timeout monitor is stopped; the first finish hides the overlay
 * after a short delay and reports the load, and later ones only hide the bar. A load error marks
 * the first load as done, shows the overlay and reports a network error.
 */
package com.fennezo.editor.videostar.fragments;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class CustomWebClient extends WebViewClient
{
    INativeInterface mNativeInterface;
    RelativeLayout mProgressLayout;

    private ProgressBar mProgressBar;

    private boolean isVisible;
    /**
     * Delay in milliseconds, 200, before the overlay is hidden after the first finished page.
     */
    private static final long PAGE_LOAD_DELAY = 200;

    CustomWebClient(INativeInterface nativeInterface, RelativeLayout progressLayout, ProgressBar progressBar)
    {
        this.mNativeInterface = nativeInterface;
        this.mProgressLayout = progressLayout;
        this.mProgressBar = progressBar;
    }

    /**
     * Returns false when no interface is set, so the WebView handles the URL itself.
     */
    private boolean handleOverrideUrl(String url)
    {
        boolean result = false;
        if (mNativeInterface != null)
        {
            result = mNativeInterface.onNativeMethodInvoked(url);
        }
        return result;
    }

    void hideProgressBar()
    {
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (mNativeInterface != null)
        {
            mNativeInterface.onStopTimeoutMonitor();
        }
        super.onPageFinished(view, url);
        // isVisible turns true once, so the delayed hide and onPageLoaded run only for the first
        // finished page; after an error it is already true, so the overlay shown by the error
        // stays up.
        if (!isVisible)
        {
            isVisible = true;
            mProgressLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressLayout.setVisibility(View.GONE);
                    hideProgressBar();
                    if (mNativeInterface != null)
                    {
                        mNativeInterface.onPageLoaded();
                    }
                }
            }, PAGE_LOAD_DELAY);
        }
        else
        {
            hideProgressBar();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        isVisible = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        if (mNativeInterface != null)
        {
            mNativeInterface.onNetworkError();
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // This overload serves API levels above M and the string overload below serves M and
        // lower, so each navigation reaches handleOverrideUrl through just one of them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            boolean result = handleOverrideUrl(request.getUrl().toString());
            if (result)
            {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            boolean result = handleOverrideUrl(url);
            if (result)
            {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /*Calling outside*/
    void showProgressBar()
    {
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
