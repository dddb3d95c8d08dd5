/*
 * Extends the single-category list: book and cartoon requests are handed to their own activities,
 * while every other request maps id to cid, defaults cName and runs the inherited list. A filter
 * button opens ClassifyConditionActivity with a copy of parMap; a successful result replaces
 * parMap and reloads from page 1.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valretro.app.R
import java.io.Serializable

/**
 * 全部分类：分类列表加筛选（id 为分类，toMap 为首页模块的条件；type 为 book/cartoon 时转到小说、漫画的列表）
 */
class ClassificationAllActivity : ClassificationSingleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 小说、漫画的分类（ClassificationActivity）各有其列表；没有 cName，下面的视频列表不加载就关闭
        val redirectIntent = when (intent.getStringExtra("type")) {
            "book" -> Intent(this, BookRankingActivity::class.java).putExtra("type", intent.getIntExtra("id", 0))
            "cartoon" -> Intent(this, CartoonSingleActivity::class.java).putExtra("cid", intent.getIntExtra("id", -1)).putExtra("cName", "全部")
            else -> null
        }
        if (redirectIntent != null) {
            // The framework requires super.onCreate on every path, even when this activity only
            // forwards.
            super.onCreate(savedInstanceState)
            startActivity(redirectIntent)
            return
        }
        // Example: an id extra of 7 becomes cid 7 before the base class starts; without id, cid is
        // left as sent.
        if (intent.hasExtra("id")) intent.putExtra("cid", intent.getIntExtra("id", -1))
        if (intent.getStringExtra("cName") == null) intent.putExtra("cName", "全部")
        super.onCreate(savedInstanceState)
        val right = findViewById<TextView>(R.id.top_right1_text)
        right.text = "筛选"
        right.visibility = View.VISIBLE
        right.setOnClickListener {
            startActivityForResult(Intent(mActivity, ClassifyConditionActivity::class.java)
                .putExtra("type", 0).putExtra("parMap", LinkedHashMap(parMap) as Serializable), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            parMap = data!!.getSerializableExtra("parMap") as MutableMap<String, String>
            page = 1
            pull_state = true
            getData()
        }
    }
}
