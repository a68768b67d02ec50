package com.altetro.trace.record;

import com.altetro.alibs.log.AppLog;
import com.altetro.common.log.LogBuffer;
import com.altetro.common.trace.TraceRecord;

/**
 * Keeps trace records in the log buffer that the console service dumps.
 */
public class TraceRecorder {
    private static final String TAG = TraceRecorder.class.getSimpleName();
    private static TraceRecorder instance;

    public static synchronized TraceRecorder getInstance() {
        if (instance == null) {
            instance = new TraceRecorder();
        }
        return instance;
    }

    public void record(TraceRecord record) {
        AppLog.d(TAG, record.toString());
        LogBuffer.getInstance().add(record);
    }
}
