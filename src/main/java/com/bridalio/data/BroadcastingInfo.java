/*
 * Carries a broadcast's view count and bitrate as plain ints; the no-argument constructor leaves
 * both at 0 until the setters fill them.
 */
package com.bridalio.data;

public class BroadcastingInfo {
    private int viewCount;
    private int bitrate;

    public BroadcastingInfo(int viewCount, int bitrate) {
        this.viewCount = viewCount;
        this.bitrate = bitrate;
    }

    public BroadcastingInfo() {
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
