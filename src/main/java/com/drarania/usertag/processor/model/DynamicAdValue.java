/*
 * Pairs an eCPM value with a millisecond timestamp and reports whether that timestamp is still
 * fresh.
 */
package com.drarania.usertag.processor.model;

public class DynamicAdValue {
    private double mEcpm;
    private long mTime;

    public DynamicAdValue(double ecpm, long time) {
        mEcpm = ecpm;
        mTime = time;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public void setEcpm(double ecpm) {
        mEcpm = ecpm;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean isTimeValid() {
        long currentTime = System.currentTimeMillis();
        // Three days is 259,200,000 ms; because of abs, timestamps up to three days in the future
        // also count as valid.
        long threeDay = 1000 * 60 * 60 * 24 * 3L;
        return Math.abs(currentTime - mTime) <= threeDay;
    }

}
