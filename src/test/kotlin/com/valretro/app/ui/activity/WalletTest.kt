/*
 * Exercises VipPayActivity, the pay page, card codes, the exchange centre, sign-in, VIP levels and
 * invitations under Robolectric, checking both the screens and the account and wallet state on the
 * server held by TestApp. order is the shared path into payments. It opens the pay screen and
 * picks a plan. It then starts the pay page with request code 2004 and returns the order number
 * cut from the end of the page URL. Tests mark that order paid with server.wallet.paid. Each test
 * logs in its own account, and several assert that balances such as cion and vip start at zero.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Wallet and VIP, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val server = TestApp.server

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Waits for the latest toast to equal msg and answers whether it ever did.
     */
    private fun toast(msg: String) = TestApp.await { ShadowToast.getTextOfLatestToast() == msg }

    /** Item [i] of a list once it is laid out. */
    private fun item(a: Activity, list: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        // RecyclerView binds rows only after layout, so the holder for position i is polled before
        // the second lookup reads it.
        assertTrue(TestApp.await { rv.findViewHolderForAdapterPosition(i) != null })
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The texts of view [id] in every item of a list. */
    private fun texts(a: Activity, list: Int, id: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(list)
        // Counts the rows from the adapter, so rows that are not yet bound are waited for one by
        // one through item.
        return (0 until rv.adapter!!.itemCount).map { item(a, list, it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * Reads the pay page straight over HTTP, outside any WebView, to see the paid state the server
     * renders.
     */
    private fun page(url: String) = URL(url).readText()

    /** Opens the pay screen, picks plan [plan] and pays: the screen opens the pay page; answers the screen, the page's intent and order number. */
    private fun order(type: String, plan: Int, wx: Boolean = false, open: Intent = Intent().putExtra("type", type)): Triple<VipPayActivity, Intent, String> {
        // By default the pay screen is opened with only the type extra; tests that come from a
        // Mine row pass TestApp.mineRow's intent instead.
        val pay = Robolectric.buildActivity(VipPayActivity::class.java, open).setup().get()
        item(pay, R.id.vip_recyclerview, plan).performClick()
        // With wx set, weixin_hint is clicked; the records test later lists such an order under
        // 微信.
        if (wx) pay.findViewById<View>(R.id.weixin_hint).performClick()
        pay.findViewById<View>(R.id.tv_sub_pay).performClick()
        var started: Intent? = null
        // the pay page's start, not an earlier plain start (a Mine row's, listed with code -1)
        assertTrue(TestApp.await { shadowOf(pay).peekNextStartedActivityForResult()?.requestCode == 2004 })
        // started is a nullable var because it is assigned inside also.
        shadowOf(pay).nextStartedActivityForResult.also {
            assertEquals(2004, it.requestCode)
            started = it.intent
        }
        assertEquals(H5WebView::class.java.name, started!!.component!!.className)
        // The page URL is in a bundle extra named data, and its last path segment is the order
        // number.
        val url = started!!.getBundleExtra("data")!!.getString("url")!!
        return Triple(pay, started!!, url.substringAfterLast("/"))
    }

    @Test
    fun vipPlanReachesThePayPageStaysUnpaidUntilPaid() {
        TestApp.login("13700001301")
        val account = server.account.byTel("13700001301")!!
        val (pay, intent, no) = order("vip", 0)
        // Plan 0 of the vip list costs ¥15.
        assertEquals("确认支付：¥15", text(pay, R.id.tv_sub_pay))
        val url = intent.getBundleExtra("data")!!.getString("url")!!
        assertTrue(page(url).contains("未支付"))
        // the user leaves the unpaid page: nothing changes
        val web = Robolectric.buildActivity(H5WebView::class.java, intent).setup().get()
        web.finish()
        shadowOf(pay).receiveResult(intent, Activity.RESULT_CANCELED, null)
        // Leaving the page unpaid changes nothing: the order stays unpaid and vip stays 0.
        assertFalse(server.wallet.orders.first { it.no == no }.paid)
        assertEquals(0, account.vip)
        assertEquals("未开通VIP", text(pay, R.id.tv_vip_hint))
        // the billing service answers paid; the paid page tells the app, which reloads
        server.wallet.paid(no)
        assertTrue(page(url).contains("已支付"))
        val web2 = Robolectric.buildActivity(H5WebView::class.java, intent).setup().get()
        // a page of another site can't answer for the pay page
        val view = web2.findViewById<WebView>(R.id.newWeb_web)
        // Each UrlCallback follows an onPageStarted, so the screen finishes only when the last
        // started page is the pay URL.
        shadowOf(view).webViewClient.onPageStarted(view, "http://other.example/paid", null)
        web2.UrlCallback("支付成功", "")
        assertFalse(web2.isFinishing)
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        web2.UrlCallback("支付成功", "")
        assertTrue(web2.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web2).resultCode)
        shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, null)
        // Paying grants 30 days from today, and tv_vip_hint shows that date once the pay screen
        // has reloaded.
        assertEquals(1, account.vip)
        assertEquals(LocalDate.now().plusDays(30).toString(), account.viptime)
        assertTrue(TestApp.await { text(pay, R.id.tv_vip_hint) == account.viptime })
    }

    @Test
    fun coinPlanIsCreditedOnlyWhenPaid() {
        TestApp.login("13700001302")
        val account = server.account.byTel("13700001302")!!
        // The intent from the Mine row 金币充值 makes the pay screen a coin recharge with three plans.
        val (pay, _, no) = order("icon", 0, open = TestApp.mineRow("金币充值"))
        assertEquals("充值金币", text(pay, R.id.top_title))
        assertEquals(listOf("6元", "30元", "98元"), texts(pay, R.id.vip_recyclerview, R.id.item_title))
        assertEquals("1元等于10金币", text(pay, R.id.tv_hint_4))
        assertEquals(0, account.cion)
        server.wallet.paid(no)
        // Plan 0 is 6 yuan at 10 coins per yuan, so paying credits 6 × 10 = 60.
        assertEquals(60, account.cion)
        // A fresh exchange centre reads the balance from the server and shows the same 60.
        val centre = Robolectric.buildActivity(ExchangeCenterActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(centre, R.id.tv_my_money) == "60" })
    }

    @Test
    fun rechargeRecordsListTheOrders() {
        TestApp.login("13700001303")
        // vip plan 1 is paid, while icon plan 1, 30 yuan, is ordered through WeChat and left
        // unpaid. That gives 300 coins, and the newer order is listed first.
        val (pay, _, no) = order("vip", 1)
        order("icon", 1, wx = true)
        server.wallet.paid(no)
        pay.findViewById<View>(R.id.top_right1_text).performClick()
        val next = shadowOf(pay).nextStartedActivity
        val records = Robolectric.buildActivity(VipRechargeRecordActivity::class.java, next).setup().get()
        assertTrue(TestApp.await { records.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 2 })
        assertEquals(listOf("充值300金币 · 微信 · 未支付", "开通90天VIP · 支付宝 · 已支付"), texts(records, R.id.recyclerview, R.id.item_title))
    }

    @Test
    fun cardCodeRedeemsOnce() {
        TestApp.login("13700001304")
        val account = server.account.byTel("13700001304")!!
        val card = Robolectric.buildActivity(CamiloExchangeActivity::class.java, TestApp.mineRow("卡密兑换")).setup().get()
        // An empty field is refused on the screen itself, so the toast is read at once without
        // waiting.
        card.findViewById<View>(R.id.tv_sub_change).performClick()
        assertEquals("请输入卡密内容", ShadowToast.getTextOfLatestToast())
        card.findViewById<EditText>(R.id.et_pwd).setText("BTYS-NONE-0000")
        card.findViewById<View>(R.id.tv_sub_change).performClick()
        assertTrue(toast("卡密不存在"))
        card.findViewById<EditText>(R.id.et_pwd).setText("BTYS-VIP-3001")
        card.findViewById<View>(R.id.tv_sub_change).performClick()
        assertTrue(toast("兑换成功"))
        assertEquals(1, account.vip)
        assertEquals(LocalDate.now().plusDays(30).toString(), account.viptime)
        assertTrue(TestApp.await { card.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 1 })
        assertEquals(listOf("兑换30天VIP"), texts(card, R.id.recyclerview, R.id.item_number))
        // The field still holds the used code, so this click redeems it a second time, and viptime
        // must stay the same.
        card.findViewById<View>(R.id.tv_sub_change).performClick()
        assertTrue(toast("卡密已被使用"))
        assertEquals(LocalDate.now().plusDays(30).toString(), account.viptime)
    }

    @Test
    fun coinsBuyVipDaysAndShortIsRefused() {
        TestApp.login("13700001305")
        val account = server.account.byTel("13700001305")!!
        val centre = Robolectric.buildActivity(ExchangeCenterActivity::class.java).setup().get()
        // Row 0 costs more than the 0 coins that the new account holds.
        item(centre, R.id.recyclerview, 0).findViewById<View>(R.id.tv_exchange).performClick()
        assertTrue(toast("金币不足"))
        assertEquals(0, account.vip)
        // Buys 60 coins with plan 0 and marks the order paid in the same step.
        server.wallet.paid(order("icon", 0).third)
        val centre2 = Robolectric.buildActivity(ExchangeCenterActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(centre2, R.id.tv_my_money) == "60" })
        // Row 1 costs exactly the 60 coins held here. It leaves 0 and adds 7 VIP days from today.
        item(centre2, R.id.recyclerview, 1).findViewById<View>(R.id.tv_exchange).performClick()
        assertTrue(toast("兑换成功"))
        assertEquals(0, account.cion)
        assertEquals(LocalDate.now().plusDays(7).toString(), account.viptime)
        assertTrue(TestApp.await { text(centre2, R.id.tv_my_money) == "0" })
        centre2.findViewById<View>(R.id.tv_exchange_record).performClick()
        val recode = Robolectric.buildActivity(ExchangeRecodeActivity::class.java, shadowOf(centre2).nextStartedActivity).setup().get()
        // A lambda, so each call looks up the current first fragment and its list again.
        val list = { recode.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.recyclerview) }
        assertTrue(TestApp.await { list().adapter!!.itemCount == 1 })
        assertTrue(TestApp.await { list().findViewHolderForAdapterPosition(0) != null })
        assertEquals("兑换7天VIP", list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_number).text.toString())
        // the system recreates the screen (a configuration change): its pages come back as they were
        val again = Robolectric.buildActivity(ExchangeRecodeActivity::class.java, recode.intent).setup().recreate().get()
        // The recreated screen must reload the same single record into its recreated fragment.
        assertTrue(TestApp.await { again.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 1 })
    }

    @Test
    fun vipCentreShowsTheLevel() {
        TestApp.login("13700001306")
        val fresh = Robolectric.buildActivity(VipCentreActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(fresh, R.id.tv_vip_text) == "您的VIP等级为：V0" })
        // Paying vip plan 0, 15 yuan, lifts the level from V0 to V1; V2 needs 35 yuan more, a
        // total of 50.
        server.wallet.paid(order("vip", 0).third)
        val centre = Robolectric.buildActivity(VipCentreActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(centre, R.id.tv_vip_text) == "您的VIP等级为：V1" })
        assertEquals("消费总记录:15", text(centre, R.id.tv_consume_record))
        assertEquals("再消费35元升级到V2", text(centre, R.id.tv_vip_hint_list))
        assertEquals(4, centre.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        assertEquals("V1", item(centre, R.id.recyclerview, 0).findViewById<TextView>(R.id.item_vip_grade).text.toString())
    }

    @Test
    fun signInOnceADayWithTheStreakReward() {
        TestApp.login("13700001307")
        val account = server.account.byTel("13700001307")!!
        val sign = Robolectric.buildActivity(SigninWelfareActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(sign, R.id.tv_submit) == "点击签到领取福利" })
        assertEquals("0", text(sign, R.id.tv_sum_num))
        // The first sign-in makes the streak 1 and credits 1 coin; a second tap on the same day is
        // refused, and the balance stays 1.
        sign.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(toast("签到成功！"))
        assertTrue(TestApp.await { text(sign, R.id.tv_submit) == "今日已签到" })
        assertEquals("1", text(sign, R.id.tv_sum_num))
        assertEquals("1书币", item(sign, R.id.rv_one_layout, 0).findViewById<TextView>(R.id.item_coin).text.toString())
        assertEquals(1, account.cion)
        sign.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(toast("今日已签到"))
        assertEquals(1, account.cion)
        // the doubled reward, once
        shadowOf(sign).callOnActivityResult(2013, Activity.RESULT_OK, null)
        assertTrue(TestApp.await { account.cion == 2 })
        shadowOf(sign).callOnActivityResult(2013, Activity.RESULT_OK, null)
        assertTrue(toast("今日已领取翻倍奖励"))
        assertEquals(2, account.cion)
    }

    @Test
    fun inviteScreenShowsTheLinkAndInvitedUsers() {
        TestApp.login("13700001308")
        val me = server.account.byTel("13700001308")!!
        // the friend opens the app from the shared link: MainActivity's userInvitatione records the invitation
        TestApp.login("13700001309")
        val friend = server.account.byTel("13700001309")!!
        var done = false
        // Calls the invitation endpoint directly as the friend, with fid set to the inviter's id;
        // fail throws, so a refused call fails the test from inside the callback.
        RClient.getImpl(RuntimeEnvironment.getApplication(), false).userInvitatione(mapOf("fid" to me.id, "aid" to 0), object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) { done = true }
            override fun fail(msg: String?) = throw AssertionError(msg)
        })
        assertTrue(TestApp.await { done })
        // Logs back in as the inviter, so the invite screen lists the friend recorded above.
        TestApp.login("13700001308")
        val invite = Robolectric.buildActivity(InviteFriendsActivity::class.java).setup().get()
        assertTrue(TestApp.await { text(invite, R.id.top_invite_user).startsWith("恭喜") })
        assertEquals(listOf(friend.nickname), texts(invite, R.id.recyclerview, R.id.item_name))
        assertEquals(View.GONE, invite.findViewById<View>(R.id.no_message).visibility)
        invite.findViewById<View>(R.id.tv_click_4).performClick()
        // tv_click_4 copies the share link to the clipboard; the link ends with the server URL,
        // page/share and the inviter's uid.
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().endsWith("${server.url}page/share?uid=${me.id}"))
        invite.findViewById<View>(R.id.tv_click_3).performClick()
        // tv_click_3 shares through a chooser, and the wrapped intent's text carries the same
        // link.
        val share = shadowOf(invite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("page/share?uid=${me.id}"))
    }

    @Test
    fun exchangeRefreshFailingStopsItsSpinner() {
        TestApp.login("13700001310")
        val centre = Robolectric.buildActivity(ExchangeCenterActivity::class.java).setup().get()
        // The list is filled with three rows before the refresh is tried.
        assertTrue(TestApp.await { centre.mDataList.size == 3 })
        TestApp.logout() // the server refuses the list now
        // pull must start a refresh; after logout the refresh fails, and its spinner must still
        // stop.
        assertTrue(TestApp.pull(centre.findViewById(R.id.recyclerview)))
        assertTrue(TestApp.await { !TestApp.busy(centre.findViewById(R.id.recyclerview)) })
    }

    @Test
    fun rechargeRecordsRefreshFailingStopsItsSpinner() {
        TestApp.login("13700001311")
        // One unpaid order gives the records screen exactly one row to load.
        order("vip", 1)
        val records = Robolectric.buildActivity(VipRechargeRecordActivity::class.java).setup().get()
        assertTrue(TestApp.await { records.mRecordList.size == 1 })
        TestApp.logout() // the server refuses the list now
        assertTrue(TestApp.pull(records.findViewById(R.id.recyclerview)))
        assertTrue(TestApp.await { !TestApp.busy(records.findViewById(R.id.recyclerview)) })
    }
}
