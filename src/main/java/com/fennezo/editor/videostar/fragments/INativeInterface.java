/*
 * Callbacks the web client raises on URL loads, page completion and errors.
 */
package com.fennezo.editor.videostar.fragments;

interface INativeInterface
{
    boolean onNativeMethodInvoked(String url);


    void onPageLoaded();
    void onStopTimeoutMonitor();
    void onNetworkError();
}
