// The replacement API server standing in for the app's backend: accounts (login by password or SMS code, register, user info).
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
}

class AccountApi(private val s: ApiServer) {
    private val tel = Regex("1\\d{10}")

    fun byTel(tel: String) = s.users.find { it.tel == tel }

    fun add(tel: String, pass: String) = Account(1000 + s.users.size + 1, tel, pass).also { s.users += it }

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
        }
    }
}
