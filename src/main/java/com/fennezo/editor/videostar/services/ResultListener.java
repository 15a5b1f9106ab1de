/*
 * Callback to which CallbackReceiver forwards each received result code and bundle.
 */
package com.fennezo.editor.videostar.services;

import android.os.Bundle;

public interface ResultListener {
    void onReceiveResult(int resultCode, Bundle resultData);
}
