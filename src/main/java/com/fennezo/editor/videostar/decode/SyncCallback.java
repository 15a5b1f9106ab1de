/*
 * Receives pause and resume notices from AvSyncController when audio and video drift apart.
 */
package com.fennezo.editor.videostar.decode;

interface SyncCallback{
    void onResume();
    void onPause(long timestamp);
}
