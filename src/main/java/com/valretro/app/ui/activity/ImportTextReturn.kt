/*
 * Lets the user write a comment on a video, starting from a draft passed in by the caller, and
 * posts it to the server. onCreate reads the text, video ID and reply target from the intent. It
 * then wires the send button, the cancel button and the keyboard action to sendComment or
 * closeActivity. sendComment checks login and empty text, posts through RClient and, on success,
 * clears the field and closes the page. Send and cancel both return RESULT_OK with a state flag
 * and the field text, so the caller can tell a posted comment from a kept draft.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/**
 * 描述：发送多行评论
 */
class ImportTextReturn : BaseActivity() {
    var mText: String = "" // 评论内容
    var mVideoId: Int = 0 // 视频ID
    /**
     * Zero means no reply target, and a missing intent extra also gives zero, so the comment is
     * then top-level.
     */
    var mFid: Int = 0 // 回复被评论者的ID

    override fun getStateView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.import_text_activity)
        // The window shrinks to make room for the keyboard instead of being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        mText = intent.getStringExtra("text").toString() // 拿到之前输入的内容

        mVideoId = intent.getIntExtra("videoId", 0) // 获取传过来的视频ID
        mFid = intent.getIntExtra("fid", 0) // 回复被评论者的ID

        findViewById<EditText>(R.id.et_content).background = QUtils.getGradientDrawable(mActivity, 15, R.color.color_f7f)
        findViewById<TextView>(R.id.tv_send).background = QUtils.getGradientDrawable(mActivity, 20, R.color.theme_color)
        findViewById<EditText>(R.id.et_content).setText(mText)
        findViewById<EditText>(R.id.et_content).requestFocus()

        findViewById<TextView>(R.id.tv_clone).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_send).setOnClickListener(MyClick())
        // 点击键盘“发送”
        findViewById<EditText>(R.id.et_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A comment is sent only for these two action IDs and only when a key event comes
                // with them; returning false lets the field run its default handling as well.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    event?.let {
                        sendComment()
                    }
                }
                return false
            }
        })
    }

    // 发送评论
    private fun sendComment() {
        // A logged-out user is sent to the login screen, and this page closes without setting a
        // result, so the draft is not handed back.
        if (!QUtils.getUser().isLogin) {
            ToastUtils.showMessage(mActivity, "请登录后评论")
            startActivityForResult(Intent(mActivity, LoginActivity::class.java), 2001)
            finish()
            return
        }

        val commentText = findViewById<EditText>(R.id.et_content).text.toString() // 评论的内容
        // Only a field that is exactly empty is rejected; text made only of spaces is still sent.
        if (commentText == "") {
            ToastUtils.showMessage(mActivity, "评论内容不能为空")
            return
        }

        val params = LinkedHashMap<String, Any>()
        params["text"] = commentText
        params["vid"] = mVideoId
        if (mFid != 0) {
            params["fid"] = mFid
        }

        RClient.getImpl(mActivity).getCommentAdd(params, object : ResponseCallBack<Any?>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "评论成功!")
                // The field is cleared before closing, so the caller gets empty text back once the
                // comment is posted.
                findViewById<EditText>(R.id.et_content).setText("")
                closeActivity(true)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    /**
     * 点击事件
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.tv_send -> sendComment()
            R.id.tv_clone -> closeActivity()
        }
    }

    // 关闭当前页
    private fun closeActivity(type: Boolean = false) {
        // Send and cancel both end here with RESULT_OK; state is true only after a successful
        // post, and text carries whatever is left in the field.
        val intent = Intent()     //创建Intent对象
        intent.putExtra("state", type)
        intent.putExtra("text", findViewById<EditText>(R.id.et_content).text.toString())     //装入数据
        this.setResult(Activity.RESULT_OK, intent)   //返回调用的Activity
        this.finish()
    }


}
