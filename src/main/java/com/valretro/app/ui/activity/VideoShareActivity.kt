/*
 * Shows a full-screen share panel for the text passed in the "shareText" extra. Tapping the
 * background closes it. Two buttons copy the text to the clipboard and then try to launch another
 * app by package name, finishing only if the launch succeeds. The other two buttons just copy the
 * text and confirm with a toast. Every tap goes through click, which branches on the tapped view's
 * id and on the arg its listener was built with.
 */
package com.valretro.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils
import me.jessyan.autosize.internal.CancelAdapt

class VideoShareActivity : BaseActivity(), CancelAdapt {

    private var TAG = VideoSourceActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_share_layout)
        StatusBarUtil.setFullScreen(this, 1)
        // The extra is read as a nullable string and then passed through toString, so a missing
        // extra becomes the literal text "null" rather than an empty string.
        shareText = intent.getStringExtra("shareText").toString()
        initView()
    }

    var shareText = ""

    private fun initView() {
        val root_layout = findViewById<ConstraintLayout>(R.id.root_layout)
        root_layout.setOnClickListener(MyClick())

        // arg 1 opens WeChat, arg 2 opens QQ
        val iv_wx = findViewById<TextView>(R.id.iv_wx)
        iv_wx.setOnClickListener(MyClick(1))
        val iv_qq = findViewById<TextView>(R.id.iv_qq)
        iv_qq.setOnClickListener(MyClick(2))
        val iv_wb = findViewById<TextView>(R.id.iv_wb)
        iv_wb.setOnClickListener(MyClick())
        val iv_lj = findViewById<TextView>(R.id.iv_lj)
        iv_lj.setOnClickListener(MyClick())
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.root_layout -> {
                finish()
            }
            R.id.iv_wx, R.id.iv_qq -> {
                val packageName = if (arg == 1) {
                    "com.tencent.mm"
                } else {
                    if (arg == 2) {
                        "com.tencent.mobileqq"
                    } else {
                        ""
                    }
                }

                // The text is copied before the launch attempt, so it stays on the clipboard even
                // when the target app cannot be opened.
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", shareText)
                clipboard.setPrimaryClip(clip)
                // If the package is not installed, or arg was neither 1 nor 2 and the name is
                // empty, no launch intent is found and startActivity throws. The catch then shows
                // a hint and leaves this screen open.
                try {
                    startActivity(packageManager.getLaunchIntentForPackage(packageName));
                    finish()
                } catch (e: Exception) {
                    ToastUtils.showMessage(
                        mActivity,
                        if (arg == 1) "请检查是否安装微信" else "请检查是否安装QQ"
                    )
                }
            }
            R.id.iv_wb, R.id.iv_lj -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", shareText)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getStateView(): View? {
        return null
    }


}
