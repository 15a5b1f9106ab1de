package com.fennezo.editor.videostar.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Forwards results to the listener; results that arrive before setListener is called are dropped.
 */
public class CallbackReceiver extends ResultReceiver {
    private ResultListener listener;



    /**
     * Create a new ResultReceive to receive results.  Your
     * onReceiveResult method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public CallbackReceiver(Handler handler) {
        super(handler);
    }
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: " );
        if(listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }
}
