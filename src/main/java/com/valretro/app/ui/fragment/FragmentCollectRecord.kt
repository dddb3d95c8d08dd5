/*
 * Lists the user's saved videos (type 0, three-column grid) or saved topics (other types, single
 * column). Each page comes from getFavVod or getFavTopic and is appended to mDataList, which the
 * adapter draws. The server's page and pageJs values decide whether load-more is switched on. Edit
 * mode is turned on or off by a broadcast whose action carries the type. In edit mode taps select
 * rows instead of opening them, and delete confirms, sends the selected vids, then clears and
 * reloads the list.
 */
package com.valretro.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.activity.SpecialDetailsActivity
import com.valretro.app.ui.activity.VideoDetailsActivity
import com.valretro.app.ui.adapter.CollectRecordAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class FragmentCollectRecord : BaseFragment() {

    /**
     * Given to CollectRecordAdapter, so changes here show once the adapter is notified. The
     * refresh, delete and activity-result paths clear it before calling initData, because
     * setShowData only appends.
     */
    var mDataList: MutableList<VideoBean> = arrayListOf()
    /**
     * Read from the "type" argument in initView. It picks the request, the layout, the broadcast
     * action and the delete type: 0 means videos, and any other value means topics.
     */
    var mType=0
    //记录当前页数
    var page: Int = 0
    //记录页数
    var pagejs: Int = 0
    /**
     * True in edit mode. The broadcast sets it, a successful delete flips it, and itemClick reads
     * it to choose between selecting and opening.
     */
    private var mode: Boolean = false
    private var pull_state = false
    var total = 0
    private lateinit var mAdapter: CollectRecordAdapter
    /**
     * Built once per instance, so registerReceiver and unregisterReceiver get the same object.
     */
    private val receiver = localReceiver()

    companion object {
        // Stores the type in arguments; initView reads it back with a non-null assertion, so a
        // fragment built without this throws there.
        fun newInstance(type:Int): FragmentCollectRecord {
            val fragment = FragmentCollectRecord()
            val bundle = Bundle()
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initRecycleView(rootView: View) {
        // Type 0 shows three items per row; any other type shows one.
        if(mType==0){
            val layoutManager = GridLayoutManager(context, 3)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            rootView.findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        }else{
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            rootView.findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        }

        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        // Load-more starts off and is only switched on by setShowData after a response arrives.
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).itemAnimator!!.changeDuration =
            0
    }

    private val itemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            // In edit mode a tap toggles the row's selection. Otherwise type 1 opens the topic
            // screen with extra "vid", and other types open video details with "videoId", both
            // using the item's vid.
            if (mode) {
                mAdapter.choose(position)
            } else {
                if (mType==1){
                    val intent = Intent(mActivity, SpecialDetailsActivity::class.java)
                    intent.putExtra("vid", mDataList[position].vid)
                    startActivity(intent)
                }else{
                    val intent = Intent(mActivity, VideoDetailsActivity::class.java)
                    intent.putExtra("videoId", mDataList[position].vid)
                    startActivity(intent)
                }

            }
        }
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // A refresh restarts at page 1 and empties the list first, so the fetched rows replace
            // the old ones instead of being added after them.
            page = 1
            pagejs = 0
            pull_state = true
            mDataList.clear()
            initData()
        }
        override fun onLoadMore() {

        }
    }

    override fun addHandler(): String {
        return "mine_collect"
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            // 切换编辑栏的显示
            1005 -> {
                // Reacts only when arg1 matches this fragment's type, so each list handles only
                // its own toggle. An arg2 of 1 shows the edit bar and any other value hides it;
                // mode is left unchanged.
                if (msg.arg1 == mType) {
                    val editLayout = rootView!!.findViewById<ConstraintLayout>(R.id.edit_layout_layout)
                    editLayout.visibility = if (msg.arg2==1) View.VISIBLE else View.GONE
                }
            }
            else -> {
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.common_activity_reccycler
    }

    override fun initView(rootView: View) {
        mType = arguments!!.getInt("type")
        initRecycleView(rootView)
        rootView.findViewById<TextView>(R.id.tv_all).setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(MyClick())
        rootView.findViewById<ConstraintLayout>(R.id.no_message).setOnClickListener(MyClick())
        mAdapter = CollectRecordAdapter(mActivity!!, mDataList, mType,itemClick)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).addItemDecoration(
                LinearLayoutDecoration(QUtils.dip2px(mActivity!!, 15f), true)
        )
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        // For type 0 the action becomes "com.mine.collect_0", so only the list of the matching
        // type receives the broadcast.
        val filter = IntentFilter()
        filter.addAction("com.mine.collect_$mType")
        mActivity!!.registerReceiver(receiver, filter)
    }

    override fun onDestroyView() {
        // Pairs with registerReceiver in initView. Unregistering a receiver that is not registered
        // throws, so the two calls must stay in step.
        mActivity!!.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    override fun click(v: View?, arg: Int) {
        // tv_all selects every row. tv_delete passes a copy of the adapter's selection to the
        // confirm step. Tapping the empty-state view requests the current page again.
        when(v!!.id){
            com.btys.app.R.id.tv_all->{
                mAdapter.chooseAll()
            }
            com.btys.app.R.id.tv_delete->{
                clearData(mAdapter.getDeleteList().toMutableList())
            }
            com.btys.app.R.id.no_message -> {
                initData()
            }
        }
    }

    /**
     * Sends the current page. On success the response goes to setShowData. On failure the
     * empty-state view shows a network message and the refresh spinner is stopped, so the pull
     * gesture does not hang.
     */
    override fun initData() {
        val map = mutableMapOf<String, Any?>(
                "page" to page)
        if (mType==0){
            RClient.getImpl(mActivity!!).getFavVod(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
                override fun success(resultBean: BaseBean<VideoBean>?) {
                    setShowData(resultBean!!)
                }
                override fun fail(msg: String?) {
                    rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    rootView!!.findViewById<TextView>(R.id.tv_message).text = "网络异常，请刷新请求～"
                    mAdapter.notifyDataSetChanged()
                    rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                }
            })
        }else{
            RClient.getImpl(mActivity!!).getFavTopic(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
                override fun success(resultBean: BaseBean<VideoBean>?) {
                    setShowData(resultBean!!)
                }
                override fun fail(msg: String?) {
                    rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    rootView!!.findViewById<TextView>(R.id.tv_message).text = "网络异常，请刷新请求～"
                    mAdapter.notifyDataSetChanged()
                    rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                }
            })
        }

    }

    private fun setShowData(resultBean: BaseBean<VideoBean>) {
        // An empty page only shows the empty-state view and leaves existing rows alone; a
        // non-empty page is appended. Either way page and pagejs come from the response, and both
        // spinners are stopped.
        if (resultBean.list!!.size == 0) {
            rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
            this.mDataList.addAll(resultBean.list!!)
            mAdapter.setListData(mDataList)
            mAdapter.notifyDataSetChanged()
        }
        this.page = resultBean.page
        this.pagejs = resultBean.pageJs
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()

        // Load-more is on when pageJs is 0 or page is below pageJs. Page 2 of 5 turns it on, page
        // 5 of 5 turns it off, and a pageJs of 0 always turns it on.
        if (resultBean.pageJs==0||(resultBean.pageJs!=0&&page<resultBean.pageJs)){
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
        }else{
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        }
    }

    // 接收编辑模式切换的广播
    fun localReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Reads the "state" extra into mode, defaulting to false. It then sets the edit
                // bar and the adapter's mode from that value, so the three stay in step.
                mode = intent.getBooleanExtra("state", false)
                rootView!!.findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility = if ( mode) View.VISIBLE else View.GONE
                mAdapter.setMode(mode)
            }
        }
    }

    private fun clearData(list: MutableList<VideoBean>) {
        // An empty selection returns before any dialog. The request is sent only from the dialog's
        // confirm callback, so on this path deleteSelectData always gets at least one item, which
        // its trailing-comma removal depends on.
        if (list.size==0){
            return
        }
        GetDialog.titleMessageWindow(mActivity!!, "删除下载记录", "确认删除已选记录？", null, object :
                GetDialog.OnClick {
            override fun click(position: Int) {
                deleteSelectData(list)
            }
        }, false)
    }

    /**
     * Joins the vids with commas: 12 and 34 build "12,34,", and cutting the last character gives
     * "12,34". The type field is "vod" for type 0 and "topic" otherwise.
     */
    fun deleteSelectData(list: MutableList<VideoBean>) {
        val sb = StringBuffer("")
        for (m in list.indices) {
            sb.append(list[m].vid)
            sb.append(",")
        }
        sb.delete(sb.length - 1, sb.length)
        val map = mutableMapOf<String, Any?>(
                "did" to sb.toString(),
                "type" to if (mType==0) "vod" else "topic"
        )
        RClient.getImpl(mActivity!!).getFavDel(map, object : ResponseCallBack<VideoBean>() {
            override fun success(resultBean: VideoBean?) {
                ToastUtils.showMessage(mActivity!!, "删除成功")
                // On success mode is flipped and the edit bar updated to match, and the list is
                // emptied. Message 3001 is sent to the handler stored under "record", which must
                // exist or the !! throws. The current page is then fetched again.
                mode = !mode
                view!!.findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility = if ( mode) View.VISIBLE else View.GONE
                mDataList.clear()
                mAdapter.notifyDataSetChanged()
                QUtils.getHandlers()["record"]!!.sendEmptyMessage(3001)
                initData()
            }
            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity!!, msg.toString())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned result, whatever its codes, empties the list and fetches again. page is not
        // reset, so the last page number is requested again.
        mDataList.clear()
        initData()
    }
}
