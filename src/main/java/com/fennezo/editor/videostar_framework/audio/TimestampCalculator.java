/*
 * Maps each input block's timestamp to two output timestamps while keeping output time continuous.
 * The gap since the previous input is added to the previous end time, halved for id 49 and doubled
 * across the two pieces for id 50. The first call after construction or reset, and any input that
 * goes backwards, passes the input time straight through. For example, inputs 1000 and then 1500
 * with id 50 give 1000,1000 and then 1500,2000.
 */
package com.fennezo.editor.videostar_framework.audio;

public class TimestampCalculator {
    private long lastEndTime;
    private long lastTimestamp;

    public TimestampCalculator() {
        lastTimestamp = lastEndTime = -1;
    }

    private void computeTimestamps(long presentationTimeUs, int sampleRate, long[] result) {
        long difference = presentationTimeUs - lastTimestamp;
        if (difference < 0) {
            result[0] = result[1] = presentationTimeUs;
        } else
            switch (sampleRate) {
                case 49:
                    result[0] = difference / 2 + lastEndTime;
                    result[1] = difference / 2 + lastEndTime;
                    break;
                case 50:
                    result[0] = difference + lastEndTime;
                    result[1] = 2 * difference + lastEndTime;
                    break;
                default:
                    result[0] = result[1] = difference + lastEndTime;
                    break;
            }
    }

    public void reset(){
        lastTimestamp = lastEndTime = -1;
    }

    /**
     * lastEndTime takes the second value, so the next block continues from the end of this one.
     */
    public long[] getTimestamps(long originalTimestamp, int sampleRate, long[] resultHolder) {
        if (lastTimestamp != -1) {
            computeTimestamps(originalTimestamp, sampleRate, resultHolder);
        } else {
            resultHolder[0] = originalTimestamp;
            resultHolder[1] = originalTimestamp;
        }
        lastTimestamp = originalTimestamp;
        lastEndTime = resultHolder[1];

        return resultHolder;
    }
}
