/*
 * Keeps one lazily created Socket.IO client per process. Its URL is read from a system property
 * with a built-in default. Each read of socket calls connect() before returning the client.
 */
package com.valretro.app.net.socket

import io.socket.client.IO
import io.socket.client.Socket

/**
 * 弹幕 Socket.IO 连接（单例，取用时连接）
 */
class SingleSocket private constructor() {
    private val s: Socket by lazy { IO.socket(System.getProperty("app.socket.url", "http://app-api.example:2120")) }
    val socket: Socket get() = s.connect()

    companion object {
        private val single by lazy { SingleSocket() }
        fun getInstance() = single
    }
}
