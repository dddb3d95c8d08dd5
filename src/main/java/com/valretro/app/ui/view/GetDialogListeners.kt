/*
 * Holds small click listeners for popups, dialogs and text spans, each keeping the window and
 * callback it needs. Most of them dismiss their window first and then report: a chosen position, a
 * confirmation, or the selected tag titles. The menu and share buttons hand their work to
 * GetDialog's own methods. LabelToggleListener and LabelConfirmClick are meant to share one
 * selection list, so taps toggle entries in that list and confirm reports its titles.
 */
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
class PopChoice(private val pop: PopupWindow, private val click: GetDialog.OnClick?, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The popup closes before the callback runs. With a null click the popup only closes.
        pop.dismiss()
        click?.click(position)
    }
}

class ReadMenuClick(private val pop: PopupWindow, private val onClick: GetDialog.OnClick, private val item: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) = GetDialog.readMenuClick(pop, item, onClick)
}

class ShareClick(private val activity: Activity, private val pop: PopupWindow, private val text: String, private val position: Int) :
    View.OnClickListener {
    /**
     * The arguments go to shareTextCopy in a different order from the constructor: position before
     * text.
     */
    override fun onClick(v: View?) = GetDialog.shareTextCopy(activity, pop, position, text)
}

/** 同意隐私协议 */
class PrivacyAgreeClick(private val onCommit: OnOkCommit, private val window: PopupWindow) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        window.dismiss()
        // The window closes and then agreement is reported.
        onCommit.commit()
    }
}

/** 不同意: 退出 */
class PrivacyRefuseClick(private val window: PopupWindow, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        window.dismiss()
        // Refusing ends the activity that showed the prompt.
        activity.finish()
    }
}

/** 协议链接: 1 用户协议, 2 隐私政策, 3 友盟隐私政策 */
class PublicCallBackSpan(private val activity: Activity, private val type: Int) : ClickableSpan() {
    /**
     * Defaults to false, so the span draws as a normal link unless this is set.
     */
    private var splashYinsi = false

    fun setSplashYinsi(splashYinsi: Boolean) {
        this.splashYinsi = splashYinsi
    }

    override fun onClick(widget: View) {
        val data = Bundle()
        // type is 1-based, so 1 picks index 0. A type outside 1..3 throws. The url is the same for
        // every type.
        data.putString("title", arrayOf("用户协议", "隐私政策", "友盟隐私政策")[type - 1])
        data.putString("type", arrayOf("agreement", "privacy", "author")[type - 1])
        data.putString("url", "https://www.umeng.com/page/policy")
        // The screen is started by its class name string, with title, type and url packed in one
        // "data" bundle.
        activity.startActivity(
            Intent().setClassName(activity, "com.valretro.app.ui.activity.NewWebView").putExtra("data", data)
        )
    }

    // 启动页的协议文字只用自己的颜色, 不加下划线
    override fun updateDrawState(ds: TextPaint) {
        // When the flag is set, super is skipped, so neither the default link colour nor the
        // underline is applied.
        if (!splashYinsi) super.updateDrawState(ds)
    }
}

class DismissDialogClick : DialogInterface.OnClickListener {
    /**
     * Closes the dialog whichever button was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

class ConfirmDialogClick(private val click: GetDialog.OnClick) : DialogInterface.OnClickListener {
    /**
     * Always reports 1, whatever which holds, and does not dismiss the dialog itself.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = click.click(1)
}

class DismissPopupTask(private val pop: PopupWindow) : Runnable {
    override fun run() {
        // The isShowing check makes a late run after the popup has already closed do nothing.
        if (pop.isShowing) pop.dismiss()
    }
}

/** 标签多选: 点击切换选中 */
class LabelToggleListener(private val mSelectList: ArrayList<FlowTag>) :
    FlowTagLiveList.onItemClickListener {
    override fun onClick(view: View?, tag: FlowTag?) {
        if (tag == null) return
        // remove returns false when the tag is absent, so one tap adds a new tag and removes a
        // selected one. This depends on FlowTag equality.
        if (!mSelectList.remove(tag)) mSelectList.add(tag)
    }
}

class LabelConfirmClick(
    private val pop: PopupWindow, private val onclick: OnClickResultList, private val mSelectList: ArrayList<FlowTag>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
        // Titles are reported in the order the tags were selected.
        onclick.click(mSelectList.map { it.title })
    }
}
