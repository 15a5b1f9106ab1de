/*
 * Callbacks the sync clock uses for stalls, resumes and seeks.
 */
package com.fennezo.editor.videostar_framework.decoder;

interface SyncListener {
    void onStall(long pres);
    void onResume();
    void onSeek(long pres);
}
