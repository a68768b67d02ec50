/*
 * A bound service that runs an AsyncHttpServer websocket endpoint at "/live" and relays JSON
 * messages between named clients. A client registers a name with a string message whose "ext" is
 * empty, or with a pong carrying "from". Later messages relay "ext" to each name listed in "to". A
 * background thread runs every five seconds: it removes clients marked lost, tells the rest they
 * disconnected, and pings everyone. Binding creates the binder and resets the listen-retry budget,
 * startServer is then called through the binder, and unbinding stops the thread and server and
 * clears both client collections.
 */
package com.android.letv.browser.websocketservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service implements com.koushikdutta.async.callback.CompletedCallback {
    private static final String TAG = "WebSocketServer";
    /**
     * Registered clients keyed by their chosen name; loops walk it by index with keyAt and
     * valueAt.
     */
    private ArrayMap<String, ClientConnection> clients = new ArrayMap<String, ClientConnection>();
    private Thread heartBeatThread;
    /**
     * Names queued by sendHeartBeatToAll for removal on the heartbeat thread's next pass.
     */
    private List<String> lostClients = new ArrayList<>();
    private com.koushikdutta.async.http.server.AsyncHttpServer server = new com.koushikdutta.async.http.server.AsyncHttpServer();
    private WebSocketBinder binder;
    /**
     * The port last asked to listen on; onCompleted moves it forward on each retry.
     */
    private int port;
    private int retryCount;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind allows three further listen attempts after an address-in-use error.
        retryCount = 3;
        binder = new WebSocketBinder();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Interrupting wakes the thread from its sleep, and the resulting InterruptedException
        // ends its loop.
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
        if (lostClients != null) {
            lostClients.clear();
        }
        if (clients != null) {
            clients.clear();
        }
        if (server != null) {
            // The error callback is cleared first, so errors raised while stopping do not reach
            // onCompleted, which would call listen again.
            server.setErrorCallback(null);
            server.stop();
            server = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class WebSocketBinder extends Binder {

        /**
         * Matches by socket identity, not by name; returns "" for an unregistered socket, which
         * callers test with TextUtils.isEmpty.
         */
        private String findClientName(WebSocket sock) {
            String key = "";
            if (clients != null) {
                for (int i = 0; i < clients.size(); i++) {
                    if (sock == clients.valueAt(i).getSocket()) {
                        key = clients.keyAt(i);
                        break;
                    }
                }
            }
            return key;
        }

        /**
         * Same identity scan as findClientName, but returns the connection or null.
         */
        private ClientConnection findClientConnection(WebSocket sock) {
            ClientConnection clientConnection = null;
            if (clients != null) {
                for (int i = 0; i < clients.size(); i++) {
                    if (sock == clients.valueAt(i).getSocket()) {
                        clientConnection = clients.valueAt(i);
                        break;
                    }
                }
            }
            return clientConnection;
        }

        /**
         * Only toMsg is sent, and it goes to every client registered at call time.
         */
        private void sendToAll(String fromMsg, String toMsg) {
            if (clients != null) {
                for (int i = 0; i < clients.size(); i++) {
                    clients.valueAt(i).getSocket().send(toMsg);
                }
            }
        }

        /**
         * For names a and b this builds {"all_client":["a","b"]}, and for an empty map
         * {"all_client":[]}. Names are pasted in as they are, without JSON escaping.
         */
        private String getAllClientNames() {
            String CLIENT_NAMES = null;
            if (clients != null) {
                String names = "";
                for (int i = 0; i < clients.size(); i++) {
                    if (i == 0) {
                        names = "\"" + clients.keyAt(i) + "\"";
                    } else {
                        names = names + ",\"" + clients.keyAt(i) + "\"";
                    }
                }
                CLIENT_NAMES = "{\"all_client\":[" + names + "]}";
                Log.d(TAG, "getAllClientName " + CLIENT_NAMES);
            }
            return CLIENT_NAMES;
        }

        /**
         * Registers the "/live" handler first and then listens, so sockets accepted on this port
         * get the callbacks below; listen errors go to onCompleted.
         */
        public void startServer(int portNumber) {
            port = portNumber;

            server.websocket("/live", new com.koushikdutta.async.http.server.AsyncHttpServer.WebSocketRequestCallback() {
                @Override
                public void onConnected(final WebSocket socket, AsyncHttpServerRequest request) {
                    socket.setClosedCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                        @Override
                        public void onCompleted(Exception e) {
                            if (e != null) {
                                Log.e(TAG, "onCompleted---Exceptionis:" + Log.getStackTraceString(e));
                            }
                            // The name is found by socket, so closing an unregistered socket sends
                            // no notice.
                            String key = findClientName(socket);
                            if (!TextUtils.isEmpty(key)) {
                                clients.remove(key);
                                sendToAll(key, "{\"disconnect_from\":\"" + key + "\"}");
                            }
                        }
                    });

                    socket.setDataCallback(new DataCallback() {
                        @Override
                        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, ByteBufferList bb) {
                            // Binary frames are only logged; recycling returns the buffer to the
                            // pool.
                            Log.i(TAG, "onDataAvailable ---bb.size()----is" + bb.remaining());
                            bb.recycle();
                        }
                    });

                    socket.setEndCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                        @Override
                        public void onCompleted(Exception e) {
                            if (e != null) {
                                Log.e(TAG, "setEndCallback ---ex----is" + Log.getStackTraceString(e));
                            }
                        }
                    });

                    socket.setPingCallback(new WebSocket.PingCallback(){
                        @Override
                        public void onPingReceived(String s) {
                            Log.i(TAG, "setPingCallback ---onPingReceived----is" + s);
                        }
                    });

                    /////// ----------Message---------------////////
                    socket.setPongCallback(new WebSocket.PongCallback() {
                        // Heartbeat pings carry {"from":name}, so a pong echoes that name back. If
                        // the payload is not JSON, key stays "" and the lookup below decides as
                        // for that name.
                        @Override
                        public void onPongReceived(String json) {
                            JSONObject jsonObj =  null;
                            String key = "";
                            try {
                                jsonObj = new JSONObject(json);
                                key = jsonObj.getString("from");
                            } catch (JSONException e) {
                                Log.e(TAG, "It's not Json you send is:" + json);
                            }

                            // The name is known, but if this socket is not registered under any
                            // name, another socket holds it and the reply is Name_Conflict.
                            if (clients.containsKey(key)) {
                                String muskKey = findClientName(socket);
                                if (TextUtils.isEmpty(muskKey)) {
                                    socket.send("Name_Conflict");
                                } else {
                                    // A reply clears any pending lost mark and resets the counter,
                                    // so the client gets the full set of pings again.
                                    lostClients.remove(muskKey);
                                    ClientConnection client = findClientConnection(socket);
                                    if (client != null) {
                                        client.setHeartBeatState(0);
                                    }
                                }
                            } else {
                                // An unknown name registers this socket, starts the heartbeat
                                // thread if needed, and replies with the client list.
                                ClientConnection newClient = new ClientConnection(socket);
                                clients.put(key, newClient);
                                newClient.setHeartBeatState(0);
                                startHeartBeatThread();
                                socket.send(getAllClientNames());
                            }
                        }
                    });

                    /////// ---------------Mode Json---------------////////
                    socket.setStringCallback(new WebSocket.StringCallback() {
                        @Override
                        public void onStringAvailable(String json) {
                            // The message must have "from", a "to" array and "ext"; if any is
                            // missing or mistyped, a JSONException makes the sender get an error
                            // string and nothing else happens.
                            JSONObject jsonObj =  null;
                            JSONArray  to      =  null;
                            String     from    =  "";
                            String     info    =  "";
                            try {
                                jsonObj = new JSONObject(json);
                                from = jsonObj.getString("from");
                                to   = jsonObj.getJSONArray("to");
                                info = jsonObj.getString("ext");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                socket.send("It's not Json you send is:" + json);
                                return;
                            }

                            if (TextUtils.isEmpty(from)) {
                                socket.send("Name_Conflict");
                            } else {
                                // Any message from a name cancels a lost mark queued since the
                                // last heartbeat pass.
                                lostClients.remove(from);
                                // An empty "ext" is a registration: the new name is announced as
                                // {"from":name} to the names in "to", and the sender gets the full
                                // list. A taken name gets Name_Conflict.
                                if (TextUtils.isEmpty(info)) {
                                    if (!clients.containsKey(from)) {
                                        ClientConnection newClient = new ClientConnection(socket);
                                        clients.put(from, newClient);
                                        newClient.setHeartBeatState(0);
                                        startHeartBeatThread();
                                        sendToClients(to, "{\"from\":\"" + from + "\"}", from);
                                        socket.send(getAllClientNames());
                                    } else {
                                        socket.send("Name_Conflict");
                                    }
                                } else {
                                    // A non-empty "ext" is relayed as a raw string. A sender
                                    // already removed by the heartbeat gets already_lost and must
                                    // register again.
                                    if (clients.containsKey(from)) {
                                        ((ClientConnection) clients.get(from)).setHeartBeatState(0);
                                        sendToClients(to, info, from);
                                    } else {
                                        socket.send("already_lost");
                                    }
                                }
                            }
                        }
                    });
                }
            });

            server.setErrorCallback(WebSocketService.this);
            server.listen(portNumber);
        }

        /**
         * Names in "to" that are not registered are logged and skipped; an unreadable entry is
         * printed and the loop goes on to the next.
         */
        private void sendToClients(JSONArray to, String info, String from) {
            if (to != null) {
                for (int i = 0; i < to.length(); i++) {
                    String deliverName = "";
                    try {
                        deliverName = (String) to.getString(i);
                        if (clients.containsKey(deliverName)) {
                            ((ClientConnection) clients.get(deliverName)).getSocket().send(info);
                        } else {
                            Log.e(TAG, "Failed from:" + from + "----sendto" + deliverName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Each client gets two heartbeats without an answer before it is marked as lost.
        private void sendHeartBeatToAll() {
            if (clients != null) {
                for (int i = 0; i < clients.size(); i++) {
                    // Trace for a client that stops answering: pass 1 moves it from 0 to 1 and
                    // pings, pass 2 from 1 to 2 and pings, and pass 3 queues it as lost. The next
                    // pass removes it, so a pong before then resets it to 0.
                    if (clients.valueAt(i).getHeartBeatState() == 0) {
                        clients.valueAt(i).setHeartBeatState(1);
                        clients.valueAt(i).getSocket().ping("{\"from\":\"" + clients.keyAt(i) + "\"}");
                    } else if (1 == clients.valueAt(i).getHeartBeatState()) {
                        clients.valueAt(i).setHeartBeatState(2);
                        clients.valueAt(i).getSocket().ping("{\"from\":\"" + clients.keyAt(i) + "\"}");
                    } else {
                        Log.i(TAG, "sendHeartBeatToAll key: " + clients.keyAt(i) + "add to  mLostSocket");
                        lostClients.add(clients.keyAt(i));
                    }
                }
            }
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * At most one heartbeat thread exists while this field is non-null; it starts at the first
     * registration, and onUnbind clears the field.
     */
    private void startHeartBeatThread() {
        if (heartBeatThread == null) {
            Log.i(TAG, "startHeartBeatThread()");
            heartBeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends when onUnbind nulls server or interrupts the sleep.
                        while (server != null && clients != null) {
                            if (binder != null && lostClients != null) {
                                // Removal and disconnect notices come before lostClients is
                                // cleared and the pings are sent, so names queued in this pass are
                                // removed on the next one.
                                for (int i = 0; i < lostClients.size(); i++) {
                                    String lostClient = lostClients.get(i);
                                    System.out.println(TAG + ": HEART_BEAT_MSG remove webSocket is:" + lostClient);
                                    clients.remove(lostClient);
                                    binder.sendToAll(lostClient, "{\"disconnect_from\":\"" + lostClient + "\"}");
                                }
                                lostClients.clear();
                                binder.sendHeartBeatToAll();
                            }
                            // The five-second sleep sets the heartbeat period: a silent client is
                            // queued about fifteen seconds after its last reply.
                            Thread.sleep(5000L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            heartBeatThread.start();
        }
    }

    // Server error callback: retries on a nearby random port while the address is in use.
    @Override
    public void onCompleted(Exception ex) {
        if (ex == null) {
            return;
        }
        Log.i(TAG, "ErrorCallBack onCompleted ex:" + ex.getLocalizedMessage());
        String msg = ex.getMessage();
        // Only "Address already in use" with retries left triggers a retry. Example: port 8080
        // with nextInt(25) returning 9 gives 8080 + 9 + 1 = 8090, so each step moves 1 to 25 ports
        // up.
        if (retryCount > 0 && !TextUtils.isEmpty(msg) && msg.contains("Address already in use")) {
            retryCount--;
            port = port + new Random().nextInt(25) + 1;
            Log.i(TAG, "retry mport is:" + port);
            // Listens again on the same server, whose "/live" handler from startServer is still
            // registered.
            server.listen(port);
        } else if (retryCount <= 0) {
            Log.e(TAG, "Retry listen failed !(Address already in use)");
        }
    }
}
