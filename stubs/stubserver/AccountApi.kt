// The replacement API server standing in for the app's backend: accounts (login by password or SMS code, register, user info,
// passwords, bound phone, profile and avatar, cancelling the account).
package stubserver

import java.util.UUID

/** A user; its fields are the keys of the app's User bean. */
class Account(val id: Int, var tel: String, @Transient var pass: String) {
    var nickname = "用户" + tel.takeLast(4)
    var pic = ""
    var sex = 0
    var vip = 0
    var viptime = ""
    var year_vip = 0
    var cion = 0
    var ticket = 0
    var qdday = 0
    var qdnum = 0
    var qdznum = 0
    var qdlist = listOf<Map<String, Int>>()
    var payurl = ""
}

class AccountApi(private val s: ApiServer) {
    private val tel = Regex("1\\d{10}")
    private var lastId = 1000
    /** Keys getUserVerifytel gives for the account that proved itself, each good for one getUserEdittel. */
    private val ckeys = HashMap<String, Account>()

    fun byTel(tel: String) = s.users.find { it.tel == tel }

    fun add(tel: String, pass: String) = Account(++lastId, tel, pass).also { it.pic = s.url + "static/avatar${it.id}.png"; s.users += it; s.wallet.vipPage(it) }

    init {
        with(s) {
            /** A login answers the user with a new token. */
            fun signIn(a: Account) = gson.toJsonTree(a).asJsonObject.apply {
                addProperty("token", UUID.randomUUID().toString().replace("-", "").also { tokens[it] = a })
            }
            handlers["getLoginType"] = { mapOf("regcode" to catalogue["regcode"].asInt) }
            handlers["sendPhoneCode"] = { r ->
                val type = r["type"].ifEmpty { "reg" }
                val phone = r["tel"].ifEmpty { r.login.tel }
                if (!tel.matches(phone)) refuse("请输入正确的手机号")
                if (type == "reg" && byTel(phone) != null) refuse("该手机号已注册")
                if (type == "tel" && byTel(phone) == null) refuse("该手机号未注册")
                sendCode(phone, type)
                null
            }
            handlers["login"] = { r -> signIn(byTel(r["tel"])?.takeIf { it.pass.isNotEmpty() && it.pass == r["pass"] } ?: refuse("手机号或密码错误")) }
            handlers["loginCodelog"] = { r ->
                useCode(r["tel"], "log", r["code"])
                signIn(byTel(r["tel"]) ?: add(r["tel"], ""))
            }
            handlers["register"] = { r ->
                if (!tel.matches(r["tel"])) refuse("请输入正确的手机号")
                if (r["pass"].length < 6) refuse("密码至少6位")
                if (byTel(r["tel"]) != null) refuse("该手机号已注册")
                add(r["tel"], r["pass"])
            }
            handlers["userInfo"] = { r -> r.login.also { wallet.refresh(it) } }
            fun newPass(pass: String) = pass.takeIf { it.length >= 6 } ?: refuse("密码至少6位")
            handlers["userRegister"] = { r ->
                if (!tel.matches(r["tel"])) refuse("请输入正确的手机号")
                newPass(r["pass"])
                if (byTel(r["tel"]) != null) refuse("该手机号已注册")
                useCode(r["tel"], "reg", r["code"])
                add(r["tel"], r["pass"])
            }
            /** Logged in: the user's own password; logged out: the password of the phone given. */
            handlers["userPass"] = { r ->
                val a = if (r["tel"].isEmpty()) r.login else byTel(r["tel"]) ?: refuse("该手机号未注册")
                newPass(r["pass"])
                useCode(a.tel, "tel", r["code"])
                a.pass = r["pass"]
                null
            }
            handlers["getUserVerifytel"] = { r ->
                val a = r.login
                if (r["code"].isNotEmpty()) useCode(a.tel, "tel", r["code"])
                else if (a.pass.isEmpty() || a.pass != r["pass"]) refuse("密码错误")
                mapOf("cKey" to UUID.randomUUID().toString().also { ckeys[it] = a })
            }
            handlers["getUserEdittel"] = { r ->
                val a = r.login
                if (ckeys[r["ckey"]] != a) refuse("请先验证原手机号")
                if (!tel.matches(r["tel"])) refuse("请输入正确的手机号")
                if (byTel(r["tel"]) != null) refuse("该手机号已被绑定")
                useCode(r["tel"], "log", r["code"])
                ckeys.remove(r["ckey"])
                a.tel = r["tel"]
                tokens.values.removeAll { it == a }
                signIn(a)
            }
            handlers["getUserEdit"] = { r -> r.login.apply { nickname = r["nickname"].trim().ifEmpty { refuse("昵称不能为空") } } }
            handlers["getUserSex"] = { r -> r.login.apply { sex = r["sex"].toIntOrNull()?.takeIf { it in 0..2 } ?: refuse("性别错误") } }
            /** The avatar upload (multipart, field file): kept as a file of this server, shown as the user's pic. */
            handlers["user/uppic"] = { r ->
                val a = r.login
                val path = "avatar/${a.id}-${System.nanoTime()}.png"
                files[path] = "image/png" to (r.files["file"] ?: refuse("请选择图片"))
                a.pic = url + path
                mapOf("pic" to a.pic)
            }
            handlers["getUserCancel"] = { r ->
                val a = r.login
                useCode(a.tel, "tel", r["code"])
                users.remove(a)
                tokens.values.removeAll { it == a }
                ckeys.values.removeAll { it == a }
                null
            }
        }
    }
}
