/*
 * Keeps one shared WebSocket connection to the board server and turns its text messages into board
 * updates for the calling activity. callWebSocket builds an instance that schedules reconnect
 * checks on a Handler, and it creates the static client only if none exists yet. Incoming messages
 * are handled on the UI thread by prefix, stored in SavedInstance.map under fixed keys, and
 * reported to the listener with a Constant status. Once connected, a PING goes out every 30
 * seconds, and a check 10 seconds later recycles the connection unless a PONG has arrived.
 * disconnectSocket clears the stored board and drops the client.
 */
package com.syvovik.queqboard.services;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.codebutler.android_websockets.WebSocketClient;
import com.syvovik.queqboard.model.M_Announce;
import com.syvovik.queqboard.model.P_Show_Queues;

import java.net.URI;

public class CallWebSocketService {

    private static String TAG = "CallWebSocketService";

    /**
     * Static, so it outlives any one instance; each instance checks and reuses it, and only
     * disconnectSocket sets it back to null.
     */
    private static WebSocketClient client;
    private Activity activity;
    private Handler handler;
    /**
     * Holds the latest PONG text. sendMessage empties it and the PONG branch fills it, so
     * rReceiveMessage treats an empty value as no reply within the window.
     */
    private static String message_pong = "";

    /**
     * The trailing space matters: the prefix is removed with replace before parsing, which leaves
     * only the JSON payload.
     */
    private String SHOW_QUEUES = "SHOW_QUEUES ";
    private String ANNOUNCE = "ANNOUNCE_QUEUE ";
    private String PONG = "PONG";
    private String BLANK = "BLANK";

    public interface CallBackWebSocketListner {
        void onResponse(boolean success, int status);
    }

    /**
     * Private, so instances come only from callWebSocket. The no-argument Handler binds to the
     * constructing thread's looper, so this must run on a thread that has one.
     */
    private CallWebSocketService(Activity act) {
        this.activity = act;
        handler = new Handler();
        GlobalVar.getInstance(activity);
        // When called from the UI thread, this runs at once and before connectServectSocket. On a
        // first call the client is still null, so it only logs; it retries only when a static
        // client already exists but is down.
        runConnectSocket(activity);
    }

    private void connectServectSocket(CallBackWebSocketListner listener) {
        // An existing client keeps the listener and activity captured when it was built, so a
        // later call's listener receives no callbacks from it.
        if (client == null) {
            client = new WebSocketClient(URI.create(URLRequest.getEndPointWSS(activity)),
                    new WebSocketClient.Listener() {

                        @Override
                        public void onConnect() {
                            Log.e(TAG, "Connected!");
                            // Starts the 30-second PING cycle only once the connection is up.
                            // Removing first leaves at most one cycle across reconnects.
                            handler.removeCallbacks(rSendMessage);
                            handler.postDelayed(rSendMessage, 30000);
                        }

                        @Override
                        public void onMessage(String message) {
                            Log.e("MESSAGE FROM SOCKET : ", message);

                            // Posting to the UI thread lets the listener update views directly and
                            // keeps all SavedInstance.map writes on one thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // If the client has dropped by the time this runs, the
                                        // message is discarded and a connect is started instead.
                                        if (!client.isConnected()) {
                                            client.connect();
                                        } else {

                                            // The branches are tested in order with contains. A
                                            // message holding BLANK anywhere is treated as a clear
                                            // even if it also contains SHOW_QUEUES or ANNOUNCE.
                                            if (!message.equals("") && message.contains(BLANK)) {
                                                // The cleared board replaces the stored one, so a
                                                // later SHOW_QUEUES matching the pre-clear board
                                                // still counts as a change.
                                                P_Show_Queues pShowQueue = Services.clearBoard(activity, "");
                                                SavedInstance.map.put("KEY_BOARD_QUEUELIST", pShowQueue);
                                                listener.onResponse(true, Constant.STATUS_BLANK);
                                            } else if (!message.equals("") && message.contains(SHOW_QUEUES)) {
                                                P_Show_Queues pShowQueue = Services.paserJson(activity, message.replace(SHOW_QUEUES, ""));
                                                // The listener fires only if parsing succeeded and
                                                // both comparisons say the new board differs from
                                                // the stored one, so repeated identical broadcasts
                                                // cause no redraw.
                                                if (pShowQueue != null && !General.compareObjectByHashTable(pShowQueue, (P_Show_Queues) SavedInstance.map.get("KEY_BOARD_QUEUELIST"))) {
                                                    if (!General.compareObjectByParseJSON(pShowQueue, (P_Show_Queues) SavedInstance.map.get("KEY_BOARD_QUEUELIST"))) {
                                                        SavedInstance.map.put("KEY_BOARD_QUEUELIST", pShowQueue);

                                                        listener.onResponse(true, Constant.STATUS_SHOW_QUEUES);
                                                    }
                                                }
                                            } else if (!message.equals("") && message.contains(ANNOUNCE)) {
                                                M_Announce mAnnounce = Services.paserJsonAnnounce(activity, message.replace(ANNOUNCE, ""));
                                                // M_Announce defines no equals, so this compares
                                                // object identity. A freshly parsed announcement
                                                // never matches the stored one, and every parsed
                                                // ANNOUNCE message is stored and reported.
                                                if (mAnnounce != null && !mAnnounce.equals(SavedInstance.map.get("KEY_ANNOUNCE_QUEUE"))) {
                                                    SavedInstance.map.put("KEY_ANNOUNCE_QUEUE", mAnnounce);

                                                    listener.onResponse(true, Constant.STATUS_ANNOUNCE);
                                                }
                                            } else if (!message.equals("") && message.contains(PONG)) {
                                                // Only records the reply; rReceiveMessage inspects
                                                // it on its next run.
                                                message_pong = message;
                                            } else {
                                                Log.e(TAG, message);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onMessage(byte[] data) {
                            // Binary frames are only logged, and toString on a byte array prints
                            // its identity rather than its bytes.
                            Log.e(TAG, data.toString());
                        }

                        @Override
                        public void onDisconnect(int code, String reason) {
                            // Reports the error first, then keeps retrying every second through
                            // rConnect until the client is connected again.
                            listener.onResponse(false, Constant.STATUS_ERROR);

                            if (client != null) {
                                client.disconnect();
                            }
                            Log.e(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));

                            // Only the removal is governed by this if; the postDelayed on the next
                            // line always runs, which leaves a single pending rConnect.
                            if (handler != null)
                                handler.removeCallbacks(rConnect);
                            handler.postDelayed(rConnect, 1000);
                        }

                        @Override
                        public void onError(Exception error) {
                            if (client != null) {
                                client.disconnect();
                            }
                            if (handler != null)
                                handler.removeCallbacks(rConnect);
                            handler.postDelayed(rConnect, 1000);
                            Log.e(TAG, "Error!", error);
                            error.printStackTrace();
                        }
                    }, null);
            client.connect();
        }
    }

    /**
     * Each call builds a new instance with its own Handler and runnables, even when the static
     * client already exists.
     */
    public static void callWebSocket(Activity activity, CallBackWebSocketListner listener) {
        CallWebSocketService wsi = new CallWebSocketService(activity);
        wsi.connectServectSocket(listener);
    }

    private void runConnectSocket(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (client != null && !client.isConnected()) {
                    client.connect();
                    Log.e("runConnectSocket", "runConnectSocket Connect");
                    // Rechecks one second later and keeps looping until the client is connected or
                    // has been set to null.
                    handler.postDelayed(this, 1000);
                } else {
                    Log.e("runConnectSocket", "runConnectSocket Not Connect");
                }
            }
        });
    }

    /**
     * Shared retry loop for disconnects and errors: connect, then check again one second later
     * until connected; the else branch clears any leftover posts.
     */
    private final Runnable rConnect = new Runnable() {
        @Override
        public void run() {
            if (client != null && !client.isConnected()) {
                client.connect();
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(rConnect);
            }
        }
    };

    /**
     * While connected, sends PING, reschedules itself for 30 seconds, and schedules the PONG check
     * for 10 seconds later. For example, connecting at t=0 gives PINGs at 30 s and 60 s and checks
     * at 40 s and 70 s. When the client is down the cycle ends, and onConnect restarts it.
     */
    private final Runnable rSendMessage = new Runnable() {
        @Override
        public void run() {
            if (client != null && client.isConnected()) {
                sendMessage();
                handler.postDelayed(this, 30000);
                handler.postDelayed(rReceiveMessage, 10000);
            } else {
                handler.removeCallbacks(rSendMessage);
            }
        }
    };

    private void sendMessage() {
        try {
            client.send("PING");
            // Cleared after the send, so a PONG left over from an earlier cycle cannot satisfy
            // this cycle's check.
            message_pong = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Runnable rReceiveMessage = new Runnable() {
        @Override
        public void run() {
            // A non-empty message_pong means a reply came within the 10 seconds after the PING.
            // Otherwise the connection is recycled by disconnecting and then connecting.
            if (client != null && !message_pong.equals("")) {
                handler.removeCallbacks(rReceiveMessage);
            } else {
                if (client != null) {
                    client.disconnect();
                    client.connect();
                }
            }
        }
    };

    /**
     * Does nothing when no client exists. Clears the stored board, and setting client to null
     * makes the next callWebSocket build a fresh client with that call's listener.
     */
    public static void disconnectSocket(Activity activity) {
        if (client != null) {
            // Clear saved instance
            P_Show_Queues pShowQueue = Services.clearBoard(activity, "");
            SavedInstance.map.put("KEY_BOARD_QUEUELIST", pShowQueue);

            client.disconnect();
            client = null;
        }
    }
}
