package com.valretro.app.ui.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.PopupWindow

import com.valretro.app.bean.FlowTag
import com.valretro.app.inf.OnClickResultList
import com.valretro.app.inf.OnOkCommit

/**
 * GetDialog 的按钮: 关闭弹窗, 有回调时回传所选位置 (取消类按钮不回调)
 */
open class PopChoice(private val pop: PopupWindow, private val click: GetDialog.OnClick?, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
        click?.click(position)
    }
}

class IconChangeDialog1(window: PopupWindow, choose: GetDialog.OnClick) : PopChoice(window, choose, 1)
class IconChangeDialog2(window: PopupWindow, choose: GetDialog.OnClick) : PopChoice(window, choose, 2)
class IconChangeDialog3(window: PopupWindow) : PopChoice(window, null, 0)
class SexChangeDialog1(window: PopupWindow, choose: GetDialog.OnClick) : PopChoice(window, choose, 1)
class SexChangeDialog2(window: PopupWindow, choose: GetDialog.OnClick) : PopChoice(window, choose, 2)
class SexChangeDialog3(window: PopupWindow) : PopChoice(window, null, 0)
class GetUserPermissionHint1(window: PopupWindow, onClick: GetDialog.OnClick) : PopChoice(window, onClick, 1)
class GetUserPermissionHint2(window: PopupWindow) : PopChoice(window, null, 0)
class StartAppNoticePop1(window: PopupWindow) : PopChoice(window, null, 0)
class TextMenuPopupWindow1(onClick: GetDialog.OnClick, window: PopupWindow) : PopChoice(window, onClick, 1)
class TextMenuPopupWindow2(onClick: GetDialog.OnClick, window: PopupWindow) : PopChoice(window, null, 0)
class TitleMessageTwoDialog1(onClick: GetDialog.OnClick, window: PopupWindow) : PopChoice(window, onClick, 0)
class TitleMessageTwoDialog2(onClick: GetDialog.OnClick, window: PopupWindow) : PopChoice(window, onClick, 1)
class CommonConfirmPop1(pop: PopupWindow, onclick: GetDialog.OnClick) : PopChoice(pop, onclick, 0)
class CommonConfirmPop2(pop: PopupWindow, onclick: GetDialog.OnClick) : PopChoice(pop, onclick, 1)
class ReadMenuDialog5(pop: PopupWindow) : PopChoice(pop, null, 0)
class TitleMessageWindow1(pop: PopupWindow, operation: Boolean, click: GetDialog.OnClick?) : PopChoice(pop, click, 1)
class TitleMessageWindow2(pop: PopupWindow, operation: Boolean, click: GetDialog.OnClick?) :
    PopChoice(pop, if (operation) click else null, 0)
class ClearReadHistoryWindow1(pop: PopupWindow, operation: Boolean, click: GetDialog.OnClick?) : PopChoice(pop, click, 1)
class ClearReadHistoryWindow2(pop: PopupWindow, operation: Boolean, click: GetDialog.OnClick?) :
    PopChoice(pop, if (operation) click else null, 0)
class CheckRule1(pop: PopupWindow) : PopChoice(pop, null, 0)
class SignAwardPop1(pop: PopupWindow, onclick: GetDialog.OnClick) : PopChoice(pop, onclick, 1)
class LabelSelectPop2(pop: PopupWindow) : PopChoice(pop, null, 0)
class ShowMessageWindow1(pop: PopupWindow, onclick: GetDialog.OnClick, activity: Activity) : PopChoice(pop, null, 0)
class ShowMessageWindow2(pop: PopupWindow, onclick: GetDialog.OnClick, activity: Activity) : PopChoice(pop, onclick, 1)

open class ReadMenuClick(private val pop: PopupWindow, private val onClick: GetDialog.OnClick, private val item: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) = GetDialog.readMenuClick(pop, item, onClick)
}

class ReadMenuDialog1(pop: PopupWindow, onClick: GetDialog.OnClick) : ReadMenuClick(pop, onClick, 0)
class ReadMenuDialog2(pop: PopupWindow, onClick: GetDialog.OnClick) : ReadMenuClick(pop, onClick, 1)
class ReadMenuDialog3(pop: PopupWindow, onClick: GetDialog.OnClick) : ReadMenuClick(pop, onClick, 2)
class ReadMenuDialog4(pop: PopupWindow, onClick: GetDialog.OnClick) : ReadMenuClick(pop, onClick, 3)

open class ShareClick(private val activity: Activity, private val pop: PopupWindow, private val text: String, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) = GetDialog.shareTextCopy(activity, pop, position, text)
}

class ShareShowPop1(activity: Activity, pop: PopupWindow, shareText: String) : ShareClick(activity, pop, shareText, 0)
class ShareShowPop2(activity: Activity, pop: PopupWindow, shareText: String) : ShareClick(activity, pop, shareText, 1)
class ShareShowPop3(activity: Activity, pop: PopupWindow, shareText: String) : ShareClick(activity, pop, shareText, 2)
class ShareShowPop4(activity: Activity, pop: PopupWindow, shareText: String) : ShareClick(activity, pop, shareText, 3)

/** 同意隐私协议 */
class PrivateDialog1(private val activity: Activity, private val onCommit: OnOkCommit, private val window: PopupWindow) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        window.dismiss()
        onCommit.commit()
    }
}

/** 不同意: 退出 */
class PrivateDialog2(private val window: PopupWindow, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        window.dismiss()
        activity.finish()
    }
}

/** 协议链接: 1 用户协议, 2 隐私政策, 3 友盟隐私政策 */
class PublicCallBackSpan(private val activity: Activity, private val type: Int) : ClickableSpan() {
    private var splashYinsi = false

    fun setSplashYinsi(splashYinsi: Boolean) {
        this.splashYinsi = splashYinsi
    }

    override fun onClick(widget: View) {
        val data = Bundle()
        data.putString("title", arrayOf("用户协议", "隐私政策", "友盟隐私政策")[type - 1])
        data.putString("type", arrayOf("agreement", "privacy", "author")[type - 1])
        data.putString("url", "https://www.umeng.com/page/policy")
        activity.startActivity(
            Intent().setClassName(activity, "com.valretro.app.ui.activity.NewWebView").putExtra("data", data)
        )
    }

    // 启动页的协议文字只用自己的颜色, 不加下划线
    override fun updateDrawState(ds: TextPaint) {
        if (!splashYinsi) super.updateDrawState(ds)
    }
}

class IsOperation1 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

class IsOperation2(private val click: GetDialog.OnClick) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = click.click(1)
}

class ShowMessage1(private val pop: PopupWindow) : Runnable {
    override fun run() {
        if (pop.isShowing) pop.dismiss()
    }
}

/** 标签多选: 点击切换选中 */
class LabelSelectPop1(private val mSelectList: ArrayList<FlowTag>, private val activity: Activity) :
    FlowTagLiveList.onItemClickListener {
    override fun onClick(view: View?, tag: FlowTag?) {
        if (tag == null) return
        if (!mSelectList.remove(tag)) mSelectList.add(tag)
    }
}

class LabelSelectPop3(
    private val pop: PopupWindow, private val onclick: OnClickResultList, private val mSelectList: ArrayList<FlowTag>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
        onclick.click(mSelectList.map { it.title })
    }
}
