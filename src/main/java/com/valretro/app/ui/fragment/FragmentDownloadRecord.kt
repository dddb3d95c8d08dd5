/*
 * Shows the downloaded or still-downloading video records, one row per video, in a pull-to-refresh
 * list, and lets the user open a record or delete several at once. initData reads the rows from
 * the local database, adds up the size of each record's chapter folders and hands the shared
 * mDataList to the adapter. A broadcast with action "com.mine.download" switches edit mode on and
 * off, and while edit mode is on, taps select rows instead of opening them. Pull-to-refresh,
 * returning from DownloadModuleActivity and deletion all clear mDataList before calling initData,
 * because initData only appends.
 */
package com.valretro.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.download.manager.interfaces.OnDownLoadTaskCallBack
import com.download.manager.utils.M3u8FileUtil
import com.valretro.app.R
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.activity.DownloadModuleActivity
import com.valretro.app.ui.adapter.VideoDownLoadAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.FileUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils

import java.io.File

class FragmentDownloadRecord : BaseFragment() {

    /**
     * The adapter holds this same list. Clearing it and refilling it in place keeps the adapter in
     * step without giving it a new list.
     */
    lateinit var mDataList: MutableList<VideoLoadBean>
    private var pull_state = false
    private lateinit var mAdapter: VideoDownLoadAdapter
    /**
     * Built once for each fragment instance. It is registered in initView and unregistered in
     * onDestroyView, so those two calls must stay paired.
     */
    private val receiver = localReceiver()
    /**
     * Set in onCreateView to 1 for "complete" and to 2 for any other type. It chooses which
     * database records load and which broadcasts this fragment reacts to.
     */
    var mType = 0
    private var TAG="FragmentDownloadRecord"
    /**
     * Reset by onRefresh. Loading more is turned off, so these paging counters do not limit what
     * initData loads.
     */
    var page = 0
    var total = 0
    var pagejs = 0

    private var mode: Boolean = false// false 非编辑模式 true 编辑模式

    companion object {
        /**
         * Stores the type under "type". onCreateView reads that key through arguments!!, so a
         * fragment made without this factory fails there.
         */
        fun newInstance(type: String): FragmentDownloadRecord {
            val args = Bundle()
            val fragment =
                FragmentDownloadRecord()
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }
    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            // Expects a VideoLoadBean under "video". If it is missing or has the wrong type, the
            // outer catch logs and nothing is updated.
            3001 -> {
                try {
                    val video = msg.data.get("video") as VideoLoadBean
                    Logger.i(TAG,"111 地址： "+video.zid+"  ----   地址"+video.vodUrl+"  --  文件数量"+video.fileNumber)
                    // Size errors are swallowed separately, so the row state still changes to 1
                    // even when the folder size cannot be read.
                    try {
                        val file = File(video.vodUrl)
                        val path = file.parent
                        // Measures the folder that holds the video file, not the file alone,
                        // because chapter segments share that folder.
                        val fileSize = FileUtils.getAutoFileOrFilesSize(path, 3)
                        var size: String
                        size = "$fileSize"
                        video.fileSize = size
                    } catch (e: Exception) {

                    }
                    mAdapter.setStateByZid(video,1)
                } catch (e: Exception) {
                    Logger.i(TAG,"*****")
                }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // toString() turns a missing type into the text "null", so a missing type also gives 2.
        mType = if (arguments!!.getString("type").toString() == "complete") 1 else 2
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayout(): Int {
        return R.layout.common_activity_reccycler
    }

    override fun initView(view: View) {
        initRecycleView(view)
        view.findViewById<TextView>(R.id.tv_all).setOnClickListener(MyClick())
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener(MyClick())
        mDataList = ArrayList()
        // 初始化 mDataList数据
        mAdapter = VideoDownLoadAdapter(mActivity!!, mDataList, itemClick, mType) // 下载 或 完成
        view.findViewById<SCRecyclerView>(R.id.recyclerview).addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(mActivity!!,15f), true))
        view.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        //滚动事件监听
        view.findViewById<SCRecyclerView>(R.id.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Each instance registers its own receiver, and onReceive filters by mType. One broadcast
        // therefore toggles only the matching tab.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.mine.download")
        mActivity!!.registerReceiver(receiver, intentFilter)
    }

    override fun onDestroyView() {
        mActivity!!.unregisterReceiver(receiver)
        super.onDestroyView()
    }
    private fun initRecycleView(view: View) {
        val linearLayoutM = LinearLayoutManager(context)
        linearLayoutM.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        view.findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        view.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        // Keeps up to 200 off-screen rows bound, so toggling selection does not rebind recycled
        // rows.
        view.findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        //  提高RecyclerView的效率
        view.findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        view.findViewById<SCRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        view.findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = linearLayoutM //这里用线性显示 类似于listview
        // A zero change duration stops selection updates from cross-fading rows.
        view.findViewById<SCRecyclerView>(R.id.recyclerview).itemAnimator!!.changeDuration = 0
    }

    //点击事件,recyclerview的点击事件放这里
    private var itemClick = object : OnRecyclerViewIndexClick {
        override fun click(position: Int, type: Int) {
            // In edit mode a tap only toggles the row's selection in the adapter. It never opens
            // the detail screen.
            if (mode){
                mAdapter!!.choose(position)
            }else{
                val info = mDataList!![position]
                val intent =Intent(mActivity,DownloadModuleActivity::class.java)
                intent.putExtra("videoId",info.zid)
                intent.putExtra("type",mType)
                // Result code 10023 is not checked later: onActivityResult reloads for any result.
                startActivityForResult(intent, 10023)
            }
        }
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        //加载更多
        override fun onLoadMore() {
        }
        //下拉刷新
        override fun onRefresh() {
            page = 1
            pagejs=0
            pull_state = true
            // Cleared first because initData appends with addAll. Without this, each refresh would
            // duplicate every row.
            mDataList!!.clear()

            initData()
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.tv_all -> {
                mAdapter.chooseAll()
            }
            R.id.tv_delete -> {
                // getDeleteList returns the rows selected in edit mode. An empty selection is
                // ignored in clearData.
                clearData(mAdapter.getDeleteList())
            }
        }
    }

    override fun initData() {
        // Runs the database reads and folder size scans on the UI thread, so both the list and the
        // views change on one thread.
        mActivity!!.runOnUiThread {
            mDataList.addAll(SqlDataUtils.getVideoModuleList(mType))
            if (mDataList.size > 0) {
                for (item in mDataList) {
                    // For each record, it loads the chapter count and the chapter list for the
                    // same type and id.
                    item.chapterNum = SqlDataUtils.selectChapterNumById(mType,item.zid)
                    var list = SqlDataUtils.getVideoListById(mType, item.zid);
                    var txsize = 0.00
                    for (video in list) {
                        try {
                            // Chapters with an empty path are skipped. A bad path only logs, and
                            // that chapter's size is left out of the total.
                            if (video.vodUrl.isNotEmpty()){
                                val file = File(video.vodUrl)
                                val path = file.parent
                                val fileSize = FileUtils.getAutoFileOrFilesSize(path, 3)
                                txsize += fileSize.toDouble()
                            }
                        } catch (e: Exception) {
                            Logger.i(VideoDownLoadAdapter::class.java.simpleName, e.toString())
                        }
                    }
                    // Two decimals with no forced leading zero: 1.5 plus 2.25 gives "3.75", and a
                    // total of 0 gives ".00".
                    item.fileSize = java.text.DecimalFormat("#.00").format(txsize).toString()
                }
                // The empty-state layout is hidden only when rows exist. Both branches stop the
                // refresh indicator below.
                rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility =View.GONE
                mAdapter.setList1(mDataList)
                mAdapter.notifyDataSetChanged()
            }else{
                rootView!!.findViewById<ConstraintLayout>(R.id.no_message).visibility =View.VISIBLE
                mAdapter.notifyDataSetChanged()
            }
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
        }
    }

    /**
     * Called once, when the receiver field is set up. The anonymous receiver reads mType and mode
     * when a broadcast arrives, not when it is created.
     */
    fun localReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                var type = intent.getIntExtra("type", 0)
                // The default 0 never matches, because mType is always 1 or 2. A broadcast without
                // a type is therefore ignored.
                if (type == mType) {
                    // Each matching broadcast flips edit mode. It also shows or hides the
                    // select-all/delete bar and tells the adapter the new mode.
                    mode = !mode
                    rootView!!.findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility =
                        if (mode) View.VISIBLE else View.GONE
                    mAdapter.setMode(mode)
                }
            }
        }

    }

    /**
     * 删除历史记录
     */
    private fun clearData(list: MutableList<VideoLoadBean>) {
        // Nothing is selected, so no confirmation dialog is shown.
        if (list.size == 0) return
        GetDialog.titleMessageWindow(mActivity!!, "删除下载记录", "确认删除已选记录？", null, object : GetDialog.OnClick {
            // The dialog's flag is not checked. Any click on the dialog runs the deletion.
            override fun click(flag: Int) {
                for (video in list) {
                    var vlist = ArrayList<VideoLoadBean>()
                    // Copies the chapter rows first, so their files can be deleted before the
                    // database rows that point to them are removed.
                    vlist.addAll(SqlDataUtils.getVideoListById(mType,video.zid))
                    for (li in vlist) {
                        try {
                            val file = File(li.vodUrl)
                            val parentFile = file.parentFile
                            val path = parentFile.path
                            // Deletes each chapter's whole parent folder. If a path is bad, the
                            // error is swallowed and the loop goes on.
                            M3u8FileUtil.deleteFile(File(path))
                        }catch (e : Exception){

                        }
                    }
                    // All database rows for the id are removed after its folders, even if some
                    // folder deletions failed.
                    SqlDataUtils.deleteVidLoadByZid(video.zid)
                }
                mDataList.clear()
                // Deletion happens from edit mode, so this flip normally leaves edit mode and
                // hides the bar.
                mode = !mode
                rootView!!.findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility =
                    if (mode) View.VISIBLE else View.GONE
                // A new adapter is built on the same cleared list, so the old selection state is
                // dropped.
                mAdapter = VideoDownLoadAdapter(context!!, mDataList, itemClick, mType)

                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
                // Sends an empty 3001 to the handler stored under "record". This fragment's own
                // 3001 branch needs a "video" bundle.
                QUtils.getHandlers()["record"]!!.sendEmptyMessage(3001)
                initData()
            }
        }, false)

    }

    private fun onChildTaskCallBackInfo(video: VideoLoadBean): OnDownLoadTaskCallBack {
        return object : OnDownLoadTaskCallBack {

            override fun onStart() {}

            override fun onPause() {}

            override fun onResume() {}

            override fun onResetStart() {}

            override fun onError() {
                initData()
                Looper.prepare()
                Toast.makeText(mActivity, "网络链接失败", Toast.LENGTH_SHORT).show()
                Looper.loop();
            }

            override fun onEndTask() {}

            override fun onReceive(
                callBackState: Int,
                fileSize: Long,
                progress: Int,
                bytesRead: Long,
                startRange: Long,
                endRange: Long,
                videoLenght: Long
            ) {
            }

            override fun onStartTsCombine(state: Int) {}

            override fun onStartMergeFileSize(fileSize: Long) {}
        }
    }

    /**
     * 模块上一页面返回刷新数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clears the list for every request code and result, then reloads from the database.
        mDataList!!.clear()
        initData()
    }
    /**
     * Returns "download_video", which differs from the "record" key used in clearData.
     */
    override fun addHandler() = "download_video"
}
