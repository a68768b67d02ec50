package com.altetro.common.log;

import android.os.SystemClock;

/**
 * Measures from its creation; toString gives "name: N ms".
 */
public class Stopwatch {
    private final String name;
    private final long start;

    public Stopwatch(String name) {
        this.name = name;
        this.start = SystemClock.elapsedRealtime();
    }

    @Override
    public String toString() {
        return name + ": " + (SystemClock.elapsedRealtime() - start) + " ms";
    }
}
