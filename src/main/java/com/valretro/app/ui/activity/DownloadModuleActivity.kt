/*
 * Lists the download records for one video id, either finished ones (type 1, which play on tap) or
 * ones still caching (which pause or resume on tap), read from SqlDataUtils into a RecyclerView.
 * mDataList is the list handed to VideoDownLoadAdapter, and row taps, the bulk download toggle and
 * edit-mode selection all reach rows by their index in it. Resuming registers a
 * ChildTaskCallBackInfo for the row's URL with M3u8DownLoadManager, then starts
 * M3u8DownLoadService with that URL. Handler messages with what 3001 update rows by jid. Deleting
 * removes database rows and local files, then reloads the list.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.download.manager.M3u8DownLoadManager
import com.download.manager.M3u8DownLoadService
import com.download.manager.interfaces.OnDownLoadTaskCallBack
import com.download.manager.utils.M3u8FileUtil
import com.valretro.app.R
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.VideoDownLoadAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils
import java.io.File

class DownloadModuleActivity : BaseActivity() {
    /**
     * When true, row taps toggle selection instead of playing or downloading, and the delete and
     * select-all bar is shown.
     */
    private var isEditMode = false
    /**
     * Created in initRecycleView, so it must run before initData fills it; onCreate keeps that
     * order.
     */
    lateinit var mDataList :MutableList<VideoLoadBean>
    private lateinit var  mAdapter : VideoDownLoadAdapter
    /**
     * 1 means the finished list; any other value, 0 by default, means the caching list.
     */
    var mType = 0
    /**
     * Built with a string template, so a missing "name" extra becomes the text "null" rather than
     * null.
     */
    var mVideoName = ""
    var mVideoId = 0
    /**
     * Whether the bulk toggle is in its started state; it picks the label and icon in
     * setDownloadShow and flips on each bulk tap.
     */
    var downloadStart = false
    private var TAG = "DownloadModuleActivity"




    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_module_layout)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_right1_text).text = "编辑"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_all_download).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_all_download).background = QUtils.getGradientDrawable(
            mActivity,
            2,
            R.color.color_f6f
        )
        findViewById<TextView>(R.id.tv_all).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(MyClick())
        mType = intent.getIntExtra("type",0)
        mVideoId = intent.getIntExtra("videoId",0)
        mVideoName = "${intent.getStringExtra("name")}"
        findViewById<TextView>(R.id.top_title).text = if(mType == 1)"已下载" else "正在缓存"
        // The finished list has nothing left to fetch, so the bulk download hint and button are
        // hidden.
        if(mType == 1){
            findViewById<TextView>(R.id.tv_all_hint).visibility = View.GONE
            findViewById<TextView>(R.id.tv_all_download).visibility = View.GONE
        }


        initRecycleView()
    }


    private fun initRecycleView() {
        val manager = LinearLayoutManager(mActivity)
        manager.orientation = RecyclerView.VERTICAL
        // Keeps up to 200 off-screen row views cached instead of rebinding them while scrolling.
        findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = manager
        // A zero change duration lets repeated notifyItemChanged calls redraw a row without the
        // default change animation.
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator!!.changeDuration = 0
        mDataList = mutableListOf()
        mAdapter = VideoDownLoadAdapter(mActivity!!,mDataList,itemClick,3)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    mActivity!!,
                    15f
                ), true
            )
        )
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter


    }

    private val itemClick = object : OnRecyclerViewIndexClick{
        // Receives the tapped row's data index and a position code; in the caching list, code 2
        // with downState 1 means pause.
        override fun click(index: Int, position: Int) {
           if(isEditMode){
                mAdapter.choose(index)
           }else{
               val bean = mDataList[index]
               // Finished rows open SimplePlayer with vid as an Int, then still reach the resume
               // check below.
               if(mType == 1){
                   val intent = Intent(mActivity!!,SimplePlayer::class.java)
                   intent.putExtra("playId",mDataList[index].vid.toInt())
                   mActivity!!.startActivity(intent)
               }else{
                   //正在下载
                   if(position == 2){
                       //暂停下载
                       if(bean.downState == 1){
                           //下载过程  直接暂停下载
                           M3u8DownLoadManager.getInstance().pauseOrStopTask(bean.vodNetworkUrl)
                           mAdapter.list!![index].downState = 0
                           mAdapter.notifyItemChanged(index + 1)
                           ToastUtils.showMessage(mActivity!!,"暂停下载")
                           return
                       }
                   }
               }
               // Resumes only when the file count is unknown (0) or not all files are loaded:
               // fileNumber 10 with loadNumber 4 resumes, while 10 with 10 does nothing.
               if((bean.fileNumber == 0) || (bean.fileNumber > bean.loadNumber) ){
                   //继续下载
                   M3u8DownLoadManager.getInstance().setDownLoadTaskCallBack(bean.vodNetworkUrl,onChildTaskCallBackInfo(bean))
                   val intent = Intent(mActivity,M3u8DownLoadService::class.java)
                   intent.putExtra(M3u8DownLoadService.URL_VALE,bean.vodNetworkUrl)
                   mActivity!!.startService(intent)
                   mAdapter.list!![index].downState = 1
                   ToastUtils.showMessage(mActivity!!,"继续下载")
                   downloadStart = true
                   setDownloadShow()
               }
           }
        }

    }

    private fun initData() {
        // Rows come from the database filtered by type and video id; an empty result leaves the
        // adapter untouched.
        mDataList.addAll(SqlDataUtils.getVideoListById(mType,mVideoId))
        if(mDataList.size > 0 ){
            mAdapter.setList1(mDataList)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The label shows the action the next bulk tap will take: pause while started, download all
     * while stopped.
     */
    fun setDownloadShow() {
        if (downloadStart) {
            findViewById<TextView>(R.id.tv_all_hint).text = "暂停下载"
            findViewById<TextView>(R.id.tv_all_hint).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.mipmap.icon_download_stop),
                null,
                null,
                null
            )
        } else {
            findViewById<TextView>(R.id.tv_all_hint).text = "全部下载"
            findViewById<TextView>(R.id.tv_all_hint).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.mipmap.icon_download_start),
                null,
                null,
                null
            )
        }
    }

    override fun addHandler(): String {
        return "download_details"

    }

    /**
     * Dispatches on view id; a null view throws because of the non-null assertion.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.top_right1_text -> {
                isEditMode = !isEditMode
                findViewById<TextView>(R.id.top_right1_text).text = if (isEditMode) "取消" else "编辑"
                findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility =
                    if (isEditMode) View.VISIBLE else View.GONE
                // The adapter switches its rows between selection and normal display to match.
                mAdapter.setMode(isEditMode)
            }
            R.id.tv_all -> {
                //全选或者单选
                mAdapter.chooseAll()
            }
            R.id.tv_all_download -> {
                // Flips first, so the loop below starts every row when the new state is started
                // and pauses every row otherwise.
                downloadStart = !downloadStart
                for(i in 0 until mDataList.size){
                    var bean = mDataList[i]
                    if(downloadStart){
                        M3u8DownLoadManager.getInstance().setDownLoadTaskCallBack(bean.vodNetworkUrl,onChildTaskCallBackInfo(bean))
                        val intent = Intent(mActivity,M3u8DownLoadService::class.java)
                        intent.putExtra(M3u8DownLoadService.URL_VALE,bean.vodNetworkUrl)
                        mActivity!!.startService(intent)
                    }else{
                        //停止下载
                        M3u8DownLoadManager.getInstance().pauseOrStopTask(bean.vodNetworkUrl)
                        mAdapter.list!![i].downState = 0
                        mAdapter.notifyItemChanged(i + 1)
                        // The toast runs inside the loop, so it is shown once for each row.
                        ToastUtils.showMessage(mActivity!!,"暂停下载")
                    }

                }

                setDownloadShow()
            }
            R.id.tv_delete -> {
                clearData(mAdapter.getDeleteList())
            }

        }
    }

    /**
     * Asks for confirmation, then deletes the selected records; an empty selection returns before
     * any dialog.
     */
    private fun clearData(selectedVideos: List<VideoLoadBean>) {
         if(selectedVideos.size == 0)return
            GetDialog.titleMessageWindow(mActivity!!,"删除下载记录","确认删除已选记录？",null,object : GetDialog.OnClick{
                override fun click(position: Int) {
                    for(bean in selectedVideos){
                        SqlDataUtils.deleteVidLoad(bean.vid.toInt())
                        try {
                            val vodUrl = bean.vodUrl //本地存储的 m3u8 本地地址
                            val file = File(vodUrl)
                            // The m3u8 file's parent folder holds the whole download, so that
                            // folder is deleted; a path without a parent throws inside the try and
                            // that record's files are skipped.
                            val path =  file.parentFile.path
                            M3u8FileUtil.deleteFile(File(path))
                        }catch (e : Exception){

                        }
                    }
                    // The list is emptied and edit mode flipped before initData refills it from
                    // the database, so deleted rows do not come back.
                    mDataList.clear()
                    isEditMode = !isEditMode
                    findViewById<ConstraintLayout>(R.id.edit_layout_layout).visibility =
                        if (isEditMode) View.VISIBLE else View.GONE
                    mAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
                    findViewById<TextView>(R.id.top_right1_text).text = if (isEditMode) "取消" else "编辑"
                    initData()
                }
            },false)
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when(msg.what){
            3001 ->{
                try {
                    // The bean is read from the message bundle under "video"; a missing key or
                    // wrong type throws, and the catch only logs.
                    val bean = msg.data["video"] as VideoLoadBean
                    Logger.i(TAG,"地址： ${bean.jid}  ----   数量${bean.loadNumber}" )
                    // Finds the row by jid and sets its loaded count with state 1.
                    mAdapter.setState(bean.jid,bean.loadNumber,1)
                }catch (e: Exception){
                    Logger.i(TAG,"*****" )
                }
            }

        }
    }

    private fun onChildTaskCallBackInfo(bean: VideoLoadBean): OnDownLoadTaskCallBack{
        // Each call builds a new callback bound to this activity and the given bean.
        return ChildTaskCallBackInfo(this, bean)
    }

}
