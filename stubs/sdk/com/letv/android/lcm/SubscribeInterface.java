package com.letv.android.lcm;

import android.os.Bundle;

/**
 * Stand-in for the push SDK's topic interface (see SubscribeEngine).
 */
public interface SubscribeInterface {
    boolean subscribe(String appId, String topic) throws PushException;
    boolean unsubscribe(String appId, String topic) throws PushException;
    String querySubscribe(String appId) throws PushException;
    void onSubscribeReceive(Bundle extras, int status);
    void onUnSubscribeReceive(Bundle extras, int status);
    void onQuerySubscribeReceive(Bundle extras, int status);
}
