/*
 * STAND-IN for com.codebutler:android-websockets' WebSocketClient, which no registry serves. It
 * hands the WebSocket work to OkHttp through the app's one client (utility/Network.kt), with only
 * the members the app calls. Callbacks come on OkHttp's thread, as the original's came on its own.
 */
package com.codebutler.android_websockets;

import com.syvovik.queqboard.scb.utility.NetworkKt;

import java.net.URI;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI uri;
    private final Listener listener;
    private WebSocket webSocket;
    private volatile boolean connected;

    /**
     * extraHeaders is ignored in this stub, so no extra handshake headers are sent, unlike the
     * codebutler client, which writes them into its handshake request.
     */
    public WebSocketClient(URI uri, Listener listener, List<?> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
    }

    /** Opens the socket unless one is open or opening. */
    public synchronized void connect() {
        if (webSocket != null) return;
        webSocket = NetworkKt.getOkHttpClient().newWebSocket(new Request.Builder().url(uri.toString()).build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response response) {
                        if (current(ws)) {
                            connected = true;
                            listener.onConnect();
                        }
                    }

                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        if (current(ws)) listener.onMessage(text);
                    }

                    @Override
                    public void onMessage(WebSocket ws, okio.ByteString bytes) {
                        if (current(ws)) listener.onMessage(bytes.toByteArray());
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        if (ended(ws)) listener.onDisconnect(code, reason);
                        ws.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket ws, Throwable t, Response response) {
                        if (ended(ws)) listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                    }
                });
    }

    /** Closes the socket; a socket closed here reports nothing more. */
    public synchronized void disconnect() {
        if (webSocket != null) webSocket.cancel();
        webSocket = null;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String message) {
        WebSocket ws = webSocket;
        if (ws != null) ws.send(message);
    }

    private synchronized boolean current(WebSocket ws) {
        return ws == webSocket;
    }

    private synchronized boolean ended(WebSocket ws) {
        if (ws != webSocket) return false;
        webSocket = null;
        connected = false;
        return true;
    }
}
