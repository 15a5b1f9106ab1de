/*
 * Turns frame timestamps into output times by scaling the gap since the previous frame for modes
 * 49 and 50. It keeps the last input time and output time between calls.
 */
package com.fennezo.editor.videostar.audio;

class TimestampMapper {
    private long lastOutput;
    private long lastInput;
    private long initialTime;

    TimestampMapper(int i) {
        this.initialTime = i;
        this.lastInput = this.initialTime;
        this.lastOutput = this.initialTime;
    }

    private void mapTimestamps(long timeUs, long[] timestampsUs, int mode) {
        long timeOffsetUs = timeUs - this.lastInput;
        // A timestamp earlier than the previous one passes through unchanged.
        if (timeOffsetUs < 0) {
            timestampsUs[0] = timeUs;
            timestampsUs[1] = timeUs;
            return;
        }
        switch (mode) {
            case 49:
                timestampsUs[0] = this.lastOutput + (timeOffsetUs / 2);
                timestampsUs[1] = (timeOffsetUs / 2) + this.lastOutput;
                return;
            case 50:
                timestampsUs[0] = this.lastOutput + timeOffsetUs;
                // Example: last input 1000, last output 1000 and input 3000 give 3000 and 5000,
                // and 5000 becomes the next base.
                timestampsUs[1] = (2 * timeOffsetUs) + this.lastOutput;
                return;
            default:
                timestampsUs[1] = timeOffsetUs + this.lastOutput;
                timestampsUs[0] = timeOffsetUs + this.lastOutput;
                return;
        }
    }

    public void reset() {
        this.lastInput = this.initialTime;
        this.lastOutput = this.initialTime;
    }

    long[] map(long timeUs, int filterId, long[] timestampsUs, int mode) {
        // -1 means there is no previous frame, as after starting or resetting at -1, so the time
        // passes through unchanged.
        if (this.lastInput != -1) {
            mapTimestamps(timeUs, timestampsUs, mode);
        } else {
            timestampsUs[0] = timeUs;
            timestampsUs[1] = timeUs;
        }
        this.lastInput = timeUs;
        this.lastOutput = timestampsUs[1];
        return timestampsUs;
    }
}
