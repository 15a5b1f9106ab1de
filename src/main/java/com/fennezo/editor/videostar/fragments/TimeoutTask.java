/*
 * Fired by a Timer when a page load runs past its limit, it hops to the UI thread through the
 * fragment's activity, hides the web view and shows the network error dialog.
 */
package com.fennezo.editor.videostar.fragments;

import android.view.View;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
    private final WebViewFragment fragment;

    TimeoutTask(WebViewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (fragment.mWebView != null)
                {
                    fragment.mWebView.setVisibility(View.INVISIBLE);
                }
                fragment.showNetworkError();
            }
        });
    }
}
