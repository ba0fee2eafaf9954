/*
 * Pairs a value with the milliseconds elapsed on the uptime clock since sessionStartTime,
 * serialized as a two-element JSON array [value, timestamp].
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

import org.json.JSONArray;

public class TimePoint {

    long value;
    long timestamp;

    TimePoint(long value, long sessionStartTime) {
        this.value = value;
        this.timestamp = SystemClock.uptimeMillis() - sessionStartTime;
    }

    JSONArray toJsonArray() {
        return new JSONArray()
                .put(value)
                .put(timestamp);
    }
}
