package com.altetro.common.trace;

import android.os.SystemClock;

/**
 * A named step: begin() and end() give log lines, end() with the time taken since begin() (or
 * since the record was made).
 */
public class TraceRecord {
    private final String name;
    private final long created = System.currentTimeMillis();
    private long start = SystemClock.elapsedRealtime();

    public TraceRecord(String name) {
        this.name = name;
    }

    public String begin() {
        start = SystemClock.elapsedRealtime();
        return name + " begin";
    }

    public String end() {
        return name + " end: " + (SystemClock.elapsedRealtime() - start) + " ms";
    }

    @Override
    public String toString() {
        return android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", created) + " " + name;
    }
}
