/*
 * Shows one page of a video ranking: a single request for page 1, using the sort key kept in the
 * fragment arguments, refills mList, which RankingModuleAdapter holds and redraws. Row taps come
 * back through itemClick with an index for the tapped part and the row position. Index 1 opens
 * video details. Any other index sends a logged-out user to login, or adds a video that is not yet
 * favourited to the favourites and redraws that row. The success callback dereferences mAdapter,
 * so it expects initView to have created the adapter first.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.LoginActivity
import com.valretro.app.ui.activity.VideoDetailsActivity
import com.valretro.app.ui.adapter.RankingModuleAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/**
 * 视频排行榜的一页：sort 为 rhits(日) zhits(周) yhits(月) score(评分)
 */
class FragmentRankingItem() : BaseFragment() {
    /**
     * The key is kept in the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated through the no-argument constructor.
     */
    constructor(sort: String) : this() { arguments = Bundle().apply { putString("sort", sort) } }
    /**
     * Read on every access, and throws when there are no arguments or no "sort" entry.
     */
    private val sort get() = requireArguments().getString("sort")!!
    /**
     * The adapter gets this same instance, so the list is changed in place and never replaced.
     */
    private val mList: MutableList<VideoBean> = ArrayList()
    private var mAdapter: RankingModuleAdapter? = null

    override fun getLayout(): Int = R.layout.fragment_ranking_item

    override fun initView(rootView: View) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = RankingModuleAdapter(mActivity!!, mList, itemClick)
        recyclerView.adapter = mAdapter
    }

    /**
     * Only page 1 is ever requested, and success clears mList first, so repeating the call
     * replaces the rows instead of adding to them.
     */
    override fun initData() {
        val map = mutableMapOf<String, Any>("sort" to sort, "page" to 1)
        RClient.getImpl(mActivity!!).getVodData(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                mList.clear()
                // A null response or a null list throws here.
                mList.addAll(resultBean!!.list!!)
                mAdapter!!.notifyDataSetChanged()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity!!, msg.toString())
            }
        })
    }

    private val itemClick = object : OnRecyclerViewIndexClick {
        // Worked case: a logged-in user taps a part other than index 1 on a row whose fav is 0.
        // The app posts did = vid and type "vod", and on success sets fav to 1 and redraws only
        // that position. With fav already non-zero the tap does nothing.
        override fun click(index: Int, position: Int) {
            val bean = mList[position]
            if (index == 1) {
                startActivity(Intent(mActivity, VideoDetailsActivity::class.java).putExtra("videoId", bean.vid))
            } else if (!QUtils.user.isLogin) {
                startActivity(Intent(mActivity, LoginActivity::class.java))
            } else if (bean.fav == 0) { // 收藏
                val map = mutableMapOf<String, Any>("did" to bean.vid, "type" to "vod")
                RClient.getImpl(mActivity!!).getFavAdd(map, object : ResponseCallBack<Any?>() {
                    override fun success(resultBean: Any?) {
                        bean.fav = 1
                        mAdapter!!.notifyItemChanged(position)
                    }

                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity!!, msg.toString())
                    }
                })
            }
        }
    }

    /**
     * No view-level clicks are handled here; rows report through itemClick.
     */
    override fun click(v: View?, arg: Int) {}
}
