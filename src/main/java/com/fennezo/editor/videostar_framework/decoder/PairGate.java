package com.fennezo.editor.videostar_framework.decoder;

/**
 * Handshake between two parties. A call to tryAdvance from one side
 * succeeds once the other side has marked itself as pending.
 */
class PairGate {
    private boolean leftReady, rightReady;
    private boolean leftPending, rightPending;

    synchronized void setLeftReady(boolean ready) {
        leftReady = ready;
        if (!ready) leftPending = true;
    }

    synchronized void setRightReady(boolean ready) {
        rightReady = ready;
        if (!ready) rightPending = true;
    }

    /**
     * Succeeds only if the other side is pending. On success each side stays pending exactly when
     * it is not ready. Otherwise the caller is marked pending.
     */
    synchronized boolean tryAdvance(boolean leftCall) {
        if (!leftCall) {
            if (leftPending) {
                leftPending = !leftReady;
                rightPending = rightReady == false;
                return true;
            }
            rightPending = true;
        } else {
            if (rightPending) {
                rightPending = !rightReady;
                leftPending = leftReady == false;
                return true;
            }
            leftPending = true;
        }
        return false;
    }
}
