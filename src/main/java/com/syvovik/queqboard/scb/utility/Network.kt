package com.syvovik.queqboard.scb.utility

import android.app.Application
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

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
        .webSocketFactory(okHttpClient.newWebSocketFactory(Parameter.zoneLinksSocket))
        .lifecycle(AndroidLifecycle.ofApplicationForeground(application))
        .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
        .build()
        .create(SocketViewModel.SocketService::class.java)
