/*
 * Shows one video's detail page and plays a chosen chapter of a chosen source through the GSY
 * player on ExoPlayer, with a timed pre-roll ad, bullet comments, related videos, actors and
 * banner ads. onCreate wires the views and reads the video id, then getVideoData loads the
 * details, and setSourceShow restores the last-watched source and chapter. setChapterShow and
 * setVideoStartPlay then pick the play URL, check it against the host whitelist, and hand off to
 * setVideo, showVideo and startCountDown, which starts playback once the ad countdown ends. Most
 * methods share mVideoData.play[mSourceIndex].ji[mChapterIndex] and assume both indices are in
 * range. getCurPlay returns the fullscreen player when one exists, so player updates go to
 * whichever view is on screen.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.core.view.iterator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.exoplayer2.SeekParameters
import com.opendanmaku.DanmakuItem
import com.opendanmaku.IDanmakuItem
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.valretro.app.R
import com.valretro.app.bean.BarrageBean
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.StarListBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.RequestBean
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.net.socket.SingleSocket
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.AdBannerAdapter
import com.valretro.app.ui.adapter.DetailsChapterAdapter
import com.valretro.app.ui.adapter.HomeStarAdapter
import com.valretro.app.ui.adapter.VideoLikeAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.MyScrollView
import com.valretro.app.ui.view.easydanm.util.TAG
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.ui.view.video.GSYVideoOptionBuilder
import com.valretro.app.ui.view.video.GSYVideoPlayer
import com.valretro.app.ui.view.video.OrientationUtils
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenSizeUtils
import com.valretro.app.utils.ShareUtil
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils
import com.valretro.app.utils.ViewUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.io.Serializable

import kotlinx.android.synthetic.main.video_details_activity.*

import org.json.JSONObject

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * The view ids handled in click match the views that initClick gives MyClick listeners, and
 * numeric handler messages arrive through dealMessage.
 */
class VideoDetailsActivity : BaseActivity() {
    /**
     * Rebuilt from scratch on every showVideo call; reading it before the first showVideo throws,
     * because it is lateinit.
     */
    lateinit var gsyVideoOption: GSYVideoOptionBuilder
    /**
     * Created in initView with rotation disabled; onPrepared enables it to match the player's
     * isRotateWithSystem, and the lock listener turns it off while the screen is locked.
     */
    private lateinit var orientationUtils: OrientationUtils

    /**
     * Read from the intent in getParameter and replaced when a related video is tapped; every
     * request about this video sends it.
     */
    private var videoId = 0       //视频id
    /**
     * Passed unchanged to getVodInfo as the "search" parameter.
     */
    private var search = 0

    private var TAG = "VideoDetailsActivity"
    private var imageBannerAdapter: AdBannerAdapter? = null
    private var mChapterAdapter: DetailsChapterAdapter? = null
    /**
     * Index into mVideoData.play. It is set from a source radio button's tag, restored from
     * watch.zid in setSourceShow, and reset to 0 when a related video is opened.
     */
    private var mSourceIndex: Int = 0                    //线路
    /**
     * Replaced on each successful getVodInfo response and reset to an empty bean in
     * updateVideoData before reloading.
     */
    var mVideoData: VideoBean = VideoBean()    //视频详情实体
    /**
     * Index into play[mSourceIndex].ji. The chapter list, the chapter picker results, auto-advance
     * and watch history all set it.
     */
    private var mChapterIndex: Int = 0                   //选集
    /**
     * Toggled by tv_feedback only when more than one source exists; true shows the source row.
     */
    private var showLine: Boolean = true
    /**
     * Starts at 1; it is sent to the speed picker and replaced by the index that picker returns.
     */
    private var mSpeedIndex: Int = 1         //速度
    /**
     * Same list instance the chapter adapter holds, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged.
     */
    private var mChapterList : MutableList<VideoChapterBean> = ArrayList()
    private var mLikeAdapter: VideoLikeAdapter? = null
    private var mLikeData : MutableList<VideoBean> = ArrayList()
    private var mStarAdapter: HomeStarAdapter? = null
    private var mStarList : MutableList<StarListBean.Module> = ArrayList()
    private var mSocket: Socket? = null
    /**
     * Becomes true in onPrepared.
     */
    private var isPlay: Boolean = false        //是否已准备播放
    /**
     * Cleared in finish so that a countdown completing afterwards does not start playback.
     */
    private var isActivityShow: Boolean = true        //页面是否可见
    /**
     * URL of the chapter now selected. Comparing against it skips reloading the same chapter, and
     * it also serves as the local progress key, the cast URL and the whitelist report.
     */
    private var mUrl = ""      //暂存播放地址  ，用于对比避免重复
    /**
     * Shared with AdBannerAdapter; getVideoData rebuilds it from ads.heng, putting each ad's link
     * into share_url.
     */
    private var bannerList : MutableList<VideoBean> = ArrayList()    //横幅广告数据
    /**
     * Page number for related videos; -1 means no more pages, and load-more then stops.
     */
    private var page = 1

    /**
     * Request code for the VIP purchase screen; onActivityResult reloads the details for it
     * whatever the result code.
     */
    private var CODE_VIP = 10045

    /**
     * Created in initView from ProxyCacheManager for the application context.
     */
    private var proxyCacheServer: HttpProxyCacheServer? = null

    /**
     * Plain accessors over the activity's state; they read and write the same fields the methods
     * below use, without side effects.
     */
    fun getMSourceIndex(): Int {
        return mSourceIndex
    }

    fun setMSourceIndex(mSourceIndex: Int) {
        this.mSourceIndex = mSourceIndex
    }

    fun getMChapterIndex(): Int {
        return mChapterIndex
    }

    fun setMChapterIndex(mChapterIndex: Int) {
        this.mChapterIndex = mChapterIndex
    }

    fun getShowLine(): Boolean {
        return showLine
    }

    fun setShowLine(showLine: Boolean) {
        this.showLine = showLine
    }

    fun getMChapterAdapter(): DetailsChapterAdapter? {
        return mChapterAdapter
    }

    fun setMChapterAdapter(mChapterAdapter: DetailsChapterAdapter?) {
        this.mChapterAdapter = mChapterAdapter
    }

    fun getMChapterList(): MutableList<VideoChapterBean> {
        return mChapterList
    }

    fun setMChapterList(mChapterList: MutableList<VideoChapterBean>) {
        this.mChapterList = mChapterList
    }

    fun getMLikeAdapter(): VideoLikeAdapter? {
        return mLikeAdapter
    }

    fun setMLikeAdapter(mLikeAdapter: VideoLikeAdapter?) {
        this.mLikeAdapter = mLikeAdapter
    }

    fun getMLikeData(): MutableList<VideoBean> {
        return mLikeData
    }

    fun setMLikeData(mLikeData: MutableList<VideoBean>) {
        this.mLikeData = mLikeData
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun getPagejs(): Int {
        return pagejs
    }

    fun setPagejs(pagejs: Int) {
        this.pagejs = pagejs
    }

    fun getHost(): List<String>? {
        return host
    }

    fun setHost(host: List<String>?) {
        this.host = host
    }

    /**
     * Only reached through getPagejs and setPagejs.
     */
    private var pagejs = 0
    /**本地白名单*/
    private var host: List<String>? = null

    /**
     * Order matters: setBanner must create the banner adapter before getVideoData's success
     * handler dereferences it, and getParameter must set videoId before initData sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_details_activity)
        initView()
        setBanner()
        getParameter()
        initClick()
        initData()
    }

    fun initView() {
        // Loaded once per activity; setVideoStartPlay dereferences it with !!, so a null result
        // would throw on the first chapter selection.
        host = QUtils.getHostUrl()

        // Ties rotation handling to detail_player; it stays disabled until a video is prepared.
        orientationUtils = OrientationUtils(this, detail_player)

        //初始化不打开外部的旋转
        orientationUtils.setEnable(false)

        //预加载方式
        proxyCacheServer = ProxyCacheManager.instance().newProxy(applicationContext)

        tv_ad_time.background = QUtils.getGradientDrawable(mActivity, 13, R.color.btransparent60)
        tv_ad_skip.background = QUtils.getGradientDrawable(mActivity, 13, R.color.color_b36)
        tv_ad_details.background = QUtils.getGradientDrawable(mActivity, 15, R.color.book_content_line)

        // Back on the player finishes the activity, and finish saves playback progress before
        // releasing the player.
        detail_player.backButton.visibility = View.VISIBLE
        detail_player.backButton.setOnClickListener {
            finish()
        }
        // Temporary handler; showVideo replaces it with one that also calls
        // orientationUtils.resolveByClick.
        detail_player.fullscreenButton.setOnClickListener {
            //直接横屏
            detail_player.startWindowFullscreen(mActivity, true, true)

        }
        // Sets ExoPlayer as the global player manager before any video is built on this screen.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)        //EXO模式

        val decorView = window.decorView
        // Lays the content out behind the system bars, and sticky immersive mode lets the bars
        // reappear temporarily on swipe.
        var uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions

        val layoutManager = LinearLayoutManager(mActivity)       //线性布局
        layoutManager.orientation = (LinearLayoutManager.HORIZONTAL)                        // 设置方向
        layout_anthology.layoutManager = (layoutManager)                           // 设置布局管理器
        // chapterClick gets the tapped position, which is used directly as mChapterIndex.
        mChapterAdapter = DetailsChapterAdapter(mActivity, mChapterList, chapterClick)
        layout_anthology.adapter = (mChapterAdapter)

        val layoutManagerR = LinearLayoutManager(mActivity)       //线性布局
        layoutManagerR.orientation = (LinearLayoutManager.VERTICAL)                        // 设置方向
        like_recyclerview.layoutManager = (layoutManagerR)                           // 设置布局管理器

        // Load-more also fires from the scroll view listener below, because nested scrolling is
        // turned off for this list.
        like_recyclerview.setLoadingListener(loadingListener)

        like_recyclerview.setPullRefreshEnabled(false)
        like_recyclerview.setLoadingMoreEnabled(true)
        like_recyclerview.setItemViewCacheSize(20)
        like_recyclerview.setHasFixedSize(true)
        like_recyclerview.isNestedScrollingEnabled = false
        // Item decoration with a 10dp spacing converted to pixels.
        like_recyclerview.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(mActivity,10F),true))     //带边距的分割线

        // itemOnClick reloads the whole page for the tapped related video.
        mLikeAdapter = VideoLikeAdapter(mActivity, mLikeData, itemOnClick)
        like_recyclerview.adapter = (mLikeAdapter)                                 // 设置适配器

        //演员
        val layoutManagerS = LinearLayoutManager(mActivity)       //线性布局
        layoutManagerS.orientation = (LinearLayoutManager.HORIZONTAL)                        // 设置方向
        actor_recyclerview.layoutManager = (layoutManagerS)                           // 设置布局管理器
        // starItemClick opens the actor's page and pauses playback.
        mStarAdapter = HomeStarAdapter(mActivity, mStarList, starItemClick)      // 设置适配器
        actor_recyclerview.adapter = (mStarAdapter)                                 // 设置适配器

        //连接服务器
        mSocket = SingleSocket.getInstance().socket
        // Connect events are only logged; bullet comments arrive through the "new_msg" listener
        // registered next.
        mSocket!!.on(Socket.EVENT_CONNECT
        ) { args -> Log.d(TAG, "zsr call: $args") }
        //监听new_msg消息
        mSocket!!.on("new_msg", newMessageListener)

        // Bolds the checked source button and un-bolds the others. For the checked one, it
        // switches source: reset the chapter to 0, clear the chapter UI, refill and play through
        // setChapterShow, then refresh the hint line.
        rg_source.setOnCheckedChangeListener { group, checkedId ->
            val checkRadioButton = group.getChildAt(checkedId)
            // When getChildAt returns null, the whole update is skipped and no button changes
            // weight.
            checkRadioButton?.let {
                for (radioButton in group) {                     //重置
                    val rb: RadioButton = radioButton as RadioButton
                    if (checkedId == rb.id) {
                        FontUtils.setTextBold(rb)
                        // Leaves the chapters as they are when the button's tag equals
                        // mSourceIndex and chapters are already listed, so re-checking the current
                        // source does not restart playback.
                        if (mSourceIndex == rb.tag && mChapterList.size > 0) continue
                        // The tag is read through toString, so any tag whose text is an integer
                        // works.
                        mSourceIndex = rb.getTag().toString().toInt()
                        rg_anthology.clearCheck()
                        rg_anthology?.removeAllViews()
                        mChapterIndex = 0
                        mChapterList.clear()
                        mChapterAdapter!!.notifyDataSetChanged()

                        // Refills mChapterList from the new source and calls setVideoStartPlay
                        // with chapter 0.
                        setChapterShow()
                        rg_source.post(Runnable {
                        })
                        setVideoHint()
                    } else {
                        FontUtils.setTextBold(rb, 0F)
                    }
                }
            }
        }

        // Plays the chapter whose radio button was checked. It repeats setVideo's ad, countdown
        // and bullet-comment steps, without the whitelist check or the pay texts.
        rg_anthology.setOnCheckedChangeListener { group, checkedId ->
            val checkRadioButton = group.getChildAt(checkedId)
            checkRadioButton?.let {
                // The button tag carries the chapter index.
                mChapterIndex = checkRadioButton!!.getTag().toString().toInt()
                // With no sources there is no URL to look up.
                if (!(mVideoData!!.play.size > 0)) {
                    return@setOnCheckedChangeListener
                }
                var mPlayUrl = mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).playurl
                // Checking the chapter already playing does nothing.
                if (mPlayUrl == mUrl) {
                    return@setOnCheckedChangeListener
                }
                mUrl = mPlayUrl
                showVideo()
                //视频贴片
                if (mVideoData!!.ads.player.size > 0) {
                    countdown = mVideoData!!.ads.player.get(0).time
                    if (detail_player.fullWindowPlayer != null) {
                        //横屏显示贴片
                        getCurPlay().mVideoAdLayout.visibility = View.VISIBLE
                        QUtils.loadImage(getCurPlay().mIvAd, mVideoData!!.ads.player.get(0).pic)
                    } else {
                        //竖屏显示贴片
                        video_ad_layout.visibility = View.VISIBLE
                        iv_video_return.visibility = View.VISIBLE
                        QUtils.loadImage(iv_video_ad,mVideoData!!.ads.player.get(0).pic)
                    }
                }
                // With no ad, countdown is still -1, so the observable completes at once and
                // playback starts.
                startCountDown()
                //弹幕
                val text = RequestBean.digest(mVideoData.name + (mChapterIndex + 1))
                mSocket!!.emit("login", text)
                // The list is cleared first, because getBarrageList appends.
                mBarrageList.clear()
                getBarrageList()
            }
        }

        // Turns reaching the bottom of the page into a related-videos load.
        scrollView.setOnScrollChangeListener(object : MyScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                scrollView: MyScrollView?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                val contentView: View = scrollView!!.getChildAt(0)
                // Fires only at the exact bottom offset; with content 3000px tall in a 1800px view
                // it triggers at y == 1200.
                if (y == contentView.measuredHeight - scrollView.measuredHeight) {
                    loadingListener.onLoadMore()
                }
            }
            override fun onScrollTopListener() {
            }

            override fun onScrollBottomListener() {
            }
        })
    }

    /**
     * Parses the first socket argument as JSON, takes "text", and puts a white item at the head of
     * the on-screen player's danmaku view. getString throws when "text" is absent.
     */
    var newMessageListener: Emitter.Listener = Emitter.Listener { args ->
        val raw = args[0].toString()
        val content = JSONObject(raw).getString("text")
        val item = DanmakuItem(
            mActivity,
            SpannableString(content.toString()),
            ScreenSizeUtils.getInstance(mActivity).screenWidth,
            0,
            R.color.white,
            25,
            2F
        )
        getCurPlay().mTank.addItemToHead(item)
    }

    /**
     * The tapped position becomes the chapter index before setVideoStartPlay runs.
     */
    var chapterClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            mChapterIndex = position
            setVideoStartPlay()
        }
    }

    private fun setVideoStartPlay() {
        mChapterAdapter!!.pageIndex = mChapterIndex
        mChapterAdapter!!.notifyDataSetChanged()
        if (!(mVideoData.play.size > 0)) {
            return
        }
        var chapter: VideoChapterBean = (mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex))
        if (chapter.playurl == mUrl) {                    //地址相同不重复操作
            return
        }
        // mUrl is set before the whitelist check, so picking the same blocked chapter again stops
        // at the equality test above.
        mUrl = chapter.playurl

        if (host!!.size > 0) {
            var matching = 0
            for (item in host!!) {
                if (mUrl.contains(item)) {
                    matching = 1
                    break
                }
            }
            Logger.i("mUrl", "$matching----${host?.size}----$mUrl")
            if (matching > 0) {
                setVideo()
            } else {
                v_white_list_tips.visibility = View.VISIBLE
                iv_video_return.visibility = View.VISIBLE
                getCurPlay().onVideoPause()
                whiteListAdd(mUrl)
            }
        } else {
            setVideo()
        }
    }

    /**
     * Hides the whitelist tip and return button, builds the player, sets the pay texts, then shows
     * the ad, starts the countdown and joins the bullet-comment room for this chapter.
     */
    fun setVideo() {
        v_white_list_tips.visibility = View.GONE
        iv_video_return.visibility = View.GONE
        showVideo()
        setShowChapterPay()
        //视频贴片
        if (mVideoData!!.ads.player.size > 0) {
            countdown = mVideoData!!.ads.player.get(0).time
            if (detail_player.fullWindowPlayer != null) {
                //横屏显示贴片
                getCurPlay().mVideoAdLayout.visibility = View.VISIBLE
                QUtils.loadImage(getCurPlay().mIvAd, mVideoData!!.ads.player.get(0).pic)
            } else {
                //竖屏显示贴片
                video_ad_layout.visibility = View.VISIBLE
                iv_video_return.visibility = View.VISIBLE
                QUtils.loadImage(iv_video_ad,mVideoData!!.ads.player.get(0).pic)
            }
        }
        startCountDown()
        //弹幕
        val text = RequestBean.digest(mVideoData.name + (mChapterIndex + 1))
        mSocket!!.emit("login", text)
        mBarrageList.clear()
        getBarrageList()
    }

    /**
     * Seconds left on the ad; -1 means none. startCountDown decrements it, and a VIP's skip sets
     * it to -1 to end the loop.
     */
    private var countdown = -1

    /**
     * && binds tighter than ||, so the trial text shows when a pay 1 video meets a non-VIP user,
     * or when a pay 2 video's current chapter is not bought. The chapter's own pay value then sets
     * the charge layout to VIP upgrade (1) or coin purchase (2).
     */
    internal fun setShowChapterPay() {
        if (mVideoData.pay == 1 && mVideoData.user.vip == 0 || mVideoData.pay == 2 && mVideoData.play.get(mSourceIndex).ji[mChapterIndex].is_buy == 0) {
            getCurPlay().mTrySeek.text = "收费视频，试看${mVideoData!!.proved.time}秒"
        } else {
            getCurPlay().mTrySeek.text = ""
        }
        val chapter = mVideoData.play.get(mSourceIndex).ji[mChapterIndex]
        if (chapter.pay == 1) {
            getCurPlay().mCharge_2.text = "观看此视频需要升级VIP"
            getCurPlay().mCharge_3.text = "立即升级VIP"
            getCurPlay().mCharge_3.setOnClickListener {
                // A logged-in VIP only ends the ad countdown; other logged-in users go to the VIP
                // screen, and guests go to login under request code 123.
                if (QUtils.getUser()!!.isLogin()) {
                    if (QUtils.getUser()!!.vip == 1) {
                        countdown = -1
                        return@setOnClickListener
                    }
                    val intent = Intent(mActivity, VipPayActivity::class.java)
                    intent.putExtra("type", "vip")
                    startActivityForResult(intent, CODE_VIP)
                } else {
                    val intent = Intent(mActivity, LoginActivity::class.java)
                    startActivityForResult(intent, 123)
                }
            }
        } else if (chapter.pay == 2) {
            getCurPlay().mCharge_2.text = "观看此视频需扣除${chapter.cion}金币"
            getCurPlay().mCharge_3.text = "消耗${chapter.cion}金币购买"
            getCurPlay().mCharge_3.setOnClickListener {
                goPayVideo(chapter.id, chapter.cion)
            }
        } else {
            getCurPlay().mTrySeek.text = ""
        }
    }

    /**
     * Shows a confirm dialog, where position 0 cancels. Otherwise it sends the video id and
     * chapter id as strings, and on success hides the paywall and reloads the details so is_buy is
     * fresh.
     */
    private fun goPayVideo(cid: Int, cion: Int) {
        GetDialog.commonConfirmPop(mActivity, "", "确认要消耗${cion}金币购买吗？", object : GetDialog.OnClick {
            override fun click(position: Int) {
                if (position == 0) return
                var map = mutableMapOf<String, Any>()
                map.put("id", videoId.toString())
                map.put("sid", cid.toString())
                RClient.getImpl(mActivity).getVodPay(map, object : ResponseCallBack<VideoBean>() {
                    override fun success(resultBean: VideoBean?) {
                        getCurPlay().mChargeLayout.visibility = View.GONE
                        getCurPlay().mTrySeek.text = ""
                        ToastUtils.showMessage(mActivity, "购买成功")
                        initData()
                    }

                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity, msg.toString())
                    }
                })
            }

        })
    }

    /**获取视频id**/
    private fun getParameter() {
        // A missing extra gives 0, which only raises a toast; loading still goes ahead with id 0.
        videoId = intent.getIntExtra("videoId", 0)
        Logger.i("videoId", videoId.toString())
        search = intent.getIntExtra("search",0)
        if (videoId == 0) {
            ToastUtils.showMessage(mActivity,"视频ID异常～")
        }
    }


    private fun initClick() {
        tv_introduce.setOnClickListener(MyClick())              //简介
        tv_det_collect.setOnClickListener(MyClick())            //收藏
        tv_det_comment.setOnClickListener(MyClick())            //评论
        tv_download.setOnClickListener(MyClick())               //下载
        tv_share.setOnClickListener(MyClick())                  //分享
        tv_feedback.setOnClickListener(MyClick())               //反馈/换源
        tv_more_chapter.setOnClickListener(MyClick())                      // 更多章节
        iv_video_ad.setOnClickListener(MyClick())              //贴片
        tv_ad_details.setOnClickListener(MyClick())             //贴片详情
        tv_ad_skip.setOnClickListener(MyClick())                //贴片跳过
        iv_video_return.setOnClickListener(MyClick())           //返回
    }

    /**
     * Single entry point for reloading details; purchases, the VIP result and related-video taps
     * all come back here.
     */
    fun initData() {
        getVideoData()
    }


    /**
     * Pull-to-refresh is disabled in initView, so only onLoadMore does work. Page -1 stops further
     * loads; otherwise it requests the next page.
     */
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
        }

        override fun onLoadMore() {
            if (getPage() == -1) {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                like_recyclerview.loadMoreComplete()
                like_recyclerview.setLoadingMoreEnabled(false)
            } else {
                setPage(getPage() + 1)
                getVodLike()
            }
        }
    }

    /**
     * Only read and written through its accessors.
     */
    private var mTankData: MutableList<com.valretro.app.ui.view.easydanm.danmaku.DanmakuItem> = ArrayList()
    fun getMTankData():  MutableList<com.valretro.app.ui.view.easydanm.danmaku.DanmakuItem>{
        return mTankData
    }

    fun setMTankData(mTankData:  MutableList<com.valretro.app.ui.view.easydanm.danmaku.DanmakuItem>) {
        this.mTankData = mTankData
    }


    /**
     * Routes numeric handler messages to actions. 5006 advances to the next chapter when one
     * exists and hides the next button on reaching the last: with 3 chapters at index 1 it moves
     * to 2, and since 3 == 2 + 1 the button hides.
     */
    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            5000 -> {
                toActivityChapter()
            }
            5001 -> {
                toActivitySpeed()
            }
            5002 -> {
                sendBarrage()
            }
            5003 -> {
                addVodCollect()
            }
            3008 -> {
                getCurPlay().onVideoPause()
            }
            5004 -> {
                val intent = Intent(mActivity, MiracastActivity::class.java)
                intent.putExtra("url", mUrl)
                startActivity(intent)
            }
            5005 -> {
                ShareUtil.shareText(mActivity,mVideoData!!.share_text,mVideoData.share_url)
            }
            5006 -> {
                if (mVideoData!!.play.get(mSourceIndex).ji.size > mChapterIndex + 1) {
                    mChapterIndex += 1
                    setVideoStartPlay()
                    if (mVideoData!!.play.get(mSourceIndex).ji.size == mChapterIndex + 1) {
                    getCurPlay().mNextChapter.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Bullet comments for the current chapter; onProgress shows those whose time equals the
     * current playback second.
     */
    private var mBarrageList: MutableList<BarrageBean> = ArrayList()
    fun getMBarrageList(): MutableList<BarrageBean> {
        return mBarrageList
    }

    fun setMBarrageList(mBarrageList: MutableList<BarrageBean>) {
        this.mBarrageList = mBarrageList
    }

    /**
     * Set to false in finish so onProgress stops before the bullet-comment loop.
     */
    var isBarrage = true
    /**获取弹幕*/
    private fun getBarrageList() {
        var map = mutableMapOf<String, Any>()
        map.put("vid", videoId)
        map.put("zid", mVideoData.play.get(mSourceIndex).id)
        map.put("jid", mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).id)
        RClient.getImpl(mActivity,false)!!.getBarrageIndex(map, object : ResponseCallBack<BaseBean<BarrageBean>>() {
            override fun success(resultBean: BaseBean<BarrageBean>?) {
                mBarrageList.addAll(resultBean!!.list!!)
                getCurPlay().mTank.show()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    /**发送弹幕*/
    private fun sendBarrage() {
        // The duration is the playback position in whole seconds, so 65432 ms sends 65.
        val text = getCurPlay().mBarText.text.toString()
        var map = mutableMapOf<String, Any>()
        map.put("vid", videoId)
        map.put("zid", mVideoData.play.get(mSourceIndex).id)
        map.put("jid", mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).id)
        map.put("text", text)
        map.put("duration", getCurPlay().currentPositionWhenPlaying/1000)
        RClient.getImpl(mActivity)!!.getBarrageSend(map, object : ResponseCallBack<BarrageBean>() {
            override fun success(resultBean: BarrageBean?) {
                ToastUtils.showMessage(mActivity, "发送成功")
                getCurPlay().mBarText.setText("")
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    /**获取视频详情*/
    private fun getVideoData() {
        var map = mutableMapOf<String, Any>()
        map.put("id", videoId)
        map.put("search", search)
        RClient.getImpl(mActivity,false)!!.getVodInfo(map, object : ResponseCallBack<VideoBean>(){
            override fun success(resultBean: VideoBean?) {
                mVideoData = resultBean!!
                tv_name.text = mVideoData.name

                // Each horizontal ad becomes a VideoBean holding the picture in picx and the link
                // in share_url, which bannerClick reads back.
                if (mVideoData!!.ads.heng.size > 0) {
                    iv_ad_view.visibility = View.VISIBLE
                    bannerList!!.clear()
                    for (item in mVideoData!!.ads.heng){
                        var banner  =VideoBean()
                        banner.picx = item.pic
                        banner.share_url = item.url
                        bannerList?.add(banner)
                    }
                    imageBannerAdapter!!.notifyDataSetChanged()
                } else {
                    iv_ad_view.visibility = View.GONE
                }
                // Related videos are appended to what is already listed; updateVideoData clears
                // the list before reloading.
                if (resultBean.lovelist.size >= 0) {
                    mLikeData!!.addAll(resultBean.lovelist)
                    mLikeAdapter!!.notifyDataSetChanged()
                    like_recyclerview.setLoadingMoreEnabled(true)
                } else {
                    setPage(-1)
                    like_recyclerview.setLoadingMoreEnabled(false)
                }
                if (mVideoData!!.starlist.size > 0){
                    mStarList.clear()
                    mStarList?.addAll(mVideoData!!.starlist)
                    mStarAdapter!!.notifyDataSetChanged()
                } else {
                    // With no actors, both the heading and the list are hidden.
                    tv_actor_hint.visibility = View.GONE
                    actor_recyclerview.visibility  = View.GONE
                }
                // Cleared here because setChapterShow appends to the list.
                mChapterList.clear()
                // Uses the current mSourceIndex, before setSourceShow restores the watched source.
                setVideoHint()    //设置视频提示信息
                setCollectShow()
                setSourceShow()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    /**
     * Appends a page of related videos. An empty page sets page to -1 and turns off load-more; on
     * failure the header is hidden if nothing was ever loaded.
     */
    fun getVodLike() {
        var map = mutableMapOf<String, Any>()
        map.put("id", videoId)
        map.put("page", page)
        RClient.getImpl(mActivity,false)!!.getVodLove(map, object : ResponseCallBack<BaseBean<VideoBean>>(){
            override fun success(resultBean: BaseBean<VideoBean>?) {
                if (resultBean!!.list!!.size > 0) {
                    mLikeData!!.addAll(resultBean.list!!)
                    mLikeAdapter!!.notifyDataSetChanged()
                    like_recyclerview.setLoadingMoreEnabled(true)
                } else {
                    setPage(-1)
                    like_recyclerview.setLoadingMoreEnabled(false)
                }
                like_recyclerview.loadMoreComplete()
                like_recyclerview.refreshComplete()
            }

            override fun fail(msg: String?) {
               if (mLikeData.size == 0){
                   tv_vod_like.visibility = View.GONE
               }
                setPage(-1)
            }
        })
    }

    private fun setBanner() {
        // Creates the adapter only once, bound to bannerList, so later rebuilds of that list show
        // after notifyDataSetChanged.
        if (imageBannerAdapter == null) {
            var layoutParams1 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams1.bottomMargin = (QUtils.dip2px(mActivity, 3F))
            layoutParams1.rightMargin = (QUtils.dip2px(mActivity, 20F))

            imageBannerAdapter = AdBannerAdapter(mActivity, bannerList, bannerClick)
            iv_ad_view.setAdapter(imageBannerAdapter)
        } else {
            imageBannerAdapter!!.setList(bannerList)
        }
        iv_ad_view.setBackground(null)
    }

    /**
     * Opens the ad link stored in share_url in a browser chooser.
     */
    private var bannerClick = object : OnRecyclerViewClickListener {
        override fun click(position : Int) {
            var url = bannerList!!.get(position).share_url
            selectBrowser(url)
        }
    }

    private var starItemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            val starId = mStarList[position].id
            val intent = Intent(mActivity, StarDetailsActivity::class.java)
            intent.putExtra("sid", starId)
            startActivity(intent)
            getCurPlay().onVideoPause()
        }
    }

    private fun setVideoHint() {
        // Builds "score分·state·全N集·hits次播放", where N is the chapter count of the current source.
        tv_state.text = "${mVideoData.score}分·${mVideoData.state}·全${mVideoData.play.get(mSourceIndex).ji.size}集·${mVideoData.hits}次播放"
    }

    /**
     * Lists the source names and picks the last source whose id equals watch.zid, then adds a
     * radio button for each. Both branches hide the source row; they differ only in the label and
     * icon of tv_feedback (feedback for one source, change source for several).
     */
    private fun setSourceShow() {
        if (mVideoData.play.size > 0){
            var list = mutableListOf<String>()
            for (i in 0 until mVideoData.play.size){
                list?.add(mVideoData.play.get(i).name)
                if (mVideoData.play.get(i).id == mVideoData.watch.zid){
                    mSourceIndex = i
                }
            }
            ViewUtils.addVideoSource(rg_source,list)
            if (list!!.size == 1) {
                tv_feedback.text = ("反馈")
                tv_feedback.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_vod_feedback), null, null)
                path_hint.visibility = View.GONE
                scroll_source.visibility = View.GONE
                tv_path_hint2.visibility = View.GONE
            } else {
                tv_feedback.text = ("换源")
                tv_feedback.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_details_source), null, null)
                path_hint.visibility = View.GONE
                scroll_source.visibility = View.GONE
                tv_path_hint2.visibility = View.GONE
            }

            // Deferred to run after the current UI pass. It restores the watched chapter, fills
            // and plays it, checks the source button, and shows or hides the chapter section by
            // chapter count.
            rg_source.post(Runnable {
                for (i in 0 until mVideoData.play.get(mSourceIndex).ji.size) {
                    if (mVideoData.play.get(mSourceIndex).ji.get(i).id == mVideoData.watch.jid) {
                        mChapterIndex = i
                    }
                }
                setChapterShow()
                // Checking fires rg_source's listener, which, with chapters already listed,
                // reloads only when the button's tag differs from mSourceIndex.
                rg_source.check(rg_source.getChildAt(mSourceIndex).id)
                rg_anthology.post(Runnable {
                })
                // A single-chapter source hides the chapter section; the next button stays only
                // when other sources exist.
                if (mVideoData.play.get(mSourceIndex).ji.size == 1) {
                    if (mVideoData.play.size == 1) {
                        getCurPlay().mNextChapter.visibility = View.GONE
                    } else {
                        getCurPlay().mNextChapter.visibility = View.VISIBLE
                    }
                    tv_anthology.visibility = View.GONE
                    tv_more_chapter.visibility = View.GONE
                    scroll_anthology.visibility = View.GONE
                    layout_anthology.visibility = View.GONE
                } else {
                    tv_anthology.visibility = View.VISIBLE
                    tv_more_chapter.visibility = View.VISIBLE
                    scroll_anthology.visibility = View.VISIBLE
                    layout_anthology.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Appends rather than replaces, so callers clear mChapterList first.
     */
    private fun setChapterShow() {
        mChapterList.addAll(mVideoData.play.get(mSourceIndex).ji)
        setVideoStartPlay()
    }

    /**
     * Sets both the detail-page favourite button and the player's favourite icon from fav; the
     * player icon is posted to the player view's queue.
     */
    internal fun setCollectShow(){
        if (mVideoData.fav == 1){
            tv_det_collect.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_vod_collect_select), null, null)
            tv_det_collect.text = ("已收藏")
            getCurPlay().post {
                getCurPlay().mVideoCollect.setImageDrawable(getDrawable(R.mipmap.icon_vod_collect_select))
            }
        } else {
            getCurPlay().post {
                getCurPlay().mVideoCollect.setImageDrawable(getDrawable(R.mipmap.icon_vod_collect_white_select))
            }
            tv_det_collect.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.mipmap.icon_vod_collect_unselect), null, null)
            tv_det_collect.text = ("收藏")
        }
    }

    /**
     * On an io thread, it emits countdown, sleeps one second and decrements until countdown drops
     * below 0; the main thread shows t+1 seconds. Starting at 2, it emits 2, 1, 0 and shows 3, 2,
     * 1. On completion it hides the ad views and starts playback if the activity is still shown.
     */
    private fun startCountDown() {
        //每秒发出剩余的贴片秒数，倒计时结束后完成
        Observable.create(ObservableOnSubscribe<Int> { emitter ->
            while (countdown >= 0) {
                emitter.onNext(countdown)
                Thread.sleep(1000)
                countdown--
            }
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Int) {
                    val span = SpannableString("${t + 1}秒")
                    // Colours only the final character of the text white.
                    span.setSpan(ForegroundColorSpan(getColor(R.color.white)), span.length - 1, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    if (detail_player.fullWindowPlayer != null) {
                        getCurPlay().mTvTime.text = span
                    }
                    tv_ad_time.text = span
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                    if (detail_player.fullWindowPlayer != null) {
                        getCurPlay().mVideoAdLayout.visibility = View.GONE
                    }
                    video_ad_layout.visibility = View.GONE
                    iv_video_return.visibility = View.GONE
                    if (isActivityShow) {
                        getCurPlay().startPlayLogic()
                    }
                    iv_video_return.visibility = View.GONE
                }
            })
    }

    override fun addHandler(): String {
        return "video_details"
    }

    override fun getStateView(): View? {
        return null
    }

    /**
     * Handles taps on the registered views. Branches that open a screen only build the intent,
     * which is started once at the end; the rest act directly. tv_feedback toggles the source row
     * when several sources exist, and otherwise opens feedback and pauses.
     */
    override fun click(v: View?, arg: Int) {
        var intent: Intent? = null
        when (v!!.id) {
            R.id.iv_ad_view -> {
                // Opens the first horizontal ad's link.
                selectBrowser(mVideoData!!.ads.heng.get(0).url)

            }
            R.id.iv_video_ad,R.id.tv_ad_details -> {
                selectBrowser(mVideoData!!.ads.player.get(0).url)

            }
            R.id.iv_video_return -> {
                finish()
            }
            R.id.tv_ad_skip -> {
                // Same VIP gate as the paywall button: a VIP ends the countdown, and others go to
                // the VIP or login screen.
                if (QUtils.getUser()!!.isLogin()) {
                    if (QUtils.getUser()!!.vip == 1) {
                        countdown = -1
                        return
                    }
                    val intent = Intent(mActivity, VipPayActivity::class.java)
                    intent.putExtra("type","vip")
                    startActivityForResult(intent, CODE_VIP)
                } else {
                    val intent = Intent(mActivity, LoginActivity::class.java)
                    startActivityForResult(intent,123)
                }
            }
            R.id.tv_share -> {
                ShareUtil.shareText(mActivity,mVideoData!!.share_text,mVideoData.share_url)
            }
            R.id.tv_change_chapter -> {
                ToastUtils.showMessage(mActivity, "点击了选集")
            }
            R.id.tv_more_chapter -> {
                val chapterIntent = Intent(mActivity, VideoChapterActivity::class.java)
                val sourceBean = mVideoData!!.play.get(mSourceIndex).ji
                // Sends the current source's chapter list and index; the picked index comes back
                // in onActivityResult.
                chapterIntent.putExtra("chapterBean", sourceBean as Serializable)
                chapterIntent.putExtra("index", mChapterIndex)
                chapterIntent.putExtra("state", mVideoData.state)
                startActivityForResult(chapterIntent,code_change_chapter)
            }
            R.id.tv_det_collect -> {
               addVodCollect()
            }
            R.id.tv_det_comment -> {
                intent = Intent(mActivity, VideoCommentActivity::class.java)
                intent.putExtra("videoId",videoId)
            }
            R.id.tv_download -> {
                intent = Intent(mActivity, VideoDownloadActivity::class.java)
                intent.putExtra("chapterBean", mVideoData!!.play.get(mSourceIndex).ji as Serializable)
                intent.putExtra("index", mChapterIndex)
                intent.putExtra("videoPic", mVideoData.picx)
                intent.putExtra("sourceId", mVideoData.play.get(mSourceIndex).id)
                intent.putExtra("videoName", mVideoData.name)
                // Passes the chapter list, current index, cover, source id, name and download flag
                // to the download screen.
                intent.putExtra("down", mVideoData.down)
            }
            R.id.tv_feedback -> {
                if (mVideoData!!.play.size > 1) {
                    showLine = !showLine
                    if (showLine) {
                        path_hint.visibility = View.VISIBLE
                        scroll_source.visibility = View.VISIBLE
                        tv_path_hint2.visibility = View.VISIBLE
                    } else {
                        path_hint.visibility = View.GONE
                        scroll_source.visibility = View.GONE
                        tv_path_hint2.visibility = View.GONE
                    }
                }else {
                    intent = Intent(mActivity, FeedbackEditActivity::class.java)
                    getCurPlay().onVideoPause()
                }
            }
            R.id.tv_introduce -> {
                intent = Intent(mActivity, VideoIntroduceActivity::class.java)
                intent.putExtra("video",  mVideoData)
            }
        }

        if (intent != null){
            startActivity(intent)
        }
    }

    /**
     * Opens the URL with ACTION_VIEW through a chooser, or shows a toast when no app can handle
     * it.
     */
    internal  fun  selectBrowser(url : String ){
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        if (intent.resolveActivity(mActivity.packageManager) != null){
            val componentName = intent.resolveActivity(mActivity.packageManager)
            Logger.i("h5Click","mira = ${componentName.className}")
            startActivity(Intent.createChooser(intent,"请选择浏览器"))
        }else{
            ToastUtils.showMessage(mActivity,"链接错误或无浏览器")
        }
    }



    /**
     * Reloads the page for the tapped related video. A vid of 0 is ignored, both indices go back
     * to 0, and page 0 makes the next load-more request page 1.
     */
    var itemOnClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            var likeId = (mLikeData[position].vid)
            if (likeId != 0) {
                videoId = likeId
                mChapterIndex = 0
                mSourceIndex = 0
                setPage(0)
                updateVideoData()
            }
        }
    }

    /**
     * Request codes that onActivityResult matches.
     */
    private var SOURCE_CODE = 101
    private var code_change_chapter = 10023
    private var CODE_SPEED = 1002
    private var CODE_SOURCE = 1003
    /**
     * Opens the source picker with all sources; the result checks the matching source radio
     * button.
     */
    internal fun toActivitySource() {
        var intent = Intent(mActivity, VideoSourceActivity::class.java)
        val sourceBean = mVideoData.play
        intent.putExtra("sourceBean", sourceBean as Serializable)
        intent.putExtra("index", mSourceIndex)
        startActivityForResult(intent, CODE_SOURCE)
    }

    /**
     * Opens the chapter picker, whose result is handled together with code_change_chapter.
     */
    private fun toActivityChapter() {
        val intent = Intent(mActivity, VideoSourceChapterActivity::class.java)
        val sourceBean = mVideoData.play.get(mSourceIndex).ji
        intent.putExtra("chapterBean", sourceBean  as Serializable)
        intent.putExtra("index", mChapterIndex)
        startActivityForResult(intent, SOURCE_CODE)
    }

    /**
     * Sends the current speed index; the result carries a new index and speed.
     */
    private fun toActivitySpeed() {
        var intent = Intent(mActivity, VideoSpeedActivity::class.java)
        val sourceBean = mVideoData.play.get(mSourceIndex).ji
        intent.putExtra("chapterBean", sourceBean  as Serializable)
        intent.putExtra("index", mSpeedIndex)
        startActivityForResult(intent, CODE_SPEED)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch-down hides the soft keyboard before the event is dispatched normally.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
           ScreenSizeUtils.hideInput(mActivity)
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * Releases the current player, where failures are only logged. It then empties the details,
     * source buttons and related list and reloads with the new videoId.
     */
    private fun updateVideoData() {
        try {
            getCurPlay()?.release()
        } catch (e: Exception) {
            Logger.i(TAG, "")
        }
        mVideoData = VideoBean()
        rg_source.removeAllViews()
        rg_source.clearCheck()
        mLikeData!!.clear()
        mLikeAdapter!!.notifyDataSetChanged()
        initData()
    }

    private fun loadCover(mThumb: ImageView, url: String) {
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP)
        mThumb.setImageResource(R.mipmap.comic_load_bg)
        //利用Glide加载视频帧作为封面，失败时显示默认图
        Glide.with(mActivity).setDefaultRequestOptions(RequestOptions().frame(3000000).centerCrop().error(R.mipmap.comic_load_bg).placeholder(R.mipmap.comic_load_bg)).load(url).into(mThumb)
    }

    /**
     * After 500 ms, landscape shows the bullet-comment input and send button, and portrait hides
     * them and the paywall. getCurPlay is read inside the delayed block, so it targets whichever
     * player exists by then.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detail_player.postDelayed(
                {
                    if (getCurPlay().mBarText != null) {
                        getCurPlay().mBarText.visibility = View.VISIBLE
                        getCurPlay().mSendBar.visibility = View.VISIBLE
                    }
                    setCollectShow()
                }, 500
            )

        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getCurPlay().postDelayed(
                {
                    if (getCurPlay().mBarText != null) {
                        getCurPlay().mBarText.visibility = View.GONE
                        getCurPlay().mSendBar.visibility = View.GONE
                    }
                    setCollectShow()
                    getCurPlay().mChargeLayout.visibility = View.GONE
                }, 500
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses when the screen is no longer visible; onStart resumes it.
        getCurPlay().onVideoPause()
    }

    override fun onStart() {
        super.onStart()
        getCurPlay().onVideoResume()
    }

    override fun onResume() {
        super.onResume()
        // The danmaku view is shown while resumed and hidden in onPause.
        getCurPlay().mTank.show()
    }

    override fun onPause() {
        super.onPause()
        getCurPlay().mTank.hide()
    }

    /**
     * After super.finish, it saves progress, stops bullet comments and countdown autoplay, and
     * releases the player. Any exception, such as empty play data in setVideoSeek, is only logged.
     */
    override fun finish() {
        super.finish()
        try {
            setVideoSeek()    //播放进度
            isBarrage = false
            isActivityShow = false
            getCurPlay()?.mTank?.clear()
            getCurPlay()?.release()
        } catch (e: Exception) {
            Logger.i(TAG, "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            getCurPlay()?.release()
            getCurPlay()?.mTank?.clear()
            // off() with no arguments removes every listener on the socket before it disconnects.
            mSocket?.off()
            mSocket?.disconnect()
        } catch (e: Exception) {
            Logger.i(TAG, "")
        }
    }

    /**
     * Reports a play URL that no whitelist host matched; both outcomes are ignored.
     */
    private fun whiteListAdd(mUrl: String) {
        var map = mutableMapOf<String, Any>()
        map.put("playurl", mUrl)
        RClient.getImpl(mActivity).whiteListAdd(map, object : ResponseCallBack<VideoBean>() {
            override fun success(resultBean: VideoBean?) {
            }

            override fun fail(msg: String?) {
            }
        })
    }

    /**
     * Uses the same request for adding and removing; on success the local fav flips, so 1 becomes
     * 0 with a removal toast, and both icons refresh.
     */
    internal fun addVodCollect() {
        var map = mutableMapOf<String, Any>()
        map.put("did", videoId)
        map.put("type", "vod")
        RClient.getImpl(mActivity)!!.getFavAdd(map, object : ResponseCallBack<VideoBean>() {
            override fun success(resultBean: VideoBean?) {
                mVideoData.fav = if (mVideoData.fav == 1)  0 else 1
                if (mVideoData.fav == 1){
                    ToastUtils.showMessage(mActivity, "收藏成功")
                } else {
                    ToastUtils.showMessage(mActivity, "取消收藏")
                }
                setCollectShow()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    private fun showVideo() {
        // The URL as cut by cutOutStringByRule at "?" is the lookup key; a non-empty stored path
        // is played instead of the network URL.
        var cutUrl = QUtils.cutOutStringByRule(mUrl,"?")
        val localProxyUrl = SqlDataUtils.selectVideoPath(cutUrl)
        var playUrl : String = if (localProxyUrl != "") {
                 localProxyUrl
            } else {
               mUrl
            }
        Logger.i(TAG,"${mUrl}   内容加载: $playUrl")
        // A fresh builder configures the on-screen player with the URL, title, callbacks, lock and
        // progress listeners, and build applies it to getCurPlay.
        gsyVideoOption = GSYVideoOptionBuilder()
        val imageView = ImageView(this)
        getCurPlay().getCollect().setOnClickListener() {
            addVodCollect()
        }

        gsyVideoOption.setIsTouchWiget(true)                   //设置手势
            .setThumbImageView(imageView)
            .setShowFullAnimation(false) //关闭全屏动画
            .setNeedLockFull(true)                  //全屏是否能锁定屏幕
            .setUrl(playUrl )
            .setShowDragProgressTextOnSeekBar(true)
            .setStartAfterPrepared(true)
            .setBottomProgressBarDrawable(getDrawable(R.drawable.progressbar_video_buffer))
            .setBottomShowProgressBarDrawable(
                getDrawable(R.drawable.progressbar_video_buffer),
                getDrawable(R.drawable.bg_round_ff2)
            )
            .setShrinkImageRes(0) //还原图标
            .setEnlargeImageRes(R.mipmap.icon_vod_magnify) //放大图标
            .setCacheWithPlay(true) //播放缓存
            .setVideoTitle(mVideoData.name + " " + mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).name)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    Logger.i(
                        "VideoDetailsPlay",
                        "***** onPrepared **** " + objects[0]
                    )
                    super.onPrepared(url, *objects)
                    // Rotation follows the system only once a video is prepared.
                    orientationUtils.setEnable(detail_player.isRotateWithSystem)
                    isPlay = true
                    // With ExoPlayer, seeks snap to the next sync frame.
                    if (detail_player.gsyVideoManager.player is Exo2PlayerManager) {
                        (detail_player.gsyVideoManager.player as Exo2PlayerManager).setSeekParameter(
                            SeekParameters.NEXT_SYNC
                        )
                        Logger.i("VideoDetailsPlay","***** setSeekParameter **** ")

                    }
                }

                override fun onStartPrepared(url: String?, vararg objects: Any) {
                    super.onStartPrepared(url, *objects)
                }

                override fun onEnterFullscreen(url: String, vararg objects: Any) {
                    super.onEnterFullscreen(url, *objects)
                    Logger.i("VideoDetailsPlay","***** onEnterFullscreen1 **** " + objects[0])
                }

                // Same auto-advance as message 5006: it plays the next chapter of this source and
                // hides the next button on reaching the last one.
                override fun onAutoComplete(url: String, vararg objects: Any) {
                    super.onAutoComplete(url, *objects)
                    Logger.i("VideoDetailsPlay","播放完成")
                    if (mVideoData!!.play.get(mSourceIndex).ji.size > mChapterIndex + 1) {
                        mChapterIndex += 1
                        setVideoStartPlay()
                        if (mVideoData!!.play.get(mSourceIndex).ji.size == mChapterIndex + 1) {
                            getCurPlay().mNextChapter.visibility = View.GONE
                        }
                    }
                }

                override fun onClickStartError(url: String, vararg objects: Any) {
                    super.onClickStartError(url, *objects)
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    Logger.i("VideoDetailsPlay","***** onQuitFullscreen3 **** " + objects[0])
                    // Returns the screen to portrait when leaving fullscreen.
                    if (orientationUtils != null) {
                        orientationUtils.backToProtVideo()
                    }
                }
            }).setLockClickListener(object : LockClickListener {
            // Locking the screen disables rotation and shows the change-source label; unlocking
            // reverses both.
            override fun onClick(view: View, lock: Boolean) {
                if (orientationUtils != null) {
                    orientationUtils.setEnable(!lock)
                    if (lock){
                        tv_video_change_source.visibility = View.VISIBLE
                    } else {
                        tv_video_change_source.visibility = View.GONE
                    }
                }
            }
        })
            .setGSYVideoProgressListener(object : GSYVideoProgressListener {
                override fun onProgress(
                    progress: Int,
                    secProgress: Int,
                    currentPosition: Int,
                    duration: Int
                ) {
                    // Runs on each progress tick: it applies the paywall first, then shows bullet
                    // comments timed to the current second.
                    Logger.i(
                        TAG,
                        " progress $progress secProgress $secProgress currentPosition $currentPosition duration $duration"
                    )
                    // proved.init of 0 turns the trial off, so an unbought pay 2 chapter pauses on
                    // its first tick.
                    if (mVideoData.proved.init == 0){
                        mVideoData.proved.time = 0
                    }
                    // An unbought pay 2 chapter pauses once the trial seconds are reached: with
                    // time 30, the tick at 30000 ms pauses. A pay 1 chapter pauses for any non-VIP
                    // user.
                    if (mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).is_buy == 0 && mVideoData.play.get(mSourceIndex).ji.get(mChapterIndex).pay == 2 && mVideoData.proved.time <= currentPosition / 1000) {
                        getCurPlay().onVideoPause()
                        getCurPlay().mChargeLayout.visibility = View.VISIBLE
                    } else if (mVideoData.play.get(mSourceIndex).ji[mChapterIndex].pay == 1 && mVideoData.user.vip == 0 ) {
                        getCurPlay().onVideoPause()
                        getCurPlay().mChargeLayout.visibility = View.VISIBLE
                    }
                    if (!isBarrage) {
                        return
                    }
                    for (item in mBarrageList) {
                        // Matches on whole seconds, so 12900 ms matches comments timed at 12.
                        if ((item.time == currentPosition / 1000)) {
                            Logger.i(TAG,"当前准备显示弹幕内容： " + item.text)
                            // Falls back to opaque white when the comment's colour does not parse.
                            var color = "#FFFFFFFF"
                          try {
                              Color.parseColor(item.color)
                              color =   item.color
                          }catch (e : Exception){}
                            val danmakuItem = DanmakuItem(
                                mActivity,
                                SpannableString(item.text.toString()),
                                getCurPlay().mTank.width,
                                0,
                                Color.parseColor(color),
                                25,
                                2F
                            )
                            val mutableList = mutableListOf<IDanmakuItem>()
                            mutableList.add(danmakuItem)
                            getCurPlay().mTank.addItem(
                                mutableList,
                                true
                            )
                            getCurPlay().mTank.show()
                        }
                    }
                }
            }).build(getCurPlay())
        // Replaces initView's handler so that entering fullscreen also resolves orientation.
        detail_player.fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                orientationUtils.resolveByClick()
                //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
                detail_player.startWindowFullscreen(mActivity, true, false)
            }
        })

        try {
            // When the watch record matches this source and chapter, playback starts at its saved
            // seconds converted to ms, so 95 becomes 95000.
            if (mVideoData.watch.zid == mVideoData!!.play.get(mSourceIndex).id && mVideoData.watch.jid == mVideoData.play.get(mSourceIndex).ji[mChapterIndex].id) {
                getCurPlay().setSeekOnStart((mVideoData.watch.duration * 1000).toLong())
            }
        }catch (e:Exception){
            ToastUtils.showMessage(mActivity,"设置进度异常")
        }
    }

    /**
     * Saves the position in seconds locally under mUrl and sends it to the server as the watch
     * record.
     */
    private fun setVideoSeek() {
        SqlDataUtils.updatePlayTime(mUrl, getCurPlay().currentPositionWhenPlaying/1000)

        var map = mutableMapOf<String, Any>()
        map.put("vid", videoId)
        map.put("zid", mVideoData.play.get(mSourceIndex).id)
        map.put("jid", mVideoData.play.get(mSourceIndex).ji[mChapterIndex].id)
        map.put("duration", getCurPlay().currentPositionWhenPlaying/1000)
        RClient.getImpl(mActivity,false)!!.getWatchSend(map,object : ResponseCallBack<VideoBean>(){
            override fun success(resultBean:VideoBean?) {
                Logger.i(TAG,"写入记录成功")
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity,msg.toString())
            }
        })
    }

    /**
     * Returns the fullscreen player when one exists, so every player update hits the view on
     * screen.
     */
    internal fun getCurPlay() : GSYVideoPlayer {
        if (detail_player.fullWindowPlayer != null) {
            return detail_player.fullWindowPlayer
        } else {
            return detail_player
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Both chapter pickers return an index that replaces mChapterIndex and is then
                // played.
                code_change_chapter,SOURCE_CODE -> {
                    mChapterIndex = data!!.getIntExtra("index", 0)
                    setVideoStartPlay()
                }

                CODE_SOURCE -> {
                    val index = data!!.getIntExtra("index", 0)
                    // Checking the button runs rg_source's listener, which switches the source.
                    rg_source.check(rg_source.getChildAt(index).id)
                }

                CODE_SPEED -> {
                    // Speed falls back to 1f and the index to 1 when the extras are missing.
                    mSpeedIndex = data!!.getIntExtra("index", 1)
                    var speed = data!!.getFloatExtra("speed", 1f)
                    detail_player.setSpeed(speed)
                }
            }
        }
        // Checked outside the RESULT_OK branch, so returning from the VIP screen by any route
        // hides the paywall and reloads.
        if (requestCode == CODE_VIP){
            getCurPlay().mChargeLayout.visibility = View.GONE
            initData()
        }
    }

}
