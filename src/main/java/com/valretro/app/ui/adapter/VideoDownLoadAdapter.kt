/*
 * Binds a list of VideoLoadBean download records to RecyclerView rows, showing a cover image, a
 * name, status text, a progress bar, a size and, in selection mode, a check mark. A parallel
 * listState of booleans holds one selection flag per record at the same index. The constructor and
 * setList1 rebuild it, choose and chooseAll change it, and onBindViewHolder and getDeleteList read
 * it. setState and setStateByZid update one matching record in place and refresh the view. mType
 * switches how a row is filled, and row taps go to the OnRecyclerViewIndexClick callback.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.FileUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import java.io.File
import java.util.ArrayList
import java.util.Collections

class VideoDownLoadAdapter : RecyclerView.Adapter<VideoDownLoadAdapter.ViewHolder> {
    var context: Context
    var list: MutableList<VideoLoadBean>? = null
    var click: OnRecyclerViewIndexClick
    /**
     * Selection flags indexed like list. They must stay the same length as list, because
     * onBindViewHolder and getDeleteList index both together, and only the constructor and
     * setList1 resize it.
     */
    private var listState: MutableList<Boolean>? = null
    /**
     * When true, each row shows ivState with a checked or unchecked icon taken from listState.
     * When false, ivState is GONE.
     */
    private var mode = false
    /**
     * Selects the bind variant. 1 and 2 shorten the name to the text before the first space, 2
     * also shows the play, number and background views, and 3 computes the size from disk. Any
     * other value uses the default layout.
     */
    var mType: Int

    constructor(
        context: Context,
        list: MutableList<VideoLoadBean>?,
        click: OnRecyclerViewIndexClick,
        mType: Int = 0,
    ) {
        this.context = context
        this.list = list
        this.click = click
        this.mType = mType
        // With a null list, listState stays null until setList1 is called.
        if (this.list != null) {
            this.listState = ArrayList()
            val s = this.list!!.size
            for (i in 0 until s) {
                listState!!.add(false)
            }
        }
    }

    //设置数据的下载状态
    fun setState(jid: Int, loadNumber: Int, downState: Int) {
        val s = this.list!!.size
        for (index in 0 until s) {
            if (list!![index].jid == jid) {
                list!![index].downState = downState
                list!![index].loadNumber = loadNumber
                notifyItemChanged(index)
                break
            }
        }
    }

    //设置数据的下载状态
    fun setStateByZid(bean: VideoLoadBean, type: Int) {
        val s = this.list!!.size
        for (index in 0 until s) {
            if (list!![index].zid == bean.zid) {
                list!![index].downState = type
                list!![index].loadNumber = bean.loadNumber
                list!![index].fileNumber = bean.fileNumber
                list!![index].fileSize = bean.fileSize
                list!![index].vodName = bean.vodName
                notifyDataSetChanged()
                break
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): VideoDownLoadAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_video_dwonload, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: VideoDownLoadAdapter.ViewHolder,
        position: Int,
    ) {
        val bean = list!![position]
        QUtils.loadImage(
            holder.ivIcon,
            bean.vodPic,
            GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.tvName.text = bean.vodName
        //下载完成后状态显示
        if (bean.fileNumber > 0 && bean.loadNumber >= bean.fileNumber) {
            holder.tvHint.text = "下载完成"
            holder.sbDownload.visibility = View.INVISIBLE
        } else {
            holder.sbDownload.visibility = View.VISIBLE
            // States 0 and 1 swap the progress drawable, and 2 hides the bar. Any other value
            // leaves the hint empty.
            val string: String = when (bean.downState) {
                0 -> {
                    holder.sbDownload.progressDrawable = (ResourcesCompat.getDrawable(
                        context.resources, R.drawable.bg_pause_video_progress, null)
                    )
                    "等待中..."
                }
                1 -> {
                    holder.sbDownload.progressDrawable = (ResourcesCompat.getDrawable(
                        context.resources, R.drawable.bg_download_video_progress, null
                    ))
                    "下载中"
                }
                2 -> {
                    holder.sbDownload.visibility = View.INVISIBLE
                    "已完成"
                }
                else -> ""
            }
            holder.tvHint.text = string
        }

        // This runs after the status block, so for mType 1 and 2 it overrides the hint set above.
        // For example, vodName "Show 05" is shown as "Show".
        if (mType == 1) {
            holder.tvHint.text = "下载完成列表"
            val i = bean.vodName.indexOf(" ")
            holder.tvName.text = if (i >= 0) bean.vodName.substring(0, i) else bean.vodName
        } else if (mType == 2) {
            holder.ivPlay.visibility = View.VISIBLE
            holder.tvNum.visibility = View.VISIBLE
            holder.tvBg.visibility = View.VISIBLE
            holder.tvBg.background =
                QUtils.getGradientDrawable(context, 4, R.color.btransparent40)
            holder.tvNum.background =
                QUtils.getGradientDrawable(context, 7, R.color.color_f7b)
            holder.tvNum.text = bean.chapterNum.toString()
            holder.tvHint.text = bean.vodName
            try {
                val i = bean.vodName.indexOf(" ")
                holder.tvName.text = bean.vodName.substring(0, i)
            } catch (e: Exception) {
                holder.tvName.text = bean.vodName
            }

        }
        // Progress is loadNumber out of fileNumber, so 3 of 12 fills a quarter of the bar.
        holder.sbDownload.max = bean.fileNumber
        holder.sbDownload.progress = bean.loadNumber
        try {
            if (mType == 3) {
                // The size is taken from the directory containing vodUrl, with 3 passed to
                // FileUtils. If an exception is thrown, it is logged and tvSize keeps the text it
                // already had.
                val size =
                    FileUtils.getAutoFileOrFilesSize(File(bean.vodUrl).parent, 3)
                holder.tvSize.text = "${size}M"
            } else {
                holder.tvSize.text = "${bean.fileSize}M"
            }
        } catch (e: Exception) {
            Logger.i("VideoDownLoadAdapter", "")
        }
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            if (listState!![position]) {
                holder.ivState.background = ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.icon_checked,
                    null
                )
            } else {
                holder.ivState.background = ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.icon_check_not,
                    null
                )
            }
        } else {
            holder.ivState.visibility = View.GONE
        }
        // The listener captures the position at bind time and always reports it with the code 2.
        holder!!.root.setOnClickListener {
            click.click(position, 2)
        }
        // The root view carries the record's vid as its tag.
        holder.root.tag = list!![position].vid
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    /**
     * listState is rebuilt as all false before the list is swapped, so earlier selections are
     * cleared and both lists have the same length.
     */
    fun setList1(list: MutableList<VideoLoadBean>) {
        listState = ArrayList()
        val s = list.size
        for (i in 0 until s) {
            listState!!.add(false)
        }
        this.list = list
        notifyDataSetChanged()
    }

    fun setMode(mode: Boolean) {
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Flips one row's flag and redraws every row. position must be inside listState.
     */
    fun choose(position: Int) {
        listState!![position] = !listState!![position]
        notifyDataSetChanged()
    }

    /**
     * If every row is already selected, all rows are cleared; otherwise all rows are selected. A
     * null or empty list does nothing.
     */
    fun chooseAll() {
        if (list != null) {
            if (list!!.size > 0) {
                if (!listState!!.contains(false)) {
                    Collections.fill(listState, false)
                } else {
                    Collections.fill(listState, true)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Walks listState and collects the records at the selected indices, in list order. Returns a
     * new empty list if listState is null.
     */
    fun getDeleteList(): MutableList<VideoLoadBean> {
        return if (listState == null) {
            ArrayList()
        } else {
            val deleteList: MutableList<VideoLoadBean> = ArrayList()
            var i = 0
            val s = listState!!.size
            while (i < s) {
                if (listState!![i]) {
                    deleteList.add(list!![i])
                }
                i++
            }
            deleteList
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding does not search
     * for them again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var root: ConstraintLayout
        var tvName: TextView
        var ivIcon: ImageView
        var tvHint: TextView
        var ivState: ImageView
        var sbDownload: ProgressBar
        var tvSize: TextView
        var ivPlay: TextView
        var tvBg: TextView
        var tvNum: TextView

        init {
            root = itemView.findViewById(R.id.itemShelf_root)
            tvName = itemView.findViewById(com.btys.app.R.id.item_name)
            ivIcon = itemView.findViewById(R.id.item_image)
            tvHint = itemView.findViewById(R.id.item_state)
            ivState = itemView.findViewById(R.id.itemShelf_iv_state)
            sbDownload = itemView.findViewById(R.id.item_sb_download)
            tvSize = itemView.findViewById(R.id.item_size)
            ivPlay = itemView.findViewById(R.id.item_play)
            tvBg = itemView.findViewById(R.id.item_tv_bg)
            tvNum = itemView.findViewById(R.id.item_num)
        }
    }
}
