/*
 * Shows a two-column grid of categories for either books or cartoons, chosen by the "type" extra,
 * and opens ClassificationAllActivity for a tapped category. onCreate sets up the grid and an
 * empty adapter, then sends one request whose success callback fills the shared list and hands it
 * to the adapter. The click listener reads that same list, so taps only resolve once a response
 * has arrived.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.btys.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.BookType
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.ClassificationAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.RecyclerViewSpacesItemDecoration
import kotlinx.android.synthetic.main.activity_classification.*

class ClassificationActivity : BaseActivity() {
    private var mType: String? = ""
    // Assigned only in the success callbacks below, so it is uninitialized until a request
    // succeeds.
    private lateinit var list: List<BookType>
    private lateinit var adapter: ClassificationAdapter

    private val recyclerViewClick = object : OnRecyclerViewClickListener {
        // Forwards the tapped category's tplid together with the current type, so the next screen
        // knows which endpoint family applies.
        override fun click(position: Int) {
            val intent = Intent(mActivity, ClassificationAllActivity::class.java)
            intent.putExtra("id", list[position].tplid)
            intent.putExtra("type", mType)
            startActivity(intent)
        }
    }

    override fun getStateView(): View?
        = top_view_state

    // Only the back button is handled; clicks from any other view are ignored.
    override fun click(v: View?, arg: Int) {
        if (v!!.id == R.id.top_back) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.valretro.app.R.layout.activity_classification)
        top_title.text = "分类"
        top_back.setOnClickListener(MyClick())
        // If the extra is missing, mType is null, neither branch below matches, and no request is
        // sent.
        mType = intent.getStringExtra("type")

        val manager = GridLayoutManager(mActivity, 2)
        classification_rv.layoutManager = manager
        adapter = ClassificationAdapter(mActivity, null, recyclerViewClick)
        classification_rv.adapter = adapter

        val space = HashMap<String, Any>()
        space["top_decoration"] = 0
        space["bottom_decoration"] = 50
        space["left_decoration"] = 0
        space["right_decoration"] = 50
        classification_rv.addItemDecoration(RecyclerViewSpacesItemDecoration(space))

        // Each branch sets its own count and picture flags to 1 before calling its endpoint.
        val map = mutableMapOf<String, Any>()
        if ("book" == mType) {
            map["book_num"] = 1
            map["book_pic"] = 1
            RClient.getImpl(this).bookType(map, object : ResponseCallBack<BaseBean<BookType>>() {
                override fun success(resultBean: BaseBean<BookType>?) {
                    // The whole list is replaced by each response.
                    list = resultBean!!.list!!
                    adapter.setList(list)
                }

                override fun fail(msg: String?) {}
            })
        } else if ("cartoon" == mType) {
            map["comic_num"] = 1
            map["comic_pic"] = 1
            RClient.getImpl(this).cartoonType(map, object : ResponseCallBack<BaseBean<BookType>>() {
                override fun success(resultBean: BaseBean<BookType>?) {
                    list = resultBean!!.list!!
                    adapter.setList(list)
                }

                override fun fail(msg: String?) {}
            })
        }
    }

}
