/*
 * Shows the comments for one video as a paged list. Each server page is appended to mCommentList,
 * the list the CommentAdapter inside the SCRecyclerView draws from. onCreate reads the video id,
 * wires the clicks, builds the list and requests the first page. Pull-to-refresh clears the list
 * and restarts paging, and load-more advances page while page is below pagejs. Row clicks open
 * details, toggle a like, or show a delete/report menu, and an RESULT_OK return from the opened
 * screens usually clears and reloads from page 1.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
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
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_video_comment.*

class VideoCommentActivity : BaseActivity() {
    var videoId: Int = 0
    var page = 0
    // Page count reported by the server; 0 means it is not known yet and is treated as more pages
    // may exist.
    var pagejs = 0
    private var pull_state = false
    var total: Int = 0

    private val mCommentList = mutableListOf<CommentBean>()
    private lateinit var mCommentAdapter: CommentAdapter

    override fun getStateView(): View?
        = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_comment)
        // Falls back to 0 when the launching Intent carries no videoId.
        videoId = intent.getIntExtra("videoId", 0)
        tv_edit.background = QUtils.getGradientDrawable(mActivity, 18, R.color.color_f7f)
        tv_edit.setOnClickListener(MyClick())
        top_view.setOnClickListener(MyClick())
        iv_clone.setOnClickListener(MyClick())
        initRecycleView()
        initData()
    }

    private fun initData() {
        val params = mutableMapOf<String, Any>()
        params["vid"] = videoId
        params["page"] = page
        RClient.getImpl(mActivity)
            .getCommentIndex(params, object : ResponseCallBack<BaseBean<CommentBean>>() {
                override fun success(resultBean: BaseBean<CommentBean>?) {
                    // The response is asserted non-null here, so a null result throws instead of
                    // being ignored.
                    tv_num.text = "共${resultBean!!.total}条"
                    // A non-empty page is appended. An empty page switches to the no-comment
                    // message only when nothing is loaded yet, so an empty later page keeps the
                    // rows already shown.
                    if (resultBean.list!!.size > 0) {
                        mCommentList.addAll(resultBean.list!!)
                        mCommentAdapter.notifyDataSetChanged()
                        recyclerview.visibility = View.VISIBLE
                        no_comment_message.visibility = View.GONE
                    } else if (mCommentList.isEmpty()) {
                        recyclerview.setLoadingMoreEnabled(false)
                        recyclerview.setPullRefreshEnabled(false)
                        recyclerview.visibility = View.GONE
                        no_comment_message.visibility = View.VISIBLE
                    }
                    // The server's page and page count replace the local ones, so the next
                    // load-more increments from what the server reported.
                    page = resultBean.page
                    pagejs = resultBean.pageJs
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()

                    // Example: page 2 with pageJs 3 keeps load-more on, page 3 with pageJs 3 turns
                    // it off, and pageJs 0 keeps it on.
                    if (resultBean.pageJs == 0 || page < resultBean.pageJs) {
                        recyclerview.setLoadingMoreEnabled(true)
                    } else {
                        recyclerview.setLoadingMoreEnabled(false)
                    }
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                    // Undoes the increment made in onLoadMore so a retry asks for the same page;
                    // page never drops below 0.
                    if (page > 0) page--
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()
                }
            })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_view, R.id.iv_clone -> finish()
            R.id.tv_edit -> {
                val it = Intent(mActivity, ImportTextReturn::class.java)
                it.putExtra("videoId", videoId)
                it.putExtra("fid", 0)
                it.putExtra("text", tv_edit.text.toString())
                // Request code 2014 is matched in onActivityResult to handle the editor's reply.
                startActivityForResult(it, 2014)
            }
        }
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(mActivity)
        //设置为垂直布局，这也是默认的
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.setLoadingListener(loadingListener)
        recyclerview.setPullRefreshEnabled(true)
        recyclerview.setLoadingMoreEnabled(false)
        recyclerview.setItemViewCacheSize(200)
        recyclerview.setHasFixedSize(true)
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.layoutManager = layoutManager
        val decoration = LinearLayoutDecoration(QUtils.dip2px(mActivity, 10f), true)
        recyclerview.addItemDecoration(decoration)

        // The adapter gets the same mCommentList reference, so addAll and clear on it followed by
        // a notify call update the rows.
        mCommentAdapter = CommentAdapter(mActivity, mCommentList, itemClick, 1)
        recyclerview.adapter = mCommentAdapter
    }


    /**
     * 跳转评论详情
     */
    private fun goToCommentDetails(position: Int) {
        // When a handler is registered under "video_details", it is sent empty message 3008 before
        // the detail screen opens.
        if (QUtils.getHandlers()["video_details"] != null) {
            val handler = QUtils.getHandlers()["video_details"]!!
            handler.sendEmptyMessage(3008)
        }
        val bean = mCommentList[position]
        val it = Intent(mActivity, CommentDetailsActivity::class.java)
        it.putExtra("cId", bean.cid)
        it.putExtra("videoId", videoId)
        startActivityForResult(it, 2013)
    }


    /**
     * 点赞回复
     */
    private fun commentLikeById(index: Int) {
        val bean = mCommentList[index]
        // A cid of 0 is treated as having no server id, so no request is sent.
        if (bean.cid == 0) return
        val params = mutableMapOf<String, Any>()
        params["id"] = bean.cid
        RClient.getImpl(mActivity)
            .getCommentZan(params, object : ResponseCallBack<Any>() {
                override fun success(resultBean: Any?) {
                    // is_zan is the state before the toggle: "1" means the comment was liked, so
                    // this success removed the like. The adapter receives that old state to update
                    // the row.
                    val isLike = bean.is_zan == "1"
                    ToastUtils.showMessage(mActivity, if (isLike) "取消点赞" else "点赞成功")
                    mCommentAdapter.updateOneLike(index, isLike)
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg!!)
                }
            })
    }

    /**
     * 删除评论
     */
    private fun delCommentById(index: Int) {
        // The index is captured now and reused in the callback, so the adapter removes the row at
        // that position.
        val cid = mCommentList[index].cid
        if (cid == 0) return
        val params = mutableMapOf<String, Any>()
        params["id"] = cid
        RClient.getImpl(mActivity).getCommentDel(params, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "删除评论成功!")
                mCommentAdapter.delOneComment(index)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    /**
     * 评论 举报 or 删除 操作
     */
    private fun commentMoreOperation(index: Int) {
        val bean = mCommentList[index]
        // A comment counts as the user's own when its uid equals the logged-in user's id. That
        // choice sets the first menu entry to delete or report.
        val isMyComment = bean.uid == QUtils.getUser().id
        val list = mutableListOf(if (isMyComment) "删除" else "举报", "取消")
        GetDialog.textMenuPopupWindow(mActivity, list, object : GetDialog.OnClick {
            override fun click(position: Int) {
                // The action runs only when the menu reports position 1, and isMyComment picks
                // between delete and report.
                if (position == 1) {
                    if (isMyComment) {
                        delCommentById(index)
                    } else {
                        CommonRequest.commentReport(mActivity, bean.cid)
                    }
                }
            }
        })
    }

    /**
     * RecyclerView的item点击事件
     */

    private val itemClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            // A click that QUtils.isFastClick rejects is dropped, which debounces repeated taps.
            if (!QUtils.isFastClick()) return
            // index is the action code from the adapter: 1 opens details, 2 likes, 3 opens the
            // menu. position is the row.
            when (index) {
                1 -> goToCommentDetails(position)
                2 -> commentLikeById(position)
                3 -> commentMoreOperation(position)
            }
        }
    }

    /**
     * 列表刷新与加载更多监听
     */
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // A refresh restarts at page 1 with an unknown page count and clears the rows before
            // the request, so a failed refresh leaves the list empty.
            page = 1
            pagejs = 0
            pull_state = true
            mCommentList.clear()
            initData()
        }

        override fun onLoadMore() {
            // Uses the same rule as the success callback, so a page count of 0 still allows one
            // more request.
            if (pagejs == 0 || page < pagejs) {
                page += 1
                initData()
            } else {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                recyclerview.loadMoreComplete()
                // Turns load-more off so the footer stops offering more once the last page is
                // reached.
                recyclerview.setLoadingMoreEnabled(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2014) {
                // An RESULT_OK reply from the editor with state false carries text that was not
                // posted. It is shown in tv_content and no reload happens, and data is asserted
                // non-null.
                if (!data!!.getBooleanExtra("state", false)) {
                    val text = data.getStringExtra("text")
                    tv_content.text = text
                    return
                }
            }
            // Every other RESULT_OK reply, including request 2013 from the detail screen, clears
            // the rows first so the reloaded page 1 is not appended to the old list.
            mCommentList.clear()
            mCommentAdapter.notifyDataSetChanged()
            page = 1
            initData()
        }
    }
}
