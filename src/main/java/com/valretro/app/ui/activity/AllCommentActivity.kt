/*
 * Shows a paged list of comments for one book and lets the user post, like, delete or report them,
 * or go back to the caller with a request to read. onCreate builds the views and then calls
 * initData, which requests the page held in page; setCommentData appends the results to
 * mCommentList, the same list the CommentAdapter draws, and stores page and pagejs from the
 * response. Pull-to-refresh, a successful post and onActivityResult each clear the list and set
 * page to 1 before calling initData again. onLoadMore moves page forward only while pagejs allows
 * it. Item clicks reach this class through commentItemClick as an action code and a position in
 * mCommentList.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.CommonRequest
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.ui.adapter.CommentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import kotlinx.android.synthetic.main.all_comment_avtivity.*

class AllCommentActivity : BaseActivity() {

    // Book id read from the "bookId" extra. The default 0 means the extra was missing.
    private var mBookId: Int = 0

    // Set by onRefresh and cleared by setCommentData once a refresh returns at least one comment.
    private var pullState = false //是否在下拉刷新
    // Page last requested, then replaced by the page the server reports. It starts at 0, so the
    // first request sends page 0, while refresh, post and result handling reload from 1.
    var page = 0
    // Total page count from the server's pageJs. A value of 0 is treated as unknown, and loading
    // more stays enabled.
    var pagejs = 0

    private var mBookName = ""
    private var mBookPic = ""

    //评论数据
    private lateinit var mCommentList: MutableList<CommentBean>
    // Built on mCommentList itself, so clearing or adding to that list and then calling
    // notifyDataSetChanged keeps the two in step.
    private lateinit var mCommentAdapter: CommentAdapter

    // 状态栏
    override fun getStateView(): View?
        = top_view_state

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.all_comment_avtivity)
        initView()
        initData()
    }

    private fun initView() {
        mBookId = intent.getIntExtra("bookId", 0)
        // When an extra is absent, getStringExtra returns null, and toString() turns that into the
        // text "null" rather than an empty string.
        mBookName = intent.getStringExtra("bookName").toString()
        mBookPic = intent.getStringExtra("bookPic").toString()

        // A zero id shows the empty-state view and returns, so the header, click listeners, list
        // and adapter below are not set up.
        if (mBookId == 0) {
            ToastUtils.showMessage(mActivity, "评论ID异常！")
            no_message.visibility = View.VISIBLE
            return
        }

        tv_book_name.text = mBookName
        QUtils.loadImage(
            iv_book_pic,
            mBookPic,
            GlideRoundedCornersTransform(mActivity, 4f, GlideRoundedCornersTransform.CornerType.ALL)

        )

        comm_top_layout.visibility = View.VISIBLE

        top_back.setOnClickListener(MyClick())

        tv_send.setOnClickListener(MyClick())

        tv_content.setOnClickListener(MyClick())

        tv_to_read.setOnClickListener(MyClick())

        tv_content.background = QUtils.getGradientDrawable(
            mActivity,
            15,
            R.color.white,
            1,
            R.color.color_f03
        )

        tv_send.background = QUtils.getGradientDrawable(mActivity, 20, R.color.theme_color)

        tv_to_read.background = QUtils.getGradientDrawable(mActivity, 14, R.color.white)
        recyclerview.background = QUtils.getGradientDrawable(mActivity, 17, R.color.white)


        top_view_state.setBackgroundColor(getColor(R.color.color_a28))
        comm_top_layout.setBackgroundColor(getColor(R.color.color_a28))

        //初始化RecyclerView
        initRecycleView()

        //初始化适配
        mCommentList = ArrayList()
        // Each item click is reported to commentItemClick.
        mCommentAdapter = CommentAdapter(mActivity, mCommentList, commentItemClick, 1)
        recyclerview.adapter = mCommentAdapter

        QUtils.setTopMargin(recyclerview)

    }

    // Requests 10 comments for the current page. On failure, page is stepped back so the next
    // load-more retries the same page. For example, onLoadMore moves page from 2 to 3, the request
    // fails, and page returns to 2. Both the load-more and refresh indicators are stopped in
    // either case.
    private fun initData() {
        val map = mutableMapOf<String, Any>()
        map["id"] = mBookId
        map["page"] = page
        map["size"] = 10
        RClient.getImpl(mActivity, false).getCommentIndex(map,
            object : ResponseCallBack<BaseBean<CommentBean>>() {
                override fun success(resultBean: BaseBean<CommentBean>?) {
                    // The !! throws if success is delivered with a null body.
                    setCommentData(resultBean!!)
                }

                override fun fail(msg: String?) {
                    Logger.i("getCommentData", "获取评论信息异常")
                    if (page > 0) page--
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()
                }
            }
        )
    }

    /**
     * 填充评论数据
     */
    private fun setCommentData(resultBean: BaseBean<CommentBean>) {
        // The !! throws if the response carries no list.
        val comments: List<CommentBean> = resultBean.list!!

        if (comments.size > 0) {
            if (pullState) {
                pullState = false
            }

            // The total count label is updated only when the page holds comments.
            tv_comment_num.text = resultBean.total.toString() + "条评论"
            // Results are appended, not replaced. Callers clear mCommentList before reloading page
            // 1.
            mCommentList.addAll(resultBean.list!!)
            mCommentAdapter.notifyDataSetChanged()
            no_message.visibility = View.GONE
        } else if (mCommentList.isEmpty()) {
            no_message.visibility = View.VISIBLE
        }
        page = resultBean.page
        pagejs = resultBean.pageJs
        recyclerview.loadMoreComplete()
        recyclerview.refreshComplete()
        // Example: page 3 with pageJs 3 disables load-more, and page 2 with pageJs 3 keeps it on.
        // pageJs 0 always keeps it on.
        if (resultBean.pageJs == 0 || page < resultBean.pageJs) {
            recyclerview.setLoadingMoreEnabled(true)
        } else {
            recyclerview.setLoadingMoreEnabled(false)
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycleView() {
        val manager = LinearLayoutManager(mActivity)
        manager.orientation = LinearLayoutManager.VERTICAL

        recyclerview.setLoadingListener(loadingListener)
        recyclerview.setPullRefreshEnabled(true)
        recyclerview.setLoadingMoreEnabled(true)
        recyclerview.setItemViewCacheSize(20)
        recyclerview.setHasFixedSize(true)
        recyclerview.isNestedScrollingEnabled = false
        // 设置RecyclerView布局管理器为垂直布局
        recyclerview.layoutManager = manager
        val animator = recyclerview.itemAnimator
        // A zero change duration makes in-place updates, such as a like toggle, redraw without the
        // change animation. The !! throws if the view has no item animator.
        animator!!.changeDuration = 0
    }


    // Handles the four views given MyClick listeners in initView. "Go read" returns RESULT_OK with
    // req_type "toRead" to the caller and closes this screen.
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.tv_send -> sendComment()
            R.id.tv_content -> toImportTextReturn()
            R.id.tv_to_read -> {
                val intent = Intent()
                intent.putExtra("req_type", "toRead")
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    //发表评论
    private fun sendComment() {
        // When the user is not logged in, LoginActivity opens with code 2001. A RESULT_OK from it
        // falls through to the reload in onActivityResult.
        if (QUtils.user.isLogin()) {
            val content = tv_content.text.toString()
            // Only an exactly empty string is rejected. Whitespace-only text is sent.
            if (content == "") {
                ToastUtils.showMessage(mActivity, "评论内容不能为空")
                return
            }
            val map = mutableMapOf<String, Any>()
            map["text"] = content
            map["did"] = mBookId

            RClient.getImpl(mActivity).getCommentAdd(map, object : ResponseCallBack<Any?>() {
                override fun success(resultBean: Any?) {
                    ToastUtils.showMessage(mActivity, "评论成功!")
                    tv_content.text = ""
                    // Old items are removed and drawn as gone before page 1 is fetched again, so
                    // the new comment appears with a fresh list.
                    mCommentList.clear()
                    mCommentAdapter.notifyDataSetChanged()
                    page = 1
                    initData()
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg!!)
                }

            })
        } else {
            ToastUtils.showMessage(mActivity, "请登录后评论")
            startActivityForResult(Intent(mActivity, LoginActivity::class.java), 2001)
        }

    }


    /**
     * 回复文本
     */
    private fun toImportTextReturn() {
        // Opens the text input screen with the current draft and the book id under "videoId". Its
        // result arrives as code 2014.
        val intent = Intent(mActivity, ImportTextReturn::class.java)
        intent.putExtra("videoId", mBookId)
        intent.putExtra("text", tv_content.text.toString())
        startActivityForResult(intent, 2014)
    }


    /**
     * 上拉加载下拉刷新
     */
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        // Resets paging to page 1 with an unknown total and empties the list. The adapter is
        // redrawn when setCommentData receives comments.
        override fun onRefresh() {
            page = 1
            pagejs = 0
            pullState = true
            mCommentList.clear()
            initData()
        }

        override fun onLoadMore() {
            // Uses the same test as setCommentData before moving forward. For example, page 2 with
            // pagejs 3 requests page 3, while page 3 with pagejs 3 shows the toast and turns
            // load-more off.
            if (pagejs == 0 || page < pagejs) {
                ++page
                initData()
            } else {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
            }

        }
    }

    //评论内部的点击时间
    private val commentItemClick: OnRecyclerViewIndexClick =
        object : OnRecyclerViewIndexClick {
            override fun click(index: Int, position: Int) {

                // When QUtils.isFastClick() returns false, the click is dropped.
                if (!QUtils.isFastClick()) {
                    return
                }
                // Action codes from the adapter: 1 opens the details, 2 toggles the like, 3 opens
                // the more menu. Any other code is ignored.
                when (index) {
                    1 -> {
                        goToCommentDetails(position)
                    }
                    2 -> {
                        commentLikeById(position)
                    }
                    3 -> {
                        commentMoreOperation(position)
                    }
                }
            }
        }

    /**
     * item点击跳转回复的评论item
     */
    private fun goToCommentDetails(index: Int) {
        // The position indexes mCommentList directly, so adapter positions must match list
        // positions.
        val bean: CommentBean = mCommentList[index]

        val intent = Intent(mActivity, CommentDetailsActivity::class.java)

        intent.putExtra("cId", bean.cid)
        intent.putExtra("bookId", mBookId)
        // A RESULT_OK under code 2013 makes onActivityResult reload the list.
        startActivityForResult(intent, 2013)
    }

    //点赞
    private fun commentLikeById(index: Int) {
        val bean: CommentBean = mCommentList[index]
        val commentId = bean.cid
        // A comment id of 0 is treated as no id, and no request is sent.
        if (commentId == 0) {
            return
        }

        val map = mutableMapOf<String, Any>()

        map["id"] = commentId
        RClient.getImpl(mActivity).getCommentZan(map, object : ResponseCallBack<Any?>() {

            override fun success(resultBean: Any?) {
                // The flag is true when is_zan was "1" before this call, which picks the "unlike"
                // message. The same flag is passed to updateOneLike for the row.
                val newIsLike = bean.is_zan == "1"
                ToastUtils.showMessage(mActivity, if (newIsLike) "取消点赞" else "点赞成功")
                mCommentAdapter.updateOneLike(index, newIsLike)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    //删除评论
    private fun delCommentById(index: Int) {
        // After the server confirms, the row is removed through the adapter's delOneComment with
        // the same index.
        val commentId = mCommentList[index].cid
        if (commentId == 0) {
            return
        }

        val map = mutableMapOf<String, Any>()
        map["id"] = commentId
        RClient.getImpl(mActivity).getCommentDel(map, object : ResponseCallBack<Any?>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "删除评论成功!")
                mCommentAdapter.delOneComment(index)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }

        })
    }

    private fun commentMoreOperation(index: Int) {
        val bean = mCommentList[index]
        val isOwn = bean.uid == QUtils.user.id
        // The first entry is delete for the user's own comment and report for anyone else's. The
        // second entry is cancel.
        val arrayList = mutableListOf<String>(if (isOwn) "删除" else "举报", "取消")

        GetDialog.textMenuPopupWindow(mActivity, arrayList, object : GetDialog.OnClick {
            override fun click(position: Int) {
                // Only a callback position of 1 runs the action. Any other position does nothing.
                if (position == 1) {
                    if (isOwn) {
                        delCommentById(index)
                    } else {
                        //举报
                        CommonRequest.commentReport(mActivity, bean.cid)
                    }

                }
            }

        })
    }


    // Only RESULT_OK is handled. Code 2014 with state false puts the returned draft back in the
    // input and stops there. Codes 2001 and 2013, and 2014 with state true, clear the list and
    // reload from page 1. For 2014, data!! throws if no intent came back.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 2014) {
                val isTrends = data!!.getBooleanExtra("state", false)
                if (!isTrends) {
                    //没有发帖，就获取上次输入的内容
                    val content = data.getStringExtra("text")
                    tv_content.text = content
                    return
                }
            }
            mCommentList.clear()
            mCommentAdapter.notifyDataSetChanged()
            page = 1
            initData()
        }

    }
}
