// The replacement API server standing in for the app's backend: QR login of another device (the web side shows a code, the app confirms it).
package stubserver

import java.util.UUID

/** A login code the web side shows; [user] is set once the app user who scanned it confirms. */
class QrCode(val token: String) {
    var scanned: Account? = null
    var user: Account? = null
}

class QrApi(s: ApiServer) {
    val codes = HashMap<String, QrCode>()

    /** The web page showing a login code: it encodes "yhcmslog-" + the token answered. */
    fun create() = UUID.randomUUID().toString().replace("-", "").also { codes[it] = QrCode(it) }

    init {
        with(s) {
            /** A code still waiting for its login. */
            fun open(r: Req) = codes[r["token"]]?.takeIf { it.user == null } ?: refuse("二维码已失效")
            handlers["qrcodeInit"] = { r ->
                val u = r.login
                open(r).scanned = u
                null
            }
            handlers["qrcodeLog"] = { r ->
                val u = r.login
                val c = open(r)
                if (c.scanned != u) refuse("请重新扫码")
                c.user = u
                null
            }
            handlers["qrcodeDel"] = { r ->
                r.login
                codes.remove(open(r).token)
                null
            }
        }
    }
}
