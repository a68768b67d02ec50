package com.letv.android.lcm;

import android.os.Bundle;

/**
 * Stand-in for the push SDK's registration interface (see RegistEngine).
 */
public interface PushRegistInterface {
    String register(String appId, String appKey) throws PushException;
    boolean bindUser(String userId) throws PushException;
    boolean unbindUser() throws PushException;
    boolean pause(String appId) throws PushException;
    boolean resume(String appId) throws PushException;
    String getAppState(String appId) throws PushException;
    void onRegistReceive(Bundle extras, int status);
    void onUnRegistReceive(Bundle extras, int status);
    void onBindReceive(Bundle extras, int status);
    void onPauseReceive(Bundle extras, int status);
    void onResumeReceive(Bundle extras, int status);
    void onGetAppStateReceive(Bundle extras, int status);
}
