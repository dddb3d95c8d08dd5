// The replacement API server's live danmaku: a minimal Socket.IO server (Engine.IO 4, long-polling only) for the app's SingleSocket.
// A client's "login" event puts it in the room it names; the server's emit reaches every client in a room.
package stubserver

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DanmakuSocket {
    private class Client {
        val queue = LinkedBlockingQueue<String>()
        @Volatile var room = ""
    }

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val clients = ConcurrentHashMap<String, Client>()
    /** The value for the app's `app.socket.url`. */
    val url = "http://127.0.0.1:${http.address.port}"

    init {
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.createContext("/socket.io/") { ex ->
            try {
                serve(ex)
            } finally {
                ex.close()
            }
        }
        // started from a daemon thread, so that the server's own thread does not keep the JVM alive
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
    }

    /** Sends an event with a JSON argument to every client in [room]. */
    fun emit(room: String, event: String, json: String) {
        clients.values.filter { it.room == room }.forEach { it.queue += "42[\"$event\",$json]" }
    }

    /** The rooms the connected clients are in. */
    fun rooms() = clients.values.map { it.room }

    private fun serve(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val sid = query["sid"]
        val client = sid?.let { clients[it] }
        val answer = when {
            sid == null -> UUID.randomUUID().toString().let {
                clients[it] = Client()
                "0{\"sid\":\"$it\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,\"maxPayload\":1000000}"
            }
            client == null -> return ex.sendResponseHeaders(400, -1)
            ex.requestMethod == "POST" -> {
                String(ex.requestBody.readBytes(), Charsets.UTF_8).split('\u001e').forEach { packet(sid, client, it) }
                "ok"
            }
            else -> StringBuilder(client.queue.poll(20, TimeUnit.SECONDS) ?: "2").apply {
                while (true) append('\u001e').append(client.queue.poll() ?: break)
            }.toString()
        }
        val bytes = answer.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=UTF-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun packet(sid: String, client: Client, p: String) {
        when {
            p.startsWith("40") -> client.queue += "40{\"sid\":\"$sid\"}"
            p.startsWith("42") -> {
                val args = JsonParser.parseString(p.substring(2)).asJsonArray
                if (args[0].asString == "login") client.room = args[1].asString
            }
            p.startsWith("41") || p == "1" -> clients.remove(sid)?.queue?.add("6")
        }
    }
}
