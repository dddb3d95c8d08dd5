/*
 * Shows the chapter list of the Book passed in the intent, with a label to flip the sort order and
 * login or VIP prompts for locked chapters. onCreate reads the book, the "type" string and the
 * "state" flag, fetches chapters when the book carries none, then builds the list. Item taps go to
 * chapterState, which shows a confirm dialog and starts the login or VIP screen for a result. A
 * RESULT_OK from either screen reloads the chapters with getChapterData.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.btys.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.bean.Chapter
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.ChapterAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_chapter_dir.*

class ChapterDirActivity : BaseActivity() {
    private var adapter: ChapterAdapter? = null
    private var mBook: Book? = null
    private var mChapter: List<Chapter>? = null
    private var mType = ""
    // True keeps the list in the order it was loaded; false calls setSort once after each load.
    private var listType = true

    override fun getStateView(): View?
        = top_view_state

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.chapter_layout_sort -> {
                // The label text is the only record of the current order, so it toggles between
                // the two strings and setSort is called once per tap.
                if (chapter_tv_sort.text.toString() == "顺序") {
                    chapter_tv_sort.text = "倒序"
                    chapter_tv_sort.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.valretro.app.R.mipmap.icon_chapter_fall), null, null, null)
                } else {
                    chapter_tv_sort.text = "顺序"
                    chapter_tv_sort.setCompoundDrawablesWithIntrinsicBounds(getDrawable(com.valretro.app.R.mipmap.icon_chapter_just), null, null, null)
                }
                adapter!!.setSort()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.valretro.app.R.layout.activity_chapter_dir)
        mBook = intent.getSerializableExtra("book") as Book
        mType = intent.getStringExtra("type")!!
        // Defaults to true when the caller sends no "state" extra.
        listType = intent.getBooleanExtra("state", true)
        println(" listType 顺序 $listType")
        if (mBook == null) {
            finish()
            return
        }
        // The fetch needs only mBook and mType, so it can start before initView. Its callback uses
        // the adapter that initView creates.
        if (mBook!!.listChapter!!.size == 0) getChapterData()

        initView()
    }

    private fun initView() {
        top_title.text = mBook!!.name
        top_back.setOnClickListener(MyClick())
        chapter_layout_sort.setOnClickListener(MyClick())
        // Shows the chapter count at creation time, which is 0 when the list is still being
        // fetched.
        chapter_tv_sum.text = getString(com.valretro.app.R.string.chapter_dir, mBook!!.listChapter!!.size)

        adapter = ChapterAdapter(this, null, itemClick)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        chapter_rv.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(mActivity, 5f), true))
        chapter_rv.layoutManager = manager
        chapter_rv.adapter = adapter
        // An empty list leaves the adapter without data until getChapterData succeeds.
        if (mBook!!.listChapter!!.size != 0) {
            adapter!!.setList(mBook!!.listChapter)
            if (!listType) {
                adapter!!.setSort()
            }
            chapter_tv_sort.text = if (listType) "顺序" else "倒序"
        }
    }

    /**
     * userState 0正常 1需要登录 2需要付费VIP
     */
    private fun chapterState(userState: Int, index: Int): Boolean {
        // Only codes 1 and 2 show a dialog and return false. Any other code returns true with no
        // dialog, for example 0.
        var result = false
        var title = ""
        var message = ""
        when (userState) {
            1 -> {
                title = "是否登录"
                message = "你还未登录，是否立即登录"
            }
            2 -> {
                title = "是否开通VIP"
                message = "章节需要开通VIP才能阅读"
            }
            else -> result = true
        }


        if (!result) GetDialog.commonConfirmPop(mActivity, title, message, object : GetDialog.OnClick {
            override fun click(position: Int) {
                // Position 0 ends the handler without starting any screen.
                if (position == 0) return

                when (userState) {
                    1 -> {
                        val intent = Intent(mActivity, LoginActivity::class.java)
                        // Both request codes lead to the same reload in onActivityResult, which
                        // checks only the result code.
                        startActivityForResult(intent, 2001)
                    }
                    2 -> {
                        val vipbundle = Bundle()
                        vipbundle.putString("url", QUtils.user.payurl)
                        vipbundle.putString("title", "开通VIP")
                        vipbundle.putString("type", "vip")
                        val vipIntent = Intent(mActivity, NewWebView::class.java)
                        vipIntent.putExtra("data", vipbundle)
                        startActivityForResult(vipIntent, 2002)
                    }
                    else -> ToastUtils.showMessage(mActivity, "请稍后再试！")
                }
            }
        })
        return result
    }

    private var itemClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            // The adapter reports -1 when login is needed and 1 when payment is needed. Any other
            // position does nothing here.
            if (position == -1) { //判断登录
                chapterState(1, index) //需要登录
            } else if (position == 1) { //判断是否付费
                chapterState(2, index) //需要付费
            }
        }
    }

    fun getChapterData() {
        val map = mutableMapOf<String, Any>()
        // The request carries the book id and the "type" extra from the intent.
        map["id"] = mBook!!.id
        map["type"] = mType
        RClient.getImpl(mActivity, true).bookDir(map, object : ResponseCallBack<BaseBean<Chapter>>() {
            override fun success(resultBean: BaseBean<Chapter>?) {
                // The fetched list replaces the book's chapters. A null list clears them and
                // leaves the adapter as it was.
                mBook!!.listChapter = resultBean!!.list
                if (mBook!!.listChapter != null) {
                    adapter!!.setList(mBook!!.listChapter)
                    if (!listType) {
                        adapter!!.setSort()
                    }
                    // The label is reset from listType, so a reload after login drops any manual
                    // toggle.
                    chapter_tv_sort.text = if (listType) "顺序" else "倒序"
                }
            }

            // A failed request is ignored and the current list stays on screen.
            override fun fail(msg: String?) {}
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getChapterData()
        }
    }
}
