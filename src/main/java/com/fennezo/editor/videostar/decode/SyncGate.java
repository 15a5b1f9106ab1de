package com.fennezo.editor.videostar.decode;

/**
 * Two-sided rendezvous: tryAdvance returns true for the second of a pair of calls from opposite
 * sides. With both ready, a video call returns false, and the following audio call returns true
 * and clears both pending flags. A side marked not ready stays pending, so the other side passes
 * alone. The setters are synchronized.
 */
class SyncGate {
    private boolean videoReady;
    private boolean audioReady;
    private boolean videoPending;
    private boolean audioPending;

    synchronized void setVideoReady(boolean ready) {
        videoReady = ready;
        if (!ready) {
            videoPending = true;
        }
    }

    synchronized boolean tryAdvance(boolean fromVideo) {
        if (fromVideo) {
            if (audioPending) {
                audioPending = !audioReady;
                videoPending = !videoReady;
                return true;
            } else {
                videoPending = true;
                return false;
            }
        } else {
            if (videoPending) {
                videoPending = !videoReady;
                audioPending = !audioReady;
                return true;
            } else {
                audioPending = true;
                return false;
            }
        }
    }

    synchronized void setAudioReady(boolean ready) {
        audioReady = ready;
        if (!ready) {
            audioPending = true;
        }
    }
}
