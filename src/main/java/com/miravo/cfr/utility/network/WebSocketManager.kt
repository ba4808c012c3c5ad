package com.miravo.cfr.utility.network

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One WebSocket to [url] (moved to the backend setting by NetworkConstants.rebase). Text frames
 * are emitted on webSocketObservable from OkHttp's thread; the client sends nothing.
 */
class WebSocketManager(private val url: String) {

    private var subject = PublishSubject.create<String>()
    private var webSocket: WebSocket? = null

    val webSocketObservable: Observable<String>
        @JvmName("webSocketObservable") get() = subject

    fun getWebSocketObservable(): Observable<String> = subject

    fun connect() {
        if (webSocket != null) return
        if (subject.hasComplete() || subject.hasThrowable()) subject = PublishSubject.create()
        val request = Request.Builder().url(NetworkConstants.rebase(url)).build()
        webSocket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                subject.onNext(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // A failure after disconnect() is not reported.
                if (this@WebSocketManager.webSocket === webSocket) {
                    this@WebSocketManager.webSocket = null
                    subject.onError(t)
                }
            }
        })
    }

    fun disconnect() {
        val socket = webSocket ?: return
        webSocket = null
        socket.close(1000, null)
        subject.onComplete()
    }
}
