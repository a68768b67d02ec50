package com.letv.interactprogram.v1;

import java.util.Date;
import java.util.List;

/**
 * The signed interact program API: a day's program list and the current programs, by channel
 * alias name.
 */
public interface InteractProgramClient {
    void requestProgramList(List<String> aliasNames, Date date, OnResponseInteractProgramList cb);

    void requestCurrentPrograms(List<String> aliasNames, Long timestamp, boolean isSearch,
            OnResponseCurrentPrograms cb);
}
