/*
 * Shows one comic's detail page. It reads an id from the launching intent, loads the comic's
 * details and chapter list over the network, and fills the header, synopsis, chapter strip, the
 * author's other works and a grid of same-category titles. Most click handlers, the author and
 * category loads, and the shelf and download actions read mBook, which is only set once the
 * details request succeeds. Chapters arrive in two requests: a short first batch, then the
 * remainder appended to it. Login and VIP prompts come back through onActivityResult, which
 * reloads the details and restarts the chapter fetch from an empty list.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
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
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.services.ComicDownloadService
import com.valretro.app.ui.adapter.CartoonDetailsChapterAdapter
import com.valretro.app.ui.adapter.ClassifyInsideAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.AutoTextView
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.LoadDialogFragment
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenSizeUtils
import com.valretro.app.utils.ShareUtil
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils

class CartoonContentActivity : BaseActivity() {

    /**
     * Comic id taken from the "id" intent extra and sent as "id" with both the detail request and
     * the chapter request.
     */
    private var cartoonId = 0
    lateinit var mBook: Book
    lateinit var mChapterAdapter: CartoonDetailsChapterAdapter
    /**
     * Read by setContentText. When it is true the next call expands the synopsis, and when it is
     * false the next call collapses it. Each call flips it, so after the first collapse it stays
     * true while the text is collapsed.
     */
    private var isContentShow = false
    /**
     * Cached line count of the synopsis at the measured width. Zero means it has not been measured
     * yet, so the measurement runs only once.
     */
    private var lineCountContent = 0
    /**
     * Chapters shown in the horizontal strip. An empty list tells getChapterData that the next
     * response is the first batch rather than the remainder.
     */
    private var mChapterList: MutableList<Chapter>? = null
    private lateinit var mOtherAdapter: ClassifyInsideAdapter
    private lateinit var likeAdapter: ClassifyInsideAdapter
    /**
     * The same list handed to mOtherAdapter, so onOtherClick positions index straight into it.
     */
    private var mOtherData: List<Book>? = null
    /**
     * The whole last category response, kept so getLikeData can read and advance its page and
     * pageJs fields.
     */
    private var mLikeData: BaseBean<Book>? = null
    /**
     * Page size for the author's other works, sent as "size".
     */
    private val otherSize = 2
    /**
     * Current page of the author's works, overwritten from each successful response.
     */
    private var otherPage = 0

    /**
     * Page count field from the last author response. getAuthorData compares it with otherPage to
     * decide whether to advance, wrap to page 1 or stop.
     */
    private var otherPageJs = 0

    private var loadDialog: DialogFragment? = null
    /**
     * Kept so loadAD can be called after the view is added to the container.
     */
    var mBannerView: UnifiedBannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cartoon_content)
        cartoonId = intent.getIntExtra("id", 0)
        if (cartoonId == 0) {
            finish()
        }
        // initView must run before initData, because the response callbacks call setList on
        // adapters that are lateinit and are only created in initView.
        initView()
        initData()
        getBannerAd()
    }


    private fun initView() {
        findViewById<ImageView>(R.id.bookContent_iv_return).setOnClickListener(MyClick())
        findViewById<AutoTextView>(R.id.tv_bookContent).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.iv_contentMore).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.change_works).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.bookContent_iv_more).setOnClickListener(
            MyClick()
        )
        findViewById<Button>(R.id.add_shelf).setOnClickListener(MyClick())

        findViewById<TextView>(R.id.tv_author_works_change).setOnClickListener(MyClick())
        // The argument reaches click as arg. Value 1 here and 2 on the update time decide the
        // "state" extra passed to the chapter directory.
        findViewById<TextView>(R.id.new_chapter_name).setOnClickListener(MyClick(1))
        findViewById<TextView>(R.id.update_time).setOnClickListener(MyClick(2))
        findViewById<Button>(R.id.toRead).setOnClickListener(MyClick())

        // Must start as an empty mutable list, because getChapterData treats an empty list as
        // "first batch" and later appends to it.
        mChapterList = ArrayList<Chapter>()
        var chapterManager = LinearLayoutManager(mActivity)
        chapterManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = chapterManager
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    mActivity,
                    0f
                ), true
            )
        )
        // The adapter starts with null data and is filled by setList once the chapter responses
        // arrive. The onIdClick positions map into mChapterList.
        mChapterAdapter = CartoonDetailsChapterAdapter(mActivity, null, onIdClick)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mChapterAdapter


        // A one-column grid for the author's works, spaced 10dp apart.
        val otherManager = GridLayoutManager(mActivity, 1)
        otherManager.orientation = GridLayoutManager.VERTICAL
        mOtherAdapter = ClassifyInsideAdapter(mActivity, null, onOtherClick, 1)
        findViewById<RecyclerView>(R.id.rv_author_works).layoutManager = otherManager
        findViewById<RecyclerView>(R.id.rv_author_works).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    mActivity,
                    10f
                ), false
            )
        )
        findViewById<RecyclerView>(R.id.rv_author_works).adapter = mOtherAdapter


        // A three-column grid for same-category titles, spaced 20dp apart.
        val likeManager = GridLayoutManager(mActivity, 3)
        likeManager.orientation = GridLayoutManager.VERTICAL
        likeAdapter = ClassifyInsideAdapter(mActivity, null, onIndexClick)
        findViewById<RecyclerView>(R.id.rv_change_works).layoutManager = likeManager
        findViewById<RecyclerView>(R.id.rv_change_works).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    mActivity,
                    20f
                ), false
            )
        )
        findViewById<RecyclerView>(R.id.rv_change_works).adapter = likeAdapter

        // Runs on every scroll change. Past 400 px the menu bar gets a solid colour, dark status
        // bar text and the visible title. At 400 or less it turns transparent, the status bar goes
        // back to full-screen mode and the title is hidden.
        findViewById<ScrollView>(R.id.scrollView).setOnScrollChangeListener { view: View, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > 400) {//当滑动距离大于400的时候改变背景颜色，背景色可设置为app主色
                findViewById<RelativeLayout>(R.id.layout_menu).setBackgroundColor(getColor(R.color.menu_color))
                StatusBarUtil.statusBarLightMode(mActivity)//需要黑色字体
                findViewById<TextView>(R.id.bookContent_iv_title).visibility = View.VISIBLE
            } else {//当滑动距离不大于400的时候背景色为透明色
                findViewById<TextView>(R.id.bookContent_iv_title).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_menu).setBackgroundColor(getColor(R.color.transparent))
                StatusBarUtil.setFullScreen(mActivity, 0)
            }
        }
    }

    /**
     * Single dispatcher for every MyClick listener set in initView. arg is the value given to
     * MyClick, or its default when none was passed.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.bookContent_iv_return -> finish()
            R.id.tv_bookContent, R.id.iv_contentMore -> setContentText()
            R.id.change_works -> getLikeData()
            R.id.tv_author_works_change -> getAuthorData(true)
            R.id.new_chapter_name, R.id.update_time -> {
                if(cartoonId == 0){
                    return
                }
                // The directory receives the chapter list loaded so far. "state" is true only when
                // it was opened from the latest chapter name (arg 1) and false from the update
                // time (arg 2).
                mBook.listChapter = mChapterList
                var intent = Intent(mActivity, ChapterDirActivity::class.java)
                intent.putExtra("book", mBook)
                intent.putExtra("state", arg == 1)
                intent.putExtra("type","comic")
                startActivity(intent)

            }
            // Opens the reader at the book's own chapterId, not at a chapter chosen from the
            // strip.
            R.id.toRead -> onClickToRead(mBook.id, mBook.chapterId)
            R.id.bookContent_iv_more -> {
                // Menu positions: 0 sends a recommendation, 1 shares the init text and URL, 2
                // downloads, and 3 sends an error report.
                GetDialog.readMenuDialog(mActivity, object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        when (position) {
                            0 -> recommendOrError(1, mBook.id)
                            1 -> ShareUtil.shareText(
                                mActivity,
                                QUtils.getInitBean()!!.shareText,
                                QUtils.getInitBean()!!.shareUrl
                            )
                            2 ->

                                if (QUtils.getUser().year_vip == 0) {
                                    ToastUtils.showMessage(mActivity, "只支持年费会员下载")
                                } else if (mBook.pay == 2) {
                                    ToastUtils.showMessage(mActivity, "收费书籍不支持下载")
                                } else {
                                    beginDownload()
                                }

                            3 -> recommendOrError(2, mBook.id)
                        }
                    }
                })
            }

            R.id.add_shelf -> addBookrack()

        }

    }


    /**
     * Maps userState 1 to a login prompt and 2 to a VIP prompt. Any other value shows no dialog.
     * Returns true when no dialog was shown, for example 0 gives true and 2 gives false.
     */
    private fun chapterState(userState: Int, index: Int): Boolean {
        var isShowed = false// true 不弹窗 false 弹窗
        val message: String
        var title = ""
        // 章节等级		1 登录后阅读  2 VIP 阅读
        if (userState == 1) {
            title = "是否登录"
            message = "阅读该章节需要您登录，是否立即登录"
        } else if (userState == 2) {
            title = "是否开通VIP"
            message = "章节需要开通VIP才能阅读"
        } else {
            isShowed = true
            message = ""
        }

        if (!isShowed)
            GetDialog.commonConfirmPop(mActivity, title, message, object : GetDialog.OnClick {
                override fun click(position: Int) {
                    // Position 0 from the confirm dialog does nothing. Any other position follows
                    // the requirement.
                    if (position == 0) {
                        return
                    }
                    if (userState == 1) {

                        val intent = Intent(mActivity, LoginActivity::class.java)
                        // Request code 2001 makes onActivityResult reload the details and restart
                        // the chapter fetch after login.
                        startActivityForResult(intent, 2001)

                    } else if (userState == 2) {

                        val data = Bundle()
                        data.putString("url", QUtils.getUser().payurl)
                        data.putString("title", "开通VIP")
                        data.putString("type", "vip")
                        val intent = Intent(mActivity, NewWebView::class.java)
                        intent.putExtra("data", data)
                        // Opens the user's payurl in a web view under request code 2002, which
                        // gets the same reload as a login.
                        startActivityForResult(intent, 2002)
                    } else {
                        ToastUtils.showMessage(mActivity, "请稍后再试！")
                    }
                }

            })
        return isShowed
    }

    private fun initData() {
        getCartoonData()
        // Asks for a first batch of 5 chapters. The success handler then requests the rest itself.
        getChapterData(5)
    }


    //添加缓存章节数据
    fun addCacheChapter(b_id: Int) {

        // Writes one cache row per loaded chapter under the cached book's row id b_id. c_index
        // stores the list position, so chapter order survives.
        for (i in 0 until mChapterList!!.size) {

            var item = mChapterList!![i]

            var cache = ChapterCacheBean()
            cache.b_id = b_id
            cache.bookId = mBook.id
            cache.chapterId = item.id.toInt()
            cache.url = item.pic
            cache.c_name = item.name
            cache.c_index = i

            SqlDataUtils.addCacheList(cache)
        }
    }

    //加入缓存列表
    fun beginDownload() {
        // A cached record with a non-zero id means the book is already stored, so only the
        // download service is started for it.
        var selectCacheById = SqlDataUtils.selectCacheById(mBook.id)
        if (selectCacheById.id != 0) {
            val intent = Intent(mActivity, ComicDownloadService::class.java)
            ToastUtils.showMessage(mActivity, "已经添加到下载列表")
            intent.putExtra("id", mBook.id);
            startService(intent);
        } else {
            var book = BookBean()
            book.id = mBook.id
            book.name = mBook.name
            // Stores the book with book_read_type 2 and keeps its cover as book_img.
            book.book_read_type = 2
            book.book_img = mBook.pic
            var add = SqlDataUtils.addCacheBook(book)

            // Runs only when the insert returns a positive row id. It adds the chapter rows, then
            // calls beginDownload again so the existing-record check runs once more. If the new
            // row is found, that second call starts the service.
            add?.let {
                if (it > 0) {
                    addCacheChapter(add)
                    beginDownload()
                }
            }
        }
    }

    private fun getBannerAd() {
        // Only banner type 1 creates and loads the banner view. Any other type hides the
        // container.
        if (QUtils.getInitBean()!!.adsList!!.banner!!.type == 1) {
            mBannerView = UnifiedBannerView(
                mActivity,
                QUtils.getInitBean()!!.adsList!!.banner!!.appid,
                bannerAd()
            );
            findViewById<FrameLayout>(R.id.bannerContainer).addView(
                mBannerView,
                getUnifiedBannerLayoutParams()
            );
            mBannerView!!.loadAD();
        } else {
            findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.GONE
        }
    }

    private fun getUnifiedBannerLayoutParams(): FrameLayout.LayoutParams? {
        val point = Point()
        mActivity!!.windowManager.defaultDisplay.getSize(point)
        // Full screen width and height = width / 6.4, rounded. For a 1080 px wide screen the
        // height is round(168.75) = 169.
        return FrameLayout.LayoutParams(
            point.x, Math.round(
                point.x / 6.4f
            )
        )
    }


    //广点通-banner
    fun bannerAd(): UnifiedBannerADListener {
        // Every callback is empty, so a failed or closed banner leaves the container unchanged.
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

    //默认为true
    private fun getCartoonData(type: Boolean = true) {
        // true: shows a full-screen loading dialog, dismissing any earlier one first, and after
        // success also loads the author's works and category titles. false: a silent refresh used
        // by onActivityResult.
        if (type) {
            loadDialog?.dismiss()
            loadDialog = LoadDialogFragment()
            loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
            loadDialog!!.show(supportFragmentManager, "")
        }
        var map = mutableMapOf<String, Any>()
        map["id"] = cartoonId

        RClient.getImpl(mActivity, false).cartoonDetails(map, object : ResponseCallBack<Book>() {
            override fun success(resultBean: Book?) {
                // mBook is only assigned here. The author and category loads are chained after it
                // because they read mBook.author and mBook.cid.
                mBook = resultBean!!
                println("书记详情数据" + resultBean.toString())
                mChapterAdapter.setPic(mBook.pic)
                //设置漫画详情数据
                setCartoonData()
                findViewById<RelativeLayout>(R.id.root_layout).visibility = View.VISIBLE
                if (loadDialog != null) {
                    loadDialog!!.dismiss()
                }
                if (type) {
                    getAuthorData(false)
                    getLikeData()
                }

            }

            // On failure the dialog is dismissed and the message is shown. mBook stays unset if no
            // earlier call succeeded.
            override fun fail(msg: String?) {
                println("获取异常： $msg")
                loadDialog?.dismiss()
                ToastUtils.showMessage(mActivity, "$msg")
            }

        })
    }

    private fun getChapterData(size: Int = 0) {
        var map = mutableMapOf<String, Any>()
        map["id"] = cartoonId
        // Passing -1 leaves "size" out of the request. This is used for the second, remainder
        // request.
        if (size != -1)
            map["size"] = size
        RClient.getImpl(mActivity).cartoonChapter(map, object : ResponseCallBack<BaseBean<Chapter>>() {
            override fun success(resultBean: BaseBean<Chapter>?) {
                if (resultBean!!.list!!.size == 0) {
                    return
                }
                // 无数据显示
                if (resultBean.list!!.size == 0) {
                    findViewById<TextView>(R.id.iv_chapter_load).text = "暂无章节数据！"
                } else {
                    findViewById<TextView>(R.id.iv_chapter_load).visibility = View.GONE
                }

                // First batch: the response list becomes mChapterList and the remainder request
                // starts.
                if (mChapterList!!.size == 0) {
                    mChapterList = resultBean.list
                    getChapterData(-1)
                } else {
                    // Later responses only append the items past the current size. With 5 items
                    // held and a response of 40, items 5 to 39 are added, for a total of 40.
                    mChapterList!!.addAll(
                        resultBean.list!!.subList(
                            mChapterList!!.size,
                            resultBean.list!!.size
                        )
                    )
                }
                mChapterAdapter.setList(mChapterList)

            }

            override fun fail(msg: String?) {
            }

        })
    }

    private fun getAuthorData(isChange: Boolean = false) {
        var map = mutableMapOf<String, Any>()
        map["author"] = mBook.author!!
        map["size"] = otherSize
        // Paging applies only to the change button and only after one successful load. One page in
        // total shows "no more". Otherwise the page is advanced, or wrapped to page 1 once the
        // last page is reached, so with pageJs 3 at page 3 the next request is page 1.
        if (isChange && mOtherData != null) {
            if (otherPage == 1 && otherPage == otherPageJs) {
                ToastUtils.showMessage(mActivity, "没有更多")
                return
            } else if (otherPage < otherPageJs) {
                otherPage += 1
                map["page"] = otherPage
            } else {
                map["page"] = 1
            }
        }

        RClient.getImpl(mActivity).cartoonData(map, object : ResponseCallBack<BaseBean<Book>>() {
            override fun success(resultBean: BaseBean<Book>?) {
                // 无数据显示
                if (resultBean!!.list!!.size == 0) {
                    findViewById<TextView>(R.id.author_no_works).visibility = View.VISIBLE
                    return
                }
                println("作者其它作品 $resultBean")
                otherPageJs = resultBean.pageJs
                otherPage = resultBean.page
                findViewById<TextView>(R.id.author_no_works).visibility = View.GONE
                mOtherData = resultBean.list
                mOtherAdapter.setList(resultBean.list)

            }

            override fun fail(msg: String?) {
                // 无数据显示
                findViewById<TextView>(R.id.author_no_works).visibility = View.VISIBLE
            }

        })
    }

    private fun getLikeData() {
        var map = mutableMapOf<String, Any>()
        map["cid"] = mBook.cid
        map["size"] = 6

        if (mLikeData != null) {
            // The stored page is advanced before the request, so with page 2 of 4 the request is
            // page 3. At the last page, or when pageJs is 0, no "page" key is sent.
            if (mLikeData!!.page < mLikeData!!.pageJs && mLikeData!!.pageJs != 0) {
                mLikeData!!.page = mLikeData!!.page + 1
                map["page"] = mLikeData!!.page
            }
        }

        RClient.getImpl(mActivity, false).cartoonData(map, object : ResponseCallBack<BaseBean<Book>>() {
            override fun success(resultBean: BaseBean<Book>?) {
                // The whole response replaces mLikeData, so the next change request pages from the
                // server's own page value.
                mLikeData = resultBean
                likeAdapter.setList(mLikeData!!.list)

            }

            override fun fail(msg: String?) {
            }

        })

    }

    private fun addBookrack() {
        var map = HashMap<String, Any>()

        map["type"] = "comic"
        map["id"] = mBook.id
        // The shelf request sends type "comic", the book id and zid 0.
        map["zid"] = 0
        RClient.getImpl(mActivity, true).shelfAdd(map, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "加入书架成功")
                println("准备去更新书架信息")
                // If a handler is registered under "shelf_cartoon", it is sent message 1000 so it
                // can refresh. Otherwise nothing is notified.
                if (QUtils.getHandlers()["shelf_cartoon"] != null) {
                    QUtils.getHandlers()["shelf_cartoon"]!!.sendEmptyMessage(1000)
                }
                // The button is disabled after success, so the book cannot be added twice from
                // this screen.
                findViewById<Button>(R.id.add_shelf).text = "已加入 "
                findViewById<Button>(R.id.add_shelf).isEnabled = false
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, "添加书架失败")

            }

        })
    }

    private fun setCartoonData() {
        if (mBook == null) {
            return
        }
        QUtils.loadImage(
            findViewById<ImageView>(R.id.cartoon_big_bg),
            mBook.picBanner,
            GlideRoundedCornersTransform(mActivity, 0f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        findViewById<TextView>(R.id.cartoon_name).text = mBook.name
        findViewById<TextView>(R.id.bookContent_iv_title).text = mBook.name
        findViewById<TextView>(R.id.author_name).text = mBook.author
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.text
        findViewById<TextView>(R.id.new_chapter_name).text = "更新至: " + mBook.zName
        findViewById<TextView>(R.id.cartoon_score).text = mBook.score
        findViewById<TextView>(R.id.hot_num).text = mBook.hits
        findViewById<TextView>(R.id.collect_num).text = mBook.hitsS
        findViewById<TextView>(R.id.update_time).text = mBook.updateTime
        findViewById<RelativeLayout>(R.id.root_layout).visibility = View.VISIBLE
        // 加入状态   0未加入  其它为已经加入
        println("加入状态： " + mBook.fav)
        // fav 0 means not on the shelf. Any other value shows the added state and disables the
        // button.
        if (mBook.fav == 0) {
            findViewById<Button>(R.id.add_shelf).text = "加入书架"
        } else {
            findViewById<Button>(R.id.add_shelf).text = "已加入 "
            findViewById<Button>(R.id.add_shelf).isEnabled = false
        }

        // A positive zid switches the read button to "continue" wording. Zero or less keeps
        // "start".
        if (mBook.zid > 0) {
            findViewById<Button>(R.id.toRead).text = "继续阅读"
        } else {
            findViewById<Button>(R.id.toRead).text = "开始阅读"
        }

        //样式设置
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.text
        findViewById<AutoTextView>(R.id.tv_bookContent).setAutoText(mBook.text)

        // On the first load isContentShow is false, so this call collapses the synopsis to 3 lines
        // and sets the flag to true.
        setContentText()
    }

    fun onClickToRead(cartoonId: Int, chapterId: Int) {
        val data = Bundle()
        data.putString("title", mBook.name)
        // Builds the reader URL from the API base. For comic 12 and chapter 34 it ends in
        // "cartoon/12/34.html".
        data.putString("url", RClient.apiUrl + "cartoon/$cartoonId/$chapterId.html")
        startActivity(Intent(mActivity, H5WebView::class.java).putExtra("data", data))
    }

    private fun setContentText() {
        //简介无内容或者数据异常不做处理
        if (mBook == null) {
            return
        }
        // An empty synopsis leaves the view and the toggle flag unchanged.
        if (TextUtils.isEmpty(mBook.text)) {
            return
        }
        if (lineCountContent == 0) {
            // Measured at screen width minus 32dp. The result is cached in lineCountContent and
            // reused on every toggle.
            lineCountContent = QUtils.getTextViewLines(
                findViewById<AutoTextView>(R.id.tv_bookContent),
                ScreenSizeUtils.getInstance(mActivity)!!.screenWidth - QUtils.dip2px(mActivity, 32f)
            )
        }


        // With 3 lines or fewer, the arrow is hidden and the text view is disabled, so tapping it
        // no longer toggles. The line limits below are still applied.
        if (lineCountContent <= 3) {//如果返回的行数不超过3行，隐藏箭头按钮
            findViewById<AutoTextView>(R.id.tv_bookContent).isFocusable = false
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.GONE
            findViewById<AutoTextView>(R.id.tv_bookContent).isEnabled = false
        } else {
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.VISIBLE
            findViewById<AutoTextView>(R.id.tv_bookContent).isFocusable = true
            findViewById<AutoTextView>(R.id.tv_bookContent).isEnabled = true
        }
        // Expanding pins the minimum and maximum lines to the measured count, clears the reserved
        // end width and shows the down arrow. Collapsing pins both to 3 and reserves 70dp. Both
        // branches flip the flag.
        if (isContentShow) {//展开全部简介
            findViewById<AutoTextView>(R.id.tv_bookContent).maxLines = lineCountContent
            findViewById<AutoTextView>(R.id.tv_bookContent).minLines = lineCountContent
            findViewById<AutoTextView>(R.id.tv_bookContent).setEmptyWidth(QUtils.dip2px(mActivity, 0f))
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore).setBackgroundResource(R.mipmap.icon_down_shown)
        } else {
            findViewById<AutoTextView>(R.id.tv_bookContent).maxLines = 3
            findViewById<AutoTextView>(R.id.tv_bookContent).minLines = 3
            findViewById<AutoTextView>(R.id.tv_bookContent).setEmptyWidth(QUtils.dip2px(mActivity, 70f))
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore).setBackgroundResource(R.mipmap.icon_down_no_shown)

        }
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.text
        findViewById<AutoTextView>(R.id.tv_bookContent).setAutoText(mBook.text)
    }

    // pay: -1 需登录，1 需开通VIP，其它直接阅读
    var onIdClick = OnRecyclerViewClickListener {
        // Chapter pay -1 asks for login, and 1 asks for VIP. Any other value opens the reader at
        // that chapter's mid and id.
        when (mChapterList!![it].pay) {
            -1 -> chapterState(1, it)
            1 -> chapterState(2, it)
            else -> onClickToRead(mChapterList!![it].mid, mChapterList!![it].id.toInt())
        }
    }
    /**
     * The position indexes the category list from the last response, the same list given to
     * likeAdapter.
     */
    var onIndexClick = OnRecyclerViewIndexTypeClick { index, position, type -> onClickToDetails(mLikeData!!.list!![position].id) }
    var onOtherClick = OnRecyclerViewIndexTypeClick { index, position, type -> onClickToDetails(mOtherData!![position].id) }

    /**
     * Starts a new instance of this activity for the chosen comic, leaving the current page on the
     * back stack.
     */
    fun onClickToDetails(cartoonId: Int) {
        var intent = Intent(mActivity, CartoonContentActivity::class.java)
        intent.putExtra("id", cartoonId)
        startActivity(intent)
    }

    /**
     * 推荐或错误信息
     * @param type 1 推荐  2 报错
     * @param mid
     */
    private fun recommendOrError(type: Int, mid: Int) {
        // type 1 sends a recommendation and 2 an error report. Only the success toast wording
        // differs.
        var map = mutableMapOf<String, Any>()
        map["type"] = type
        map["mid"] = mid
        RClient.getImpl(mActivity).cartoonStateSubmit(
            map,
            object : ResponseCallBack<Any>() {
                override fun success(resultBean: Any?) {
                    ToastUtils.showMessage(
                        mActivity,
                        if (type == 1) "推荐成功,感谢支持" else "提交成功,感谢支持"
                    )
                }

                override fun fail(msg: String?) {
                    // Shows the server's failure message as the toast text.
                    ToastUtils.showMessage(mActivity, msg!!)
                }
            })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2003 reloads the details silently, sets the read button to "continue" and resets
        // the synopsis flag so the reload collapses it. Result 2006 also marks the book as on the
        // shelf.
        if (requestCode == 2003) {
            findViewById<Button>(R.id.toRead).text = "继续阅读"
            getCartoonData(false)
            isContentShow = false
            if (resultCode == 2006) {
                findViewById<Button>(R.id.add_shelf).text = "已加入 "
                findViewById<Button>(R.id.add_shelf).isEnabled = false
            }
        } else if (requestCode == 2001 || requestCode == 2002) {
            // 登录或开通VIP后刷新详情与章节权限
            isContentShow = false
            getCartoonData(false)
            // Resetting to an empty list is needed so getChapterData takes the first-batch path
            // again and refetches the chapter states after login or VIP.
            mChapterList = ArrayList()
            mChapterAdapter.setList(mChapterList)
            getChapterData(5)
        }
    }

    /**
     * Returns null, so this screen supplies no state view.
     */
    override fun getStateView(): View? {
        return null
    }

}
