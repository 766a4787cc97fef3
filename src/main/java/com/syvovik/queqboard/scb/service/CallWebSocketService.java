/*
 * Keeps one websocket to the queue server and turns its text frames into a stored queue list plus
 * listener callbacks. callWebSocket builds an instance whose Handler runs a watchdog that
 * reconnects every DELAY_CONNECT_SOCKET ms, and it creates the static client only if none exists.
 * Once connected, a PING goes out every 30 s, and if no PONG arrives within 10 s the socket is
 * reopened. INIT frames replace the list kept in SavedInstance, EVENT frames add, clear or remove
 * entries, and each change is reported through CallBackWebSocketListener.
 * disconnectAndClearInstances closes the client and removes the scheduled runnables.
 */
package com.syvovik.queqboard.scb.service;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.syvovik.queqboard.scb.application.ConstantKt;
import com.syvovik.queqboard.scb.helper.FilterQueue;
import com.syvovik.queqboard.scb.model.M_Call;
import com.syvovik.queqboard.scb.model.P_Init;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallWebSocketService {
    /**
     * Static, so every instance shares one socket; connectServerSocket builds a new one only after
     * disconnectAndClearInstances sets this back to null.
     */
    private static WebSocketClient client;

    private String TAG = this.getClass().getSimpleName();
    private String PONG = "PONG";
    private String INIT = "INIT ";
    private String EVENT = "EVENT ";
    private String EVENT_CAL = "CAL";
    private String EVENT_CLEAR = "CLR";
    private String EVENT_FIN = "FIN";
    private String EVENT_MVO = "MVO";

    private Handler handler;
    /**
     * Emptied when a PING is sent and set to the PONG frame on receipt; rReceiveMessage reads it
     * 10 s after each PING to decide whether the link is alive.
     */
    private static String message_pong = "";
    /**
     * Start of the current rate window in epoch seconds; the initial 0 makes the first CAL event
     * always open a new window.
     */
    private long lastCalling = 0;
    private int callingCount = 1;
    /**
     * Parsed lazily from GlobalVar's call_limit, then cached for the rest of this instance's life.
     */
    private Pair<Long, Long> callLimit = null;
    private int DELAY_CONNECT_SOCKET = 12345;

    private CallBackWebSocketListener mListener;

    private CallWebSocketService(CallBackWebSocketListener mListener) {
        this.mListener = mListener;
        // The no-argument Handler binds to the calling thread's Looper, so the factory must run on
        // a thread that has one; every runnable below runs on that thread.
        handler = new Handler();
        handler.postDelayed(connectRunnable, DELAY_CONNECT_SOCKET);
    }

    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the null check, so the watchdog keeps ticking even while
            // client is null and stops only when disconnectAndClearInstances removes it.
            handler.postDelayed(this, DELAY_CONNECT_SOCKET);
            if (client == null) {
                return;
            }

            if (!client.isConnected()) {
                client.connect();
            }
        }
    };

    /**
     * Fast retry queued after a disconnect or error: it calls connect once a second until the
     * client reports connected, then ends its own chain.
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

    private final Runnable rSendMessage = new Runnable() {
        @Override
        public void run() {
            // Each round sends a PING, queues the next round in 30 s and a PONG check in 10 s; a
            // missing or closed client ends the chain until onConnect starts it again.
            if (client == null || !client.isConnected()) {
                handler.removeCallbacks(rSendMessage);
            } else {
                sendMessage();
                handler.postDelayed(this, 30000);
                handler.postDelayed(rReceiveMessage, 10000);
            }
        }
    };

    private final Runnable rReceiveMessage = new Runnable() {
        @Override
        public void run() {
            if (client == null) {
                return;
            }

            // sendMessage emptied this right after the PING, so a non-empty value means a PONG
            // came in during the last 10 s.
            if (!message_pong.equals("")) {
                // Socket connection is alive
                handler.removeCallbacks(rReceiveMessage);
            } else {
                // No PONG received, reconnect the socket
                client.disconnect();
                client.connect();
            }
        }
    };

    /**
     * Fixed-window limit on CAL events. Example with a limit of "3/10": the first call opens a
     * window and returns true; within the next 10 s, callingCount 1 and then 2 pass the check, and
     * 3 < 3 fails. So three calls pass per window, and the rest are dropped until 10 s after the
     * window start, when the count resets to 1.
     */
    private Boolean isCallLimit() {
        long timeMillis = System.currentTimeMillis();
        long time = timeMillis / 1000;
        long timeDiff = time - lastCalling;
        if (timeDiff < getCallLimit().second) {
            return callingCount++ < getCallLimit().first;
        } else {
            callingCount = 1;
            lastCalling = time;
        }
        return true;
    }

    private Pair<Long, Long> getCallLimit() {
        if (callLimit == null) {
            String str = GlobalVar.INSTANCE.getCall_limit();
            // Expects "count/seconds"; a string without "/" or with non-numbers throws here,
            // callLimit stays null, and onMessage's catch drops the frame.
            String[] limitArr = str.split("/");
            callLimit = new Pair<>(Long.parseLong(limitArr[0]), Long.parseLong(limitArr[1]));
        }
        return callLimit;
    }


    private void connectServerSocket(CallBackWebSocketListener listener) {

        // A later callWebSocket while the client exists skips this block, so the existing client
        // keeps reporting to the listener captured when it was built.
        if (client == null) {

            Log.e(TAG, URLRequestKt.getEndPointWSS());

            client = new WebSocketClient(URI.create(URLRequestKt.getEndPointWSS()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    Log.e(TAG, "Connected!");
                    // First PING goes out 30 s after connecting. A chain left pending from before a
                    // reconnect is dropped first, so one chain runs.
                    handler.removeCallbacks(rSendMessage);
                    handler.postDelayed(rSendMessage, 30000);
                }


                @Override
                public void onMessage(String message) {

                    Log.e("MESSAGE FROM SOCKET : ", message);

                    FilterQueue queue = new FilterQueue();
                    int roomID = GlobalVar.INSTANCE.getShow_only_room();
                    try {
                        // A frame that arrives while the client reports not connected triggers a
                        // reconnect and is dropped unparsed.
                        if (!client.isConnected()) {
                            client.connect();
                        } else {
                            // Branches test contains in the order INIT, EVENT, PONG, so a frame
                            // holding more than one marker goes to the first match.
                            if (!message.equals("") && message.contains(INIT)) {
                                // INIT DATA
                                String jsonObjectString = new StringBuilder(message
                                        .replace(INIT, "{mInitArrayList:"))
                                        .append("}")
                                        .toString();
                                // The prefix becomes a field name wrapping the array, so "INIT
                                // [{..},{..}]" turns into "{mInitArrayList:[{..},{..}]}", which
                                // Gson maps onto P_Init; the list is then narrowed with OnlyRoom
                                // for the configured room before it replaces the stored one.
                                P_Init pInit = new Gson().fromJson(jsonObjectString, P_Init.class);
                                pInit.setmInitArrayList(queue.OnlyRoom(pInit.getmInitArrayList(), roomID));
                                SavedInstance.INSTANCE.getMap().put(ConstantKt.getKEY_BOARD_QUEUELIST(), pInit);

                                listener.onResponse(true, ConstantKt.getSTATUS_INIT(), -1);


                            } else if (!message.equals("") && message.contains(EVENT)) {
                                // EVENT DATA
                                String jsonObjectString = message
                                        .replace(EVENT, "");
                                // Stripping "EVENT " leaves one M_Call object in JSON; events for
                                // which OnlyRoom returns false are ignored with no callback.
                                M_Call call = new Gson().fromJson(jsonObjectString, M_Call.class);
                                if (!queue.OnlyRoom(call, roomID)) {
                                    return;
                                }

                                if (call.getEvent_type().equals(EVENT_CAL)) {

                                    // CAL events past the rate limit are dropped silently: the
                                    // list isn't changed and no callback fires.
                                    if (isCallLimit()) {
                                        setQueueValue(call, listener);
                                    }

                                } else if (call.getEvent_type().equals(EVENT_CLEAR)) {
                                    clearQueue(call, listener);

                                } else if (call.getEvent_type().equals(EVENT_FIN) || call.getEvent_type().equals(EVENT_MVO)) {
                                    Log.d(TAG, "call event " + call.getEvent_type());
                                    Log.d(TAG, "board_style : " + GlobalVar.INSTANCE.getBoard_style());
                                    removeQueueFinish(call, listener, call.getEvent_type());
                                }

                            } else if (!message.equals("") && message.contains(PONG)) {
                                Log.i("receiveMessage", "PONG");
                                message_pong = message;
                            } else {
                                Log.e(TAG, message);
                            }
                        }
                    } catch (Exception e) {
                        // A parse error, a missing stored list or a bad call_limit lands here and
                        // drops only the current frame.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMessage(byte[] data) {
                    Log.e(TAG, "onMessage : " + Arrays.toString(data));
                }

                @Override
                public void onDisconnect(int code, String reason) {

                    // The listener hears STATUS_ERROR first; then a fast reconnect is queued, and
                    // removeCallbacks keeps a single rConnect chain.
                    listener.onResponse(false, ConstantKt.getSTATUS_ERROR(), -1);
                    if (client != null) {
                        client.disconnect();
                    }
                    Log.e(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));


                    if (handler != null) {
                        handler.removeCallbacks(rConnect);
                        handler.postDelayed(rConnect, 1000);
                    }
                }

                @Override
                public void onError(Exception error) {
                    // Errors take the same fast-reconnect path as a disconnect, but the listener
                    // is not notified.
                    if (client != null) {
                        client.disconnect();
                    }
                    if (handler != null) {
                        handler.removeCallbacks(rConnect);
                        handler.postDelayed(rConnect, 1000);
                    }

                    Log.e(TAG, "Error!", error);
                    error.printStackTrace();


                }
            }, null);

            client.connect();
        }
    }

    /**
     * Requires a list stored by an earlier INIT; without one, the dereference throws and
     * onMessage's catch drops the event. Every entry with the event's q_id is removed, and i--
     * rechecks the slot an element just shifted into, so adjacent duplicates aren't skipped. The
     * callback carries STATUS_EVENT_FIN or STATUS_EVENT_MVO along with that q_id.
     */
    private void removeQueueFinish(M_Call call, CallBackWebSocketListener listener, String event) {
        P_Init listCall = (P_Init) SavedInstance.INSTANCE.getMap().get(ConstantKt.getKEY_BOARD_QUEUELIST());
        for (int i = 0; i < listCall.getmInitArrayList().size(); i++) {
            if (listCall.getmInitArrayList().get(i).getQ_id() == call.getQ_id()) {
                listCall.getmInitArrayList().remove(i);
                i--;
            }
        }
        int STATUS = event.equals(EVENT_FIN) ? ConstantKt.getSTATUS_EVENT_FIN() : ConstantKt.getSTATUS_EVENT_MVO();
        SavedInstance.INSTANCE.getMap().put(ConstantKt.getKEY_BOARD_QUEUELIST(), listCall);
        listener.onResponse(true, STATUS, call.getQ_id());
    }

    /**
     * Reports STATUS_EVENT_CLR with the event's id only when its datetime, read as "yyyy-MM-dd
     * HH:mm:ss" in the device's default time zone, is not later than now. A future time or an
     * unparsable string gives no callback, and the stored list is never changed here.
     */
    private void clearQueue(M_Call call, CallBackWebSocketListener listener) {
        try {
            Long time = System.currentTimeMillis();
            Log.d(TAG, "Time :" + time);
            String dateTime = call.getDatetime();
            int qId = call.getId();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = format.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Long time2 = cal.getTimeInMillis();
            Log.d(TAG, "Time Reset :" + time2);
            if (time >= time2) {
                Log.d(TAG, "clear queue");
                listener.onResponse(true, ConstantKt.getSTATUS_EVENT_CLR(), qId);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Puts the called entry at index 0 so the newest call comes first, after removing the first
     * existing entry with the same q_no (ignoring case) and the same r_id. Example: [A12/room 1,
     * B03/room 2] plus a call for A12/room 1 gives [new A12, B03]. With no stored list, a new
     * P_Init is used.
     */
    private void setQueueValue(M_Call call, CallBackWebSocketListener listener) {
        P_Init addCall = (P_Init) SavedInstance.INSTANCE.getMap().get(ConstantKt.getKEY_BOARD_QUEUELIST());
        int queueSize = 0;
        if (addCall != null) {
            queueSize = addCall.getmInitArrayList().size();
        } else {
            addCall = new P_Init();
        }
        Log.d(TAG, "queue pInit: " + queueSize);

        List<M_Call> listCall = addCall.getmInitArrayList();
        int matchedIndex = -1;

        for (M_Call m : listCall) {
            if (m.getQ_no().equalsIgnoreCase(call.getQ_no()) && m.getR_id() == call.getR_id()) {
                matchedIndex = listCall.indexOf(m);
                break;
            }
        }

        if (matchedIndex != -1)
            listCall.remove(matchedIndex);

        addCall.getmInitArrayList().add(0, call);

        // The call is also stored as the one to announce, and both keys are written before the
        // listener is told, so it reads the updated data.
        SavedInstance.INSTANCE.getMap().put(ConstantKt.getKEY_ANNOUNCE_QUEUE(), call);
        SavedInstance.INSTANCE.getMap().put(ConstantKt.getKEY_BOARD_QUEUELIST(), addCall);
        listener.onResponse(true, ConstantKt.getSTATUS_EVENT(), -1);
    }


    public interface CallBackWebSocketListener {
        void onResponse(boolean status, int statusCode, int id);
    }

    /**
     * Each call makes a new instance with its own Handler and watchdog, but all instances share
     * the static client.
     */
    public static CallWebSocketService callWebSocket(CallBackWebSocketListener listener) {
        CallWebSocketService connect = new CallWebSocketService(listener);
        connect.connectServerSocket(listener);
        return connect;
    }

    private void sendMessage() {
        try {
            client.send("PING");
            // Emptied after the send, so the 10 s check counts only a PONG that arrives after this
            // PING.
            message_pong = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling client lets a later callWebSocket build a fresh socket, and all four runnables are
     * removed from this instance's handler. Callbacks on the old client refer to the listener
     * passed when it was built, not to mListener.
     */
    public void disconnectAndClearInstances() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
        handler.removeCallbacks(rConnect);
        handler.removeCallbacks(rReceiveMessage);
        handler.removeCallbacks(rSendMessage);
        handler.removeCallbacks(connectRunnable);
        mListener = null;
    }

}
