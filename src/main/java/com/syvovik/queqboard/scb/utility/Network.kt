package com.syvovik.queqboard.scb.utility

import android.app.Application
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.Stream
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.OkHttpWebSocket
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.reactivestreams.Subscriber

/**
 * The one OkHttp client of the app. When the system property "queqboard.server" holds a base URL
 * (e.g. http://127.0.0.1:8089), every request keeps its path and query but goes to that scheme,
 * host and port; without it requests go where the code sends them.
 */
val okHttpClient: OkHttpClient by lazy {
    val builder = OkHttpClient.Builder()
    System.getProperty("queqboard.server")?.let { HttpUrl.get(it) }?.let { server ->
        builder.addInterceptor { chain ->
            val request = chain.request()
            val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }
    builder.build()
}

/**
 * The queue socket of the logged-in station (Parameter.zoneLinksSocket), open while the app is in
 * the foreground.
 */
fun getSocketService(application: Application): SocketViewModel.SocketService =
    Scarlet.Builder()
        .webSocketFactory(ListeningFirstWebSocketFactory(Parameter.zoneLinksSocket))
        .lifecycle(AndroidLifecycle.ofApplicationForeground(application))
        .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
        .build()
        .create(SocketViewModel.SocketService::class.java)

/**
 * Scarlet's OkHttp sockets to [url] on the one client, each connected only once Scarlet listens to
 * it. Scarlet 0.1.12's own factory (newWebSocketFactory) connects while Scarlet subscribes, before
 * it listens: an answer that comes at once (a near server, a busy CPU) is lost, and the connection
 * then waits for it for ever, no longer following the app's pause (the socket outlives its board).
 */
private class ListeningFirstWebSocketFactory(private val url: String) : WebSocket.Factory {
    override fun create(): WebSocket {
        var listener: WebSocketListener? = null
        val keepListener = object : OkHttpWebSocket.ConnectionEstablisher {
            override fun establishConnection(webSocketListener: WebSocketListener) {
                listener = webSocketListener
            }
        }
        val socket = OkHttpWebSocket.Factory(keepListener).create()
        return object : WebSocket by socket {
            override fun open(): Stream<WebSocket.Event> = socket.open().let { events ->
                object : Stream<WebSocket.Event> by events {
                    override fun subscribe(subscriber: Subscriber<in WebSocket.Event>) {
                        events.subscribe(subscriber)
                        listener?.let { okHttpClient.newWebSocket(Request.Builder().url(url).build(), it) }
                    }
                }
            }
        }
    }
}
