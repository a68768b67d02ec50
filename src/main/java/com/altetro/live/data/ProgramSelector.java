package com.altetro.live.data;

import com.renmetor.common.time.DateHolder;

import java.util.List;

/**
 * Picks the program on air from a channel's sorted program list, by the desktop clock.
 */
public class ProgramSelector {

    /**
     * Index of the program with begin <= now < end; -1 when none is on air.
     */
    public static int getCurrentIndex(List<ProgramData> programs) {
        long now = DateHolder.ServerClock.getTimeInMillis();
        synchronized (programs) {
            for (int i = 0; i < programs.size(); i++) {
                ProgramData p = programs.get(i);
                if (p.getBeginTimeMs() <= now && now < p.getEndTimeMs()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static ProgramData getCurrent(List<ProgramData> programs) {
        synchronized (programs) {
            int i = getCurrentIndex(programs);
            return i >= 0 ? programs.get(i) : null;
        }
    }

    /**
     * The program after the one on air; without one on air, the first that begins later.
     */
    public static ProgramData getNext(List<ProgramData> programs) {
        long now = DateHolder.ServerClock.getTimeInMillis();
        synchronized (programs) {
            int i = getCurrentIndex(programs);
            if (i >= 0) {
                return i + 1 < programs.size() ? programs.get(i + 1) : null;
            }
            for (ProgramData p : programs) {
                if (p.getBeginTimeMs() > now) {
                    return p;
                }
            }
        }
        return null;
    }
}
