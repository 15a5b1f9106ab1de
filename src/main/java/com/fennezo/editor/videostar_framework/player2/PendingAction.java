package com.fennezo.editor.videostar_framework.player2;

/**
 * One request kept while a pause is pending. type 0 is seek, 1 is range and 2 is preview. Only
 * the fields for that type are set; the rest keep their defaults of 0.
 */
public class PendingAction {

    public long timestamp = 0;

    public int inFrame, outFrame;

    public int type;

    public PendingAction(int type) {
        this.type = type;
    }

    public void setRange(int inFrame, int outFrame) {
        this.inFrame = inFrame;
        this.outFrame = outFrame;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
