/*
 * Times begin/end pairs and logs any single run over 10 ms. Once the summed run time in a
 * reporting period passes one second, it logs the busy percentage of wall time, the longest run,
 * the average run and the runs per second, then starts a new period.
 */
package com.meizu.media.common.utils;

import android.util.Log;

public class TimeTracker {
    /**
     * Static, so nesting checks span every tracker instance; any value other than 1 after begin or
     * 0 after end is logged as an error.
     */
    static private int mTaskCounter = 0;

    String mTag;
    long mBegin;
    long mCost;
    long mMax;
    long mCount;
    /**
     * Zero means no period is open; the next begin opens one and resets the totals.
     */
    long mLap = 0;
    long mId;

    public TimeTracker(String tag) {
        mTag = tag;
    }

    public void begin(long id) {
        ++mTaskCounter;
        if (mTaskCounter != 1) {
            Log.e(mTag, "mTaskCounter: begin: " + mTaskCounter + ", id: " + mId);
        }
        mId = id;
        mBegin = System.currentTimeMillis();
        if (mLap == 0) {
            mLap = mBegin;
            mCost = 0;
            mMax = -1;
            mCount = 0;
        }
    }

    public void end() {
        --mTaskCounter;
        if (mTaskCounter != 0) {
            Log.e(mTag, "mTaskCounter: end: " + mTaskCounter + ", id: " + mId);
        }
        ++mCount;
        long end = System.currentTimeMillis();
        long runtime = end - mBegin;

        if (runtime > 10) {
            Log.d(mTag, "End:" + mId + ": " + runtime);
        }

        mCost += runtime;
        if (mMax < runtime)
            mMax = runtime;

        // Example: 60 runs costing 1200 ms over a 4000 ms period log 30 percent, an average of 20
        // ms and a rate of 15 per second.
        if (mCost > 1000) {
            long period = end - mLap;
            Log.d(mTag, "TimeCost percent:" + mId + ": " + mCost * 100 / period + ", max: " + mMax + ", avg: " + mCost / mCount + ", freq: " + mCount * 1000 / period);
            mLap = 0;
        }
    }

};
