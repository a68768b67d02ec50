/*
 * Observer callbacks for when ad content changes and when ad feedback succeeds.
 */
package com.android.letv.browser.common.modules.uuloop;

/**
 * 广告观察者
 */
public interface AdStatusObserver {
    void adUpdated();//通知广告更新
    void feedbackSuccess();//通知反馈消息成功
}
