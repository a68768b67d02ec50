/*
 * Pairs one client websocket with its heartbeat counter: 0 after any reply, 1 and 2 while pings go
 * unanswered, and -1 before the first set.
 */
package com.android.letv.browser.websocketservice;

import com.koushikdutta.async.http.WebSocket;

public class ClientConnection {
    private WebSocket socket = null;
    public int heartBeatState = -1;

    public ClientConnection(WebSocket socket){
        this.socket = socket;
    }

    public void setHeartBeatState(int state){
        heartBeatState = state;
    }

    public int getHeartBeatState(){
        return heartBeatState;
    }

    public WebSocket getSocket(){
        return socket;
    }

}
