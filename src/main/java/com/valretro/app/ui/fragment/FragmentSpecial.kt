/*
 * Shows a vertically paged topic list that is fetched page by page from RClient.getTopicIndex into
 * mDataList, which the adapter reads directly. initView wires the SCRecyclerView and its adapter,
 * and initData sends the request for the current page. On success the rows are appended and the
 * returned page counters decide whether load-more stays on. Pull-to-refresh resets the counters
 * and clears the list before fetching, while load-more raises page. A tap on a row opens
 * SpecialDetailsActivity with that row's vid.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.activity.SpecialDetailsActivity
import com.valretro.app.ui.adapter.HomeSpecialAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import java.util.ArrayList
import java.util.LinkedHashMap

class FragmentSpecial : BaseFragment() {
    /**
     * Page number sent with the next request; the value returned by the server overwrites it after
     * each successful response.
     */
    var page = 0
    /**
     * Page count from the last response; 0 is read as "count not known yet" by both paging checks.
     */
    var pagejs = 0
    private var pull_state = false
    var total : Int = 0
    var mDataList: MutableList<VideoBean> = ArrayList()
    var mAdapter: HomeSpecialAdapter? = null

    // Looked up from the root view on every access
    private val recyclerview: SCRecyclerView
        get() = rootView!!.findViewById(R.id.recyclerview)

    private val no_message: LinearLayout
        get() = rootView!!.findViewById(R.id.no_message)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_menu_special
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        initRecycleView()
        rootView.findViewById<LinearLayout>(R.id.no_message).setOnClickListener(MyClick())
        // The adapter keeps the same mDataList instance, so initData's addAll followed by
        // notifyDataSetChanged is enough to redraw the rows.
        mAdapter = HomeSpecialAdapter(mActivity!!,mDataList,itemClick)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
    }

    override fun initData() {
        val params : MutableMap<String, Any> = LinkedHashMap()
        // The first request goes out with page 0; refresh sends 1, and load-more sends the stored
        // page plus one.
        params["page"] = page

        RClient.getImpl(mActivity!!).getTopicIndex(params,
            object : ResponseCallBack<BaseBean<VideoBean>>() {
                override fun success(resultBean: BaseBean<VideoBean>?) {
                    // An empty page also turns off refresh and load-more and shows the no_message
                    // view instead of the list.
                    if (resultBean!!.list!!.size > 0) {
                        mDataList.addAll(resultBean.list!!)
                        mAdapter!!.notifyDataSetChanged()
                        no_message.visibility = View.GONE
                        recyclerview.visibility = View.VISIBLE
                    } else {
                        recyclerview.setLoadingMoreEnabled(false)
                        recyclerview.setPullRefreshEnabled(false)
                        no_message.visibility = View.VISIBLE
                        recyclerview.visibility = View.GONE
                    }
                    page = resultBean.page
                    pagejs = resultBean.pageJs
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()
                    //判断分页
                    if (resultBean.pageJs==0 || page < resultBean.pageJs) {//还有下一页
                        recyclerview.setLoadingMoreEnabled(true)
                    } else {
                        recyclerview.setLoadingMoreEnabled(false)
                    }
                }
                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity!!, msg.toString())
                    Logger.i("请求报错：", msg.toString())
                    // Both spinners are stopped on failure so the list does not stay stuck in a
                    // loading state.
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()
                    no_message.visibility = View.VISIBLE
                }
            })
    }

    override fun click(v: View?, arg: Int) {
        // When the tapped view's id matches no_message, the current page is requested again.
        when (v!!.id) {
            com.btys.app.R.id.no_message -> {
                initData()
            }
        }
    }

    /*------------适配器点击管理-------------*/
    private val itemClick = object : OnRecyclerViewClickListener {
        override fun click(vid: Int) {
            val intent = Intent(mActivity, SpecialDetailsActivity::class.java)
            // The detail screen reads the topic id from the "vid" extra.
            intent.putExtra("vid",vid)
            startActivity(intent)
        }
    }

    //RecyclerView管理
    private fun initRecycleView(){
        //LinearLayout管理器
        val manager = LinearLayoutManager(mActivity)
        manager.orientation = LinearLayoutManager.VERTICAL//垂直
        recyclerview.setLoadingListener(loadingListener)//添加刷新操作回调
        recyclerview.setPullRefreshEnabled(true)//开启下拉刷新
        // Load-more starts off and is turned on only after a response reports more pages.
        recyclerview.setLoadingMoreEnabled(false)//关闭底拉刷新
        // Keeps up to 200 off-screen rows bound, so scrolling back does not rebind them.
        recyclerview.setItemViewCacheSize(200);
        recyclerview.setHasFixedSize(true);
        recyclerview.isNestedScrollingEnabled = false;
        recyclerview.layoutManager = manager//管理器
        //添加分割线属性
        val itemDecoration = LinearLayoutDecoration(QUtils.dip2px(mActivity!!, 15f), true)
        recyclerview.addItemDecoration(itemDecoration)//自定义分割线
    }

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh restarts at page 1 with the count unknown and clears the rows, so the
            // response replaces the list rather than adding to it.
            page=1
            pagejs=0
            pull_state = true
            mDataList.clear()
            initData()
        }
        override fun onLoadMore() {
            // Stops before any request when the last known page has been reached, e.g. page 3 with
            // pagejs 3.
            if(pagejs!=0 && page>=pagejs){
                ToastUtils.showMessage(mActivity!!, "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
                return
            }
            page += 1
            initData()
        }
    }
}
