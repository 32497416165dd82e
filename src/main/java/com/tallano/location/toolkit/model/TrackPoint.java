package com.tallano.location.toolkit.model;

/**
 * One row of the locations table: a cached report waiting to be uploaded.
 */
public class TrackPoint {
    public long timeStamp;
    public String content;
    public String sensor;
    public int count;

    /**
     * All four values are stored as given, and count is not checked.
     */
    public TrackPoint(long timeStamp, String content, String sensor, int count) {
        this.timeStamp = timeStamp;
        this.content = content;
        this.sensor = sensor;
        this.count = count;
    }
}
