/*
 * Shows the user's earlier feedback and its reply, and lets them submit again. onCreate sets the
 * title, wires the back and continue views through MyClick, then loads the entry named by the
 * "fid" extra with RClient.feedbackShow. The success callback writes the question and the reply
 * into two text views. The continue view opens FeedbackEditActivity for a result; a RESULT_OK from
 * it is passed on to this screen's caller and the screen closes.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.bean.FeedbackBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity

/**
 * 我的反馈
 */
class FeedbackResult : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_result_activity)
        val title = findViewById<TextView>(R.id.top_title)
        title.text = "我的反馈"
        initView()
        val fid = intent.getStringExtra("fid")
        // The "fid" extra is required: without it, !! throws before any request is made.
        initData(fid!!)
    }

    private fun initData(fid: String ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["id"] = fid
        RClient.getImpl(mActivity!!, false).feedbackShow(map, object : ResponseCallBack<FeedbackBean?>() {
            // resultBean!! throws if the call succeeds with a null body. The reply line is filled
            // from the same bean.
            override fun success(resultBean: FeedbackBean?) {
                val tvU = findViewById<TextView>(R.id.tv_user)
                tvU.text = "问题： ${resultBean!!.text}"
                val tvY = findViewById<TextView>(R.id.tv_reply)
                tvY.text = "回复： ${resultBean.reply_text}"
            }

            // On failure both text views keep their layout text.
            override fun fail(msg: String?) {}
        })
    }

    override fun getStateView(): View
        = findViewById(R.id.top_view_state)

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<RelativeLayout>(R.id.continue_layout).setOnClickListener(MyClick())
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.continue_layout -> {
                // 再次提交
                val intent = Intent(mActivity, FeedbackEditActivity::class.java)
                startActivityForResult(intent, 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK closes this screen. Other results keep
        // it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
