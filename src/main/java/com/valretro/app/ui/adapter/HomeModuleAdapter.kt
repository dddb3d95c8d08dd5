/*
 * Shows each home module as a row with its name in bold, a three-column grid of its videos and a
 * "more" button, and puts an ad banner on some even rows. Video taps report code 1 with the
 * video's vid, and "more" taps report code 2 with the row position, both through onClick. mAdList
 * is read on every bind, so ads appear only for rows bound after it is filled.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.HomeBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/*
* 首页模块列表
* */
class HomeModuleAdapter(
    private var context: Context,
    private var mList: List<HomeBean.ModuleView>?,
    private var onClick: OnRecyclerViewIndexClick
) :
    RecyclerView.Adapter<HomeModuleAdapter.Companion.ViewHolder>() {
    /**
     * Empty by default, so no row shows an ad until this list is set.
     */
    var mAdList: List<VideoBean> = ArrayList()

    /**
     * Working value that each bind overwrites; it only holds meaning during the current
     * onBindViewHolder call.
     */
    var adIndex = 0

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivTitle: TextView = itemView.findViewById(R.id.item_title)
            var recyclerview: RecyclerView = itemView.findViewById(R.id.recyclerview)
            var ivAd: ImageView = itemView.findViewById(R.id.item_ad_view)
            var tvMore: TextView = itemView.findViewById(R.id.tv_more_star)
            var tvAdHint: TextView = itemView.findViewById(R.id.tv_ad_hint)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_module, parent, false);
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList!![position]

        holder.ivTitle.text = bean.name
        FontUtils.setTextBold(holder.ivTitle)

        // A new layout manager and child adapter are built on every bind. The null adapter for an
        // empty vod list stops a recycled row from showing the previous module's videos.
        if (bean.vod.size > 0) {
            val mLayoutManager = GridLayoutManager(context, 3)
            mLayoutManager.orientation = RecyclerView.VERTICAL
            holder.recyclerview.setLayoutManager(mLayoutManager)

            QUtils.setBottomMargin(holder.recyclerview)

            val adapter = HomeModuleItemAdapter(context, bean.vod, object :
                OnRecyclerViewClickListener {
                override fun click(position: Int) {
                    // The child position indexes this row's bean.vod, so the callback gets the
                    // tapped video's vid.
                    onClick.click(1, bean.vod[position].vid)
                }
            })
            holder.recyclerview.adapter = adapter
        } else {
            holder.recyclerview.adapter = null
        }

        //相隔两行插入广告
        adIndex = position / 2
        // Rows 0, 2 and 4 take ads 0, 1 and 2. Row 6 shows an ad only if mAdList has at least four
        // entries, and odd rows never show one.
        if (position%2 == 0 && mAdList.size > adIndex){
            QUtils.loadImage(
                holder.ivAd, mAdList[adIndex].pic, GlideRoundedCornersTransform(
                    context,
                    4f, GlideRoundedCornersTransform.CornerType.ALL
                )
            )

            holder.ivAd.visibility = View.VISIBLE
            holder.tvAdHint.visibility = View.VISIBLE

            // The URL is read at bind time, so a recycled holder's listener opens the ad for its
            // current row.
            val url = mAdList[adIndex].share_url
            holder.ivAd.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url) //h5l链接
                    // resolveActivity returns null when no installed app can open the URL, and the
                    // toast is shown instead of starting the chooser.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        val componentName = intent.resolveActivity(context.packageManager)
                        Logger.i("h5Click", "jdoe = " + componentName.className)
                        context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
                    } else {
                        ToastUtils.showMessage(context, "链接错误或无浏览器")
                    }
                }

            })
        }else {
            // Hiding both views is needed because a holder recycled from an ad row would otherwise
            // keep the old banner.
            holder.ivAd.visibility = View.GONE
            holder.tvAdHint.visibility = View.GONE
        }

        holder.tvMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reports the row position captured at bind time, not a video id.
                onClick.click(2, position)
            }

        })
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder never runs to dereference it.
        return mList?.size ?: 0
    }
}
