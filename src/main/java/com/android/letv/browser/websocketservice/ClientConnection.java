package com.android.letv.browser.websocketservice;

import com.koushikdutta.async.http.h;

public class ClientConnection {
    private h socket = null;
    public int heartBeatState = -1;

    public ClientConnection(h socket){
        this.socket = socket;
    }

    public void setHeartBeatState(int state){
        heartBeatState = state;
    }

    public int getHeartBeatState(){
        return heartBeatState;
    }

    public h getSocket(){
        return socket;
    }

}
