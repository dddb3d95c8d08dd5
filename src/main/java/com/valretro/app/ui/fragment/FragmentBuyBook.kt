/*
 * Loads the purchase records of one type from bookData and shows them in a list, with an
 * empty-state view when there are none. type defaults to "book" and is sent as the buy parameter,
 * so a subclass can pass another type.
 */
package com.valretro.app.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.BuyRecordAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.utils.ToastUtils

/**
 * 购买记录：花了书币的小说（漫画见 FragmentBuyCartoon）
 */
open class FragmentBuyBook(private val type: String = "book") : BaseFragment() {
    /**
     * Shared by reference with the adapter, so filling it and calling notifyDataSetChanged updates
     * the list on screen.
     */
    private val mList: MutableList<Book> = ArrayList()

    override fun getLayout() = R.layout.fragment_buy_record

    override fun initView(rootView: View) {
        val recycler = rootView.findViewById<RecyclerView>(R.id.recyclerview)
        recycler.layoutManager = LinearLayoutManager(mActivity)
        recycler.adapter = BuyRecordAdapter(mActivity, mList, OnRecyclerViewClickListener { })
    }

    override fun initData() {
        // Only page 1 with size 99 is requested here; no later page is loaded.
        val map = mutableMapOf<String, Any>("buy" to type, "page" to 1, "size" to 99)
        RClient.getImpl(mActivity, false).bookData(map, object : ResponseCallBack<BaseBean<Book>>() {
            override fun success(resultBean: BaseBean<Book>?) {
                // Clearing first makes each successful load replace the rows instead of appending
                // to them.
                mList.clear()
                mList.addAll(resultBean!!.list!!)
                rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.notifyDataSetChanged()
                rootView.findViewById<View>(R.id.no_message).visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
            }

            // A null message shows as the text "null", since toString on null gives that.
            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    override fun click(v: View?, arg: Int) {}
}
