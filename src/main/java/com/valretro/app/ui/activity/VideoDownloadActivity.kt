/*
 * Lists a video's chapters in a five-column grid and starts chapter downloads through
 * M3u8DownLoadService, either for one tapped chapter or for all of them at once. onCreate builds
 * the views and adapter first. getParameter then fills mListData from the intent and reads each
 * chapter's download_state back from SqlDataUtils. Before startDownLoad sends a URL to the
 * service, an OnDownLoadTaskCallBack bound to that chapter is registered with M3u8DownLoadManager
 * under the chapter's playurl. Those callbacks write rows, progress and file paths to the database
 * and forward progress to a handler. The list, the adapter and the database share download_state
 * and the count shown in the hint.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.download.manager.M3u8DownLoadManager
import com.download.manager.M3u8DownLoadService
import com.download.manager.interfaces.OnDownLoadTaskCallBack
import com.valretro.app.R
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.ui.adapter.VideoDetailsDownloadAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.MyApplication
import com.valretro.app.ui.fragment.DownloadActivity
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils

class VideoDownloadActivity : BaseActivity() {

    /**
     * Assigned in initView, so anything that touches it, such as getParameter, must run after
     * initView or the lateinit access throws.
     */
    lateinit var mAdapter: VideoDetailsDownloadAdapter

    /**
     * Created on the first startDownLoad and reused for every later call; only its URL extra
     * changes between calls.
     */
    var serviceIntent: Intent? = null

    /**
     * The same list instance is handed to the adapter in initView, so in-place edits followed by
     * notify calls are what refresh the grid; reassigning it would detach the adapter.
     */
    var mListData = mutableListOf<VideoChapterBean>()
    /**
     * Comes from the "down" extra and defaults to 0; in the download-all branch, a chapter gets
     * its database row and state 1 up front only when this is 1.
     */
    var mDown = 0
    /**
     * Stored as zid on each saved row and used by setShowHint to count the recorded downloads.
     */
    var mSourceId = 0
    /**
     * The string template turns a missing extra into the literal text "null", so this field is
     * never null.
     */
    var mVideoPic: String = ""
    var mVideoName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_download)
        // Order matters because initView creates mAdapter, which getParameter uses.
        initView()
        getParameter()
    }


    /**
     * Only tv_info taps act, and only while the chapter's download_state is 0; setting it to 1
     * right after starting makes repeated taps do nothing. The callback is registered before the
     * service starts so events for that URL have a listener.
     */
    var itemOnClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {}
        override fun clickItem(v: View, position: Int) {
            when (v.id) {
                R.id.tv_info -> {
                    if (mListData[position].download_state == 0) {
                        M3u8DownLoadManager.getInstance().setDownLoadTaskCallBack(mListData[position].playurl, onChildTaskCallBackInfo(mListData[position]))
                        startDownLoad(mListData[position].playurl)
                        mListData[position].download_state = 1
                        mAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }


    private fun getParameter() {
        mListData.addAll(intent.getSerializableExtra("chapterBean") as MutableList<VideoChapterBean>)
        val index = intent.getIntExtra("index", 0)
        mVideoPic = "${intent.getStringExtra("videoPic")}"
        mSourceId = intent.getIntExtra("sourceId", 0)
        mVideoName = "${intent.getStringExtra("videoName")}"
        mDown = intent.getIntExtra("down", 0)

        mAdapter.setMIndex(index)
        if (mListData.size > 0) mAdapter.notifyDataSetChanged()
        // Each state is read back by playurl, so chapters started in earlier sessions show as
        // started; notifyItemChanged redraws each cell after its state is set.
        for (i in mListData.indices) {
            mListData[i].download_state = SqlDataUtils.selectDownloadState(mListData[i].playurl)
            mAdapter.notifyItemChanged(i)
        }
        setShowHint()
    }


    private fun initView() {
        findViewById<View>(R.id.top_view).setOnClickListener(this.MyClick())
        findViewById<ImageView>(R.id.tv_close).setOnClickListener(this.MyClick())
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this.MyClick())
        findViewById<TextView>(R.id.tv_show_load).setOnClickListener(this.MyClick())

        // Five cells per row, scrolling vertically.
        val manager = GridLayoutManager(mActivity, 5)
        manager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = manager
        mAdapter = VideoDetailsDownloadAdapter(mActivity, mListData, itemOnClick)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        QUtils.setTopMargin(findViewById(R.id.recyclerview))

    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_view -> finish()
            R.id.tv_close -> finish()
            R.id.tv_all -> {
                // Each outer pass sets the save directory, registers this chapter's callback and
                // starts it. The inner loop scans the whole list, so on the first pass with mDown
                // at 1, every chapter still at state 0 gets a row with an empty vodUrl and is set
                // to 1, and later passes find none left. Example: states 0,1,0 get rows for the
                // first and third chapter on pass one.
                for (listData in mListData) {
                    val childUrl: String = listData.playurl
                    M3u8DownLoadManager.getInstance()
                        .setSaveDirs(
                            "/data/data/" + MyApplication.getInstance().packageName
                                .toString() + "/files/videoCache"
                        )
                    M3u8DownLoadManager.getInstance().setDownLoadTaskCallBack(
                        childUrl,
                        onChildTaskCallBackInfo(listData)
                    )

                    startDownLoad(childUrl)
                    for (i in mListData.indices) {
                        if (mListData[i].download_state == 0 && mDown == 1) {
                            val video = VideoLoadBean()
                            video.vodName = mVideoName + "  " + mListData[i].name
                            video.vodPic = mVideoPic
                            // vodNetworkUrl uses the same cutOutStringByRule(..., "?") form that
                            // the tile-progress and duration callbacks pass to SqlDataUtils, so
                            // those later updates match this row.
                            video.vodNetworkUrl = QUtils.cutOutStringByRule(mListData[i].playurl,"?")!!
                            video.vodUrl = ""
                            video.zid = mSourceId
                            video.jid = mListData[i].id
                            SqlDataUtils.addLoadVideo(video)
                            mListData[i].download_state = 1
                            mAdapter.notifyItemChanged(i)
                        }
                    }
                    // Recounts after each chapter so the hint reflects rows just added.
                    setShowHint()
                }
            }
            R.id.tv_show_load -> {
                // Sends message 3008 to the handler registered under "video_details", if there is
                // one, before opening DownloadActivity with index 1.
                if (QUtils.handlers["video_details"] != null
                ) QUtils.handlers["video_details"]!!.sendEmptyMessage(3008)
                val intent = Intent(mActivity, DownloadActivity::class.java)
                intent.putExtra("index", 1)
                startActivity(intent)
            }
        }
    }


    /**
     * Builds the label with n, the number of downloads recorded under mSourceId. Both spans start
     * at index 6, just past the six leading characters, so only the two spaces and "(n)" are
     * recolored and set to 34 px. Example: n = 3 gives length 11 and spans over 6..11.
     */
    fun setShowHint() {
        var count = SqlDataUtils.selectDownloadNum(mSourceId)
        val spannableString = SpannableString("查看下载列表  ($count)")
        spannableString.setSpan(
            ForegroundColorSpan(getColor(R.color.color_f7b)),
            6,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(34),
            6,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val textView: TextView = findViewById(R.id.tv_show_load)
        textView?.setText(spannableString)
    }

    /**
     * Each call overwrites URL_VALE on the shared Intent and calls startService; a running service
     * gets each call as a new start command carrying the latest URL.
     */
    internal fun startDownLoad(url: String) {
        if (serviceIntent == null) {
            serviceIntent = Intent(mActivity, M3u8DownLoadService::class.java)
        }
        if (serviceIntent != null) {
            serviceIntent!!.putExtra(M3u8DownLoadService.URL_VALE, url)
            startService(serviceIntent)
        }
    }

    override fun getStateView(): View? {
        return null
    }

    var TAG = "VideoDownloadActivity"
    /**
     * The returned listener is tied to one chapter. Most events are filtered by comparing
     * chapterBean.playurl with url, while finish and error compare with m3U8Url. onLoadTsProgress,
     * onLoadTsDuration, onCanPlayProgress and onStartLoad run without any check.
     */
    internal fun onChildTaskCallBackInfo(chapterBean: VideoChapterBean): OnDownLoadTaskCallBack {
        return object : OnDownLoadTaskCallBack {
            override fun onDuration(m3U8Url: String, url: String, duration: Double) {
                if (chapterBean.playurl == url) {
                    Logger.i(TAG, "onDuration " + duration)
                }
            }

            override fun onLoadProgress(
                m3U8Url: String,
                url: String,
                progress: Double,
                fileSie: Double
            ) {
                if (chapterBean.playurl == url) {
                    Logger.i(TAG, "onLoadProgress " + progress)
                }
            }

            override fun onLoadTsProgress(
                m3U8Url: String,
                url: String,
                progress: Int,
                fileSie: Double
            ) {
                Logger.i(TAG, "onLoadTsProgress " + progress)
                try {
                    // The value returned by updateLoadNumber travels as loadNumber in message 3001
                    // to the "download_details" handler, together with the chapter's playurl and
                    // id. Any exception here is caught and only logged, so a database error does
                    // not escape the callback.
                    var number = SqlDataUtils.updateLoadNumber(
                        QUtils.cutOutStringByRule(
                            chapterBean.playurl,
                            "?"
                        )
                    )
                    if (QUtils.handlers["download_details"] != null) {
                        val mediaBean = VideoLoadBean()
                        val bundle = Bundle()
                        mediaBean.vodNetworkUrl = chapterBean.playurl
                        mediaBean.loadNumber = number
                        mediaBean.jid = chapterBean.id
                        bundle.putSerializable("video", mediaBean);
                        val message = Message.obtain()
                        message.what = 3001
                        message.data = bundle
                        QUtils.handlers["download_details"]!!.sendMessage(message)
                    }
                } catch (e: java.lang.Exception) {
                    Logger.i(TAG, "更新数据异常")
                }
            }

            override fun onLoadTsDuration(m3U8Url: String, url: String, duration: Int) {
                Logger.i(TAG, " onLoadTsDuration " + duration)
                // A positive duration is passed to updateFileNumber under the chapter's key; zero
                // or a negative value only shows a toast.
                if (duration > 0) {
                    SqlDataUtils.updateFileNumber(
                        QUtils.cutOutStringByRule(
                            chapterBean.playurl,
                            "?"
                        ), duration
                    )
                } else {
                    ToastUtils.showMessage(mActivity, "下载失败")
                }
            }

            override fun onCanPlayProgress(m3U8Url: String, url: String, progress: Double) {
                Logger.i(TAG, "onCanPlayProgress " + progress)
            }

            override fun onM3u8SaveFile(
                m3U8Url: String,
                url: String,
                filePath: String, isInitial: Boolean
            ) {
                Logger.i(TAG, "onM3u8SaveFile " + filePath)
                // When url equals the chapter's playurl, a full row is inserted with the local
                // filePath as vodUrl; otherwise only the stored path for playurl is updated.
                if (chapterBean.playurl == url) {
                    val video = VideoLoadBean()
                    video.vodName = mVideoName + "  " + chapterBean.name
                    video.vodPic = mVideoPic
                    video.vodNetworkUrl = QUtils.cutOutStringByRule(url,"?")!!
                    video.vodUrl = filePath
                    video.zid = mSourceId
                    video.jid = chapterBean.id
                    SqlDataUtils.addLoadVideo(video)
                } else {
                    SqlDataUtils.updateLoadPath(chapterBean.playurl, filePath)
                }
            }


            override fun onTSSaveFile(m3U8Url: String, url: String, filePath: String) {// ts下载成功了
                if (chapterBean.playurl == url) {
                    Logger.i(TAG, "onTSSaveFile " + filePath)
                }
            }

            override fun onDownLoadFinish(m3U8Url: String, url: String, msg: Boolean) {// 下载完成
                if (chapterBean.playurl == m3U8Url) {
                    Logger.i(TAG, "onDownLoadFinish " + msg)
                }
            }

            override fun onDownLoadError(m3U8Url: String, url: String, msg: Boolean) {// 下载出错
                if (chapterBean.playurl == m3U8Url) {
                    Logger.i(TAG, "onDownLoadError " + msg)
                }
            }

            override fun onStartLoad(m3U8Url: String, url: String) {
                Logger.i(TAG, "onStartLoad " + m3U8Url + "   ---   " + url)
            }

            /**
             * Pause events are ignored.
             */
            override fun onPauseDownLoad(m3U8Url: String, url: String) {
            }
        };
    }

}
