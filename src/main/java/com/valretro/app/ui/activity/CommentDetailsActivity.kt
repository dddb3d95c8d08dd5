/*
 * Shows one comment with its paged replies, and lets the user reply to it, like it, delete it or
 * report it. onCreate runs initView, which reads the cId and videoId extras, wires the listeners
 * and builds the adapter over mCommentList, and then initData, which fetches the reply page held
 * in page. The header comment is kept in mComment and filled from the first response, while
 * replies are appended to mCommentList, the list the adapter shares. Refresh, a sent reply and
 * returned results set page to 1, clear the list and call initData again; load-more increments
 * page. The page and pagejs values from each response decide whether load-more stays enabled, and
 * likes and deletes call setResult so the caller gets RESULT_OK.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.CommentBaseBean
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.CommonRequest
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.CommentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.QUtils.Companion.dip2px
import com.valretro.app.utils.QUtils.Companion.getGradientDrawable
import com.valretro.app.utils.QUtils.Companion.loadImage
import com.valretro.app.utils.QUtils.Companion.user
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils.Companion.showMessage
import kotlinx.android.synthetic.main.activity_comment_details.*
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 评论详情页
 */
class CommentDetailsActivity : BaseActivity() {
    //cId为跳转过来的传入值
    public var mCId = 0
    /**
     * Video the comment belongs to, read from the "videoId" extra (0 if absent); it is sent as
     * "vid" with a new reply and passed on to the text input screen.
     */
    public var mVideoId = 0

    override fun getStateView(): View {
        return top_view_state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_details)
        initView()
        initData()
    }

    /**
     * The setup order matters: the listeners refer to mComment, and the adapter is built over
     * mCommentList, which initData later fills.
     */
    private fun initView() {
        StatusBarUtil.setStatusTextColor(true, this)
        mCId = intent.getIntExtra("cId", 0)
        mVideoId = intent.getIntExtra("videoId", 0)
        // A missing or zero cId skips all listener and adapter setup and only shows the empty
        // view.
        if (mCId == 0) {
            showMessage(mActivity, "评论ID异常！")
            no_message.setVisibility(View.VISIBLE)
            return
        }
        top_back.setOnClickListener(MyClick())
        tv_send.setOnClickListener(MyClick())
        tv_content.setOnClickListener(MyClick())
        v_line.setVisibility(View.GONE)
        tv_content.setBackground(
            getGradientDrawable(
                mActivity,
                15,
                R.color.color_f7f
            )
        )
        tv_send.setBackground(
            getGradientDrawable(
                mActivity,
                20,
                R.color.theme_color
            )
        )
        // Both header handlers pass position -1, which commentLikeById and delCommentById read as
        // "the comment at the top of this page" rather than a list row.
        item_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                commentMoreOperation(mComment, -1)
            }
        })
        item_like_num.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                commentLikeById(mComment, -1)
            }
        })
        reply_layout.setVisibility(View.GONE)
        top_title.setText("评论详情")
        top_title.setTextColor(getColor(R.color.black))
        top_view_state.setBackgroundColor(mActivity.getColor(R.color.white))
        title_layout.setBackgroundColor(mActivity.getColor(R.color.white))
        top_back.setCompoundDrawablesWithIntrinsicBounds(
            ResourcesCompat.getDrawable(
                resources,
                R.mipmap.icon_return,
                null
            ), null, null, null
        )
        // The list must be created before the adapter, because the adapter is handed this same
        // instance and later clear, addAll and delete calls act on it.
        initRecycleView()
        mCommentList = ArrayList()
        mCommentAdapter = CommentAdapter(mActivity, mCommentList, commentItemClick, 2)
        recyclerview.setAdapter(mCommentAdapter)
    }

    /**
     * Reply page to request next. It starts at 0 so the first response also fills the header;
     * refresh and reloads reset it to 1. After each success it is overwritten with the page the
     * server reports.
     */
    var page = 0
    /**
     * Page limit taken from the response's pageJs. 0 means no limit is known yet, so load-more
     * stays enabled.
     */
    var pagejs = 0
    /**
     * Requests 10 replies of comment mCId for the current page. Results are appended, so callers
     * that reload must clear mCommentList first.
     */
    private fun initData() {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["id"] = (mCId)
        map["page"] = (page)
        map["size"] = (10)
        RClient.getImpl(mActivity, false)
            .getCommentReply(
                map,
                object : ResponseCallBack<CommentBaseBean<CommentBean>?>() {
                    override fun success(resultBean: CommentBaseBean<CommentBean>?) {
                        // Only the very first request has page 0; later reloads use page 1 and
                        // leave the header fields as they are.
                        if (page == 0) {
                            mComment = resultBean!!.comment
                            loadImage(
                                item_img,
                                mComment.pic
                            ) //评论头像
                            item_name.setText(mComment.username) //评论昵称
                            item_content.setText(mComment.replyContent)
                            item_content.setMaxLines(10)
                            item_time.setText(mComment.time)
                            item_like_num.setText(mComment.zanNUm.toString())
                            tv_content.setHint("回复 " + mComment.username)
                            // The like state arrives as the string "1" for liked; any other value
                            // shows the unliked icon.
                            if (mComment.is_zan == "1") {
                                item_like_num.setCompoundDrawablesWithIntrinsicBounds(
                                    ResourcesCompat.getDrawable(
                                        resources, R.mipmap.icon_comment_select, null
                                    ), null, null, null
                                )
                            } else {
                                item_like_num.setCompoundDrawablesWithIntrinsicBounds(
                                    ResourcesCompat.getDrawable(
                                        resources, R.mipmap.icon_comment_unselect, null
                                    ), null, null, null
                                )
                            }
                        }
                        // Both the response and its list are force-unwrapped, so a null body or
                        // null list throws here.
                        val list = resultBean!!.list!!
                        if (list.size > 0) {
                            // pull_state is set by onRefresh and cleared here once a non-empty
                            // page arrives.
                            if (pull_state) {
                                pull_state = false
                            }
                            tv_com_tit_hint.setText("全部评论(" + resultBean.total + ")")
                            mCommentList.addAll(resultBean.list!!)
                            mCommentAdapter.notifyDataSetChanged()
                            no_message.setVisibility(View.GONE)
                        } else if (mCommentList.isEmpty()) {
                            no_message.setVisibility(View.VISIBLE)
                        }
                        // The server's page and pageJs are stored after appending. For example,
                        // page 3 with pageJs 3 turns load-more off below, while page 2 with pageJs
                        // 3 keeps it on.
                        page = resultBean.page
                        pagejs = resultBean.pageJs
                        recyclerview.loadMoreComplete()
                        recyclerview.refreshComplete()
                        if (pagejs != 0) {
                            if (page >= pagejs) {
                                recyclerview.setLoadingMoreEnabled(false)
                            } else {
                                recyclerview.setLoadingMoreEnabled(true)
                            }
                        } else {
                            recyclerview.setLoadingMoreEnabled(true)
                        }
                    }

                    // A failed request only logs and stops the refresh and load-more spinners; the
                    // list keeps whatever it already holds.
                    override fun fail(msg: String?) {
                        Logger.i("getCommentData", "获取评论信息异常")
                        // This undoes the increment from onLoadMore so the same page is requested
                        // again. For example, if page 2 fails, page goes back to 1 and the next
                        // load-more asks for 2 again.
                        if (page > 0) page--
                        recyclerview.loadMoreComplete()
                        recyclerview.refreshComplete()
                    }
                })
    }

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh restarts at page 1 with no known limit and empties the list before fetching,
            // because initData appends.
            page = 1
            pagejs = 0
            pull_state = true
            mCommentList.clear()
            initData()
        }

        override fun onLoadMore() {
            // When the last known page has already been loaded, no request is sent; the user gets
            // a notice and load-more is turned off.
            if (pagejs != 0 && page >= pagejs) {
                showMessage(mActivity, "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
            } else {
                page++
                initData()
            }
        }
    }

    /**
     * Attaches the paging listener and a vertical linear layout, then adds a divider 15dp wide
     * through LinearLayoutDecoration.
     */
    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // 设置加载更多、下拉刷新监听
        recyclerview.setLoadingListener(loadingListener)
        recyclerview.setPullRefreshEnabled(true)
        recyclerview.setLoadingMoreEnabled(true)
        recyclerview.setItemViewCacheSize(20)
        // 设置RecycleView关联布局固定大小
        recyclerview.setHasFixedSize(true)
        recyclerview.setNestedScrollingEnabled(false)
        recyclerview.setLayoutManager(layoutManager)
        // 创建并设置分隔线
        recyclerview.addItemDecoration(
            LinearLayoutDecoration(
            dip2px(
                mActivity,
                15f
            ),
                    true
        ))
    }

    /**
     * Shared handler for the MyClick instances in initView, chosen by view id: back finishes, send
     * posts the typed text, and the input field opens ImportTextReturn.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.getId()) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.tv_send -> sendComment()
            // The input field is edited in ImportTextReturn under request code 2014. It receives
            // the video id, this comment's id as "fid" and the current text, and onActivityResult
            // handles what it returns.
            com.btys.app.R.id.tv_content -> {
                val intent = Intent(mActivity, ImportTextReturn::class.java)
                intent.putExtra("videoId", mVideoId)
                intent.putExtra("fid", mCId)
                intent.putExtra("text", tv_content.getText().toString())
                startActivityForResult(intent, 2014)
            }
        }
    }

    private fun sendComment() {
        // A user who is not logged in is sent to LoginActivity under request code 2001; a
        // RESULT_OK from it reloads the replies in onActivityResult.
        if (!QUtils.user.isLogin()) {
            showMessage(mActivity, "请登录后评论")
            val loginIntent = Intent(mActivity, LoginActivity::class.java)
            startActivityForResult(loginIntent, 2001)
            return
        }
        val msg = tv_content.getText().toString()
        if (msg == "") {
            showMessage(mActivity, "评论内容不能为空")
            return
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["text"] = (msg)
        map["vid"] = (mVideoId)
        // "fid" is this comment's id, so the new text is posted as a reply to the header comment.
        map["fid"] = (mCId)
        RClient.getImpl(mActivity).getCommentAdd(map, object : ResponseCallBack<Any?>() {
            override fun success(resultBean: Any?) {
                showMessage(mActivity, "评论成功!")
                // After a successful post, the input is cleared and the replies are reloaded from
                // page 1 so the new reply appears.
                tv_content.setText("")
                mCommentList.clear()
                mCommentAdapter.notifyDataSetChanged()
                page = 1
                initData()
            }

            override fun fail(msg: String?) {
                showMessage(mActivity, msg!!)
            }
        })
    }

    /**
     * State shared by the paging callbacks. mComment holds an empty CommentBean until the first
     * response replaces it, so header taps before that point reach the cid == 0 guards.
     */
    private var pull_state = false
    private lateinit var mCommentAdapter: CommentAdapter
    private lateinit var mCommentList: MutableList<CommentBean>
    private var mComment: CommentBean = CommentBean()

    /**
     * Row callbacks from CommentAdapter. The position indexes mCommentList, and the index selects
     * the action: 2 likes and 3 opens the menu; other values do nothing.
     */
    private val commentItemClick: OnRecyclerViewIndexClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            val bean: CommentBean = mCommentList.get(position)
            when (index) {
                //点赞
                2 -> commentLikeById(bean, position)
                //更多操作
                3 -> commentMoreOperation(bean, position)
            }
        }
    }

    /**
     * 点赞或取消点赞
     * position:为-1时表示本页顶部的评论
     */
    private fun commentLikeById(bean: CommentBean, position: Int) {
        // A cid of 0, such as the empty placeholder in mComment, means there is nothing to send,
        // so the method returns without a request.
        if (bean.cid == 0) {
            return
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["id"] = (bean.cid)
        RClient.getImpl(mActivity)
            .getCommentZan(map, object : ResponseCallBack<Any?>() {
                override fun success(resultBean: Any?) {
                    // isLiked is the state before the toggle, and every branch below inverts it.
                    // For example, "1" with count "5" becomes "0" with count "4".
                    val isLiked = bean.is_zan == "1"
                    showMessage(mActivity, if (isLiked) "取消点赞" else "点赞成功")
                    // The result carries req_type "refresh" so the screen that opened this one
                    // gets RESULT_OK when it returns.
                    val pIntent = Intent()
                    pIntent.putExtra("req_type", "refresh")
                    setResult(RESULT_OK, pIntent)
                    if (position == -1) {
                        if (isLiked) {
                            mComment.is_zan = "0"
                            // zanNUm is parsed with toInt, so a non-numeric count throws here.
                            mComment.zanNUm = (mComment.zanNUm.toInt() - 1).toString()
                            item_like_num.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.mipmap.icon_comment_unselect,
                                    null
                                ), null, null, null
                            )
                            item_like_num.setText(mComment.zanNUm.toString())
                        } else {
                            mComment.is_zan = "1"
                            mComment.zanNUm = (mComment.zanNUm.toInt() + 1).toString()
                            item_like_num.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.mipmap.icon_comment_select,
                                    null
                                ), null, null, null
                            )
                            item_like_num.setText(mComment.zanNUm.toString())
                        }
                    } else {
                        // For list rows, the adapter updates its own item from the previous like
                        // state.
                        mCommentAdapter.updateOneLike(position, isLiked)
                    }
                }

                override fun fail(msg: String?) {
                    showMessage(mActivity, msg!!)
                }
            })
    }

    /**
     * Deletes the comment with this cid. Deleting the header comment (position -1) closes the
     * screen, while deleting a row removes it through the adapter.
     */
    private fun delCommentById(bean: CommentBean, position: Int) {
        if (bean.cid == 0) {
            return
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["id"] = (bean.cid)
        RClient.getImpl(mActivity)
            .getCommentDel(map, object : ResponseCallBack<Any?>() {
                override fun success(resultBean: Any?) {
                    showMessage(mActivity, "删除评论成功!")
                    setResult(RESULT_OK)
                    if (position == -1) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        mCommentAdapter.delOneComment(position)
                    }
                }

                override fun fail(msg: String?) {
                    showMessage(mActivity, msg!!)
                }
            })
    }

    /**
     * 展示弹窗
     */
    private fun commentMoreOperation(bean: CommentBean, position: Int) {
        // Ownership is decided by comparing the comment's uid with the logged-in user's id. Owners
        // get a delete entry, and everyone else gets a report entry.
        val isOwner = bean.uid == QUtils.user.id
        GetDialog.textMenuPopupWindow(
            mActivity,
            mutableListOf(
                if (isOwner) 
                    "删除" else "举报", "取消"
            ),
            object : GetDialog.OnClick {
                override fun click(menuIndex: Int) {
                    // Only menuIndex 1 triggers an action; any other index closes the menu without
                    // a request.
                    if (menuIndex == 1) {
                        if (isOwner) {
                            delCommentById(bean, position)
                        } else {
                            CommonRequest.commentReport(mActivity, bean.cid)
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            // When the text screen returns state false, its text is copied into the input field
            // and no reload happens.
            if (requestCode == 2014) {
                val state = data!!.getBooleanExtra("state", false)
                if (!state) {
                    val text = data.getStringExtra("text")
                    tv_content.setText(text)
                    return
                }
            }
            // Every other OK result, such as the text screen with state true or the login screen,
            // reloads the replies from page 1.
            mCommentList.clear()
            mCommentAdapter.notifyDataSetChanged()
            page = 1
            initData()
        }
    }
}
