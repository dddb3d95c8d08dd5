// The replacement API server standing in for the app's backend: wallet and VIP (plans, orders and the pay page, card codes, coins for VIP days, VIP levels, sign-in, invites).
package stubserver

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class WalletApi(private val s: ApiServer) {
    /** An order: created unpaid; only [paid] (the billing stand-in's answer) applies it. */
    class Order(val no: String, val uid: Int, val type: String, val day: Int, val cion: Int, val money: Int, val paytype: String, val addtime: String) {
        var paid = false
    }

    /** A redemption: a card code or coins for VIP days; type 1 VIP days, 2 coins (day = the amount). */
    class Record(val uid: Int, val from: String, val text: String, val type: Int, val day: Int, val addtime: String)

    val orders = ArrayList<Order>()
    val records = ArrayList<Record>()
    val usedCards = HashMap<String, Int>()
    private val signed = HashMap<Int, LocalDate>()
    private val doubled = HashMap<Int, LocalDate>()
    private val rewards = s.catalogue["signin"].asJsonArray.map { it.asInt }

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    private fun vipEnd(a: Account) = runCatching { LocalDate.parse(a.viptime.take(10)) }.getOrNull()

    /** Adds VIP days from today or from the current end, whichever is later. */
    fun addVip(a: Account, days: Int) {
        val today = LocalDate.now()
        a.viptime = maxOf(today, vipEnd(a) ?: today).plusDays(days.toLong()).toString()
        a.vip = 1
        if (days >= 365) a.year_vip = 1
    }

    /** Brings the user's VIP state and sign-in fields up to today. */
    fun refresh(a: Account) {
        val today = LocalDate.now()
        if (a.vip == 1 && (vipEnd(a) ?: today) < today) a.vip = 0
        val last = signed[a.id]
        a.qdday = if (last == today) 1 else 0
        if (last != today && last != today.minusDays(1)) a.qdnum = 0
        a.qdlist = rewards.mapIndexed { i, c -> mapOf("day" to i + 1, "cion" to c) }
    }

    /** The billing service's answer for an order: paid; applies it once. */
    fun paid(no: String) {
        val o = orders.first { it.no == no }
        if (o.paid) return
        o.paid = true
        val a = s.users.first { it.id == o.uid }
        if (o.type == "vip") addVip(a, o.day) else a.cion += o.cion
        page(o)
    }

    /** The pay page for an order: the stand-in billing page shows its state; a paid order's page tells the app. */
    private fun page(o: Order) {
        val state = if (o.paid) "已支付<script>android.UrlCallback('支付成功','')</script>" else "未支付"
        s.files["pay/${o.no}"] = "text/html; charset=utf-8" to "<html><body><p>订单 ${o.no}</p><p>金额 ¥${o.money}</p><p>$state</p></body></html>".toByteArray()
    }

    /** The VIP pay page a user's payurl names (the app adds &type=vip): the stand-in billing page, unpaid until [paidVip]. */
    fun vipPage(a: Account, paid: Boolean = false) {
        a.payurl = "${s.url}pay/vip/${a.id}?uid=${a.id}"
        val state = if (paid) "已支付<script>android.PayCallback('')</script>" else "未支付"
        s.files["pay/vip/${a.id}"] = "text/html; charset=utf-8" to "<html><body><p>开通VIP</p><p>$state</p></body></html>".toByteArray()
    }

    /** The billing service's answer for the VIP page: paid; adds the first plan's days. */
    fun paidVip(a: Account) {
        addVip(a, s.catalogue["vipPlans"].asJsonArray[0].asJsonObject["day"].asInt)
        vipPage(a, true)
    }

    private fun <T> list(r: Req, all: List<T>, size: Int = 10) = r.page(all, size)

    private fun spent(a: Account) = orders.filter { it.uid == a.id && it.paid }.sumOf { it.money }

    init {
        with(s) {
            val plans = catalogue["vipPlans"].asJsonArray.map { it.asJsonObject }
            val cionPlans = catalogue["cionPlans"].asJsonArray.map { it.asJsonObject }
            val rate = catalogue["rmbtocion"].asInt
            handlers["getPayIndex"] = { r -> r.login.let { refresh(it); mapOf("vip" to it.vip, "viptime" to it.viptime, "list" to plans) } }
            handlers["getPayCion"] = { r -> r.login.let { refresh(it); mapOf("vip" to it.vip, "viptime" to it.viptime, "rmbtocion" to rate, "list" to cionPlans) } }
            handlers["getPaySend"] = { r ->
                val a = r.login
                if (r["type"] == "card") {
                    val card = catalogue["cards"].asJsonArray.map { it.asJsonObject }.find { it["card"].asString == r["card"].trim() } ?: refuse("卡密不存在")
                    if (card["card"].asString in usedCards) refuse("卡密已被使用")
                    usedCards[card["card"].asString] = a.id
                    val vip = card["type"].asString == "vip"
                    val n = if (vip) card["day"].asInt else card["cion"].asInt
                    if (vip) addVip(a, n) else a.cion += n
                    records += Record(a.id, "card", "卡密 ${card["card"].asString}", if (vip) 1 else 2, n, now())
                    mapOf("day" to n)
                } else {
                    val paytype = r["paytype"].takeIf { it == "alipay" || it == "wxpay" } ?: refuse("请选择支付方式")
                    val o = when (r["type"]) {
                        "vip" -> plans.find { it["day"].asString == r["day"] }?.let { Order("P${System.currentTimeMillis()}${orders.size + 1}", a.id, "vip", it["day"].asInt, 0, it["money"].asInt, paytype, now()) }
                        "cion" -> cionPlans.find { it["money"].asString == r["cion"] }?.let { Order("P${System.currentTimeMillis()}${orders.size + 1}", a.id, "cion", 0, it["money"].asInt * rate, it["money"].asInt, paytype, now()) }
                        else -> null
                    } ?: refuse("请选择套餐")
                    orders += o
                    page(o)
                    mapOf("payurl" to "${url}pay/${o.no}", "day" to o.day, "money" to o.money)
                }
            }
            handlers["getPayLists"] = { r ->
                val a = r.login
                list(r, orders.filter { it.uid == a.id }.reversed().map {
                    val what = if (it.type == "vip") "开通${it.day}天VIP" else "充值${it.cion}金币"
                    val pay = if (it.paytype == "alipay") "支付宝" else "微信"
                    mapOf("text" to "$what · $pay · ${if (it.paid) "已支付" else "未支付"}", "name" to what, "addtime" to it.addtime, "cion" to it.money.toString(), "state" to if (it.paid) "1" else "0")
                })
            }
            handlers["getPayCardList"] = { r ->
                val a = r.login
                list(r, records.filter { it.uid == a.id && it.from == r["type"].ifEmpty { "card" } }.reversed())
            }
            handlers["getExchangeIndex"] = { r ->
                val a = r.login
                list(r, catalogue["exchange"].asJsonArray.toList(), r["size"].toIntOrNull() ?: 15) + ("cion" to a.cion)
            }
            handlers["getExchangeSend"] = { r ->
                val a = r.login
                val item = catalogue["exchange"].asJsonArray.map { it.asJsonObject }.find { it["day"].asString == r["day"] } ?: refuse("兑换项目不存在")
                if (a.cion < item["cion"].asInt) refuse("金币不足")
                a.cion -= item["cion"].asInt
                addVip(a, item["day"].asInt)
                Record(a.id, "cion", "${item["cion"].asInt}金币兑换", 1, item["day"].asInt, now()).also { records += it }
            }
            handlers["getUserVip"] = { r ->
                val a = r.login
                val levels = catalogue["vipLevels"].asJsonArray.map { it.asJsonObject }
                val money = spent(a)
                val level = levels.count { it["money"].asInt <= money }
                val next = levels.getOrNull(level)?.let { "再消费${it["money"].asInt - money}元升级到V${level + 1}" } ?: "您已是最高等级"
                mapOf("vip" to level, "cion" to money, "text" to next, "list" to levels)
            }
            handlers["userQuandao"] = { r ->
                val a = r.login
                refresh(a)
                if (a.qdday == 1) refuse("今日已签到")
                a.qdnum = a.qdnum % rewards.size + 1
                a.cion += rewards[a.qdnum - 1]
                a.qdznum++
                signed[a.id] = LocalDate.now()
                a.also { refresh(it) }
            }
            handlers["userFanbei"] = { r ->
                val a = r.login
                refresh(a)
                if (a.qdday != 1) refuse("请先签到")
                if (doubled[a.id] == LocalDate.now()) refuse("今日已领取翻倍奖励")
                doubled[a.id] = LocalDate.now()
                a.cion += rewards[a.qdnum - 1]
                null
            }
            handlers["getUserShare"] = { r ->
                val a = r.login
                val invite = catalogue["invite"].asJsonObject
                val day = invite["day"].asInt
                val link = "${url}page/share?uid=${a.id}"
                // invitations as MainActivity's userInvitatione records them: inviter to invited user
                val invites = home.invitations.filter { it.first != 0 && it.third != 0 }.map { it.first to it.third }
                fun user(u: Account, n: Int) = mapOf("nickname" to u.nickname, "nums" to n, "vipday" to n * day)
                mapOf(
                    "list" to users.sortedByDescending { u -> invites.count { it.first == u.id } }.take(10).map { u -> user(u, invites.count { it.first == u.id }) },
                    "my" to invites.filter { it.first == a.id }.mapNotNull { p -> users.find { it.id == p.second } }.map { user(it, 1) },
                    "share_rules" to invite["rules"],
                    "share_text" to "${catalogue["init"].asJsonObject["shareText"].asString} $link",
                    "share_url" to link
                )
            }
        }
    }
}
