// The replacement API server standing in for the app's backend (app-api.example): signed forms in, {code, msg, data} with 3DES data out.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valretro.app.net.ThreeDESUtil
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/** A refusal: answered as {code: 0, msg}. */
class Refused(msg: String) : Exception(msg)

fun refuse(msg: String): Nothing = throw Refused(msg)

/** One API call: its form fields, uploaded files and the user its token names. */
class Req(val server: ApiServer, val params: Map<String, String>, val files: Map<String, ByteArray>) {
    operator fun get(key: String) = params[key] ?: ""
    val user: Account? get() = server.tokens[this["user_token"]]
    val login: Account get() = user ?: refuse("请先登录")

    /** One page of [all] as the app's lists have it: {list, page, pageJs, total}; pages count from 1 (page 0 is the first). */
    fun page(all: List<Any?>, size: Int = this["size"].toIntOrNull() ?: 10): Map<String, Any> {
        val page = maxOf(1, this["page"].toIntOrNull() ?: 1)
        return mapOf("list" to all.drop((page - 1) * size).take(size), "page" to page, "pageJs" to maxOf(1, (all.size + size - 1) / size), "total" to all.size)
    }
}

class ApiServer(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    /** Base URL: the value for the app's `app.api.url` and `app.upload.url`. */
    val url = "http://127.0.0.1:${http.address.port}/"
    val gson = Gson()
    val catalogue: JsonObject = JsonParser.parseString(ApiServer::class.java.getResource("/catalogue.json")!!.readText().replace("{base}", url)).asJsonObject
    /** Endpoints by name (the request path); each area's file adds its own. */
    val handlers = HashMap<String, (Req) -> Any?>()
    /** Plain GET pages and files by path. */
    val files = HashMap<String, Pair<String, ByteArray>>()
    val users = ArrayList<Account>()
    val tokens = HashMap<String, Account>()
    private val codes = HashMap<String, String>()
    private val lastCodes = HashMap<String, String>()
    /** Watch history by user id: video id to where it was left, oldest first (the player's getWatchSend removes and re-puts). */
    val watched = HashMap<Int, LinkedHashMap<Int, Watch>>()
    /** Favourites per user id: "vod/<vid>" and "topic/<id>", in the order added (getFavAdd adds, HistoryApi lists and deletes). */
    val favs = HashMap<Int, LinkedHashSet<String>>()
    fun isFav(user: Account?, type: String, id: Int) = user != null && favs[user.id]?.contains("$type/$id") == true

    val account = AccountApi(this)
    val wallet = WalletApi(this)
    val app = AppApi(this)
    val comment = CommentApi(this)
    val vod = VodApi(this)
    val home = HomeApi(this)
    val history = HistoryApi(this)
    val find = FindApi(this)
    val play = PlayApi(this)
    val media = MediaApi(this)
    val book = BookApi(this)
    val comic = ComicApi(this)
    val qr = QrApi(this)
    val feedback = FeedbackApi(this)

    init {
        http.createContext("/") { ex ->
            try {
                serve(ex)
            } finally {
                ex.close()
            }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    /** The SMS gateway stand-in: a new code for a phone and purpose, printed on the console. */
    fun sendCode(tel: String, type: String) {
        val code = (100000..999999).random().toString()
        codes["$type/$tel"] = code
        lastCodes[tel] = code
        println("[sms] $tel ($type): $code")
    }

    /** The last code sent to a phone. */
    fun lastCode(tel: String) = lastCodes[tel]

    /** Checks a code for a phone and purpose; a code serves once. */
    fun useCode(tel: String, type: String, code: String) {
        if (code.isEmpty() || codes["$type/$tel"] != code) refuse("验证码错误")
        codes.remove("$type/$tel")
    }

    /** The stand-in for the pictures the catalogue and the accounts name under static/ (covers, stars, topics, ads, gifts,
     *  comic pages, avatars): one darker solid circle on a mid-tone ground at about the picture's size, its hue a golden-ratio
     *  step on from the file made before it so that neighbours differ, a PNG or a JPEG as the name says; kept with the files. */
    private fun picture(path: String): Pair<String, ByteArray>? {
        val name = path.removePrefix("static/")
        val format = mapOf("png" to "image/png", "jpg" to "image/jpeg")[name.substringAfterLast('.')]
        if (name == path || format == null) return null
        val (w, h) = when {
            Regex("c\\d+-.*").matches(name) -> 720 to 1080 // a comic page
            name.endsWith("x.jpg") -> 400 to 225 // a video's wide picture
            Regex("(vod|book|comic).*").matches(name) -> 300 to 400
            Regex("(ad|topic).*").matches(name) -> 640 to 280
            else -> 160 to 160
        }
        val hue = files.size * 0.618034f % 1
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().run {
            color = Color.getHSBColor(hue, 0.4f, 0.75f)
            fillRect(0, 0, w, h)
            color = Color.getHSBColor(hue, 0.65f, 0.55f)
            val d = minOf(w, h) / 2
            fillOval((w - d) / 2, (h - d) / 2, d, d)
            dispose()
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, name.substringAfterLast('.'), out)
        return format to out.toByteArray()
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        if (ex.requestMethod == "GET") {
            // a picture is made once and kept, under the lock the other changes to the files take
            val (type, bytes) = synchronized(this) { files[path] ?: picture(path)?.also { files[path] = it } } ?: return ex.sendResponseHeaders(404, -1)
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(200, bytes.size.toLong())
            return ex.responseBody.write(bytes)
        }
        val params = HashMap<String, String>()
        val uploads = HashMap<String, ByteArray>()
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary="), params, uploads)
        else String(body, Charsets.UTF_8).split("&").filter { "=" in it }.forEach {
            params[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val answer = JsonObject()
        try {
            if (params["sign"] != sign(params)) refuse("签名错误")
            val handler = handlers[path] ?: refuse("接口不存在：$path")
            // one request at a time, and none while a test reads the state (TestApp.await holds the same lock)
            val data = synchronized(this) { gson.toJson(handler(Req(this, params, uploads)) ?: JsonObject()) }
            answer.addProperty("code", 1)
            answer.addProperty("msg", "成功")
            answer.addProperty("data", encrypt(data))
        } catch (e: Exception) {
            if (e !is Refused) e.printStackTrace()
            answer.addProperty("code", 0)
            answer.addProperty("msg", if (e is Refused) e.message else "服务器错误")
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        fun start(port: Int) = ApiServer(port)

        @JvmStatic
        fun main(args: Array<String>) {
            println("API server on " + start(args.firstOrNull()?.toInt() ?: 8080).url)
        }

        /** The sign RequestBean makes: fields but sign sorted by key, empty ones skipped, k=v&..., MD5, upper-case hex. */
        fun sign(params: Map<String, String>): String {
            val text = params.filterKeys { it != "sign" }.filterValues { it.isNotEmpty() }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
            return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        }

        fun encrypt(data: String): String {
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ThreeDESUtil.KEY.toByteArray(), "DESede"), IvParameterSpec(ThreeDESUtil.IV.toByteArray()))
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray()))
        }

        private fun multipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
            for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
                val head = part.substringBefore("\r\n\r\n", "")
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                if ("filename=" in head) files[name] = content else params[name] = String(content)
            }
        }
    }
}
