package com.altetro.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory record of the latest trace entries (see TraceRecorder), oldest first, so a console
 * dump can show what happened without a debugger. Holds at most {@link #CAPACITY} entries; the
 * oldest ones are dropped first.
 */
public class LogBuffer {
    public static final int CAPACITY = 200;

    private static LogBuffer instance;

    private final List<Object> entries = new ArrayList<Object>();

    public static synchronized LogBuffer getInstance() {
        if (instance == null) {
            instance = new LogBuffer();
        }
        return instance;
    }

    public synchronized void add(Object entry) {
        if (entries.size() >= CAPACITY) {
            entries.remove(0);
        }
        entries.add(entry);
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized Object get(int index) {
        return entries.get(index);
    }
}
