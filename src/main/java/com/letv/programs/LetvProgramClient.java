/*
 * Defines the two asynchronous requests, a channel's whole-day program list and the batch of
 * current programs. Each reports through its callback with an error and a list.
 */
package com.letv.programs;

import java.util.Date;

/*
 * 我們提供http的restfull api，返回內容是json
    节目单： 输入channel和日期， 返回一天的节目单
 */
public interface LetvProgramClient {
    public void requestLetvProgramList(Integer channelID,
                                       Date date,
                                       boolean directly,
                                       final OnResponseLetvProgramList callback);

    public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms callback);

}
