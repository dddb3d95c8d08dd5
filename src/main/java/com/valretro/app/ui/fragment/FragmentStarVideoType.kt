/*
 * Lists, in a three-column grid, the works of the star shown by the host StarDetailsActivity
 * within one category cid. initData makes one request filtered by cid and the activity's sid,
 * appends the result to mList and shows the no_message view when nothing came back. Tapping a cell
 * opens video details for that item's vid. The host cast throws unless the fragment sits in a
 * StarDetailsActivity.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.StarDetailsActivity
import com.valretro.app.ui.activity.VideoDetailsActivity
import com.valretro.app.ui.adapter.HomeModuleItemAdapter
import com.valretro.app.ui.base.BaseFragment

/**
 * 明星详情：某一分类下的作品
 */
class FragmentStarVideoType() : BaseFragment() {
    /**
     * The category goes into the arguments so the no-argument constructor can recreate the
     * fragment with it.
     */
    constructor(cid: String) : this() { arguments = Bundle().apply { putString("cid", cid) } }
    private val cid get() = requireArguments().getString("cid")!!
    private val mList: MutableList<VideoBean> = ArrayList()

    override fun getLayout(): Int = R.layout.fragment_star_video_type

    override fun initView(rootView: View) {
        val rv = rootView.findViewById<RecyclerView>(R.id.recyclerview)
        // Three cells per row.
        rv.layoutManager = GridLayoutManager(mActivity, 3)
        rv.adapter = HomeModuleItemAdapter(mActivity, mList, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                startActivity(Intent(mActivity, VideoDetailsActivity::class.java).putExtra("videoId", mList[position].vid))
            }
        })
    }

    override fun initData() {
        // "size" 99 asks for up to 99 works in one request, since this list has no paging.
        val map = mutableMapOf<String, Any>("cid" to cid, "stars" to (mActivity as StarDetailsActivity).sid, "size" to 99)
        RClient.getImpl(mActivity, false).getVodData(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                // Appends to whatever mList holds, because nothing here clears it. A null response
                // or list throws.
                mList.addAll(resultBean!!.list!!)
                // No field keeps the adapter, so it is read back from the RecyclerView.
                rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.notifyDataSetChanged()
                // Worked case: an empty result shows the empty-state view, and one or more works
                // hide it.
                rootView.findViewById<View>(R.id.no_message).visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
            }

            // A failure is silent, so the list and the empty view stay as they were.
            override fun fail(msg: String?) {}
        })
    }

    override fun click(v: View?, arg: Int) {}
}
