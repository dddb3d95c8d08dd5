/*
 * Shows the detail screen for one book, chosen by the integer "id" extra, and fills it from
 * several network requests whose results land in views as each one arrives. getBookContent is the
 * hub. Its success replaces mBook, redraws through setBookData, and then starts the tag,
 * gift-message, fan-ranking and comment loaders. Liking, shelving and returning from the comment
 * or reading screens call it again to refresh. getBookDir fills mChapters on its own using the
 * current sourceType, and reading, the chapter directory and downloading all need that list to be
 * non-empty. Taps reach click(v, arg), which opens other activities; the request codes of those
 * that return results are handled in onActivityResult.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.bean.BookBean
import com.valretro.app.bean.Chapter
import com.valretro.app.bean.ChapterCacheBean
import com.valretro.app.bean.CommentBean
import com.valretro.app.bean.FlowTag
import com.valretro.app.bean.GiftBaseBean
import com.valretro.app.bean.RankingBean
import com.valretro.app.inf.OnClickResultList
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.services.CatchService
import com.valretro.app.ui.adapter.AuthorOtherAdapter
import com.valretro.app.ui.adapter.BookShowAdapter
import com.valretro.app.ui.adapter.CommentAdapter
import com.valretro.app.ui.adapter.FansRankingAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.MyApplication
import com.valretro.app.ui.view.AutoTextView
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.LoadDialogFragment
import com.valretro.app.ui.view.MyGridView
import com.valretro.app.ui.view.tankImageView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenSizeUtils
import com.valretro.app.utils.ScreenUtils
import com.valretro.app.utils.ShareUtil
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.StringUtils
import com.valretro.app.utils.ToastUtils
import com.valretro.app.utils.ViewUtils
import com.zj.zjsdk.ad.ZjAdError
import com.zj.zjsdk.ad.ZjBannerAd
import com.zj.zjsdk.ad.ZjBannerAdListener
import com.zj.zjsdk.ad.ZjNativeExpressAd
import com.zj.zjsdk.ad.ZjNativeExpressAdListener

import java.io.Serializable

/**
 * The class is itself the native express ad listener, so getBannerAd passes this as the listener
 * for the ad it creates.
 */
class BookContentActivity : BaseActivity(), ZjNativeExpressAdListener {
    /**
     * Used as the log tag when the bookInfo request fails.
     */
    private var TAG: String = "BookContentActivity"
    /**
     * Set first from the "book" extra, if it casts, and then replaced wholesale by each successful
     * bookInfo response. Kotlin throws if a lateinit property is read before its first assignment.
     */
    lateinit var mBook: Book
    /**
     * Request code for the H5WebView opened by goRead. onActivityResult reloads the book for this
     * code whatever the result code is.
     */
    private var READ_CODE = 100;
    private var loadDialog: DialogFragment? = null
    /**
     * Sent as "id" by both the bookInfo and bookDir requests. When the extra is missing it stays 0
     * and onCreate finishes the activity.
     */
    private var bookId: Int = 0

    private lateinit var otherAdapter: AuthorOtherAdapter
    /**
     * Rebuilt by setBookData from mBook.bottom. otherClick indexes into it by adapter position,
     * and its items are also copied into likeBookDataBean.
     */
    private var otherBookDataBean: MutableList<Book> = ArrayList()
    private val otherSize = 2

    /**
     * Request code for WebsiteListActivity. Its result replaces sourceName and sourceType and
     * reloads the chapter list.
     */
    private var SOURCE_CODE = 101
    /**
     * Filled by getBookTags. The label button opens the selection popup only once this list has
     * entries.
     */
    var listLabel: MutableList<FlowTag> = ArrayList()
    /**
     * Shown in source_name and passed to WebsiteListActivity as "web_name". It changes only
     * through a SOURCE_CODE result.
     */
    private var sourceName = ""
    /**
     * Starts as the type of the first entry in QUtils.initBean.source. It is sent as "type" by
     * getBookDir and passed along to the chapter directory and the source list.
     */
    private var sourceType = ""
    private lateinit var mCommentAdapter: CommentAdapter
    /**
     * The same list object is handed to CommentAdapter, so getCommentData mutates it in place and
     * then notifies the adapter.
     */
    private var mCommentList: MutableList<CommentBean> = ArrayList()
    private lateinit var mFansAdapter: FansRankingAdapter
    /**
     * Shared with FansRankingAdapter in the same way; getFansList clears and refills it in place.
     */
    private var mFansList: MutableList<RankingBean> = ArrayList()
    /**
     * Empty until getBookDir receives a non-empty list. After that it is the same list object as
     * mBook.listChapter, not a copy.
     */
    private var mChapters: MutableList<Chapter> = ArrayList()

    private lateinit var likeAdapter: BookShowAdapter
    /**
     * Assigned in initView before the grid adapter is built, so the non-null assertions later in
     * the class rely on initView having run.
     */
    private var likeBookDataBean: MutableList<Book>? = null
    var mBannerView: UnifiedBannerView? = null;
    var view: tankImageView? = null
    private var objAd: ZjBannerAd? = null
    private var objAd2: ZjNativeExpressAd? = null

    /**
     * 0 means not yet measured. setContentText measures the summary once and then keeps that count
     * for the life of the activity, even when a refresh changes the text.
     */
    private var lineCountContent: Int = 0//文本行数 测量

    var zjBanAd: ZjBannerAdListener = object : ZjBannerAdListener {
        override fun onZjAdLoaded() {
        }

        override fun onZjAdShow() {
        }

        override fun onZjAdClicked() {
        }

        override fun onZjAdError(error: ZjAdError) {
        }

        override fun onZjAdClosed() {
        }
    }

    /**
     * The order matters. bookId is checked before any view work, sourceType is set before
     * getBookDir sends it, and initView must build the adapters before setBookData notifies them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_content)
        bookId = intent.getIntExtra("id", 0)
        // A missing or non-Book extra makes the cast throw. The catch swallows it, so mBook stays
        // unassigned here rather than the activity crashing at this point.
        try {
            mBook = intent.getSerializableExtra("book") as Book
        } catch (e: Exception) {
        }
        // getIntExtra falls back to 0 when "id" is absent, so a launch without an id closes the
        // screen at once.
        if (bookId == 0) {
            finish()
            return
        }
        if (loadDialog != null) {
            loadDialog!!.dismiss()
        }

        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        // With no init data a toast is shown and sourceType keeps its initial value, which
        // getBookDir then sends unchanged.
        if (QUtils.initBean != null) {
            if (QUtils.initBean!!.source.size > 0) {
                sourceType = QUtils.initBean!!.source[0].type
            }
        } else {
            ToastUtils.showMessage(mActivity, "站源列表异常，请稍后再试")
        }
        initView()
        setBookData()
        getBookContent(false)

        getBookDir()
        // If building or loading the ad throws, the banner frame is hidden so no empty space is
        // left on screen.
        try {
            getBannerAd();
        } catch (e: Exception) {
            val count_parent = findViewById<FrameLayout>(R.id.ad_banner_layout);
            count_parent.visibility = View.GONE
        }
    }

    private fun initView() {
        val state = findViewById<TextView>(R.id.v_top_state)
        val params = state.layoutParams
        // Sizes the spacer view to the status bar height, because the header draws under the
        // status bar.
        params.height = ScreenUtils.getStateHeight()
        val iconIv = findViewById<ImageView>(R.id.bookContent_iv_icon)
        val iconParams = iconIv.layoutParams as ConstraintLayout.LayoutParams
        // The cover is 22% of the screen width, and its height is 1.34 times that width. For
        // example, on a 1080 px wide screen 1080 × 0.22 = 237.6 truncates to 237, and 237 × 1.34 =
        // 317.58 truncates to 317.
        iconParams.width = (ScreenUtils.getDmWidth() * 0.22f).toInt()
        iconParams.height = (iconParams.width * 1.34f).toInt()
        val numT = findViewById<TextView>(R.id.tv_book_popular)
        numT.typeface = MyApplication.getInstance().scoreTypeFace
        val collectTv = findViewById<TextView>(R.id.tv_collect_num)
        collectTv.typeface = MyApplication.getInstance().scoreTypeFace
        val likeTv = findViewById<TextView>(R.id.like_num)
        likeTv.typeface = MyApplication.getInstance().scoreTypeFace
        val secondLayout = findViewById<ConstraintLayout>(R.id.bookContent_layout_second)
        secondLayout.background = QUtils.getGradientDrawable(mActivity, 20, R.color.white)
        val moreTv = findViewById<TextView>(R.id.tv_more_comment)
        moreTv.background =
                QUtils.getGradientDrawable(mActivity, 20, R.color.transparent, 1, R.color.color_ed5)

        val labelTv = findViewById<TextView>(R.id.tv_show_label)
        labelTv.background =
                QUtils.getGradientDrawable(mActivity, 20, R.color.transparent, 1, R.color.color_ed5)

        val sentTv = findViewById<TextView>(R.id.tv_sent_comment)
        sentTv.background =
                QUtils.getGradientDrawable(mActivity, 4, R.color.transparent, 1, R.color.color_f03)
        val tipTv = findViewById<TextView>(R.id.bookContent_tv_dirTip)
        tipTv.background = QUtils.getGradientDrawable(mActivity, 20, R.color.theme_color)


        var manager = LinearLayoutManager(mActivity)
        manager.orientation = RecyclerView.VERTICAL
        // The adapter keeps a reference to mCommentList, so later refills show up once
        // notifyDataSetChanged runs.
        mCommentAdapter = CommentAdapter(mActivity, mCommentList, commentItemClick)
        findViewById<RecyclerView>(R.id.book_rv_comment).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.book_rv_comment).addItemDecoration(
                LinearLayoutDecoration(
                        QUtils.dip2px(
                                mActivity,
                                15f
                        ),
                        false
                )
        )
        findViewById<RecyclerView>(R.id.book_rv_comment).setAdapter(mCommentAdapter)
        var fansManager = LinearLayoutManager(mActivity)
        fansManager.orientation = RecyclerView.VERTICAL
        mFansAdapter = FansRankingAdapter(mActivity, mFansList, fansClick)
        findViewById<RecyclerView>(R.id.fans_recycler).setLayoutManager(fansManager)
        findViewById<RecyclerView>(R.id.fans_recycler).setAdapter(mFansAdapter)
        findViewById<RecyclerView>(R.id.fans_recycler).addItemDecoration(
            LinearLayoutDecoration(QUtils.dip2px(mActivity, 18f), false)
        )

        var manager1 = LinearLayoutManager(mActivity)
        manager1.orientation = RecyclerView.VERTICAL
        otherAdapter = AuthorOtherAdapter(mActivity, null, otherClick)
        findViewById<RecyclerView>(R.id.bookContent_rv_other).setLayoutManager(manager1)
        findViewById<RecyclerView>(R.id.bookContent_rv_other).addItemDecoration(
                LinearLayoutDecoration(
                        QUtils.dip2px(
                                mActivity,
                                15f
                        ),
                        false
                )
        )
        findViewById<RecyclerView>(R.id.bookContent_rv_other).setAdapter(otherAdapter)

        // The grid click handler reads likeBookDataBean by position, so this list and the adapter
        // must always hold the same items.
        likeBookDataBean = ArrayList()
        likeAdapter = BookShowAdapter(mActivity, likeBookDataBean, 1)
        findViewById<MyGridView>(R.id.bookContent_rv_like).setAdapter(likeAdapter)
        findViewById<MyGridView>(R.id.bookContent_rv_like)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    l: Long
                ) {
                    goBookContent(likeBookDataBean!![position].id, likeBookDataBean!![position])
                }
            })
        // In click(), only the give and month-ticket branch reads arg, and it forwards the value
        // as "showIndex". Those two layouts are registered with MyClick(1) and MyClick(0).
        findViewById<TextView>(R.id.bookContent_tv_read).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.collect_hint).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.bookContent_iv_return).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.bookContent_iv_more).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.iv_contentMore).setOnClickListener(MyClick())
        findViewById<AutoTextView>(R.id.tv_bookContent).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_more_comment).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_sent_comment).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_show_label).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_fans_ranking).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.like_hint).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_book_monthly_pass).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.change_source).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.bookContent_tv_join).setOnClickListener(MyClick())
        findViewById<ConstraintLayout>(R.id.month_ticket_layout).setOnClickListener(MyClick(0))
        findViewById<ConstraintLayout>(R.id.give_layout).setOnClickListener(MyClick(1))
        findViewById<ConstraintLayout>(R.id.bookContent_layout_dir).setOnClickListener(MyClick(2))
        // Runs on every scroll change. Past 400 px of vertical scroll the top bar becomes opaque,
        // the title shows and the status bar switches to light mode. At 400 or less everything
        // reverts, so a scrollY of 401 takes the first branch and 400 takes the second.
        findViewById<ScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 400) {
                // 设置半透明
                findViewById<ConstraintLayout>(R.id.layout_menu).setBackgroundColor(
                    getColor(
                        R.color.menu_color
                    )
                )
                StatusBarUtil.statusBarLightMode(mActivity)
                findViewById<TextView>(R.id.bookContent_iv_title).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.bookContent_iv_more).setImageDrawable(
                    getDrawable(
                        R.mipmap.readbook_icon_more
                    )
                )
            } else {
                // 设置透明
                findViewById<TextView>(R.id.bookContent_iv_title).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_menu).setBackgroundColor(
                    getColor(
                        R.color.transparent
                    )
                )
                StatusBarUtil.setFullScreen(mActivity, 0)
                findViewById<ImageView>(R.id.bookContent_iv_more).setImageDrawable(
                    getDrawable(
                        R.mipmap.icon_det_more
                    )
                )
            }
        }
    }

    override fun getStateView(): View? {
        return null
    }

    private fun getBannerAd() {
        val adId = "YOUR_ZJ_NATIVE_AD_ID"
        if (adId != "") {
            // The banner frame is passed in as the container for the ad, and the frame is made
            // visible right after loadAd is called, before any load callback arrives.
            objAd2 = ZjNativeExpressAd(mActivity, adId, this, findViewById<FrameLayout>(R.id.ad_banner_layout))
            objAd2!!.loadAd()
            findViewById<FrameLayout>(R.id.ad_banner_layout).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.ad_banner_layout).visibility = View.GONE
        }
    }

    /**
     * Builds params as wide as the display with a height of width / 6.4, rounded. For a 1080 px
     * display, 1080 / 6.4 = 168.75 rounds to 169.
     */
    private fun getUnifiedBannerLayoutParams(): FrameLayout.LayoutParams {
        val screenSize = Point()
        mActivity!!.getWindowManager().getDefaultDisplay().getSize(screenSize)
        return FrameLayout.LayoutParams(
            screenSize.x,
            Math.round(screenSize.x / 6.4f)
        )
    }

    fun bannerAd(): UnifiedBannerADListener {
        return object : UnifiedBannerADListener {
            override fun onNoAD(adError: AdError?) {
            }

            override fun onADReceive() {
            }

            override fun onADExposure() {
            }

            override fun onADClosed() {
            }

            override fun onADClicked() {
            }

            override fun onADLeftApplication() {
            }
        }
    }

    /**
     * These ad callbacks only log. None of them changes the banner frame's visibility.
     */
    override fun onZjAdLoaded() {
        Logger.i("************  ", "onZjAdLoaded  ")
    }

    override fun onZjAdShow() {
        Logger.i("************  ", "onZjAdShow ")
    }

    override fun onZjAdClicked() {
        Logger.i("************  ", "onZjAdClicked")
    }

    override fun onZjAdError(error: ZjAdError) {
        Logger.i("************ ", "onZjAdError  " + error)
    }

    override fun onZjAdClosed() {
        Logger.i("************   ", "onZjAdClosed")
    }

    override fun click(v: View?, arg: Int) {
        // Dispatches on the tapped view's id. The non-null assertion throws if the view is null.
        when (v!!.id) {
            R.id.bookContent_iv_return -> {
                finish()
            }
            R.id.bookContent_iv_more -> {
                // Menu positions: 0 posts recommendOrError type 1, 1 shares the text and link from
                // init data, 2 tries to download, and 3 posts recommendOrError type 2.
                GetDialog.readMenuDialog(
                    mActivity,
                    object : GetDialog.OnClick {
                        override fun click(position: Int) {
                            when (position) {
                                0 -> {
                                    recommendOrError(1, mBook.id)
                                }
                                1 -> {
                                    ShareUtil.shareText(
                                        mActivity,
                                        QUtils.initBean!!.shareText,
                                        QUtils.initBean!!.shareUrl
                                    )
                                }
                                2 -> {
                                    // Downloading is refused unless year_vip is non-zero and the
                                    // book's pay value is not 2. The return leaves only this
                                    // dialog callback.
                                    if (QUtils.user.year_vip == 0) {
                                        ToastUtils.showMessage(mActivity, "只支持年费会员下载")
                                        return
                                    }
                                    if (mBook.pay == 2) {
                                        ToastUtils.showMessage(mActivity, "收费书籍不支持下载")
                                        return
                                    }
                                    beginDownload()
                                }
                                3 -> {
                                    recommendOrError(2, mBook.id)
                                }
                            }

                        }
                    })
            }
            R.id.bookContent_layout_dir, R.id.bookContent_tv_join -> {
                // Chapters are attached to mBook before it is serialized into the extra, so
                // ChapterDirActivity receives the list along with the book.
                if (mChapters.size > 0) {
                    mBook.listChapter = mChapters
                    startActivity(
                        Intent(mActivity, ChapterDirActivity::class.java)
                            .putExtra("book", mBook)
                            .putExtra("type", sourceType)
                    )
                } else {
                    // With no chapters loaded, the confirm dialog offers changeSource when its
                    // position 1 button is chosen.
                    GetDialog.commonConfirmPop(
                        mActivity,
                        "获取数据异常",
                        "获取数据失败，请更换其它站源!",
                        object : GetDialog.OnClick {
                            override fun click(position: Int) {
                                if (position == 1) {
                                    changeSource()
                                }
                            }
                        })
                }
            }
            R.id.bookContent_tv_read -> {
                goRead()

            }
            R.id.change_source -> {
                changeSource()
            }
            // Sends a type 1 request and reloads the book at once. recommendOrError reloads again
            // on success, so two bookInfo requests can be in flight.
            R.id.like_hint -> {
                recommendOrError(1, mBook.id)
                getBookContent(false)
            }
            R.id.collect_hint -> {
                // Adding to the shelf needs a login. Without one the user is sent to LoginActivity
                // and nothing else happens.
                if (QUtils.user.isLogin.not()) {
                    ToastUtils.showMessage(mActivity, "请先登录")
                    startActivity(Intent(mActivity, LoginActivity::class.java))
                    return
                }
                // The only action here is adding when fav is 0; when fav is already set, a tap
                // does nothing.
                if (mBook.fav == 0) {
                    val map = LinkedHashMap<String, Any>()
                    map["type"] = "book"
                    map["id"] = mBook.id
                    RClient.getImpl(mActivity).shelfAdd(map, object : ResponseCallBack<Any>() {
                        override fun success(resultBean: Any?) {
                            // Sets the flag and icon locally straight away. The getBookContent
                            // call below then overwrites mBook with the server's copy.
                            mBook.fav = 1
                            findViewById<TextView>(R.id.collect_hint).setCompoundDrawablesWithIntrinsicBounds(
                                    null, null,
                                    getDrawable(R.mipmap.icon_det_colect), null
                            )
                            ToastUtils.showMessage(mActivity, "添加书架成功")
                            // The message goes only to a handler registered under "shelf", and
                            // only if one is registered.
                            if (QUtils.handlers["shelf"] != null) {
                                QUtils.handlers["shelf"]?.sendEmptyMessage(3001)
                            }
                            // Writes the book to the local shelf table, so local storage stays in
                            // step with the server add.
                            SqlDataUtils.addShelf(mBook)
                            getBookContent(false)

                        }

                        override fun fail(msg: String?) {
                            ToastUtils.showMessage(mActivity, msg.toString())
                        }
                    })
                }

            }
            R.id.tv_more_comment, R.id.tv_sent_comment -> {
                goToComment()
            }
            R.id.tv_show_label -> {
                // Does nothing until getBookTags has delivered at least one label.
                if (listLabel.size > 0) {
                    GetDialog.labelSelectPop(mActivity, listLabel, labelClick)
                }
            }
            R.id.tv_fans_ranking -> {
                val intent = Intent(mActivity, FansRankingActivity::class.java)
                intent.putExtra("bookId", mBook.id)
                startActivity(intent)
            }
            R.id.tv_book_monthly_pass -> {
                val intent = Intent(mActivity, GiveRankingActivity::class.java)
                intent.putExtra("type", 0)
                intent.putExtra("bookId", mBook.id)
                intent.putExtra("pic", mBook.pic)
                intent.putExtra("bookName", mBook.name)
                startActivity(intent)
            }
            R.id.give_layout, R.id.month_ticket_layout -> {
                val intent = Intent(mActivity, GiveGiftActivity::class.java)
                // arg is 1 for give_layout and 0 for month_ticket_layout, as set in initView. It
                // arrives in GiveGiftActivity as "showIndex".
                intent.putExtra("showIndex", arg)
                intent.putExtra("book", mBook)
                startActivityForResult(intent, 2003)
            }
            R.id.iv_contentMore, R.id.tv_bookContent -> {
                // Each tap toggles the summary between collapsed and expanded through
                // setContentText.
                setContentText()
            }

        }
    }

    fun changeSource() {
        val intent = Intent(mActivity, WebsiteListActivity::class.java)
        intent.putExtra("bookName", mBook.name)
        intent.putExtra("bookId", mBook.id)
        // The cast throws ClassCastException if mBook.source is not Serializable.
        intent.putExtra("source", mBook.source as Serializable)
        intent.putExtra("web_name", sourceName)
        intent.putExtra("web_type", sourceType)
        // The chosen source comes back through the SOURCE_CODE branch of onActivityResult.
        startActivityForResult(intent, SOURCE_CODE)
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }

    private fun goToComment() {
        val intent = Intent(mActivity, AllCommentActivity::class.java)
        intent.putExtra("bookId", mBook.id)
        intent.putExtra("bookName", mBook.name)
        intent.putExtra("bookPic", mBook.pic)
        // Request code 2013 is shared with comment details. Its result either starts reading or
        // reloads the book.
        startActivityForResult(intent, 2013)
    }

    /**
     * Uses the same request code as goToComment, so returning from details is handled the same
     * way.
     */
    private fun goToCommentDetails(cid: Int) {
        val intent = Intent(mActivity, CommentDetailsActivity::class.java)
        intent.putExtra("cId", cid)
        intent.putExtra("bookId", mBook.id)
        startActivityForResult(intent, 2013)
    }

    private fun commentLikeById(index: Int) {
        // The bean is captured when the request is sent. Comments with a cid of 0 are never sent.
        var commentBean = mCommentList[index]
        if (commentBean.cid == 0)
            return
        val map = LinkedHashMap<String, Any>()
        map["id"] = commentBean.cid
        RClient.getImpl(mActivity).getCommentZan(map, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                // is_zan is read on success, before any update, so "1" means it was liked before
                // this tap. The toast therefore reports an unlike, and the adapter gets that prior
                // state for the row.
                val isLiked = commentBean.is_zan == "1"
                ToastUtils.showMessage(mActivity, if (isLiked) "取消点赞" else "点赞成功")
                mCommentAdapter.updateOneLike(index, isLiked)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    /**
     * Runs on the worker thread started by beginDownload. Each chapter gets a cache row with its
     * position as c_index (3 chapters give 0, 1 and 2), and the row id returned by the insert is
     * stored back into the chapter's id.
     */
    fun addCacheChapter(bId: Int) {
        for (i in 0 until mChapters.size) {
            var chapter = mChapters.get(i)
            var chapterCacheBean = ChapterCacheBean()
            chapterCacheBean.b_id = bId
            chapterCacheBean.bookId = mBook.id
            chapterCacheBean.chapterId = chapter.zid
            chapterCacheBean.url = chapter.pic
            chapterCacheBean.c_name = chapter.name
            chapterCacheBean.c_index = i
            var cacheId = SqlDataUtils.addCacheList(chapterCacheBean)
            mChapters[i].id = cacheId
        }
        // Calls beginDownload again, which looks the book up in the cache once more; when it finds
        // a record, it starts CatchService.
        beginDownload()
    }

    private fun beginDownload() {
        // The database work runs on a plain new thread. The service start and the inserts happen
        // off the main thread.
        Thread(Runnable {
            var cacheBook = SqlDataUtils.selectCacheById(mBook.id)
            // A cached book with a non-zero id already exists, so only the download service is
            // started, with the book id as "id".
            if (cacheBook.id != 0) {
                val intent = Intent(mActivity, CatchService::class.java)
                intent.putExtra("id", mBook.id)
                startService(intent)
            } else {
                var bookBean = BookBean()
                bookBean.id = mBook.id
                bookBean.name = mBook.name
                bookBean.book_read_type = 1
                bookBean.book_img = mBook.pic
                // Creates the cache record for the book. Chapter rows are added only when the
                // insert returns a positive id; otherwise the download stops silently.
                val bId = SqlDataUtils.addCacheBook(bookBean)
                if (bId > 0) {
                    addCacheChapter(bId)
                }
            }
        }).start()
    }

    private fun goRead() {
        if (mChapters.size == 0) {
            GetDialog.commonConfirmPop(
                mActivity,
                "获取数据异常",
                "获取数据失败，请更换其它站源!",
                object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        if (position == 1) {
                            changeSource()
                        }
                    }
                })
            return
        }
        // 上次读到的章节，否则第一章
        val chapter = mChapters.find { it.zid == mBook.zid } ?: mChapters[0]
        // Stops here when the chapter's pay value is -1 or 1. chapterState has then already shown
        // the login or VIP prompt.
        if (!chapterState(chapter.pay, 0)) return
        val bundle = Bundle()
        bundle.putString("title", chapter.name)
        bundle.putString("url", chapter.pic)
        // The chapter's pic field is passed as the page URL, and the result comes back under
        // READ_CODE.
        startActivityForResult(Intent(mActivity, H5WebView::class.java).putExtra("data", bundle), READ_CODE)
    }

    /**
     * Opens another instance of this activity for a related book. Items from the bottom list carry
     * only id, name and pic, and the new screen loads everything else by id.
     */
    private fun goBookContent(id: Int, book: Book) {
        startActivity(
            Intent(
                mActivity,
                BookContentActivity::class.java
            ).putExtra("id", id).putExtra("book", book)
        )
    }

    /**
     * Sends type and book id to bookInit. On success it shows the liked icon and reloads the book;
     * on failure it shows the server message.
     */
    private fun recommendOrError(type: Int, bid: Int) {
        val map = LinkedHashMap<String, Any>()
        map["type"] = type
        map["bid"] = bid
        RClient.getImpl(mActivity).bookInit(map, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "提交成功")
                findViewById<TextView>(R.id.like_hint).setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        getDrawable(R.mipmap.icon_det_like), null
                )
                getBookContent(false)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    private fun getBookContent(isShow: Boolean) {

        val map = LinkedHashMap<String, Any>()
        map["id"] = bookId

        // The isShow flag is passed through to RClient.getImpl unchanged, and every call in this
        // class passes false.
        RClient.getImpl(mActivity, isShow).bookInfo(map, object : ResponseCallBack<Book>() {
            override fun success(resultBean: Book?) {
                // Replaces the whole book, so any local edits to mBook, such as fav, give way to
                // the server's values.
                mBook = resultBean!!
                // setBookData runs before the follow-up loaders, and all of those read mBook.id
                // from the fresh record.
                setBookData()
                getBookTags()
                getGiftDanmu()
                getGiftDanmu()
                getFansList()
                getCommentData()
                // Keeps the local shelf copy in step with the latest server data.
                SqlDataUtils.updateShelf(resultBean)
            }

            override fun fail(msg: String?) {
                // A failure is only logged. The screen keeps whatever it was showing before.
                Logger.i(TAG, "出错 " + msg)
            }
        })
    }

    private fun getFansList() {
        // Cleared when the request is sent. It is refilled and the adapter notified only when a
        // non-empty list comes back.
        mFansList.clear()
        var params = LinkedHashMap<String, Any>()
        params.put("did", mBook.id)
        RClient.getImpl(mActivity, false).getGiftFansHot(params,
            object : ResponseCallBack<GiftBaseBean<RankingBean>>() {
                override fun success(resultBean: GiftBaseBean<RankingBean>?) {
                    var list = resultBean!!.list
                    // A null or empty list shows the no-fans message instead. A failed request
                    // leaves the message as it was.
                    if (list != null && list.size > 0) {
                        mFansList.addAll(list)
                        mFansAdapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.fans_no_message).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.fans_no_message).visibility = View.VISIBLE
                    }
                }

                override fun fail(msg: String?) {

                }

            })
    }

    private fun getGiftDanmu() {
        var params = LinkedHashMap<String, Any>()
        params.put("did", mBook.id)
        RClient.getImpl(mActivity, false).getGiftDanmu(params,
                object : ResponseCallBack<BaseBean<FlowTag>>() {
                    override fun success(resultBean: BaseBean<FlowTag>?) {
                        val list = resultBean!!.list
                        // Hides the gift message view when there is nothing to show or the request
                        // fails.
                        if (list == null || list.size == 0){
                            findViewById<tankImageView>(R.id.tank_layout).visibility = View.GONE
                            return
                        }

                        var danmuList = ArrayList<String>()
                        for (i in list) {
                            // Kotlin's toString on a null title gives the text "null", so such
                            // entries still produce a string.
                            danmuList.add(i.title.toString())
                        }
                        findViewById<tankImageView>(R.id.tank_layout).setLists(danmuList)
                    }

                    override fun fail(msg: String?) {
                        findViewById<tankImageView>(R.id.tank_layout).visibility = View.GONE
                    }
                })
    }

    private fun getBookTags() {
        var params = LinkedHashMap<String, Any>()
        // Sent with no parameters, so the tag list does not depend on the current book.
        RClient.getImpl(mActivity, false).getBookTags(params,
                object : ResponseCallBack<BaseBean<FlowTag>>() {
                    override fun success(resultBean: BaseBean<FlowTag>?) {
                        listLabel.clear()
                        // The response list is asserted non-null. Its contents replace listLabel
                        // completely.
                        listLabel.addAll(resultBean!!.list!!)
                    }

                    override fun fail(msg: String?) {

                    }
                })
    }

    private fun subBookTags(par: String) {
        var map = LinkedHashMap<String, Any>()
        map.put("did", mBook.id)
        // par is the selected labels joined by StringUtils.listToString, as built in labelClick.
        map.put("tags", par)
        RClient.getImpl(mActivity).getBookTagsAdd(map, object : ResponseCallBack<FlowTag>() {
            override fun success(resultBean: FlowTag?) {
                ToastUtils.showMessage(mActivity, "提交成功")
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    private var labelClick = object : OnClickResultList {
        override fun click(mList: MutableList<String>) {
            subBookTags(StringUtils.listToString(mList))
        }
    }
    private var commentItemClick = object : OnRecyclerViewIndexClick {
        override fun click(id: Int, position: Int) {
            // When isFastClick returns false the tap is dropped, so repeated taps in quick
            // succession are ignored.
            if (QUtils.isFastClick().not())
                return
            // id 1 opens the comment's details and id 2 likes or unlikes it; any other id is
            // ignored.
            when (id) {
                1 -> goToCommentDetails(mCommentList[position].cid)
                2 -> commentLikeById(position)
            }
        }
    }

    private var otherClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            goBookContent(otherBookDataBean[position].id, otherBookDataBean[position])
        }
    }
    private var fansClick = object : OnRecyclerViewClickListener {
        // Every row opens the full fan ranking for this book; the tapped position is not used.
        override fun click(position: Int) {
            val intent = Intent(mActivity, FansRankingActivity::class.java)
            intent.putExtra("bookId", mBook.id)
            startActivity(intent)

        }
    }
    private var likeClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
        }
    }

    private fun getCommentData() {
        // Skips the request while the book id is 0.
        if (mBook.id == 0) {
            return
        }
        mCommentList.clear()
        val map = LinkedHashMap<String, Any>()
        map["id"] = mBook.id
        // Asks for the first page with 3 comments, the short preview shown on this screen.
        map["page"] = 1
        map["size"] = 3

        RClient.getImpl(mActivity, false)
                .getCommentIndex(map, object : ResponseCallBack<BaseBean<CommentBean>>() {
                    override fun success(resultBean: BaseBean<CommentBean>?) {

                        var list = resultBean!!.list
                        // The list is asserted non-null. An empty list hides the comment list and
                        // the "more" button and shows the no-comment message.
                        if (list!!.size > 0) {
                            mCommentList.addAll(list)
                            mCommentAdapter.notifyDataSetChanged()
                            findViewById<RecyclerView>(R.id.book_rv_comment).visibility =
                                    View.VISIBLE
                            findViewById<LinearLayout>(R.id.no_comment_message).visibility =
                                    View.INVISIBLE
                            findViewById<TextView>(R.id.tv_more_comment).visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.book_rv_comment).visibility =
                                    View.GONE
                            findViewById<LinearLayout>(R.id.no_comment_message).visibility =
                                    View.VISIBLE
                            findViewById<TextView>(R.id.tv_more_comment).visibility = View.GONE
                        }
                    }

                    override fun fail(msg: String?) {
                        Logger.i("getCommentData", "获取评论信息异常")
                    }

                })

    }

    /**
     * Each setContentText call flips this flag: true makes the next call expand the summary, and
     * false makes it collapse to three lines. Setting it to false right before a reload makes the
     * refreshed summary appear collapsed.
     */
    private var isContentShow = true

    private fun getBookDir() {
        // Resets the flag so the next setContentText, usually from a reload, collapses the
        // summary.
        isContentShow = false

        val map = LinkedHashMap<String, Any>()
        map["id"] = bookId
        // Requests the chapter list from the currently selected source.
        map["type"] = sourceType
        RClient.getImpl(mActivity, false)
                .bookDir(map, object : ResponseCallBack<BaseBean<Chapter>>() {
                    override fun success(resultBean: BaseBean<Chapter>?) {

                        val list = resultBean!!.list!!
                        // An empty result leaves mChapters and content_layout as they were, so
                        // chapters from an earlier source stay usable.
                        if (list.size == 0){
                            return
                        }else{
                            // Both fields now point to the same list object.
                            mBook.listChapter = list
                            mChapters = list
                            findViewById<ConstraintLayout>(R.id.content_layout).visibility =
                                    View.VISIBLE
                        }
                    }

                    override fun fail(msg: String?) {
                        // A failed request still reveals the content area. mChapters stays as it
                        // was, so reading shows the change-source dialog if it is still empty.
                        findViewById<ConstraintLayout>(R.id.content_layout).visibility = View.VISIBLE
                    }
                })
    }

    private fun setBookData() {
        if (mBook == null)
            return
        // A banner image that differs from the cover goes in the background, with the cover icon
        // hidden and a dark mask drawn over it. Otherwise the background is a blurred copy of the
        // cover, and the cover icon is drawn with 4-pixel rounded corners.
        if (mBook.picBanner != "" && mBook.picBanner != mBook.pic) {
            QUtils.loadImage(findViewById<ImageView>(R.id.bookContent_iv_bg), mBook.picBanner)
            findViewById<ImageView>(R.id.bookContent_iv_icon).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_img_masking).setBackgroundColor(getColor(R.color.transparent90))
        } else {
            ViewUtils.setImageBgVague(findViewById<ImageView>(R.id.bookContent_iv_bg), mBook.pic)
            QUtils.loadImage(
                    findViewById<ImageView>(R.id.bookContent_iv_icon),
                    mBook.pic,
                    GlideRoundedCornersTransform(
                            mActivity,
                            4f,
                            GlideRoundedCornersTransform.CornerType.ALL
                    )
            )
        }
        findViewById<TextView>(R.id.bookContent_tv_name).text = mBook.name
        findViewById<TextView>(R.id.bookContent_tv_author).text = mBook.author
        // The ranking labels prefix the numbers from the book record; for example, a ticket_rank
        // of 5 shows "月票榜 NO.5".
        findViewById<TextView>(R.id.tv_book_monthly_pass).text =
                "月票榜 NO." + mBook.ticket_rank.toString()
        findViewById<TextView>(R.id.tv_book_popular).text = mBook.hits
        findViewById<TextView>(R.id.tv_collect_num).text = mBook.hitsS
        findViewById<TextView>(R.id.like_num).text = mBook.hitsD
        findViewById<TextView>(R.id.tv_give_num).text = mBook.ycion.toString()
        findViewById<TextView>(R.id.tv_give_ranking).text = "本月 NO." +  mBook.cion_rank_month
        findViewById<TextView>(R.id.tv_ticket_ranking).text = "本月 NO." +  mBook.ticket_rank_month
        findViewById<TextView>(R.id.tv_ticket_num).text = mBook.yticket.toString()
        // fav 1 shows the collected icon and any other value shows the uncollected one. zan is
        // read the same way for the like icon.
        if (mBook.fav == 1) {
            findViewById<TextView>(R.id.collect_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getDrawable(R.mipmap.icon_det_colect), null
            )
        } else {
            findViewById<TextView>(R.id.collect_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getDrawable(R.mipmap.icon_det_nucolect), null
            )
        }
        if (mBook.zan==1){
            findViewById<TextView>(R.id.like_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getDrawable(R.mipmap.icon_det_like), null
            )
        }else{
            findViewById<TextView>(R.id.like_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getDrawable(R.mipmap.icon_det_unlike), null
            )
        }

        // Each tag chip is 40 × 22 dp with 5 dp margins on both sides.
        var textLayoutParams =
                LinearLayout.LayoutParams(QUtils.dip2px(mActivity, 40f), QUtils.dip2px(mActivity, 22f))
        textLayoutParams.leftMargin = QUtils.dip2px(mActivity, 5f)
        textLayoutParams.rightMargin = QUtils.dip2px(mActivity, 5f)
        // Old chips are removed first, so repeated refreshes do not stack duplicates.
        findViewById<LinearLayout>(R.id.label_list_layout).removeAllViews()
        val list: MutableList<String>? = mBook.tags
        if (list != null) {
            for (i in 0 until list.size) {
                var tagTv = TextView(mActivity)
                tagTv.id = i
                tagTv.text = list[i]
                tagTv.background = QUtils.getGradientDrawable(mActivity, 14, R.color.color_f6)
                tagTv.gravity = Gravity.CENTER

                tagTv.setPadding(8, 2, 8, 2)
                tagTv.textSize = 12f
                tagTv.setTextColor(getColor(R.color.color_33))
                findViewById<LinearLayout>(R.id.label_list_layout).addView(
                        tagTv,
                        textLayoutParams
                )
                // The listener reads mBook.tags at index i when tapped, so it uses whatever book
                // is loaded at that moment.
                tagTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val toMap = LinkedHashMap<String, Any>()
                        toMap["tags"] = mBook.tags!![i].toString()
                        startActivity(
                                Intent(mActivity, ClassificationSingleActivity::class.java).putExtra(
                                        "toMap",
                                        toMap as Serializable
                                ).putExtra("cName", mBook.tags!![i])
                        )
                    }
                })
            }
            // The state line joins the first tag and the state; for example, tags ["A", "B"] with
            // state "X" give "A | X". When tags is null the state text is not updated.
            if (list.size > 0) {
                findViewById<TextView>(R.id.bookContent_tv_state).text =
                        list[0] + " | " + mBook.state
            } else {
                findViewById<TextView>(R.id.bookContent_tv_state).text = mBook.state.toString()
            }

        }
        findViewById<TextView>(R.id.bookContent_tv_updateDir).text =
                resources.getString(R.string.book_content_dir_update, mBook.zName)
        findViewById<TextView>(R.id.bookContent_tv_updateTime).text = mBook.updateTime
        findViewById<TextView>(R.id.bookContent_iv_title).text = mBook.name

        if (mBook.fav == 0) {
            findViewById<TextView>(R.id.collect_hint).setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    getDrawable(R.mipmap.icon_det_nucolect), null
            )
        } else {
            findViewById<TextView>(R.id.collect_hint).setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    getDrawable(R.mipmap.icon_det_colect), null
            )
        }

        // Both related-book lists are cleared first. mBook.bottom is asserted non-null, and only
        // id, name and pic are copied into new Book objects.
        otherBookDataBean.clear()
        likeBookDataBean!!.clear()
        if (mBook.bottom!!.list.size > 0) {
            val list = mBook.bottom!!.list
            for (book in list) {
                var otherBook = Book()
                otherBook.id = book.id
                otherBook.name = book.name
                otherBook.pic = book.pic
                otherBookDataBean.add(otherBook)
            }
            likeBookDataBean!!.addAll(otherBookDataBean)
            likeAdapter.notifyDataSetChanged()
        }
        // A positive zid means a chapter was read before, which goRead also uses to pick the
        // chapter. The button reads "继续阅读" in that case and "点击阅读" otherwise.
        if (mBook.zid > 0) {
            findViewById<TextView>(R.id.bookContent_tv_read).text = "继续阅读"
        } else {
            findViewById<TextView>(R.id.bookContent_tv_read).text = "点击阅读"
        }

        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.text
        findViewById<AutoTextView>(R.id.tv_bookContent).setAutoText(mBook.text)
        // Applies the line limits after the new text is set, using the current value of
        // isContentShow.
        setContentText()
    }

    private fun setContentText() {
        if (mBook == null)
            return

        if (TextUtils.isEmpty(mBook.text)) {
            return
        }

        // Measures once, using the screen width minus 32 dp as the text width, and caches the line
        // count.
        if (lineCountContent == 0) {
            lineCountContent =
                    QUtils.getTextViewLines(
                            findViewById(R.id.tv_bookContent),
                            ScreenSizeUtils.getInstance(mActivity).screenWidth - QUtils.dip2px(
                                    mActivity,
                                    32f
                            )
                    )
        }

        // Three lines or fewer fit in the collapsed view, so the expand arrow is hidden and the
        // text stops taking taps.
        if (lineCountContent <= 3) {
            findViewById<AutoTextView>(R.id.tv_bookContent).setFocusable(false)
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.GONE
            findViewById<AutoTextView>(R.id.tv_bookContent).setEnabled(false);
        } else {
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.VISIBLE
            findViewById<AutoTextView>(R.id.tv_bookContent).setFocusable(true)
            findViewById<AutoTextView>(R.id.tv_bookContent).setEnabled(true);
        }

        // Expanded state: min and max lines equal the measured count and 0 is passed to
        // setEmptyWidth. For a 5-line summary, this call shows 5 lines and the next one goes back
        // to 3 lines with 70 dp.
        if (isContentShow) {
            findViewById<AutoTextView>(R.id.tv_bookContent).setMaxLines(lineCountContent)
            findViewById<AutoTextView>(R.id.tv_bookContent).setMinLines(lineCountContent)
            findViewById<AutoTextView>(R.id.tv_bookContent).setEmptyWidth(
                    QUtils.dip2px(
                            mActivity,
                            0f
                    )
            )
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore).setBackgroundResource(R.mipmap.icon_down_shown)
        } else {
            findViewById<AutoTextView>(R.id.tv_bookContent).setMaxLines(3)
            findViewById<AutoTextView>(R.id.tv_bookContent).setMinLines(3)
            findViewById<AutoTextView>(R.id.tv_bookContent).setEmptyWidth(
                    QUtils.dip2px(
                            mActivity,
                            70f
                    )
            )
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore).setBackgroundResource(R.mipmap.icon_book_down_more)
        }
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.text
        findViewById<AutoTextView>(R.id.tv_bookContent).setAutoText(mBook.text)
    }


    /**
     * Returns true when the chapter can be opened: any userState other than -1 or 1. For -1 or 1
     * it shows a prompt and returns false at once, without waiting for the choice.
     */
    private fun chapterState(userState: Int, position: Int): Boolean {
        var hint = ""
        var title = ""
        var isShow = true
        if (userState == -1) {
            hint = "是否登录"
            title = "阅读该章节需要您登录，是否立即登录"
            isShow = false
        } else if (userState == 1) {
            hint = "是否开通VIP"
            title = "章节需要开通VIP才能阅读"
            isShow = false
        }
        if (isShow.not()) {
            GetDialog.commonConfirmPop(mActivity, hint, title, object : GetDialog.OnClick {
                override fun click(position: Int) {
                    // Position 0 dismisses the prompt. Otherwise -1 opens login (code 2001) and 1
                    // opens the VIP payment page (code 2002); both results reload the chapter
                    // list.
                    if (position == 0) {
                        return
                    }
                    when (userState) {
                        -1 -> {
                            var intent = Intent(mActivity, LoginActivity::class.java)
                            startActivityForResult(intent, 2001)
                        }
                        1 -> {
                            val bundle = Bundle()
                            bundle.putString("url", QUtils.user.payurl)
                            bundle.putString("title", "开通VIP")
                            bundle.putString("type", "vip")
                            val intent = Intent(mActivity, NewWebView::class.java)
                            intent.putExtra("data", bundle)
                            startActivityForResult(intent, 2002)
                        }
                        else -> {
                            ToastUtils.showMessage(mActivity, "请稍后再试！")
                        }
                    }
                }

            })
        }


        return isShow
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled in this block. Code 2003 is accepted here but changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == READ_CODE) {
                findViewById<TextView>(R.id.bookContent_tv_read).text = "继续阅读"
            } else if (requestCode == 2001 || requestCode == 2002) {
                getBookDir()
            } else if (requestCode == SOURCE_CODE) {
                // getStringExtra returns null when the key is missing, and toString then turns it
                // into the text "null".
                sourceName = data!!.getStringExtra("name").toString()
                sourceType = data.getStringExtra("type").toString()
                findViewById<TextView>(R.id.source_name).text = sourceName
                ToastUtils.showMessage(mActivity, "更换站源到$sourceName")
                getBookDir()
            } else if (requestCode == 2003) {

            } else if (requestCode == 2013) {
                // The comment screens can ask to start reading through "req_type"; any other
                // result reloads the book with the summary collapsed.
                if (data!!.getStringExtra("req_type") == "toRead") {
                    goRead()
                } else {
                    isContentShow = false
                    getBookContent(false)
                }
            }
        }
        // Sits outside the RESULT_OK check, so coming back from reading reloads the book however
        // the reading screen closed.
        if (requestCode == READ_CODE) {
            isContentShow = false
            getBookContent(false)
        }
    }

    override fun onDestroy() {

        super.onDestroy()
    }
}
