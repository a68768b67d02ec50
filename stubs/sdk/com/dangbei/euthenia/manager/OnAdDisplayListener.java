package com.dangbei.euthenia.manager;

/**
 * Stand-in for the Dangbei ad SDK's display listener (see DangbeiAdManager).
 */
public interface OnAdDisplayListener {
    void onFetch();

    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}
