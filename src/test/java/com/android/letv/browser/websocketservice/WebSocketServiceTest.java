package com.android.letv.browser.websocketservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The LAN remote-control hub on loopback, driven by real WebSocket clients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketServiceTest {
    private ServiceController<WebSocketService> controller;

    private static class Client {
        final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        WebSocket socket;

        Client connect() throws Exception {
            socket = AsyncHttpClient.getDefaultInstance()
                    .websocket("ws://127.0.0.1:5050/live", (String) null, null).get(5, TimeUnit.SECONDS);
            socket.setStringCallback(inbox::add);
            return this;
        }

        String next() throws InterruptedException {
            String s = inbox.poll(30, TimeUnit.SECONDS);
            assertNotNull("no message from the hub", s);
            return s;
        }
    }

    @After
    public void stop() {
        controller.unbind().destroy();
    }

    @Test
    public void clientsRegisterAndRelayAndASilentClientIsDropped() throws Exception {
        controller = Robolectric.buildService(WebSocketService.class).create();
        WebSocketService.WebSocketBinder binder =
                (WebSocketService.WebSocketBinder) controller.get().onBind(new Intent());
        binder.startServer(5050);

        Client a = new Client().connect();
        a.socket.send("{\"from\":\"tv\",\"to\":[],\"ext\":\"\"}");
        assertEquals("[\"tv\"]", new JSONObject(a.next()).getJSONArray("all_client").toString());

        Client b = new Client().connect();
        b.socket.send("{\"from\":\"phone\",\"to\":[\"tv\"],\"ext\":\"\"}");
        assertEquals(2, new JSONObject(b.next()).getJSONArray("all_client").length());
        assertEquals("phone", new JSONObject(a.next()).getString("from"));
        // a second client under a taken name is refused
        Client c = new Client().connect();
        c.socket.send("{\"from\":\"phone\",\"to\":[],\"ext\":\"\"}");
        assertEquals("Name_Conflict", c.next());

        b.socket.send("{\"from\":\"phone\",\"to\":[\"tv\"],\"ext\":\"{\\\"key\\\":\\\"OK\\\"}\"}");
        assertEquals("{\"key\":\"OK\"}", a.next());

        // the phone stops reading, so it answers no more heartbeat pings; the tv keeps answering
        b.socket.pause();
        assertEquals("phone", new JSONObject(a.next()).getString("disconnect_from"));
    }
}
